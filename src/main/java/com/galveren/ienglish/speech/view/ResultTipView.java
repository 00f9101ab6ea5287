/*
 * Shows a scored or not-scored tip from string resources, in green or red, and makes the view
 * visible. Nothing here hides it again, so hiding it is left to callers.
 */
package com.galveren.ienglish.speech.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galveren.ienglish.speech.R;

/** The tip over the role talk that tells whether the last line was scored. */
public class ResultTipView extends TextView {

    public ResultTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showSuccess() {
        setText(R.string.ienglish_role_talk_success);
        setTextColor(Color.parseColor("#23de4f"));
        setVisibility(View.VISIBLE);
    }

    public void showFailure() {
        setText(R.string.ienglish_role_talk_failure);
        setTextColor(Color.parseColor("#ff1f1f"));
        setVisibility(View.VISIBLE);
    }
}
