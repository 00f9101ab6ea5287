/*
 * Gson model of a scoring result that exposes only the overall score, read through
 * getResult().getOverall(); getResult is null when the response has no result.
 */
package com.jalrorix.commonlib.model;

/**
 * 评测引擎返回的总分。
 */
public class XSResult {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int overall;

        public int getOverall() {
            return overall;
        }
    }
}
