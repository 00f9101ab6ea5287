/*
 * Reports a match outcome with both scores as floats, a win flag, the earned score and an error
 * code with its message.
 */
package com.jalrorix.game.model;

public class SubmitPkResult {

    public int error_code;
    public String message;
    public float my_score;
    public float opponent_score;
    public boolean win;
    public int earned_score;
}
