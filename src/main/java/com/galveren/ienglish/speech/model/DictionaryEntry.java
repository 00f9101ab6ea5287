/*
 * Holds a dictionary word together with lists of Definition objects and example strings. It is
 * filled only through setters, which store the lists by reference without checking or copying
 * them.
 */
package com.galveren.ienglish.speech.model;

import java.util.List;

/** A dictionary entry: the word, its definitions (part of speech, meaning, picture) and examples. */
public class DictionaryEntry {
    private String entry;
    private List<Definition> definitions;
    private List<String> examples;

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setDefinitions(List<Definition> definitions) {
        this.definitions = definitions;
    }

    public void setExamples(List<String> examples) {
        this.examples = examples;
    }

    /**
     * Static, so a Definition can be built on its own, without an enclosing entry.
     */
    public static class Definition {
        private String definition, imagePath, pos;

        public void setDefinition(String definition) {
            this.definition = definition;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }
    }
}
