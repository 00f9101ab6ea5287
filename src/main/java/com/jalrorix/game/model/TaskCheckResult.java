/*
 * Reply when checking a task, giving sp consumed and remaining, the submit URL and role data;
 * exam_id is a String here, while SubmitScoreResult holds it as an int.
 */
package com.jalrorix.game.model;

public class TaskCheckResult {

    public int error_code;
    public String message;
    public VirtualRoleBean virtualRole;
    public int consume_sp;
    public String submit_url;
    public String exam_id;
    public int current_sp;
}
