package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalrorix.wangxiao.R;

/**
 * Image view that draws one text string centred over the image, scaled to a share of the view's
 * size.
 */
public class ImageTextView extends AppCompatImageView {

    private String text;
    private float textHeightPercent;

    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;

    public ImageTextView(@NonNull Context context) {
        this(context, null);
    }

    public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView, defStyleAttr, 0);

        // getDimension returns pixels, so the default when unset is 16 px.
        float mTextSize = typedArray.getDimension(R.styleable.ImageTextView_android_textSize, 16);
        int mTextColor = typedArray.getColor(R.styleable.ImageTextView_android_textColor, Color.WHITE);
        textHeightPercent = typedArray.getFloat(R.styleable.ImageTextView_text_height_percent, 0.5f);

        typedArray.recycle();

        textPaint = new Paint();
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mTextSize);
        textPaint.setAntiAlias(true);

        // Metrics are taken once; the text size is never changed later in this class.
        fontMetrics = textPaint.getFontMetrics();
    }

    /**
     * postInvalidate allows this to be called off the UI thread.
     */
    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            canvas.save();
            textPaint.setTextAlign(Paint.Align.CENTER);
            float textWidth = textPaint.measureText(text);
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            // The text's aspect ratio is compared with the view's to pick which side limits the
            // scaling.
            float ratio = textWidth * 1.0f / textHeight;
            float tx, ty;
            if (ratio > (getWidth() * 1.0f / getHeight())) {
                ty = getWidth() * 1.0f / ratio;
                tx = getWidth();
            } else {
                ty = getHeight();
                tx = getHeight() * 1.0f * ratio;
            }
            // Scales around the view centre; the x and y factors can differ. For example, a
            // 200x100 view with text 40 wide and 20 high gives ratio 2, so ty = 100, tx = 200, and
            // both factors are 2.5 at percent 0.5.
            canvas.scale(tx * textHeightPercent / textWidth, ty * textHeightPercent / textHeight, getWidth() / 2, getHeight() / 2);

            // This baseline centres the span between the font's top and bottom around the view's
            // vertical middle.
            int dictionaryY = (int) (getHeight() / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2);
            canvas.drawText(text, getWidth() / 2, dictionaryY, textPaint);
            canvas.restore();
        }
    }
}
