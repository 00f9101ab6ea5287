/*
 * Contract the chat adapter and its message holders use to reach the chat screen. The adapter
 * reads getIsDeleteMode to toggle checkboxes and uses getActivity to inflate layouts. The other
 * methods cover selection, clicks, resending and image viewing.
 */
package com.tencent.qcloud.timchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.qcloud.timchat.message.NTimMessage;

public interface ChatContextInterface {

    boolean getIsDeleteMode();

    void notifyDataSetChanged();

    void changeCheckStatus(int checkStatus, View view);

    void shakeImmediately();

    void navToImageview(NTimMessage message);

    Activity getActivity();

    void checkStatusChangeInDelMode(int position, boolean isChecked, View view);

    void onAvatarClick(int position, View view);

    void onMessageLayoutLongClick(int position, View view);

    void resendMessage(int position, View view);

    Context getContext();
}
