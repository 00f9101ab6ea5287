/*
 * Draws outlined text. The text is laid out into a centred StaticLayout and painted twice each
 * frame: first widened by a stroke in strokeColor, then as a plain fill in fillColor on top. The
 * layout is cached and rebuilt only after a text or size change marks it dirty. onDraw never calls
 * the superclass, so it also positions and draws the compound drawables at the four edges itself.
 */
package com.jalrorix.game;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class StrokeTextView extends AppCompatTextView {

    /**
     * One paint serves both passes; its stroke width and colour are switched between them.
     */
    private final TextPaint paint = new TextPaint();
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;
    private StaticLayout textLayout;
    private boolean textDirty;

    public StrokeTextView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        // Defaults when an attribute is absent: black stroke, zero width, white fill.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, defStyle, 0);
        strokeColor = a.getColor(R.styleable.StrokeTextView_strokeColor, Color.BLACK);
        strokeWidth = a.getDimension(R.styleable.StrokeTextView_strokeWidth, 0f);
        fillColor = a.getColor(R.styleable.StrokeTextView_strokeTextColor, Color.WHITE);
        a.recycle();

        paint.setAntiAlias(true);
        // FILL_AND_STROKE makes the first pass a glyph widened by strokeWidth, which the later
        // fill leaves visible only as an outline.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setStrokeColor(int color) {
      this.strokeColor = color;
      invalidate();
    }

    @Override
    public void setTextColor(int color) {
        // Only records the fill colour for onDraw; the colour is not passed to the superclass.
        fillColor = color;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        textDirty = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The cached StaticLayout is rebuilt on the next draw only when the text or size has changed.
        textDirty = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.drawColor(Color.TRANSPARENT);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            // The left drawable sits at the left padding, centred vertically: height 100 and
            // intrinsic height 24 give top 38 and bottom 62.
            drawables[0].setBounds(paddingLeft, (height - drawables[0].getIntrinsicHeight()) / 2,
                    paddingLeft + drawables[0].getIntrinsicWidth(), (height + drawables[0].getIntrinsicHeight()) / 2);
            drawables[0].draw(canvas);
        }
        if (drawables[1] != null) {
            drawables[1].setBounds((width - drawables[1].getIntrinsicWidth()) / 2, paddingTop,
                    (width + drawables[1].getIntrinsicWidth()) / 2, paddingTop + drawables[1].getIntrinsicHeight());
            drawables[1].draw(canvas);
        }
        if (drawables[2] != null) {
            drawables[2].setBounds(width - paddingRight - drawables[2].getIntrinsicWidth(), (height - drawables[2].getIntrinsicHeight()) / 2,
                    width - paddingRight, (height + drawables[2].getIntrinsicHeight()) / 2);
            drawables[2].draw(canvas);
        }
        if (drawables[3] != null) {
            drawables[3].setBounds((width - drawables[3].getIntrinsicWidth()) / 2, height - paddingBottom - drawables[3].getIntrinsicHeight(),
                    (width + drawables[3].getIntrinsicWidth()) / 2, height - paddingBottom);
            drawables[3].draw(canvas);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        // Text size is set before any rebuild so a new layout measures at the current size.
        paint.setTextSize(getTextSize());

        if (textLayout == null || textDirty) {
            String ss = getText().toString();
            // Spans the full measured width and centres each line. The layout keeps this paint, so
            // colour and width set later still apply when it draws.
            textLayout = new StaticLayout(ss, paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            textDirty = false;
        }
        canvas.save();
        // Centres the block vertically: height 100 and a 40-pixel layout shift it down 30.
        canvas.translate(0, (height - textLayout.getHeight()) / 2);
        // draw the stroked outline first, then the fill on top of it
        textLayout.draw(canvas);

        // Zero width turns the second pass into a plain fill over the outline.
        paint.setStrokeWidth(0);
        paint.setColor(fillColor);
        textLayout.draw(canvas);
        canvas.restore();
    }
}
