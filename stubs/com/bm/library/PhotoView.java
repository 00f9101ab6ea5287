// Stand-in for PhotoView of bm-x's PhotoView (com.bm.photoview:library, not served by any registry): hands on to
// the served chrisbanes PhotoView, which zooms and pans the same way.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns zooming by gesture on. */
    public void enable() {
        setZoomable(true);
    }
}
