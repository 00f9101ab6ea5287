/*
 * Holds a single retcode, kept as a String here, while FeedbackList stores its retcode as an int.
 */
package com.jalrorix.game.model;

public class CheckResult {

    public String retcode;
}
