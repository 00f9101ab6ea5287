/*
 * Shows an image fitted to the view at one of four quarter-turn rotations, and lets touch strokes
 * either paint coloured lines onto it or erase it to reveal a pixelated copy. setBitmap builds an
 * editable base bitmap, a mosaic copy at one tenth of its size and a composite bitmap of the same
 * size as the base. onDraw computes displayRect, stacks the stretched mosaic under the base into
 * the composite, then draws the composite rotated into displayRect. In PAINT or MOSAIC mode,
 * touches build a path in view coordinates, and drawStroke maps it onto the base bitmap using the
 * displayRect left by the last onDraw. Callbacks report stroke start, stroke end and each
 * rotation.
 */
package me.nereo.multi_image_selector.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PaintView extends View {
    /**
     * Quarter-turn display rotations; degree is the value returned by getRotateDegree and passed
     * to onRotate.
     */
    enum RotationDegree {
        NORMAL(0),
        DEGREE_90(90),
        DEGREE_180(180),
        DEGREE_270(270);

        final int degree;

        RotationDegree(int degree) {
            this.degree = degree;
        }
    }

    public enum PaintMode {
        NORMAL, PAINT, MOSAIC
    }

    private RotationDegree rotation;
    private PaintMode mode;
    /**
     * displayRect is rewritten by computeDisplayRect on each frame and then read by drawStroke;
     * mosaicRect is reused so onDraw creates no new rectangle.
     */
    private RectF displayRect, mosaicRect;

    /**
     * baseBitmap holds the image plus every committed stroke, mosaicBitmap is the reduced copy
     * shown through erased areas, and paintBitmap is the composite rebuilt in onDraw.
     */
    private Bitmap baseBitmap;
    private Bitmap paintBitmap;
    private Bitmap mosaicBitmap;

    private Path path;
    private Paint paint;
    /**
     * End point of the last accepted touch sample, used as the curve control point and as the
     * threshold origin in moveStroke.
     */
    private float lastX, lastY;

    private Canvas baseCanvas;
    private Canvas paintCanvas;

    private PaintCallback callback;

    public interface PaintCallback {
        void onStrokeStart();
        void onRotate(int degree);
        void onStrokeEnd();
    }

    public PaintView(Context context) {
        super(context);
        rotation = RotationDegree.NORMAL;
        mode = PaintMode.NORMAL;
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotation = RotationDegree.NORMAL;
        mode = PaintMode.NORMAL;
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rotation = RotationDegree.NORMAL;
        mode = PaintMode.NORMAL;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        rotation = RotationDegree.NORMAL;
        mode = PaintMode.NORMAL;
        init();
    }

    private void init() {
        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Default stroke width in view pixels; drawStroke's canvas scale enlarges it to bitmap
        // pixels.
        paint.setStrokeWidth(12f);

        displayRect = new RectF();
        mosaicRect = new RectF();
    }

    /**
     * Copies the given bitmap into a new mutable ARGB_8888 base and then recycles the argument, so
     * the caller must not use it afterwards. Each side must be at least 10 pixels, since the
     * divided size passes to createScaledBitmap, which rejects a zero width or height.
     */
    public void setBitmap(Bitmap bitmap) {
        baseBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(baseBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        // Filtering is off, so each mosaic pixel becomes a hard-edged block when onDraw stretches
        // it back to full size.
        mosaicBitmap = Bitmap.createScaledBitmap(baseBitmap, baseBitmap.getWidth() / 10, baseBitmap.getHeight() / 10, false);

        baseCanvas = new Canvas(baseBitmap);
        paintBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintBitmap);

        invalidate();
    }

    public PaintMode getMode() {
        return mode;
    }

    public void setMode(PaintMode mode) {
        this.mode = mode;
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setPaintSize(float size) {
        paint.setStrokeWidth(size);
    }

    public float getPaintSize() {
        return paint.getStrokeWidth();
    }

    public int getRotateDegree() {
        return rotation.degree;
    }

    /**
     * Returns the composite from the most recent onDraw, not baseBitmap, so it reflects strokes
     * only after a redraw has happened.
     */
    public Bitmap getBitmap() {
        return paintBitmap;
    }

    /**
     * Steps clockwise through the four rotations, wrapping from 270 back to 0, and reports the new
     * degree before requesting a redraw.
     */
    public void rotate() {
        switch (rotation) {
            case NORMAL:
                rotation = RotationDegree.DEGREE_90;
                break;
            case DEGREE_90:
                rotation = RotationDegree.DEGREE_180;
                break;
            case DEGREE_180:
                rotation = RotationDegree.DEGREE_270;
                break;
            case DEGREE_270:
                rotation = RotationDegree.NORMAL;
                break;
        }

        if (callback != null) {
            callback.onRotate(rotation.degree);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);

        // Until setBitmap has run, only the grey background is drawn.
        if (paintBitmap == null || paintBitmap.isRecycled()) {
            return;
        }

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        int bitmapWidth = paintBitmap.getWidth();
        int bitmapHeight = paintBitmap.getHeight();

        // Must run before any stroke is mapped, because drawStroke relies on the displayRect
        // computed here.
        computeDisplayRect();

        //rotate
        canvas.save();
        // Each rotation is followed by a translation that brings the rotated content back into the
        // visible area, so displayRect coordinates for 90 and 270 degrees are laid out along the
        // view's height.
        switch (rotation) {
            case NORMAL:
                break;
            case DEGREE_90:
                canvas.rotate(90f);
                canvas.translate(0, -canvasWidth);
                break;
            case DEGREE_180:
                canvas.rotate(180f);
                canvas.translate(-canvasWidth, -canvasHeight);
                break;
            case DEGREE_270:
                canvas.rotate(270f);
                canvas.translate(-canvasHeight, 0);
                break;
        }

        // paintBitmap is rebuilt on every frame from a cleared bitmap, so strokes persist only in
        // baseBitmap. Order matters: the stretched mosaic goes down first, then the base. Where
        // DST_OUT strokes have made the base transparent, the mosaic shows through, in every mode.
        paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mosaicRect.left = 0;
        mosaicRect.top = 0;
        mosaicRect.right = bitmapWidth;
        mosaicRect.bottom = bitmapHeight;
        paintCanvas.drawBitmap(mosaicBitmap, null, mosaicRect, null);
        paintCanvas.drawBitmap(baseBitmap, 0, 0, null);
        // Scales the composite into displayRect within the rotated canvas; restore then drops the
        // rotation.
        canvas.drawBitmap(paintBitmap, null, displayRect, null);
        canvas.restore();
    }

    /**
     * Fits the bitmap inside the view while keeping its aspect ratio. For 90 and 270 degrees the
     * ratio is inverted and the rect is laid out in rotated axes. Example: a 1080x1920 view and a
     * 4000x3000 bitmap at NORMAL give ratio 1.33, not below 0.5625, so the rect spans 0 to 1080
     * across and 555 to 1365 down. At 90 degrees the ratio becomes 0.75, giving left 240, right
     * 1680, top 0 and bottom 1080.
     */
    private void computeDisplayRect() {
        int bitmapWidth = paintBitmap.getWidth();
        int bitmapHeight = paintBitmap.getHeight();

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        float bitmapRatio = bitmapWidth * 1f / bitmapHeight;
        float canvasRatio = canvasWidth * 1f / canvasHeight;

        switch (rotation) {
            case NORMAL:
                // A bitmap narrower than the view in ratio fills the height and is centred
                // horizontally; otherwise it fills the width and is centred vertically.
                if (bitmapRatio < canvasRatio) {
                    displayRect.left = (canvasWidth - canvasHeight * bitmapRatio) / 2;
                    displayRect.right = canvasWidth - displayRect.left;
                    displayRect.top = 0;
                    displayRect.bottom = canvasHeight;
                } else {
                    displayRect.left = 0f;
                    displayRect.right = canvasWidth;
                    displayRect.top = (canvasHeight - canvasWidth / bitmapRatio) / 2;
                    displayRect.bottom = canvasHeight - displayRect.top;
                }
                break;
            case DEGREE_90:
                bitmapRatio = bitmapHeight * 1f / bitmapWidth;
                if (bitmapRatio < canvasRatio) {
                    displayRect.left = 0f;
                    displayRect.right = canvasHeight;
                    displayRect.top = (canvasWidth - bitmapRatio * canvasHeight) / 2;
                    displayRect.bottom = canvasWidth - displayRect.top;
                } else {
                    displayRect.left = (canvasHeight - canvasWidth / bitmapRatio) / 2;
                    displayRect.right = canvasHeight - displayRect.left;
                    displayRect.top = 0f;
                    displayRect.bottom = canvasWidth;
                }
                break;
            case DEGREE_180:
                if (bitmapRatio < canvasRatio) {
                    displayRect.left = (canvasWidth - canvasHeight * bitmapRatio) / 2;
                    displayRect.right = canvasWidth - displayRect.left;
                    displayRect.top = 0;
                    displayRect.bottom = canvasHeight;
                } else {
                    displayRect.left = 0f;
                    displayRect.right = canvasWidth;
                    displayRect.top = (canvasHeight - canvasWidth / bitmapRatio) / 2;
                    displayRect.bottom = canvasHeight - displayRect.top;
                }
                break;
            case DEGREE_270:
                bitmapRatio = bitmapHeight * 1f / bitmapWidth;
                if (bitmapRatio < canvasRatio) {
                    displayRect.left = 0f;
                    displayRect.right = canvasHeight;
                    displayRect.top = (canvasWidth - bitmapRatio * canvasHeight) / 2;
                    displayRect.bottom = canvasWidth - displayRect.top;
                } else {
                    displayRect.left = (canvasHeight - canvasWidth / bitmapRatio) / 2;
                    displayRect.right = canvasHeight - displayRect.left;
                    displayRect.top = 0f;
                    displayRect.bottom = canvasWidth;
                }
                break;
        }
    }

    // Maps the view-space stroke onto the base bitmap, undoing the display scale and rotation.
    private void drawStroke() {
        // Sizes come from the displayRect left by the last onDraw. In PAINT or MOSAIC mode,
        // setBitmap must have been called before the first touch, since this reads paintBitmap and
        // baseCanvas.
        float actualWidth = displayRect.right - displayRect.left;
        float actualHeight = displayRect.bottom - displayRect.top;

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        int bitmapWidth = paintBitmap.getWidth();
        int bitmapHeight = paintBitmap.getHeight();

        baseCanvas.save();
        switch (rotation) {
            case NORMAL:
                // Example from the 1080x1920 case: the scale is 4000/1080 on both axes and the
                // vertical translate is (810-1920)/2 = -555, so a touch at y 555 lands on bitmap
                // row 0.
                baseCanvas.scale(bitmapWidth * 1f / actualWidth, bitmapHeight * 1f / actualHeight, 0, 0);
                baseCanvas.translate((actualWidth - canvasWidth) / 2, (actualHeight - canvasHeight) / 2);
                break;
            case DEGREE_90:
                baseCanvas.scale(bitmapHeight * 1f / actualHeight, bitmapWidth * 1f / actualWidth);
                baseCanvas.rotate(-90);
                baseCanvas.translate(-actualHeight,0);
                // The first translate shifts the rotated axes back into the bitmap; the second
                // removes the centring offset of displayRect.
                baseCanvas.translate((actualHeight - canvasWidth) / 2, (actualWidth - canvasHeight) / 2);
                break;
            case DEGREE_180:
                baseCanvas.scale(bitmapWidth * 1f / actualWidth, bitmapHeight * 1f / actualHeight);
                baseCanvas.translate((actualWidth - canvasWidth) / 2, (actualHeight - canvasHeight) / 2);
                baseCanvas.rotate(180, canvasWidth/2, canvasHeight/2);
                break;
            case DEGREE_270:
                baseCanvas.scale(bitmapHeight * 1f / actualHeight, bitmapWidth * 1f / actualWidth);
                baseCanvas.rotate(90);
                baseCanvas.translate(0,-actualWidth);
                baseCanvas.translate((actualHeight - canvasWidth) / 2, (actualWidth - canvasHeight) / 2);
                break;
        }

        // NORMAL mode draws nothing here, and the canvas state is restored only inside each
        // branch.
        if (mode == PaintMode.PAINT) {
            baseCanvas.drawPath(path, paint);
            baseCanvas.restore();
        } else if (mode == PaintMode.MOSAIC) {
            // Erase the base bitmap along the path so the mosaic layer below shows through
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            float preStrokeWidth = paint.getStrokeWidth();
            // Mosaic strokes use this fixed width whatever the paint size was set to.
            paint.setStrokeWidth(22f);
            baseCanvas.drawPath(path, paint);
            paint.setStrokeWidth(preStrokeWidth);
            paint.setXfermode(null);
            baseCanvas.restore();
        }
    }

    /**
     * Starts a new path at the touch point, dropping any path left from earlier.
     */
    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;

        invalidate();

        if (callback != null) {
            callback.onStrokeStart();
        }
    }

    /**
     * The whole path since touch-down is drawn onto the base again on each move event, even when
     * the sample is ignored.
     */
    private void moveStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // Moves under 4 pixels on both axes are skipped to reduce jitter.
        if (dx >= 4 || dy >= 4) {
            // Uses the previous point as control and the midpoint as end point. Example: from
            // (100,100) to (110,104), the curve ends at (105,102).
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }

        drawStroke();

        invalidate();
    }

    private void endStroke() {
        // Curves end at midpoints, so this extends the path to the last accepted point before the
        // final draw.
        path.lineTo(lastX, lastY);

        drawStroke();
        // Clearing the path stops any further draw from repeating this stroke; its pixels remain
        // in baseBitmap.
        path.reset();

        invalidate();

        if (callback != null) {
            callback.onStrokeEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle;
        // NORMAL mode leaves touches to the default View handling; the other modes consume every
        // event, and actions other than down, move and up have no effect.
        if (mode == PaintMode.NORMAL) {
            handle = super.onTouchEvent(event);
        } else {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveStroke(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    break;
            }

            handle = true;
        }
        return handle;
    }

    public void setPaintCallback(PaintCallback callback) {
        this.callback = callback;
    }
}
