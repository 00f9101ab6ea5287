package com.example.evaluation.model;

import java.io.Serializable;

/** A word of an evaluated sentence with the score the engine gave it (0 to 100). */
public class WordBean implements Serializable {
    private final String word;
    private final int score;

    public WordBean(String word, int score) {
        this.word = word;
        this.score = score;
    }

    public String getWord() {
        return word;
    }

    public int getScore() {
        return score;
    }
}
