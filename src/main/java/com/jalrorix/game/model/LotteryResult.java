/*
 * Repeats the error_code, message and virtualRole fields of RootBean without extending it, then
 * adds a list of rewards.
 */
package com.jalrorix.game.model;

import java.util.List;

public class LotteryResult {

    public int error_code;
    public String message;
    public VirtualRoleBean virtualRole;
    public List<RewardsBean> rewards;
}
