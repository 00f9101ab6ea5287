// Stand-in for VoiceLineView of the voiceline library (com.carlos.voiceline.mylibrary, not served by any registry).
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the loudness of the voice being recorded as waves across the view: the louder (volume 0-100), the higher
 * the waves. Each refresh moves the waves on a little.
 */
public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 100;
    private static final int LINES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setColor(0xFF00B9FF);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
    }

    public void refresh() {
        phase += 0.5f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float middle = getHeight() / 2f;
        float amplitude = middle * 0.9f * volume / MAX_VOLUME;
        for (int line = 0; line < LINES; line++) {
            float lineAmplitude = amplitude * (LINES - line) / LINES;
            paint.setAlpha(255 * (LINES - line) / LINES);
            path.reset();
            for (int x = 0; x <= width; x += 2) {
                // The waves fade towards both ends of the view.
                float envelope = (float) Math.sin(Math.PI * x / width);
                float y = middle + lineAmplitude * envelope * (float) Math.sin(2 * Math.PI * x / width * 3 + phase + line);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
