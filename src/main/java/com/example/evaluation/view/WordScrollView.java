/*
 * RecyclerView subclass with no added behavior. Its three constructors forward to the parent so it
 * can be built in code or inflated from XML, and callers set its layout manager and adapter.
 */
package com.example.evaluation.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The horizontal row of scored words under an evaluated sentence. */
public class WordScrollView extends RecyclerView {
    public WordScrollView(Context context) {
        super(context);
    }

    public WordScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WordScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
