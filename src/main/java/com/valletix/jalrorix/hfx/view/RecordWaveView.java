package com.valletix.jalrorix.hfx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** The wave of the voice while it is being recorded, in red. */
public class RecordWaveView extends WaveView {
    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }
}
