/*
 * Draws one stop on a level path: dotted connectors from the stop toward the bottom edge (previous
 * stop) and the top edge (next stop), an optional side overlay image, a stop icon chosen by state,
 * and a title and subtitle on whichever side of the stop has more room. Callers set ratios, text,
 * state and overlay through setters, then call refresh() to redraw. onDraw recomputes hitRect on
 * each pass, and handleTap reports a tap to the TapCallback only when it falls inside that rect.
 * setLocation(true) runs a looping animator that calls setAnimRatio, which bobs a marker above the
 * stop.
 */
package com.jalrorix.game;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LevelLineView extends View {

    private TextPaint textPaint;
    private Drawable lockedDrawable;
    private Drawable unlockedDrawable;
    private Drawable currentDrawable;
    private Drawable markDrawable;
    private int markWidth;
    private int markHeight;
    /**
     * Base distance the marker overlaps the icon top, scaled by animRatio, so with 8dp and a ratio
     * swinging 0.5 to 1.5 the overlap moves between 4dp and 12dp.
     */
    private float markOffset;
    private Drawable subIconDrawable;
    private int subIconWidth;
    private int subIconHeight;
    /**
     * The locked icon's size also sizes the hit area and whichever state icon is drawn.
     */
    private int lockedWidth;
    private int lockedHeight;
    private float padding;
    private Paint.FontMetrics mainFontMetrics;
    private Paint.FontMetrics subFontMetrics;
    private Paint linePaint;
    private Paint bgPaint;
    private Path path;
    private GestureDetector gestureDetector;
    private Rect hitRect;
    /**
     * Wrapped title, built lazily in onDraw with a width that depends on the text side; setText
     * clears it so a new title is laid out again.
     */
    private StaticLayout textLayout;

    /**
     * Fractions of the view width: currentRatio places the stop, while prevRatio and nextRatio are
     * neighbour positions that aim the connectors at the midpoint between stops; a value of 0
     * means none.
     */
    private float currentRatio;
    private float prevRatio;
    private float nextRatio;
    private Drawable overlayDrawable;
    private int overlayWidth;
    private int overlayHeight;
    private boolean overlayLeft;
    /**
     * Multiplied by the view height in onDraw, so each unit shifts the overlay by one full view
     * height.
     */
    private int overlayOffset;
    private String text;
    private String subText;
    private boolean location;
    private boolean unlocked;
    private ObjectAnimator animator;
    private float mainTextSize;
    private float subTextSize;
    private float strokeWidth;

    public LevelLineView(Context context) {
        super(context);
        init(context);
    }

    public LevelLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LevelLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Font metrics are read right after each setTextSize because getFontMetrics reflects the
     * current size; textPaint ends at the sub size, so onDraw sets the size again before each use.
     */
    private void init(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);

        lockedDrawable = ContextCompat.getDrawable(context, R.drawable.ssyx_dgq_wjs);
        currentDrawable = ContextCompat.getDrawable(context, R.drawable.ssyx_dgq_dq);
        unlockedDrawable = ContextCompat.getDrawable(context, R.drawable.ssyx_dgq_yjs);
        lockedWidth = lockedDrawable.getIntrinsicWidth();
        lockedHeight = lockedDrawable.getIntrinsicHeight();
        markDrawable = ContextCompat.getDrawable(context, R.drawable.ssyx_dgq_zb);
        markWidth = markDrawable.getIntrinsicWidth();
        markHeight = markDrawable.getIntrinsicHeight();
        hitRect = new Rect();

        subIconDrawable = ContextCompat.getDrawable(context, R.drawable.sscg_dgq_wjx2);
        subIconWidth = subIconDrawable.getIntrinsicWidth();
        subIconHeight = subIconDrawable.getIntrinsicHeight();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mainTextSize = dpToPx(context, 14);
        textPaint.setTextSize(mainTextSize);
        textPaint.setColor(Color.WHITE);
        mainFontMetrics = textPaint.getFontMetrics();
        subTextSize = dpToPx(context, 12);
        textPaint.setTextSize(subTextSize);
        subFontMetrics = textPaint.getFontMetrics();

        padding = dpToPx(context, 6);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFF258DD0);
        linePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = dpToPx(context, 4);
        linePaint.setStrokeWidth(strokeWidth);
        path = new Path();
        // The dash effect stamps a circle of radius strokeWidth (4dp) every 16dp along the path,
        // turning the connector into a row of circles.
        float advance = dpToPx(context, 16);
        Path p = new Path();
        p.addCircle(0f, 0f, strokeWidth, Path.Direction.CW);
        PathDashPathEffect dashPathEffect = new PathDashPathEffect(p, advance, 0f, PathDashPathEffect.Style.ROTATE);
        linePaint.setPathEffect(dashPathEffect);

        markOffset = dpToPx(context, 8);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0x8062B1E9);
    }

    /**
     * Clears the per-stop data so the view can be bound to another stop; it does not invalidate,
     * so refresh() is needed to redraw.
     */
    public void reset() {
        currentRatio = 0f;
        prevRatio = 0f;
        nextRatio = 0f;
        overlayDrawable = null;
        overlayWidth = 0;
        overlayHeight = 0;
        overlayLeft = false;
        overlayOffset = 0;
        text = null;
        subText = null;
        location = false;
        unlocked = false;
        hitRect.setEmpty();
    }

    /**
     * The animator is created once and reused; the "animRatio" property resolves to setAnimRatio
     * by reflection, and REVERSE with INFINITE repeats swings the value 0.5 to 1.5 and back, 1.5s
     * per leg.
     */
    public void setLocation(boolean location) {
        this.location = location;
        if (location) {
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(this, "animRatio", 0.5f, 1.5f);
                animator.setDuration(1500);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setInterpolator(new LinearInterpolator());
            }
            animator.start();
        } else {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    /**
     * Stays 0 until the animator first runs.
     */
    private float animRatio;

    /**
     * Kept public and annotated so the reflective property lookup still finds it.
     */
    @Keep
    public void setAnimRatio(float ratio) {
        animRatio = ratio;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts the bobbing, since detaching cancels the animator.
        super.onAttachedToWindow();
        if (location && animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Like the other setters, this only stores state; call refresh() to see the change.
     */
    public void setUnlock(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setText(String text) {
        this.text = text;
        textLayout = null;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setCurrentHorizontalRatio(float currentRatio) {
        this.currentRatio = currentRatio;
    }

    public void setPrevHorizontalRatio(float prevRatio) {
        this.prevRatio = prevRatio;
    }

    public void setNextHorizontalRatio(float nextRatio) {
        this.nextRatio = nextRatio;
    }

    /**
     * The overlay is drawn at its intrinsic size against the left or right edge.
     */
    public void setOverlay(int overlayRes, boolean overlayLeft, int overlayOffset) {
        overlayDrawable = ContextCompat.getDrawable(getContext(), overlayRes);
        overlayWidth = overlayDrawable.getIntrinsicWidth();
        overlayHeight = overlayDrawable.getIntrinsicHeight();
        this.overlayLeft = overlayLeft;
        this.overlayOffset = overlayOffset;
    }

    public void refresh() {
        invalidate();
    }

    private TapCallback callback;

    public void setCallback(TapCallback callback) {
        this.callback = callback;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTap(e);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }
    };

    /**
     * Uses hitRect from the latest draw; before any draw, or after reset, it is empty and taps are
     * ignored.
     */
    private void handleTap(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (hitRect.contains(x, y)) {
            if (callback != null) {
                callback.onTap();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ratio of 0 means the stop is unset, which is the state after reset(), so nothing is
        // drawn. hitRect then stays empty, as reset() left it.
        if (currentRatio == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();

        // Example: w=1000, currentRatio 0.3, prevRatio 0.1 gives prevX = 1000 * 0.4 / 2 = 200, so
        // the connector runs from (200, h) to (300, h/2).
        float currentX = w * currentRatio;
        float currentY = h / 2f;

        if (prevRatio > 0) {
            float prevX = w * (currentRatio + prevRatio) / 2f;
            path.reset();
            path.moveTo(prevX, h);
            path.lineTo(currentX, currentY);
            canvas.drawPath(path, linePaint);
        }

        // Set when the next connector is drawn, then used to limit overlay drawing to its own
        // column over the view's full height.
        boolean clip = false;
        if (nextRatio > 0) {
            clip = true;

            float nextX = w * (currentRatio + nextRatio) / 2f;
            path.reset();
            path.moveTo(nextX, 0f);
            path.lineTo(currentX, currentY);
            canvas.drawPath(path, linePaint);
        }

        if (overlayDrawable != null) {
            canvas.save();
            // Centres the overlay vertically, e.g. h=200, overlayHeight=80, offset 0 gives top 60
            // and bottom 140.
            int top = (h - overlayHeight) / 2 + overlayOffset * h;
            int bottom = h - (h - overlayHeight) / 2 + overlayOffset * h;
            if (overlayLeft) {
                overlayDrawable.setBounds(0, top, overlayWidth, bottom);
                if (clip) {
                    canvas.clipRect(0, 0, overlayWidth, h);
                }
                overlayDrawable.draw(canvas);
            } else {
                overlayDrawable.setBounds(w - overlayWidth, top, w, bottom);
                if (clip) {
                    canvas.clipRect(w - overlayWidth, 0, w, h);
                }
                overlayDrawable.draw(canvas);
            }
            canvas.restore();
        }

        // lockedWidth / 2 is integer division, so a width of 45 gives a half of 22 on each side of
        // the stop.
        hitRect.left = (int) (currentX - lockedWidth / 2);
        hitRect.top = (int) (currentY - lockedHeight / 2);
        hitRect.right = (int) (currentX + lockedWidth / 2);
        hitRect.bottom = (int) (currentY + lockedHeight / 2);
        if (location) {
            currentDrawable.setBounds(hitRect);
            currentDrawable.draw(canvas);
            // The marker sits above the icon with its bottom pushed down by markOffset *
            // animRatio, so it overlaps the icon top by an amount that follows the animation.
            markDrawable.setBounds((int) (currentX - markWidth / 2), (int) (hitRect.top - markHeight + markOffset * animRatio), (int) (currentX + markWidth / 2), (int) (hitRect.top + markOffset * animRatio));
            markDrawable.draw(canvas);
        } else {
            Drawable drawable = unlocked ? unlockedDrawable : lockedDrawable;
            drawable.setBounds(hitRect);
            drawable.draw(canvas);
        }

        // Stops in the left half get their text to the right of the icon; the rest get it to the
        // left, so the text faces the wider side.
        if (currentRatio < 0.5f) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(mainTextSize);
            if (textLayout == null) {
                // Available width runs from the icon's right edge plus padding to the view's right
                // edge.
                int width = (int) (w - hitRect.right - padding);
                textLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            }
            // The background spans the title's full height above the centre line but only its
            // first line's width; the title sits above currentY and the subtitle below it.
            canvas.drawRect(hitRect.right + padding, currentY - textLayout.getHeight(), hitRect.right + padding + textLayout.getLineWidth(0), currentY, bgPaint);
            canvas.save();
            canvas.translate(hitRect.right + padding, currentY - textLayout.getHeight());
            textLayout.draw(canvas);
            canvas.restore();

            float s2x = hitRect.right + padding;
            // fontMetrics.top is negative, so subtracting it puts the baseline low enough that the
            // subtitle's top lands on currentY.
            float s2y = currentY - subFontMetrics.top;
            textPaint.setTextSize(subTextSize);
            canvas.drawText(subText, s2x, s2y, textPaint);
            // The sub icon follows the measured subtitle, one padding to its right.
            int left = (int) (s2x + textPaint.measureText(subText) + padding);
            int right = left + subIconWidth;
            // Centres the icon on the middle of the subtitle's top-to-bottom line band.
            int top = (int) (currentY + (subFontMetrics.bottom - subFontMetrics.top) / 2 - subIconHeight / 2);
            int bottom = top + subIconHeight;
            subIconDrawable.setBounds(left, top, right, bottom);
            subIconDrawable.draw(canvas);
        } else {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(mainTextSize);
            if (textLayout == null) {
                int width = (int) (hitRect.left - padding);
                textLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            }
            canvas.drawRect(hitRect.left - padding - textLayout.getLineWidth(0), currentY - textLayout.getHeight(), hitRect.left - padding, currentY, bgPaint);
            canvas.save();
            canvas.translate(hitRect.left - padding, currentY - textLayout.getHeight());
            textLayout.draw(canvas);
            canvas.restore();

            // On this side the sub icon sits one padding left of the stop icon, and the subtitle
            // goes to its left.
            int right = (int) (hitRect.left - padding);
            int left = right - subIconWidth;
            int top = (int) (currentY + (subFontMetrics.bottom - subFontMetrics.top) / 2 - subIconHeight / 2);
            int bottom = top + subIconHeight;
            subIconDrawable.setBounds(left, top, right, bottom);
            subIconDrawable.draw(canvas);

            // With RIGHT alignment, s2x is where the subtitle ends, one padding left of the sub
            // icon.
            float s2x = left - padding;
            float s2y = currentY - subFontMetrics.top;
            textPaint.setTextSize(subTextSize);
            canvas.drawText(subText, s2x, s2y, textPaint);
        }
    }

    /**
     * dp to px
     */
    public static int dpToPx(Context context, float dp) {
        // Truncates toward zero, e.g. 14dp at density 2.75 is 38.5, returned as 38.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 点击事件回调
     */
    public interface TapCallback {
        void onTap();
    }
}
