/*
 * Custom view with two draggable thumbs that select a min and a max integer inside [absoluteMin,
 * absoluteMax], 0..1000 by default. Values map to x positions between the left thumb's width and
 * the view width minus the right thumb's width; valueToX and pixelToValue convert in each
 * direction. A touch down picks a thumb, moves and lifts update its value through moveThumb, and
 * the listener hears tracking start and stop plus value changes. A value of -1 means unset: that
 * thumb is neither drawn nor hit-tested, and both thumbs start unset.
 */
package jalrorix.booksdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import jalrorix.booksdk.R;

public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int absoluteMin = 0;
    private int absoluteMax = 1000;
    private int selectedMin = -1;
    private int selectedMax = -1;
    private final Drawable leftThumb;
    private final Drawable rightThumb;
    private final int leftThumbWidth;
    private final int rightThumbWidth;
    private final int thumbHeight;
    private Thumb pressedThumb = null;
    private boolean dragging;
    private int activePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = 255;
    private float downX;
    /**
     * Smallest allowed gap between the two selected values. It starts at 0 and setMinDistance caps
     * it at the range span.
     */
    private int minDistance;
    private int touchSlop;
    private OnRangeSeekBarChangeListener listener;

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftThumb = ContextCompat.getDrawable(context, R.drawable.ic_left_thumb);
        rightThumb = ContextCompat.getDrawable(context, R.drawable.ic_right_thumb);
        leftThumbWidth = leftThumb.getIntrinsicWidth();
        rightThumbWidth = rightThumb.getIntrinsicWidth();
        // Both thumbs use the taller intrinsic height, which is also the view's preferred height
        // in onMeasure.
        thumbHeight = Math.max(leftThumb.getIntrinsicHeight(), rightThumb.getIntrinsicHeight());
        leftThumb.setBounds(0, 0, leftThumbWidth, thumbHeight);
        rightThumb.setBounds(0, 0, rightThumbWidth, thumbHeight);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initSeekBar();
    }

    private void initSeekBar() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public int getSelectedMinValue() {
        return selectedMin;
    }

    public int getSelectedMaxValue() {
        return selectedMax;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores touches and returns false.
        if (!isEnabled())
            return false;
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Follows the last pointer of the event. Later steps look it up again by id,
                // because pointer indexes can change between events.
                final int pointerIndex = event.getPointerCount() - 1;
                activePointerId = event.getPointerId(pointerIndex);
                final int index = event.findPointerIndex(activePointerId);
                downX = event.getX(index);

                pressedThumb = getPressedThumb(downX);
                // A down that hits neither thumb falls back to View's default handling, and
                // nothing is dragged.
                if (pressedThumb == null)
                    return super.onTouchEvent(event);
                setPressed(true);
                invalidate();
                startTracking();
                moveThumb(event);
                // Once a thumb is grabbed, the parent is asked not to intercept, so a scrolling
                // container does not take over the drag.
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (dragging)
                        moveThumb(event);
                    else {
                        // Start dragging once the move exceeds the touch slop
                        final int i = event.findPointerIndex(activePointerId);
                        final float x = event.getX(i);

                        if (Math.abs(x - downX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startTracking();
                            moveThumb(event);
                            disallowParentIntercept();
                        }
                    }
                    // The listener is told the current value on every move while a thumb is
                    // pressed. This happens even when the value did not change, and in addition to
                    // any call from setNormalized*Value.
                    if (listener != null) {
                        if (Thumb.MIN.equals(pressedThumb))
                            listener.onMinValueChanged(selectedMin);
                        else if (Thumb.MAX.equals(pressedThumb))
                            listener.onMaxValueChanged(selectedMax);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveThumb(event);
                    stopTracking();
                    setPressed(false);
                }else{
                    // A tap without a drag still runs start, move and stop tracking, so the
                    // pressed thumb jumps to the tap position. moveThumb does nothing when no
                    // thumb is pressed, but the tracking callbacks still fire.
                    startTracking();
                    moveThumb(event);
                    stopTracking();
                }
                if (pressedThumb != null && listener != null) {
                    if (Thumb.MIN.equals(pressedThumb))
                        listener.onMinValueChanged(selectedMin);
                    else if (Thumb.MAX.equals(pressedThumb))
                        listener.onMaxValueChanged(selectedMax);
                }
                // Clearing pressedThumb ends the gesture; the next down picks a thumb again.
                pressedThumb = null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopTracking();
                    setPressed(false);
                } invalidate(); break;
        }
        return true;
    }

    private void moveThumb(MotionEvent event) {
        // Returns early when the active pointer is not part of this event.
        final int mActiveIndex = event.findPointerIndex(activePointerId);
        if(mActiveIndex == -1)
            return;
        final float x = event.getX(mActiveIndex);
        // The min thumb is capped at selectedMax - minDistance and then clamped to the range.
        // Example: selectedMax 600, minDistance 100 and a touch mapping to 700 give a min of 500.
        // The max thumb mirrors this with a floor and the same range clamp.
        if (Thumb.MIN.equals(pressedThumb)) {
            int max = selectedMax == -1 ? absoluteMax : selectedMax - minDistance;
            int newValue = pixelToValue(x);
            newValue = Math.min(newValue, max);
            newValue = Math.min(absoluteMax, newValue);
            newValue = Math.max(newValue, absoluteMin);
            setNormalizedMinValue(newValue);
        } else if (Thumb.MAX.equals(pressedThumb)) {
            int min = selectedMin == -1 ? 0 : selectedMin + minDistance;
            int newValue = pixelToValue(x);
            newValue = Math.max(newValue, min);
            newValue = Math.min(absoluteMax, newValue);
            newValue = Math.max(newValue, absoluteMin);
            setNormalizedMaxValue(newValue);
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    void startTracking() {
        dragging = true;
        if (listener != null)
            listener.onStartTrackingTouch();
    }

    void stopTracking() {
        dragging = false;
        if (listener != null)
            listener.onStopTrackingTouch();
    }

    /**
     * Width is at least both thumb widths side by side and grows to the offered size when the spec
     * gives one. Height is at most the thumb height and shrinks if the spec is smaller. Example:
     * thumbs 20 and 20 wide and 30 tall, with a spec of 500 x 80, measure 500 x 30.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = leftThumbWidth + rightThumbWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.max(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        int height = thumbHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (selectedMin != -1) {
            canvas.save();
            // The left thumb ends at its value's x and the right thumb starts at its value's x, so
            // at equal values they sit side by side, and at the range ends each stays inside the
            // view.
            canvas.translate(valueToX(selectedMin) - leftThumbWidth, 0);
            leftThumb.draw(canvas);
            canvas.restore();
        }
        if (selectedMax != -1) {
            canvas.save();
            canvas.translate(valueToX(selectedMax), 0);
            rightThumb.draw(canvas);
            canvas.restore();
        }
    }

    private Thumb getPressedThumb(float touchX) {
        final boolean minThumbPressed = isInThumbRange(touchX, selectedMin, leftThumbWidth);
        final boolean maxThumbPressed = isInThumbRange(touchX, selectedMax, rightThumbWidth);
        if (minThumbPressed && maxThumbPressed) {
            // When both thumbs are within reach, a touch right of the view's centre picks MIN and
            // a touch on the left half picks MAX.
            return (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed)
            return Thumb.MIN;
        else if (maxThumbPressed)
            return Thumb.MAX;
        return null;
    }

    private boolean isInThumbRange(float touchX, int normalizedThumbValue, int thumbWidth) {
        // A hit lies within 0.55 of the thumb's width from the value's x, e.g. within 11 px for a
        // 20 px thumb.
        return normalizedThumbValue != -1 && Math.abs(touchX - valueToX(normalizedThumbValue)) <= thumbWidth * 0.55f;
    }

    /**
     * Stores the value without clamping it or checking minDistance, redraws, and notifies the
     * listener only when the value actually changes. Callers must pass a value inside the range.
     */
    public void setNormalizedMinValue(int value) {
        if (this.selectedMin != value) {
            this.selectedMin = value;
            invalidate();
            if (listener != null) {
                listener.onMinValueChanged(this.selectedMin);
            }
        }
    }

    public void setNormalizedMaxValue(int value) {
        if (this.selectedMax != value) {
            this.selectedMax = value;
            invalidate();
            if (listener != null) {
                listener.onMaxValueChanged(this.selectedMax);
            }
        }
    }

    /**
     * The new gap is capped at the range span. If both values are set, max becomes selectedMin +
     * gap unless that would reach absoluteMax; in that case min becomes selectedMax - gap.
     * Example: range 0..1000, min 300, max 800 and gap 100 give max 400.
     */
    public void setMinDistance(int minDistance) {
        if (this.minDistance != minDistance) {
            this.minDistance = minDistance;

            if (this.minDistance > absoluteMax - absoluteMin) {
                this.minDistance = absoluteMax - absoluteMin;
            }

            if (selectedMin != -1 && selectedMax != -1) {
                if (selectedMin + this.minDistance < absoluteMax) {
                    setNormalizedMaxValue(selectedMin + this.minDistance);
                } else {
                    setNormalizedMinValue(selectedMax - this.minDistance);
                }
            }
        }
    }

    /**
     * Only stores the new bounds and redraws; the selected values and minDistance are left as they
     * are.
     */
    public void setRange(int absoluteMin, int absoluteMax) {
        if (this.absoluteMin != absoluteMin || this.absoluteMax != absoluteMax) {
            this.absoluteMin = absoluteMin;
            this.absoluteMax = absoluteMax;
            invalidate();
        }
    }

    private float valueToX(int value) {
        // Computed in integer arithmetic before the float return, so absoluteMax must differ from
        // absoluteMin or the division throws. Example: width 500, both thumbs 20 wide, range
        // 0..1000 and value 500 give 20 + 460 * 500 / 1000 = 250.
        return leftThumbWidth + (getWidth() - leftThumbWidth - rightThumbWidth) * (value - absoluteMin) / (absoluteMax - absoluteMin);
    }

    private int pixelToValue(float x) {
        int width = getWidth();
        // Inverse of valueToX with truncation, then clamped to the range: in the same example, x
        // 250 gives 230 / 460 * 1000 = 500.
        int res = (int)((x - leftThumbWidth) / (width - leftThumbWidth - rightThumbWidth) * (absoluteMax - absoluteMin)) + absoluteMin;
        return Math.min(absoluteMax, Math.max(absoluteMin, res));
    }

    private enum Thumb{
        MIN, MAX
    }

    /**
     * Receives tracking start and stop and each min or max value change. During a drag the same
     * value can arrive more than once.
     */
    public interface OnRangeSeekBarChangeListener{
        void onStartTrackingTouch();
        void onStopTrackingTouch();
        void onMinValueChanged(int minValue);
        void onMaxValueChanged(int maxValue);
    }
}
