/*
 * Named group of friend profiles exposed as an expandable list parent; getChildList returns the
 * stored list, and groups start expanded unless the flag is cleared.
 */
package com.tencent.qcloud.timchat.model;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

public class FriendGroup implements Parent<FriendProfile> {
    public String name;
    public List<FriendProfile> friendProfileList;

    public boolean isInitiallyExpanded = true;

    @Override
    public List<FriendProfile> getChildList() {
        return friendProfileList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return isInitiallyExpanded;
    }
}
