package com.tencent.qcloud.timchat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qcloud.timchat.model.FriendProfile;

/**
 * One member of a group as the member pickers show it: user id (without the IM prefix), nickname and
 * head image. The friend profile stays on this side of an Intent; it is not parcelled.
 */
public class GroupMemberInfo implements Parcelable {

    public String user_id;
    public String nick;
    public String head_img;
    public FriendProfile friendProfile;

    public GroupMemberInfo() {
    }

    protected GroupMemberInfo(Parcel in) {
        user_id = in.readString();
        nick = in.readString();
        head_img = in.readString();
    }

    public String getNickName() {
        return nick;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(nick);
        dest.writeString(head_img);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupMemberInfo> CREATOR = new Creator<GroupMemberInfo>() {
        @Override
        public GroupMemberInfo createFromParcel(Parcel in) {
            return new GroupMemberInfo(in);
        }

        @Override
        public GroupMemberInfo[] newArray(int size) {
            return new GroupMemberInfo[size];
        }
    };
}
