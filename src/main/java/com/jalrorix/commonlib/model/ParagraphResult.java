/*
 * Gson model of the paragraph scoring result. result holds one DetailsBean per sentence, and each
 * sentence's snt_details lists its characters with their scores.
 */
package com.jalrorix.commonlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 中文段落评测引擎的结果，逐句（details）、逐字（snt_details）给分。
 */
public class ParagraphResult {
    public ResultBean result;

    public static class ResultBean {
        public List<DetailsBean> details;

        public static class DetailsBean {
            public List<SntDetailsBean> snt_details;

            public static class SntDetailsBean implements java.io.Serializable {
                /**
                 * The JSON key is "char", a Java keyword, so the field has another name and the
                 * annotation maps it.
                 */
                @SerializedName("char")
                private String charX;
                private int score;

                public String getCharX() {
                    return charX;
                }

                public int getScore() {
                    return score;
                }
            }
        }
    }
}
