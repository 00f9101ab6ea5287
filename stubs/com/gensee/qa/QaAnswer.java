// Stand-in for QaAnswer of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.qa;

/** One answer to a question of the room. */
public class QaAnswer {
    private final String strAnswerContent;
    private final String strAnswerOwnerName;

    public QaAnswer(String content, String ownerName) {
        this.strAnswerContent = content;
        this.strAnswerOwnerName = ownerName;
    }

    public String getStrAnswerContent() { return strAnswerContent; }
    public String getStrAnswerOwnerName() { return strAnswerOwnerName; }
}
