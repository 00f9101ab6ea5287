/*
 * Wraps an SDK conversation together with the profiles and last message set on it later, and
 * derives what a list row shows from them. The conversation is fixed at construction, while the
 * profiles and last message may stay null; the getters then fall back to the peer id for the name,
 * null for the avatar, an empty summary or time 0. The conversation type decides whether the group
 * or the friend profile is read and which placeholder avatar is used.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.ui.ChatActivity;

/**
 * One entry of the conversation list: the SDK conversation with the friend's or group's profile and the
 * last message. Two entries are equal when they name the same peer of the same type; the natural order
 * puts the newest last message first.
 */
public class Conversation implements Comparable<Conversation> {

    private final TIMConversation conversation;
    private FriendProfile friendProfile;
    private GroupProfile groupProfile;
    private NTimMessage lastMessage;

    public Conversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public TIMConversation getTimConversation() {
        return conversation;
    }

    public String getIdentify() {
        return conversation.getPeer();
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    public void setFriendProfile(FriendProfile friendProfile) {
        this.friendProfile = friendProfile;
    }

    public FriendProfile getFriendProfile() {
        return friendProfile;
    }

    public void setGroupProfile(GroupProfile groupProfile) {
        this.groupProfile = groupProfile;
    }

    public GroupProfile getGroupProfile() {
        return groupProfile;
    }

    public void setLastMessage(NTimMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public NTimMessage getMessage() {
        return lastMessage;
    }

    private ProfileSummary getProfile() {
        // getName and getFaceUrl consult only the profile matching the type, so a group
        // conversation ignores any friend profile set on it there.
        return getType() == TIMConversationType.Group ? groupProfile : friendProfile;
    }

    public String getName() {
        ProfileSummary profile = getProfile();
        return profile == null ? getIdentify() : profile.getName();
    }

    public String getNickName() {
        // A friend profile, when set, wins whatever the type; otherwise this equals getName, which
        // can end at the peer id.
        return friendProfile == null ? getName() : friendProfile.getNickName();
    }

    public String getFaceUrl() {
        ProfileSummary profile = getProfile();
        return profile == null ? null : profile.getAvatarUrl();
    }

    public int getAvatarPlaceHolder() {
        return getType() == TIMConversationType.Group ? R.drawable.tim_default_head_group : R.drawable.tim_default_head;
    }

    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.timestamp();
    }

    /** The custom type of a group ("" for a friend or a group without one). */
    public String getGroupType() {
        return groupProfile == null ? "" : groupProfile.getCustomGroupType();
    }

    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    public void navToDetail(Context context) {
        ChatActivity.navToChat(context, getIdentify(), getType());
    }

    @Override
    public int compareTo(Conversation another) {
        // The arguments are swapped to sort newest first: with this at 200 and another at 100,
        // compare(100, 200) is negative, so this comes first; a conversation without a last
        // message has time 0 and goes after any with a positive time.
        return Long.compare(another.getLastMessageTime(), getLastMessageTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Conversation that = (Conversation) o;
        // Profiles, last message and unread count are left out, so a refreshed entry equals its
        // older copy; hashCode uses the same two values.
        return getIdentify().equals(that.getIdentify()) && getType() == that.getType();
    }

    @Override
    public int hashCode() {
        return 31 * getIdentify().hashCode() + getType().hashCode();
    }
}
