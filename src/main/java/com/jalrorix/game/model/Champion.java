/*
 * Plain holder of three public string fields with no behaviour; LevelList tasks and
 * SubmitScoreResult.Challenge each nest one.
 */
package com.jalrorix.game.model;

public class Champion {

    public String head_image;
    public String nick_name;
    public String url;
}
