/*
 * Holds a task id, error fields and a list of exercises, and VirtualPkInfo extends it. Each
 * exercise has a question, an answer, score and punish_score floats, a type string, a list of
 * choices, and source and destination sequences. Exercises count as equal by their int id alone,
 * so hash-based collections treat two exercises with the same id as one entry.
 */
package com.jalrorix.game.model;

import java.util.List;

public class TaskInfo {

    public int error_code;
    public String message;
    public String id;
    public List<ExercisesBean> exercises;

    public static class ExercisesBean {

        public int id;
        public QuestionBean question;
        public String answer;
        public float score;
        public float punish_score;
        public String type;
        public List<ChoicesBean> choices;
        /**
         * Both sequences use ContentBean, which carries an index with each piece of content,
         * unlike the plain string lists in SortAnswer.
         */
        public List<ContentBean> destination_sequence;
        public List<ContentBean> source_sequence;
        public String user_answer;

        /**
         * Only id is compared: two beans with id 7 are equal even if their question or user_answer
         * differ. A subclass instance with the same id also counts as equal.
         */
        @Override
        public boolean equals(Object obj) {
            return obj != null
                    && obj instanceof ExercisesBean
                    && id == ((ExercisesBean) obj).id;
        }

        /**
         * Returns the id itself, which matches equals: equal ids give equal hashes, so id 7 hashes
         * to 7.
         */
        @Override
        public int hashCode() {
            return id;
        }

        public static class QuestionBean {

            public String content;
            public String content_type;
            public String prompt;
            public String description;
            public String reference;
        }

        public static class ChoicesBean {

            public String content;
            public String content_type;
            public boolean correct;
        }

        public static class ContentBean {

            public int index;
            public String content;
            public String content_type;
        }
    }
}
