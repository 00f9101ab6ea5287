/*
 * A horizontal row of two text views used by the passage popup: the left one holds a label such as
 * a speaker name, the right one the line text. Both views are built and added in the constructor,
 * in that order, and both setters render their input through Html.fromHtml.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class YuanWenLinearLayout extends LinearLayout {

    private TextView leftTextView;
    private TextView rightTextView;

    public YuanWenLinearLayout(Context context) {
        super(context);
        leftTextView = new TextView(context);
        leftTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Right gravity pushes the label toward the text beside it.
        leftTextView.setGravity(Gravity.RIGHT);
        rightTextView = new TextView(context);
        rightTextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(leftTextView);
        addView(rightTextView);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setLeftText(String text) {
        // The text goes through Html.fromHtml, so tags such as <b> are applied and entities such
        // as &nbsp; become spaces.
        leftTextView.setText(Html.fromHtml(text));
    }

    public void setRightText(String text) {
        rightTextView.setText(Html.fromHtml(text));
    }

    /**
     * Callers use this to hide the label when a row has no speaker, leaving only the right text.
     */
    public TextView getLeftTextView() {
        return leftTextView;
    }
}
