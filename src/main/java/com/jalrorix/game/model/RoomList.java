/*
 * Extends RootBean with a list of rooms. Each room holds a score range from min_score to
 * max_score, an sp cost, a level, a current user count, a name and two URL strings.
 */
package com.jalrorix.game.model;

import java.util.List;

public class RoomList extends RootBean {

    public List<RoomsBean> rooms;

    public static class RoomsBean {

        public int max_score;
        public int min_score;
        public int consume_sp;
        public int level;
        public int current_users_count;
        public String name;
        public String http_url;
        public String url;
    }
}
