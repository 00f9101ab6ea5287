/*
 * Describes one reward with string fields plus an int count; LotteryResult and
 * SubmitScoreResult.Challenge both hold lists of it.
 */
package com.jalrorix.game.model;

public class RewardsBean {

    public String id;
    public String name;
    public String description;
    public String status;
    public String thumb;
    public String quality;
    public String type;
    public int count;
}
