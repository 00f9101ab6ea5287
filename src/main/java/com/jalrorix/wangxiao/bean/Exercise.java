/*
 * Holds one exercise as parsed from JSON: its type, question, options or content sequences, answer
 * data and scoring fields. The nested beans carry text with a matching type field, and identity
 * rests on the numeric id.
 */
package com.jalrorix.wangxiao.bean;

import java.util.List;

public class Exercise {

    public String type;
    public String sub_type;

    public int id;
    public String correct_answer;
    public QuestionBean question;
    public List<OptionsBean> options;
    public List<ContentBean> source_sequence;
    public List<ContentBean> destination_sequence;
    public String answer_analyse;
    public String difficulty_level;
    public int score;
    public boolean nonautomaticPlay;

    /**
     * Two exercises are equal when their ids match, whatever their other fields hold; for example,
     * two objects with id 7 but different scores compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Exercise) {
            Exercise exercise = (Exercise) obj;
            return exercise.id == this.id;
        } else {
            return false;
        }
    }

    public static class QuestionBean {
        public String text;
        public String text_type;
        public String input;
        public String input_type;
        public String reference;
        public String reference_type;
        public String attach;
        public String attach_type;
    }

    public static class OptionsBean {
        public String content;
        public String content_type;
        public boolean is_correct;
    }

    public static class ContentBean {
        public String content;
        public String content_type;
        public int index;
    }
}
