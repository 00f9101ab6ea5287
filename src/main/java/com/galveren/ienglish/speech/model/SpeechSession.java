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

    public List<Role> getRoles() {
        return roles;
    }

    public void setSentences(List<Sentence2> sentences) {
        this.sentences = sentences;
    }

    public static class Role implements Serializable {
        private final int id;
        private final String name, image;

        public Role(int id, String name, String image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }

    public static class Sentence2 implements Serializable {
        private final String netPath, text, soundFile;
        private final Role role;

        public Sentence2(String netPath, Role role, String text, String soundFile) {
            this.netPath = netPath;
            this.role = role;
            this.text = text;
            this.soundFile = soundFile;
        }

        public String getText() {
            return text;
        }
    }
}
