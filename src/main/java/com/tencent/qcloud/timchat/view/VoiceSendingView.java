package com.tencent.qcloud.timchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The box shown over the chat while a voice message is recorded, with the time recorded so far.
 */
public class VoiceSendingView extends TextView {

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void showRecording() {
        setText("0''");
        setVisibility(VISIBLE);
    }

    public void setTime(String time) {
        setText(time);
    }

    public void release() {
        setVisibility(GONE);
    }
}
