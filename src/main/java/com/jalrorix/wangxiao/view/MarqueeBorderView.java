/*
 * Draws two gradient bars that run clockwise around the view's border for two laps, then holds
 * them still, fades them out and hides them. The second bar starts at the bottom-right corner
 * while the first starts at the top-left. A single offset drives every bar: onDraw translates
 * prebuilt edge rectangles by it, advances it by speed and calls invalidate for the next frame
 * while running is set. Nothing is drawn until start() clears hidden. The delayed fade and hide
 * tasks go through the handler, and start() removes them so a restart begins from a fresh state.
 */
package com.jalrorix.wangxiao.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.StringUtil;

public class MarqueeBorderView extends View {
    private boolean running = true;
    private int viewWidth;
    private int viewHeight;
    private Paint paintTop;
    private Paint paintRight;
    private Paint paintLeft;
    private Paint paintBottom;
    private Shader shaderTop;
    private Shader shaderRight;
    private Shader shaderLeft;
    private Shader shaderBottom;
    private RectF rectTop;
    private RectF rectRight;
    private RectF rectLeft;
    private RectF rectBottom;

    private int loopCount;
    private int lineWidth;
    private int lineHeight;
    /**
     * Distance travelled along the border in pixels, with each edge taking viewWidth of a lap; on
     * a 400 px view, offset 600 puts the first bar's head 200 px down the right edge.
     */
    int offset;
    private int maxLoops = 2;
    private ValueAnimator fadeAnimator;
    /**
     * Applied to all four paints on each draw; the fade lowers it from 255 to 0.
     */
    private int alpha = 255;
    /**
     * Starts true so that nothing is drawn before start().
     */
    private boolean hidden = true;
    private Handler handler;
    private boolean flashPending = true;
    private int lineRadius;
    /**
     * startColor has a zero alpha byte, so each bar goes from transparent at its tail to the
     * opaque endColor at its head.
     */
    private int startColor = 0x8BFAF8;
    private int endColor = 0xFF8BFAF8;
    /**
     * Pixels the offset advances per drawn frame.
     */
    int speed = 3;

    public MarqueeBorderView(Context context) {
        this(context, null);
    }

    public MarqueeBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void initPaints(){
        paintTop = new Paint();
        paintTop.setAntiAlias(true);

        paintRight = new Paint();
        paintRight.setAntiAlias(true);

        paintBottom = new Paint();
        paintBottom.setAntiAlias(true);

        paintLeft = new Paint();
        paintLeft.setAntiAlias(true);

        handler = new Handler();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Defaults on each size change: a bar half the width when unset or not shorter than the
        // view (400 px wide gives 200), 2 dp thick when unset or at least an eighth of the height,
        // and a 2 dp radius when unset or over half the thickness.
        if (lineWidth<=0 || lineWidth>=viewWidth) {
            lineWidth = viewWidth/2;
        }
        if (lineHeight<=0 || lineHeight>=viewHeight/8) {
            lineHeight = AppUtils.dpToPx(getContext(), 2.0F);
        }
        if (lineRadius<=0 || lineRadius>lineHeight/2) {
            lineRadius = AppUtils.dpToPx(getContext(), 2.0F);
        }
        handler = new Handler();
    }

    public void setAnimSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returning here also skips the invalidate at the end, which stops the frame loop.
        if (hidden) {
            return;
        }

        applyShaders();

        canvas.save();
        // The first bar's top rect starts just left of the view and slides right, so at offset ==
        // viewWidth its head reaches the top-right corner.
        canvas.translate(offset, 0);
        canvas.drawRoundRect(rectTop, lineRadius, lineRadius, paintTop);
        canvas.restore();

        canvas.save();
        // Once offset passes one width, the bar slides down the right edge by the excess.
        if (offset >= viewWidth) {
            canvas.translate(0, offset - viewWidth);
            canvas.drawRoundRect(rectRight, lineRadius, lineRadius, paintRight);
        }
        canvas.restore();

