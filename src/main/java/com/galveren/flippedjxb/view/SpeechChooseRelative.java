/*
 * Builds a touch-absorbing overlay whose dialog layout is inflated the first time the view is
 * attached to a window. After that, callers can set its text and register a close callback, and
 * the close button's clicks go to a CloseClickListener given this view.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galveren.flippedjxb.sdk.R;

public class SpeechChooseRelative extends RelativeLayout {
    private View dialogView;
    private TextView contentText;
    /**
     * Kept so onAttachedToWindow can inflate the layout after construction.
     */
    private Context context;
    CloseListener listener;

    public SpeechChooseRelative(Context context) {
        super(context);
        this.context = context;
    }

    public SpeechChooseRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach after a detach, the existing dialog is kept rather than inflating and adding
        // a second copy.
        if (dialogView != null) {
            return;
        }
        dialogView = View.inflate(context, R.layout.ienglish_dialog_speech_read_choose_repeat, null);
        contentText = (TextView) dialogView.findViewById(R.id.ienglish_dialog_speech_read_choose_content);

        dialogView.findViewById(R.id.ienglish_dialog_speech_read_choose_close).setOnClickListener(new CloseClickListener(this));
        addView(dialogView);

    }

    /**
     * Only valid after the first attach; before that contentText is null and this throws
     * NullPointerException.
     */
    public void setContentTv(String text) {
        contentText.setText(text);
    }

    /**
     * Callback a caller registers through setListener to be told when the dialog closes.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * Consumes all touch events so they do not reach views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
