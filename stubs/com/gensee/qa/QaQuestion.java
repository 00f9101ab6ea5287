// Stand-in for QaQuestion of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.qa;

import java.util.ArrayList;
import java.util.List;

/** One question asked in the room, with its owner and the answers given to it. */
public class QaQuestion {
    private final String strQuestionId;
    private final String strQuestionContent;
    private final String strQuestionOwnerName;
    private final long llQuestionOwnerId;
    private final List<QaAnswer> qaAnswerList = new ArrayList<>();

    public QaQuestion(String id, String content, String ownerName, long ownerId) {
        this.strQuestionId = id;
        this.strQuestionContent = content;
        this.strQuestionOwnerName = ownerName;
        this.llQuestionOwnerId = ownerId;
    }

    public String getStrQuestionId() { return strQuestionId; }
    public String getStrQuestionContent() { return strQuestionContent; }
    public String getStrQuestionOwnerName() { return strQuestionOwnerName; }
    public long getLlQuestionOwnerId() { return llQuestionOwnerId; }
    public List<QaAnswer> getQaAnswerList() { return qaAnswerList; }
}
