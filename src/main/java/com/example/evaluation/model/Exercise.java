/*
 * Plain data holder for one exercise page response: the top level carries an error code and
 * description plus three nested beans. Every class exposes getters only, and nothing here assigns
 * a field, so values stay at Java defaults (0, false, null) unless filled from outside. Callers
 * should expect null for any missing object or list.
 */
package com.example.evaluation.model;

import java.util.List;

/**
 * A page of evaluation exercises as the server sends it: the user's evaluation state, the OSS upload
 * credentials for the recordings and the sentences to read.
 */
public class Exercise {
    private int error_code;
    private String error_desc;
    private UserinfoBean userinfo;
    private ParamsBean params;
    private List<ExercisesBean> exercises;

    public int getError_code() {
        return error_code;
    }

    public String getError_desc() {
        return error_desc;
    }

    public UserinfoBean getUserinfo() {
        return userinfo;
    }

    public ParamsBean getParams() {
        return params;
    }

    /**
     * The list may be null or empty; each entry pairs an id with one question.
     */
    public List<ExercisesBean> getExercises() {
        return exercises;
    }

    /**
     * The user's evaluation state as plain fields; the getter for isbuy keeps the field's name
     * rather than a get prefix.
     */
    public static class UserinfoBean {
        private int userid;
        private int join_count;
        private String product_id;
        private String enginetype;
        private String buy_url;
        private boolean isbuy;
        private int experience_count;
        private String rule_url;

        public int getUserid() {
            return userid;
        }

        public int getJoin_count() {
            return join_count;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getEnginetype() {
            return enginetype;
        }

        public String getBuy_url() {
            return buy_url;
        }

        public boolean isbuy() {
            return isbuy;
        }

        public int getExperience_count() {
            return experience_count;
        }

        public String getRule_url() {
            return rule_url;
        }
    }

    /** Temporary OSS credentials and the object key prefix for the uploaded recordings. */
    public static class ParamsBean {
        private String endpoint;
        /**
         * These field names start with capitals, unlike the rest, so any name-based mapping must
         * match that exact case.
         */
        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        private String Expiration;
        private String bucketName;
        private String objectKey;

        public String getEndpoint() {
            return endpoint;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        /**
         * Expiration is kept as an unparsed string.
         */
        public String getExpiration() {
            return Expiration;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getObjectKey() {
            return objectKey;
        }
    }

    /**
     * Links an exercise id with the question's text and audio.
     */
    public static class ExercisesBean {
        private int id;
        private QuestionBean question;

        public int getId() {
            return id;
        }

        public QuestionBean getQuestion() {
            return question;
        }
    }

    /** The text to read (content for the engine, content_display for the screen) and its model audio. */
    public static class QuestionBean {
        private String content;
        private String content_display;
        /**
         * audio is kept as a string; this class does not load it.
         */
        private String audio;

        public String getContent() {
            return content;
        }

        public String getContent_display() {
            return content_display;
        }

        public String getAudio() {
            return audio;
        }
    }
}