        canvas.save();
        if (offset >= viewWidth*2) {
            // Past two widths the bar moves left along the bottom; before that the rect stays at
            // its start, right of the view.
            canvas.translate(-(offset - viewWidth*2), 0);
        }
        canvas.drawRoundRect(rectBottom, lineRadius, lineRadius, paintBottom);
        canvas.restore();

        canvas.save();
        // The left edge is drawn after three widths and also during the first lineWidth pixels of
        // each later lap, so the previous lap's tail can finish its climb. With a 400 px square,
        // lineWidth 200 and offset 100 on lap two, tempOffset is 1700 and the bar shifts up 500,
        // covering y -100 to 100 beside the top bar's head.
        if (offset >= viewWidth*3 || offset<=lineWidth) {
            float tempOffset = offset;
            if (loopCount > 0 && offset<=lineWidth) {
                tempOffset = tempOffset + viewHeight*4;
            }
            canvas.translate(0, -(tempOffset - viewWidth*3));
            canvas.drawRoundRect(rectLeft, lineRadius, lineRadius, paintLeft);
        }
        canvas.restore();

        // The second bar takes the same clockwise path from the bottom-right: bottom, then left,
        // top and right edges after one, two and three widths.
        canvas.save();
        canvas.translate(-offset, 0);
        canvas.drawRoundRect(rectBottom, lineRadius, lineRadius, paintBottom);
        canvas.restore();

        canvas.save();
        if (offset > viewWidth) {
            canvas.translate(0, -(offset - viewWidth));
            canvas.drawRoundRect(rectLeft, lineRadius, lineRadius, paintLeft);
        }
        canvas.restore();

        canvas.save();
        if (offset > viewWidth*2) {
            canvas.translate(offset - viewWidth*2, 0);
            canvas.drawRoundRect(rectTop, lineRadius, lineRadius, paintTop);
        }
        canvas.restore();

        canvas.save();
        // The same lap carry-over as the first bar's left edge, applied here to the right edge
        // where this bar ends its lap.
        if (offset > viewWidth*3 || offset<=lineWidth) {
            float tempOffset = offset;
            if (loopCount > 0 && offset<=lineWidth) {
                tempOffset = tempOffset + viewHeight*4;
            }
            canvas.translate(0, tempOffset - viewWidth*3);
            canvas.drawRoundRect(rectRight, lineRadius, lineRadius, paintRight);
        }
        canvas.restore();

        offset += speed;
        // Wraps after four widths and counts completed laps.
        if (offset >= getWidth()*4) {
            loopCount++;
            offset = 0;
        }

