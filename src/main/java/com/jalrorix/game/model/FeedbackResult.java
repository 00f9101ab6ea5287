/*
 * Pairs a string retcode with a free-text description; there is no behaviour, only two public
 * fields.
 */
package com.jalrorix.game.model;

public class FeedbackResult {

    public String retcode;
    public String description;
}
