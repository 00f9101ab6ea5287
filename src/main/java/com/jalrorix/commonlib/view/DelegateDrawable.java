/*
 * Stands in for a drawable that can be handed out before its real image exists. Once a resource is
 * set, draw, alpha, colour filter and opacity all go to it; until then they do nothing and opacity
 * reports unknown. As the wrapped drawable's callback, it passes invalidate and schedule requests
 * on to whatever callback this wrapper has, so an animated resource can reach its host.
 */
package com.jalrorix.commonlib.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DelegateDrawable extends Drawable implements Drawable.Callback {

    private Drawable resource;

    @Override
    public void draw(Canvas canvas) {
        if (resource != null) {
            resource.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (resource != null) {
            resource.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (resource != null) {
            resource.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return resource != null ? resource.getOpacity() : PixelFormat.UNKNOWN;
    }

    /**
     * Detaches the previous resource's callback first, so it can no longer invalidate through this
     * wrapper after being replaced.
     */
    public void setResource(Drawable resource) {
        if (this.resource != null) {
            this.resource.setCallback(null);
        }
        resource.setCallback(this);
        this.resource = resource;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (getCallback() != null) {
            getCallback().invalidateDrawable(who);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (getCallback() != null) {
            getCallback().scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (getCallback() != null) {
            getCallback().unscheduleDrawable(who, what);
        }
    }
}