        // On the last lap, once offset comes within speed of lineWidth, each frame's step is
        // undone so the bars hold still while frames keep drawing for the fade. With speed 3 and
        // lineWidth 200, offset 198 advances to 201, lies within 3 of 200, and goes back to 198.
        if (loopCount==maxLoops && Math.abs(offset-lineWidth)<speed) {
            offset -= speed;
            // This branch runs on every held frame, so the flag makes it post the 3 s fade and the
            // 6 s hide once.
            if (flashPending) {
                flashPending = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fadeAnimator==null ||
                                (fadeAnimator!=null && !fadeAnimator.isRunning())) {
                            startFadeOut();
                        }
                    }
                }, 3000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing running ends the self-invalidating loop; only start() resumes
                        // it.
                        hidden = true;
                        running = false;
                        invalidate();
                    }
                }, 6000);
            }
        }

        if (running) {
            invalidate();
        }
    }

    private void startFadeOut() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.end();
        }
        // The value runs 0 to 255 over 3 s and alpha takes its complement, so a value of 128 gives
        // alpha 127.
        fadeAnimator = ValueAnimator.ofInt(0, 255);
        fadeAnimator.setDuration(3000);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                alpha = 255-v;
                invalidate();
            }
        });
        fadeAnimator.start();
    }

    /**
     * 设置浮标宽度
     */
    public void setLineWidth(int lineWidth) {
        // Stored in pixels. It must be set before the first visible draw, because the rectangles
        // and gradients are built then and kept.
        this.lineWidth = AppUtils.dpToPx(getContext(), (float) lineWidth);
    }

    /**
     * 设置浮标高度
     */
    public void setLineHeight(int lineHeight) {
        this.lineHeight = AppUtils.dpToPx(getContext(), (float) lineHeight);
    }

    public void setHeight(int lineHeight) {
        // Unlike setLineHeight, stores the value as pixels without dp conversion.
        this.lineHeight = lineHeight;
    }

    /**
     * 设置浮标圆角度数
     */
    public void setLineRadius(int lineRadius) {
        this.lineRadius = AppUtils.dpToPx(getContext(), (float) lineRadius);
    }

    /**
     * 设置浮标开始颜色
     */
    public void setLineStartColor(String color) {
        // Strings rejected by StringUtil.isColor leave the current colour unchanged.
        if (StringUtil.isColor(color)) {
            startColor = Color.parseColor(color);
        }
    }

    /**
     * 设置浮标结束颜色
     */
    public void setLineEndColor(String color) {
        if (StringUtil.isColor(color)) {
            endColor = Color.parseColor(color);
        }
    }

    /**
     * 开始闪烁
     */
    public void start() {
        // Drops any pending fade or hide task and stops a running fade, so a restart mid-run goes
        // back to lap zero at full opacity.
        handler.removeCallbacksAndMessages(null);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        running = true;
        hidden = false;
        alpha = 255;
        loopCount = 0;
        offset = 0;
        flashPending = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    private void applyShaders() {
        // Each gradient and rect is created only while null, so later size or setter changes do
        // not reshape or recolour them.
        if (shaderTop == null) {
            // REPEAT extends the 0 to lineWidth gradient over the rect's span of -lineWidth to 0,
            // putting startColor at the tail and endColor at the head. The other gradients
            // likewise run from tail to head along each edge's direction of travel.
            shaderTop = new LinearGradient(
                    0,
                    0,
                    lineWidth,
                    0,
                    startColor,
                    endColor,
                    Shader.TileMode.REPEAT);
        }
        paintTop.setShader(shaderTop);

        if (shaderRight == null) {
            shaderRight = new LinearGradient(
                    viewWidth,
                    -lineWidth,
                    viewWidth,
                    0,
                    startColor,
                    endColor,
                    Shader.TileMode.REPEAT);
        }
        paintRight.setShader(shaderRight);

        if (shaderBottom == null) {
            shaderBottom = new LinearGradient(
                    viewWidth + lineWidth,
                    viewWidth,
                    viewWidth,
                    viewWidth,
                    startColor,
                    endColor,
                    Shader.TileMode.REPEAT);
        }
        paintBottom.setShader(shaderBottom);

        if (shaderLeft == null) {
            shaderLeft = new LinearGradient(
                    0,
                    viewWidth + lineWidth,
                    0,
                    viewWidth,
                    startColor,
                    endColor,
                    Shader.TileMode.REPEAT);
        }
        paintLeft.setShader(shaderLeft);

        if (rectTop == null) {
            // Each rect sits just outside the corner where its bar enters that edge. The bottom
            // and left ones use viewWidth for the vertical position, so the path traces a square
            // viewWidth on a side.
            rectTop = new RectF(-lineWidth, 0, 0, lineHeight);
        }
        if (rectRight == null) {
            rectRight = new RectF(viewWidth-lineHeight, -lineWidth, viewWidth, 0);
        }

        if (rectBottom == null) {
            rectBottom = new RectF(viewWidth, viewWidth-lineHeight, viewWidth+lineWidth, viewWidth);
        }

        if (rectLeft == null) {
            rectLeft = new RectF(0, viewWidth, lineHeight, viewWidth+lineWidth);
        }
        paintTop.setAlpha(alpha);
        paintRight.setAlpha(alpha);
        paintBottom.setAlpha(alpha);
        paintLeft.setAlpha(alpha);
    }
}
