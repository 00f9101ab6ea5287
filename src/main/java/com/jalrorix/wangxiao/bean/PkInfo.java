package com.jalrorix.wangxiao.bean;

import java.util.List;

/**
 * The group PK of the lesson: each group's result, and the user's score and rank in the group.
 */
public class PkInfo {
    public List<PkResult> groups_results;
    public int my_score;
    public int my_rank_in_group;
}
