package com.galveren.ienglish.speech.model;

import java.io.Serializable;
import java.util.List;

/** A dialogue of the speech module: its roles and its sentences (audio, role, text, recording). */
public class SpeechSession implements Serializable {
    private String name;
    private int index;
    private List<Role> roles;
    private List<Sentence2> sentences;

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    public void setSentences(List<Sentence2> sentences) {
        this.sentences = sentences;
    }

    /** The sentences as the speech test's word bank draws them. */
    public List<Sentence2> getWords() {
        return sentences;
    }

    public static class Role implements Serializable {
        private final int id;
        private final String name, image;

        public Role(int id, String name, String image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }

    public static class Sentence2 implements Serializable {
        private final String netPath, text, soundFile;
        private final Role role;
        private int bestScore, duration;
        private String[] scores;
        private transient CharSequence spannable;

        public Sentence2(String netPath, Role role, String text, String soundFile) {
            this.netPath = netPath;
            this.role = role;
            this.text = text;
            this.soundFile = soundFile;
        }

        public String getText() {
            return text;
        }

        public String getNetPath() {
            return netPath;
        }

        public int getBestScore() {
            return bestScore;
        }

        public void setBestScore(int bestScore) {
            this.bestScore = bestScore;
        }

        public void setScores(String[] scores) {
            this.scores = scores;
        }

        /** The text coloured by its word scores; null until the sentence is scored. */
        public CharSequence getSpannable() {
            return spannable;
        }

        public void setSpannable(CharSequence spannable) {
            this.spannable = spannable;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
