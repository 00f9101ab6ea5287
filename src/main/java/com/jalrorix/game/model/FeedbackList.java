/*
 * Carries an int retcode, an error message and a list of DataBean entries, each pairing an error
 * type with an error code, both as strings.
 */
package com.jalrorix.game.model;

import java.util.List;

public class FeedbackList {

    public int retcode;
    public String error_msg;
    public List<DataBean> data;

    public static class DataBean {

        public String error_type;
        public String error_code;
    }
}
