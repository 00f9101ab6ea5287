// Stand-in for UserInfo of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.routine;

/** A user of a live room: id, name and role. */
public class UserInfo {
    /** The role of the room's host (presenter). */
    public static final int ROLE_HOST = 1;
    /** The role of a viewer. */
    public static final int ROLE_ATTENDEE = 8;

    private final long id;
    private final String name;
    private final int role;

    public UserInfo(long id, String name, int role) {
        this.id = id;
        this.name = name;
        this.role = role;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public int getRole() { return role; }
}
