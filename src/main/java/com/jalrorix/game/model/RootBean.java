/*
 * Abstract base for LevelList and RoomList holding the fields they share: error code, message,
 * role data and four URL strings. Being abstract, it is only ever created as one of its
 * subclasses.
 */
package com.jalrorix.game.model;

public abstract class RootBean {

    public int error_code;
    public String message;
    public VirtualRoleBean virtualRole;
    public String card_url;
    public String pay_url;
    public String rank_url;
    public String score_rule_url;

}
