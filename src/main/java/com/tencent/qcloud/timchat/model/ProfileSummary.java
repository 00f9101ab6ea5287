package com.tencent.qcloud.timchat.model;

import android.content.Context;

/**
 * 资料摘要: what the lists show of a friend or a group.
 */
public interface ProfileSummary {

    /** Placeholder avatar resource. */
    int getAvatarRes();

    /** Avatar address, or null when there is none. */
    String getAvatarUrl();

    String getName();

    String getDescription();

    /** Opens what a tap on the entry opens. */
    void onClick(Context context);

    /** IM identifier. */
    String getIdentify();

    /** Identifier as the app shows it. */
    String getTransId();

    String getLinkUrl();
}
