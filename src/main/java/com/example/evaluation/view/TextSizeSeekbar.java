/*
 * A three-stop slider for small, standard or large text size. onMeasure lays out the labels, the
 * ruler's three ticks and the midpoints between them, and places the thumb from the stored
 * chinese_eval_textsize preference; onDraw paints from those values. Touches snap the thumb to the
 * nearest tick and report the chosen pixel size to the listener; nothing here writes the
 * preference back.
 */
package com.example.evaluation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.evaluation.R;
import com.jalrorix.util.PrefUtils;

public class TextSizeSeekbar extends View {
    private int viewWidth;
    private int viewHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int paddingLeft;
    private int paddingTop;
    private Rect textBounds = new Rect();
    private int textWidth; //"大"的宽度
    private int textHeight; //"大"的高度
    private int smallTextSize;
    private int normalTextSize;
    private int largeTextSize;
    private float leftX; //刻度尺最左点x坐标
    private float centerX; //刻度尺最中点x坐标
    private float rightX; //刻度尺最右点x坐标
    private int baselineY; //baseline y坐标
    private float lineY; //刻度尺y坐标
    private float thumbX; //滑块的当前位置坐标
    private float leftMidX; // 两刻度点的中点
    private float rightMidX; // 两刻度点的中点
    public OnSizeChangedListener listener;

    public TextSizeSeekbar(Context context) {
        this(context, null);
    }

    public TextSizeSeekbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSizeSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.evaluation_small_textsize);
        normalTextSize = getResources().getDimensionPixelSize(R.dimen.evaluation_normal_textsize);
        largeTextSize = getResources().getDimensionPixelSize(R.dimen.evaluation_large_textsize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Measured at the large size, so half its width insets both ruler ends.
        paint.setTextSize(largeTextSize);
        paint.getTextBounds("大", 0, 1, textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        // Example: width 600, padding 20, textWidth 40 gives leftX 40, centerX 300, rightX 560;
        // the right inset reuses the left padding.
        leftX = paddingLeft + textWidth / 2;
        centerX = viewWidth / 2;
        rightX = viewWidth - paddingLeft - textWidth / 2;
        baselineY = paddingTop + textHeight;
        // The ruler sits a fixed 50 px below the label baseline, whatever the screen density.
        lineY = baselineY + 50;
        int pref = PrefUtils.getInt(getContext(), "chinese_eval_textsize", getResources().getDimensionPixelSize(R.dimen.evaluation_normal_textsize));
        // Any stored size other than small or standard puts the thumb on the large tick; since
        // this runs on every measure, a remeasure resets the thumb to the stored value.
        if(pref == normalTextSize)
            thumbX = centerX;
        else if(pref == smallTextSize)
            thumbX = leftX;
        else
            thumbX = rightX;
        // With the example above, leftMidX is 170 and rightMidX is 430; these split the ruler into
        // three snap zones.
        leftMidX = leftX + (centerX - leftX) / 2;
        rightMidX = centerX + (rightX - centerX) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画小字
        paint.setColor(0xFF333333);
        paint.setTextSize(smallTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("小", paddingLeft, baselineY, paint);
        //画标准字
        paint.setTextSize(normalTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("标准", viewWidth / 2, baselineY, paint);
        //画大字
        paint.setTextSize(largeTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        // Placed so its right edge ends at the same inset from the right that the small label
        // starts at from the left.
        canvas.drawText("大", viewWidth - paddingLeft - textWidth, baselineY, paint);
        //画刻度尺
        paint.setColor(0xFFcccccc);
        paint.setStrokeWidth(5);
        canvas.drawLine(paddingLeft + textWidth / 2, lineY, viewWidth - paddingLeft - textWidth / 2, lineY, paint);
        canvas.drawCircle(leftX, lineY, 10, paint);
        canvas.drawCircle(centerX, lineY, 10, paint);
        canvas.drawCircle(rightX, lineY, 10, paint);
        //画滑块
        paint.setColor(0xFF00b9ff);
        // The thumb's radius is twice a tick's, so it covers the tick it sits on.
        canvas.drawCircle(thumbX, lineY, 20, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            // Down and move both snap the thumb, so a tap on a zone works as well as a drag; up
            // and cancel fall through to View.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                updateThumb(event.getX());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateThumb(float x){
        // Touches at or beyond the end ticks are ignored; with the example, x 100 selects small,
        // 300 standard, 500 large, and x exactly 170 or 430 changes nothing.
        if(x > leftX && x < rightX){
            // Each branch fires only when the thumb actually moves, so repeated move events within
            // one zone call the listener once.
            if(x < leftMidX && thumbX != leftX){
                thumbX = leftX;
                invalidate();
                if(listener != null)
                    listener.onSizeSelected(smallTextSize);
            }
            if(x > rightMidX && thumbX != rightX){
                thumbX = rightX;
                invalidate();
                if(listener != null)
                    listener.onSizeSelected(largeTextSize);
            }
            if(x > leftMidX && x < rightMidX && thumbX != centerX){
                thumbX = centerX;
                invalidate();
                if(listener != null)
                    listener.onSizeSelected(normalTextSize);
            }
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener){
        this.listener = listener;
    }

    public interface OnSizeChangedListener{
        void onSizeSelected(int size);
    }
}
