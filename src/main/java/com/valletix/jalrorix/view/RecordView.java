/*
 * Builds its children in code: a message, a volume bar, a record button and a cancel button. The
 * first click of the record button marks recording, relabels the button, enables cancel and calls
 * onStart. The second click disables the button and calls onStop, so the owner must call reset to
 * make it usable again. The view starts disabled, so recording cannot begin until
 * setEnabled(true).
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 评测录音按钮：点一下开始录音，再点一下结束；取消按钮放弃这次录音。音量条显示当前音量（0-100）。
 */
public class RecordView extends LinearLayout {

    public interface RecordViewCallback {
        void onStart();

        void onStop();

        /**
         * The cancel button always passes true here.
         */
        void onCancel(boolean byUser);
    }

    private final TextView messageView;
    private final ProgressBar volumeBar;
    private final Button recordButton;
    private final Button cancelButton;
    private RecordViewCallback callback;
    private boolean recording;

    public RecordView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        volumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        volumeBar.setMax(100);
        recordButton = new Button(context);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        addView(messageView);
        addView(volumeBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(recordButton);
        addView(cancelButton);
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, clicks do nothing and no state changes.
                if (callback == null) return;
                if (recording) {
                    // Stopping does not clear recording or the label; the button stays off until
                    // reset or setEnabled(true) runs.
                    recordButton.setEnabled(false);
                    callback.onStop();
                } else {
                    recording = true;
                    recordButton.setText("结束");
                    cancelButton.setEnabled(true);
                    setMessage("正在录音...");
                    callback.onStart();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is ignored unless a recording is under way; resetting afterwards is left
                // to the callback's owner.
                if (callback != null && recording) callback.onCancel(true);
            }
        });
        // Calling the superclass skips the override's message update, so reset sees isEnabled() as
        // false and leaves the record button off and the message empty.
        super.setEnabled(false);
        reset();
    }

    public void setCallback(RecordViewCallback callback) {
        this.callback = callback;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setVolume(int volume) {
        volumeBar.setProgress(Math.max(0, Math.min(100, volume)));
    }

    /** Back to the state before a recording: ready to start again. */
    public void reset() {
        recording = false;
        recordButton.setText("录音");
        recordButton.setEnabled(isEnabled());
        cancelButton.setEnabled(false);
        volumeBar.setProgress(0);
        setMessage(isEnabled() ? "点击开始录音" : "");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        // Enabling does not change the message during a recording, and disabling leaves the
        // message as it is.
        if (enabled && !recording) setMessage("点击开始录音");
    }
}
