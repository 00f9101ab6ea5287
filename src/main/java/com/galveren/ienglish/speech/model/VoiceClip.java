/*
 * Holds one sentence voice of a speech module as a value that cannot change after construction.
 * The constructor takes every field, and the getters expose the module's name, alias and title and
 * the sentence's file, text and page.
 */
package com.galveren.ienglish.speech.model;

import java.io.Serializable;

/** One voice of a speech module: the module (name, alias, title, page range) and the sentence's file, text and page. */
public class VoiceClip implements Serializable {
    private final String name, aliasName, title, file, sentence;
    private final int startPage, endPage, page;
    private boolean played;

    /**
     * Arguments come in module-then-sentence order, and swapping two of the same type, such as
     * name and alias, still compiles.
     */
    public VoiceClip(String name, String aliasName, String title, int startPage, int endPage, String file, String sentence,
                     int page, boolean played) {
        this.name = name;
        this.aliasName = aliasName;
        this.title = title;
        this.startPage = startPage;
        this.endPage = endPage;
        this.file = file;
        this.sentence = sentence;
        this.page = page;
        this.played = played;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

    public String getSentence() {
        return sentence;
    }

    public int getPage() {
        return page;
    }
}
