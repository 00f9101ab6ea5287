package com.galveren.ienglish.speech.model;

/** A word of a module's word list, with its place (module and word index). */
public class Word2 {
    private int moduleIndex, wordIndex;
    private String moduleName, title, aliasName, text;

    public void setModuleIndex(int moduleIndex) {
        this.moduleIndex = moduleIndex;
    }

    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setText(String text) {
        this.text = text;
    }
}
