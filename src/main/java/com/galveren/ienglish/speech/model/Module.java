/*
 * Holds a word-list module's name, alias, title and its Word2 list, which is stored by reference
 * through setters only.
 */
package com.galveren.ienglish.speech.model;

import java.util.List;

/** A module of the word list, with its words. */
public class Module {
    private String name, aliasName, title;
    private List<Word2> words;

    public void setName(String name) {
        this.name = name;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWords(List<Word2> words) {
        this.words = words;
    }
}
