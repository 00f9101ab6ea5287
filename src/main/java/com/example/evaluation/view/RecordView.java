/*
 * An AppCompatImageView subclass that adds no behaviour; the one-argument constructor passes null
 * attributes to the two-argument one.
 */
package com.example.evaluation.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RecordView extends AppCompatImageView {
    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
