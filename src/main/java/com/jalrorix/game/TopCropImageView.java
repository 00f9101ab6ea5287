package com.jalrorix.game;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 按比例放大铺满（不缩小）并水平居中的 ImageView；
 * gravity 为 0 时底部对齐，为 1 时顶部对齐。
 */

public class TopCropImageView extends AppCompatImageView {

    /**
     * Not assigned in this class, so it stays 0 and the bottom-aligned branch is used.
     */
    private int gravity;

    public TopCropImageView(Context context) {
        super(context);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            float frameWidth = r - l;
            float frameHeight = b - t;
            float rawDrawableWidth = getDrawable().getIntrinsicWidth();
            float rawDrawableHeight = getDrawable().getIntrinsicHeight();
            float dw, dh;

            float scale = 1f;
            // Scales only when the frame is larger in some dimension, and then uses the larger
            // ratio so both dimensions are covered: a 720x1280 image in a 1080x1920 frame scales
            // by 1.5.
            if (frameWidth > rawDrawableWidth || frameHeight > rawDrawableHeight) {
                float widthScale = frameWidth / rawDrawableWidth;
                float heightScale = frameHeight / rawDrawableHeight;
                scale = Math.max(widthScale, heightScale);
            }
            dw = rawDrawableWidth * scale;
            dh = rawDrawableHeight * scale;

            Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale, 0, 0);
            switch (gravity) {
                case 1:
                    matrix.postTranslate((frameWidth - dw) / 2f, 0);
                    break;
                case 0:
                    matrix.postTranslate((frameWidth - dw) / 2f, frameHeight - dh);
                    break;
            }
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
