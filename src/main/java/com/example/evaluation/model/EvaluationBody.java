/*
 * Request body for a page evaluation: the page-level average score, engine and trial count, plus
 * one Detail per exercise with its sub-scores, audio file name and text.
 */
package com.example.evaluation.model;

import java.io.Serializable;

public class EvaluationBody implements Serializable {
    public String book_id;
    public String page_id;
    public int avg_score;
    public String engineType;
    public String extra;
    public int experience_count;

    public Detail[] detail;

    public static class Detail implements Serializable{
        public int exercise_id;
        public int fluency;
        public int integrity;
        public int pron;
        public int score;
        public String engine_used;
        public String mp3name;
        public String text;
    }
}
