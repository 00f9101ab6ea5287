/*
 * Keeps a growing list of clamped volume samples and draws them as 6 px bars mirrored about the
 * vertical centre. Only the newest samples that fit are shown, so the display scrolls left as
 * samples arrive. addVolume and clear each trigger a redraw.
 */
package com.valletix.jalrorix.hfx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Bars of the volumes (0..1) given so far, the newest at the right. */
public class WaveView extends View {
    protected final List<Float> volumes = new ArrayList<>();
    protected final Paint paint = new Paint();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 140, 0));
    }

    public void addVolume(float volume) {
        // Clamped to 0..1 so a bar never exceeds half the view height; for example, 1.3 is stored
        // as 1.
        volumes.add(Math.max(0f, Math.min(1f, volume)));
        invalidate();
    }

    public void clear() {
        volumes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bar = 6, mid = getHeight() / 2f;
        // Only the last width/6 samples are drawn, starting at x = 0. With a 600 px view and 150
        // samples, samples 50..149 appear.
        int shown = (int) (getWidth() / bar);
        for (int i = Math.max(0, volumes.size() - shown), x = 0; i < volumes.size(); i++, x++) {
            // A half-height of at least 1 px keeps silent samples visible as a thin line.
            float h = Math.max(1, volumes.get(i) * mid);
            // Each bar is 4 px wide, followed by a 2 px gap.
            canvas.drawRect(x * bar, mid - h, x * bar + bar - 2, mid + h, paint);
        }
    }
}
