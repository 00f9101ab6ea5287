/*
 * Builds a plain dialog in code, with a message above a row of buttons. Setters return the same
 * instance, so a caller can chain them and end with show(). Each added button closes the dialog
 * first and then calls its listener, which may be null.
 */
package com.galveren.flippedjxb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A message with up to two buttons; each button closes the dialog, then runs its listener. */
public class AlertDialog {
    private final Dialog dialog;
    private final TextView msg;
    private final LinearLayout buttons;

    public AlertDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This converts 16 dp to pixels; at density 2.0 the padding is 32 px on every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        msg = new TextView(context);
        buttons = new LinearLayout(context);
        root.addView(msg);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    /**
     * Only returns this, so a call chain can begin with builder().
     */
    public AlertDialog builder() {
        return this;
    }

    public AlertDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Positive and negative buttons are added the same way, so they sit in the order they were
     * set, not by kind.
     */
    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return addButton(text, listener);
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return addButton(text, listener);
    }

    private AlertDialog addButton(String text, final View.OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so a listener that shows another
            // dialog or finishes the activity does so with this one already closed.
            dialog.dismiss();
            if (listener != null) listener.onClick(v);
        });
        // Width 0 with weight 1 splits the row evenly: one button fills it, and two take half
        // each.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
