package com.valtaro.library.view;

import android.content.Context;
import android.util.AttributeSet;

/** The frame of the camera preview: keeps the width/height ratio it is given. */
public class AspectRatioFrameLayout extends com.google.android.exoplayer2.ui.AspectRatioFrameLayout {
    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
