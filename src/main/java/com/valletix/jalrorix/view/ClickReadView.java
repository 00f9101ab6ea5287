/*
 * Draws a bitmap stretched over the whole view and lays rounded boxes over it: outlines for every
 * track in the list, one filled highlight, and a movable box that animates between tracks. Track
 * edges are fractions of the view size, multiplied by the current width and height at draw time.
 * Single taps are reported back as fractions in the same way, so callers work in size-independent
 * coordinates. The show and hide methods only flip flags and invalidate, and onDraw reads those
 * flags.
 */
package com.valletix.jalrorix.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.Book.TrackInfo;

import java.util.ArrayList;

public class ClickReadView extends View implements GestureDetector.OnGestureListener {

    private float rectRadius;
    private float strokeWidth;
    private int rectColor;
    private int trackColor;
    private int highlightColor;
    private RectF rect;
    private RectF trackRect;
    private RectF highlightRect;
    private Paint bitmapPaint;
    private Paint strokePaint;
    private GestureDetector gestureDetector;
    private OnTapListener tapListener;
    private Bitmap bitmap;
    private RectF bitmapRect;
    private ArrayList<TrackInfo> trackList;
    private boolean rectVisible;
    private boolean trackVisible;
    private boolean highlightVisible;
    private TrackInfo highlightItem;
    private AnimatorSet animatorSet;

    public ClickReadView(Context context) {
        this(context, null);
    }

    public ClickReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rectColor = context.getResources().getColor(R.color.click_read_color);
        trackColor = context.getResources().getColor(R.color.click_read_color2);
        highlightColor = context.getResources().getColor(R.color.click_read_color3);
        rectRadius = context.getResources().getDimensionPixelSize(R.dimen.click_read_rect_radius);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.click_read_stroke_width);

        rect = new RectF();
        trackRect = new RectF();
        highlightRect = new RectF();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(strokeWidth);

        // The view is its own gesture listener: onTouchEvent feeds events to the detector, and the
        // callbacks below decide what counts as a tap.
        gestureDetector = new GestureDetector(context, this);
        bitmapRect = new RectF();
        // An idle set, so that moveRectTo can call isStarted before any animation has run.
        animatorSet = new AnimatorSet();
    }

    /**
     * ObjectAnimator finds these four setters by the property names rectLeft, rectTop, rectRight
     * and rectBottom used in moveRectTo, so renaming either side stops the animation. Each setter
     * redraws the view.
     */
    public void setRectLeft(float left) {
        rect.left = left;
        invalidate();
    }

    public void setRectTop(float top) {
        rect.top = top;
        invalidate();
    }

    public void setRectRight(float right) {
        rect.right = right;
        invalidate();
    }

    public void setRectBottom(float bottom){
        rect.bottom = bottom;
        invalidate();
    }

    /**
     * Animates the box from its current edges to the track's edges over 300 ms. On the first call
     * the box starts from the empty rect at 0,0. Before layout, getWidth and getHeight are 0, so
     * every target is 0. A running animation is cancelled and replaced, and because start values
     * are read at call time, the new move begins wherever the old one stopped.
     */
    public void moveRectTo(TrackInfo track) {
        rectVisible = true;
        if (animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator
                .ofFloat(this, "rectLeft", rect.left, track.track_left * getWidth()))
                .with(ObjectAnimator
                        .ofFloat(this, "rectTop", rect.top, track.track_top * getHeight()))
                .with(ObjectAnimator
                        .ofFloat(this, "rectRight", rect.right, track.track_right * getWidth()))
                .with(ObjectAnimator
                        .ofFloat(this, "rectBottom", rect.bottom, track.track_bottom * getHeight()));
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    public void hideRect() {
        rectVisible = false;
        invalidate();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up on the next redraw.
     */
    public void setTrackInfo(ArrayList<TrackInfo> list) {
        this.trackList = list;
    }

    public void showTrack() {
        trackVisible = true;
        invalidate();
    }

    public void hideTrack() {
        trackVisible = false;
        invalidate();
    }

    /**
     * The item must not be null while the highlight is shown, because onDraw reads its edges.
     */
    public void showHighlight(TrackInfo item) {
        highlightVisible = true;
        highlightItem = item;
        invalidate();
    }

    public void hideHighlight() {
        highlightVisible = false;
        invalidate();
    }

    public void setTouchListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap target always covers the full view, so the image is stretched to the view's
        // size without keeping its aspect ratio.
        bitmapRect.left = 0;
        bitmapRect.top = 0;
        bitmapRect.right = w;
        bitmapRect.bottom = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (bitmap != null) {
            // A null source rect draws the whole bitmap into bitmapRect.
            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        }
        int width = getWidth();
        int height = getHeight();
        // Shapes are drawn in this order: tracks, then the highlight, then the movable box, so
        // later ones paint over earlier ones. For example, a track with left 0.25 and right 0.75
        // in a 400 px wide view spans x 100 to 300.
        if (trackVisible && trackList != null) {
            for (TrackInfo track : trackList) {
                // setColor also replaces the paint's alpha with the colour's own alpha, so
                // setAlpha must come after it. The shared strokePaint is reset this way before
                // every shape.
                strokePaint.setColor(trackColor);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setAlpha(100);
                trackRect.left = track.track_left * width;
                trackRect.top = track.track_top * height;
                trackRect.right = track.track_right * width;
                trackRect.bottom = track.track_bottom * height;
                canvas.drawRoundRect(trackRect, rectRadius, rectRadius, strokePaint);
            }
        }
        if (highlightVisible) {
            highlightRect.left = highlightItem.track_left * width;
            highlightRect.top = highlightItem.track_top * height;
            highlightRect.right = highlightItem.track_right * width;
            highlightRect.bottom = highlightItem.track_bottom * height;
            strokePaint.setColor(highlightColor);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setAlpha(120);
            canvas.drawRoundRect(highlightRect, rectRadius, rectRadius, strokePaint);
        }
        // The box is drawn twice with the same rect: first a faint fill at alpha 30, then a solid
        // outline at alpha 255 in the same colour.
        if (rectVisible) {
            strokePaint.setColor(rectColor);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setAlpha(30);
            canvas.drawRoundRect(rect, rectRadius, rectRadius, strokePaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAlpha(255);
            canvas.drawRoundRect(rect, rectRadius, rectRadius, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not handle fall through to the normal View handling.
        if (!gestureDetector.onTouchEvent(event)) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down makes the detector claim the gesture. The view then keeps
        // receiving the rest of that gesture, which onSingleTapUp needs in order to fire.
        return true;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Flings and scrolls are not consumed here, so those events go on to super.onTouchEvent.
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Dividing by the view size gives fractions that match the track coordinates. A tap at
        // 400,150 in an 800 by 600 view is reported as 0.5, 0.25.
        float x = e.getX();
        float y = e.getY();
        x /= getWidth();
        y /= getHeight();
        if (tapListener != null) {
            tapListener.onClicked(x, y);
        }
        return true;
    }

    /**
     * Receives tap positions as fractions of the view's width and height.
     */
    public interface OnTapListener {
        void onClicked(float x, float y);
    }
}
