/*
 * A dialog, built in code, with two seek bars for reading speed and sentence repeats. Any move of
 * either bar sends both current values to the action listener, with the repeat value shifted up by
 * one. Nothing is stored here, so the listener must apply or keep the values; with no listener
 * set, moves report nothing.
 */
package com.galveren.flippedjxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** The reading-aloud settings: the speed (0 slow, 1 normal, 2 fast) and how often a sentence repeats (1 to 5). */
public class SettingsDialog extends Dialog {
    /** Hears a changed setting. */
    public interface ActionListener {
        void onSettingsChanged(int speed, int rate);
    }

    private ActionListener actionListener;
    private final SeekBar speed;
    private final SeekBar rate;

    public SettingsDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        TextView speedLabel = new TextView(context);
        speedLabel.setText("语速");
        speed = new SeekBar(context);
        // The speed bar has three stops, 0 to 2, and starts at 1, normal.
        speed.setMax(2);
        speed.setProgress(1);
        TextView rateLabel = new TextView(context);
        rateLabel.setText("复读次数");
        rate = new SeekBar(context);
        // The repeat bar has five stops, 0 to 4, and the listener gets the value plus 1, so
        // repeats run 1 to 5, starting at 1.
        rate.setMax(4);
        // One listener serves both bars and reports both current values, whichever bar moved.
        // Example: speed at 2 and the repeat bar at 2 give onSettingsChanged(2, 3).
        SeekBar.OnSeekBarChangeListener changed = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for drags and code changes alike, since fromUser is not checked. The
                // earlier setProgress(1) runs before any listener is attached, so it reports
                // nothing.
                if (actionListener != null) actionListener.onSettingsChanged(speed.getProgress(), rate.getProgress() + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        speed.setOnSeekBarChangeListener(changed);
        rate.setOnSeekBarChangeListener(changed);
        root.addView(speedLabel);
        root.addView(speed);
        root.addView(rateLabel);
        root.addView(rate);
        setContentView(root);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
