// Stand-in for SegmentControl of the segmentcontrol library (com.7heaven.widgets, not served by any registry).
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of equal text segments in a rounded frame; the selected one is filled. A tap selects a segment and tells
 * the listener. A segment given a number above 0 shows it in a small red badge.
 */
public class SegmentControl extends View {
    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int COLOR = 0xFF1E88E5;

    private String[] texts = new String[0];
    private int[] numbers;
    private int selectedIndex;
    private OnSegmentControlClickListener listener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public SegmentControl(Context context) {
        this(context, null);
    }

    /**
     * Only hands attrs to View and keeps a fixed colour, text size and corner radius. The
     * library's SegmentControl reads its texts, colours, text size, corner radius and selected
     * index from its own XML attributes; here none of these can be set from a layout.
     */
    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(COLOR);
        fillPaint.setColor(COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        badgePaint.setColor(Color.RED);
        setClickable(true);
    }

    public void setText(String... texts) {
        this.texts = texts == null ? new String[0] : texts;
        if (selectedIndex >= this.texts.length) {
            selectedIndex = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setNumbers(int... numbers) {
        this.numbers = numbers;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String text : texts) {
            widest = Math.max(widest, textPaint.measureText(text == null ? "" : text));
        }
        int wantedWidth = (int) ((widest + 24 * density) * Math.max(1, texts.length)) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (textPaint.getTextSize() + 16 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0) {
            return;
        }
        float half = framePaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        float right = getWidth() - getPaddingRight() - half;
        float bottom = getHeight() - getPaddingBottom() - half;
        float corner = 4 * density;
        float segment = (right - left) / texts.length;
        for (int i = 0; i < texts.length; i++) {
            float segLeft = left + segment * i;
            if (i == selectedIndex) {
                rect.set(segLeft, top, segLeft + segment, bottom);
                canvas.drawRect(rect, fillPaint);
            }
            if (i > 0) {
                canvas.drawLine(segLeft, top, segLeft, bottom, framePaint);
            }
            textPaint.setColor(i == selectedIndex ? Color.WHITE : COLOR);
            float baseline = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(texts[i] == null ? "" : texts[i], segLeft + segment / 2, baseline, textPaint);
            if (numbers != null && i < numbers.length && numbers[i] > 0) {
                String badge = numbers[i] > 99 ? "99+" : String.valueOf(numbers[i]);
                float radius = 7 * density;
                float cx = segLeft + segment - radius - 2 * density;
                float cy = top + radius + 2 * density;
                canvas.drawCircle(cx, cy, radius, badgePaint);
                float size = textPaint.getTextSize();
                textPaint.setTextSize(9 * density);
                textPaint.setColor(Color.WHITE);
                canvas.drawText(badge, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                textPaint.setTextSize(size);
            }
        }
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, corner, corner, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (texts.length == 0 || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            int index = (int) ((event.getX() - getPaddingLeft()) / (width / texts.length));
            if (index >= 0 && index < texts.length) {
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                }
                if (listener != null) {
                    listener.onSegmentControlClick(index);
                }
            }
        }
        return true;
    }
}
