/*
 * Zoomable image view that outlines clickable regions ("tracks") whose bounds are factors of the
 * view size set through setViewSize. showTrack chooses a mode from the track's extend type. The
 * mode is either an animated highlight frame, a gif grown out of the region and drawn in place, or
 * a screen rectangle handed to VideoCallback for gif or mp4 playback. Animations drive
 * setRectPosition through the "rectPosition" property, which interpolates currentRect between
 * startRect and endRect. onDraw paints through the image matrix, so overlays follow zoom and pan.
 * Nothing is shown until setViewSize gives non-zero sizes. clearClickRead ends the current mode,
 * reversing the in-place gif first.
 */
package com.jalrorix.wangxiao.ecard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.Logger2;
import com.jalrorix.wangxiao.R;
import com.valletix.jalrorix.model.Book;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.PhotoView;

public class ClickReadView extends PhotoView {
    /**
     * Four overlay colours read from resources in the constructor.
     */
    private int colorBase;
    private int colorTrack;
    private int colorActive;
    private int colorText;
    private boolean showActiveTrack;
    private float cornerRadius;
    /**
     * Rectangle drawn in modes 1 and 2, in image coordinates before the image matrix is applied.
     */
    private RectF currentRect = new RectF();
    private boolean showTextTracks;
    private ArrayList<Book.TrackInfo> trackInfos;
    private GifDrawable gifDrawable;
    private ObjectAnimator animator;
    /**
     * Animation endpoints that setRectPosition interpolates between.
     */
    private RectF startRect = new RectF();
    private RectF endRect = new RectF();
    /**
     * Gif and frame alpha for mode 2, ranging 100..255 with the animation value.
     */
    private int alpha;
    private Book.TrackInfo activeTrack;
    private Paint paint;
    /**
     * Set only by setViewSize, not from onSizeChanged; every track factor is multiplied by these.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Scratch rects reused each draw so onDraw allocates nothing.
     */
    private RectF drawRect = new RectF();
    private Rect tmpRect = new Rect();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Bitmap[] bitmaps = new Bitmap[4];
    RectF defaultRect = new RectF(0,0,40,40);
    // 0: none, 1: track frame, 2: gif drawn in place, 3: gif via callback, 4: video via callback
    private int mode = 0;
    /**
     * Base outlines for all tracks are drawn by default.
     */
    private boolean showBaseTracks = true;

    /**
     * Optional; modes 3 and 4 do nothing visible without it.
     */
    private VideoCallback videoCallback;

    /**
     * Found by ObjectAnimator through the "rectPosition" property name, so it must stay public
     * with this name. At 0.5 with left going 0 to 100, left is 50 and alpha is (int)(100 + 77.5) =
     * 177.
     */
    public void setRectPosition(float value) {
        float ratio = value;
        currentRect.left = startRect.left + (endRect.left - startRect.left) * ratio;
        currentRect.top = startRect.top + (endRect.top - startRect.top) * ratio;
        currentRect.right = startRect.right + (endRect.right - startRect.right) * ratio;
        currentRect.bottom = startRect.bottom + (endRect.bottom - startRect.bottom) * ratio;
        alpha = (int) (100 + value * 155);
        invalidate();
    }

    /**
     * Ignored until sizes are set. An empty extend type gives mode 1, "gif" with "original" gives
     * mode 2, any other gif mode gives 3, and "mp4" gives 4. An unknown type leaves the mode
     * unchanged.
     */
    public void showTrack(Book.TrackInfo trackInfo) {
        if (viewWidth == 0 || viewHeight == 0 || trackInfo == null)
            return;

        if (TextUtils.isEmpty(trackInfo.extend_type)) {
            mode = 1;
            animateToTrack(trackInfo);
        } else if ("gif".equals(trackInfo.extend_type)) {
            if ("original".equals(trackInfo.extend_gif_mode)) {
                mode = 2;
                startGifTrack(trackInfo);
            } else {
                mode = 3;
                if (videoCallback != null) {
                    // Converts the region to view pixels through the image matrix, then shifts it
                    // down by the view's visible top. For example, factors 0.1..0.3 on a width of
                    // 1000 give 100..300 before mapping.
                    RectF newRectF = new RectF();
                    newRectF.set(trackInfo.track_left * viewWidth,
                            trackInfo.track_top * viewHeight,
                            trackInfo.track_right * viewWidth,
                            trackInfo.track_bottom * viewHeight);
                    getImageMatrix().mapRect(newRectF);
                    Rect displayRect = new Rect();
                    getGlobalVisibleRect(displayRect);
                    newRectF.offset(0, displayRect.top);
                    videoCallback.showGif(trackInfo.extend_url, newRectF, trackInfo.extend_ratio);
                }
            }
        } else if ("mp4".equals(trackInfo.extend_type)) {
            mode = 4;
            if (videoCallback != null) {
                RectF newRectF = new RectF();
                newRectF.set(trackInfo.track_left * viewWidth,
                        trackInfo.track_top * viewHeight,
                        trackInfo.track_right * viewWidth,
                        trackInfo.track_bottom * viewHeight);
                getImageMatrix().mapRect(newRectF);
                Rect displayRect = new Rect();
                getGlobalVisibleRect(displayRect);
                newRectF.offset(0, displayRect.top);
                videoCallback.playVideo(trackInfo.extend_url, newRectF, trackInfo.extend_ratio);
            }
        }
        Logger2.debug("drawClickRead type: " + mode);
    }

    /**
     * Listeners are removed before cancel. Otherwise a pending reverse animation's end listener
     * would reset the mode and recycle the gif.
     */
    private void animateToTrack(Book.TrackInfo trackInfo) {
        if (animator != null && animator.isStarted()) {
            animator.removeAllListeners();
            animator.cancel();
        }
        if (gifDrawable != null) {
            gifDrawable.removeAnimationListener(gifListener);
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }

        // Starting from currentRect makes the frame slide from wherever it last was.
        startRect.set(currentRect);
        endRect.set(trackInfo.track_left * viewWidth,
                trackInfo.track_top * viewHeight,
                trackInfo.track_right * viewWidth,
                trackInfo.track_bottom * viewHeight);

        // Showing the same region again just redraws, with no animation.
        if (startRect.equals(endRect)) {
            invalidate();
            return;
        }

        animator = ObjectAnimator.ofFloat(this, "rectPosition", 0f, 1f);
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * The gif is read from a cache file named by the key of its URL, so it must already be
     * downloaded there. On IOException the mode stays 2 with no drawable, and nothing is drawn.
     */
    private void startGifTrack(Book.TrackInfo trackInfo) {
        if (animator != null && animator.isStarted()) {
            animator.removeAllListeners();
            animator.cancel();
        }

        File cacheFile = new File(getContext().getCacheDir(), CacheKeyUtil.getCacheKey(trackInfo.extend_url));

        if (gifDrawable != null) {
            gifDrawable.removeAnimationListener(gifListener);
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }

        try {
            gifDrawable = new GifDrawable(cacheFile);
            // Plays once; gifListener then calls clearClickRead.
            gifDrawable.setLoopCount(1);
            gifDrawable.addAnimationListener(gifListener);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The callback lets the drawable's frame changes invalidate this view.
        gifDrawable.setCallback(this);
        gifDrawable.start();
        startRect.set(trackInfo.track_left * viewWidth,
                trackInfo.track_top * viewHeight,
                trackInfo.track_right * viewWidth,
                trackInfo.track_bottom * viewHeight);

        int gifWidth = gifDrawable.getIntrinsicWidth();
        int gifHeight = gifDrawable.getIntrinsicHeight();

        endRect.set(startRect);

        // The gif is scaled, keeping its aspect ratio, to cover the region times extend_ratio. For
        // a 100x50 region, ratio 2 and a 400x100 gif, the hot box is 200x100, scale is min(2, 1) =
        // 1, and the gif stays 400x100.
        float hotWidth = startRect.width() * trackInfo.extend_ratio;
        float hotHeight = startRect.height() * trackInfo.extend_ratio;
        float scale = Math.min(gifWidth / hotWidth, gifHeight / hotHeight);
        float scaleWidth = gifWidth / scale;
        float scaleHeight = gifHeight / scale;

        // An oversized result shrinks to fit the view; on a 300-wide view, 400x100 becomes 300x75.
        if (scaleWidth > viewWidth || scaleHeight > viewHeight) {
            float scale2 = Math.max(scaleWidth / viewWidth, scaleHeight / viewHeight);
            scaleWidth = scaleWidth / scale2;
            scaleHeight = scaleHeight / scale2;
        }

        // Negative deltas grow endRect around the region's centre; 100 to 400 wide gives an inset
        // of -150.
        float deltaX = (startRect.width() - scaleWidth) / 2;
        float deltaY = (startRect.height() - scaleHeight) / 2;
        endRect.inset(deltaX, deltaY);
        // One shift per axis pushes the grown rect back inside the view.
        if (endRect.left < 0) {
            endRect.offset(-endRect.left, 0);
        } else if (endRect.right > viewWidth) {
            endRect.offset(viewWidth - endRect.right, 0);
        }

        if (endRect.top < 0) {
            endRect.offset(0, -endRect.top);
        } else if (endRect.bottom > viewHeight) {
            endRect.offset(0, viewHeight - endRect.bottom);
        }

        animator = ObjectAnimator.ofFloat(this, "rectPosition", 0f, 1f);
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Runs when the single gif loop finishes.
     */
    private AnimationListener gifListener = new AnimationListener() {
        @Override
        public void onAnimationCompleted(int loopNumber) {
            clearClickRead();
        }
    };

    /**
     * Modes 1, 3 and 4 just reset to 0. Mode 2 with an animator plays the grow animation in
     * reverse, shrinking and fading toward alpha 100, then releases the gif when it ends.
     */
    public void clearClickRead() {
        Logger2.debug("cleanClickRead: " + mode);
        if (mode == 1) {
            mode = 0;
        } else if (mode == 2) {
            if (animator != null) {
                if (animator.isStarted()) {
                    animator.removeAllListeners();
                    animator.cancel();
                }
                // Dropping the gif listener stops the finished loop from calling this method
                // again.
                if (gifDrawable != null) {
                    gifDrawable.removeAnimationListener(gifListener);
                }
                animator = ObjectAnimator.ofFloat(this, "rectPosition", 1f, 0f);
                animator.setInterpolator(decelerateInterpolator);
                animator.setDuration(300);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mode = 0;
                        if (gifDrawable != null) {
                            gifDrawable.stop();
                            gifDrawable.recycle();
                            gifDrawable = null;
                        }
                        // Clearing the field makes a later clear take the immediate-release
                        // branch.
                        ClickReadView.this.animator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                Logger2.info("reverse");
                animator.start();
            } else {
                mode = 0;
                if (gifDrawable != null) {
                    gifDrawable.stop();
                    gifDrawable.recycle();
                    gifDrawable = null;
                }
            }
        } else if (mode == 4 || mode == 3) {
            mode = 0;
        }
        invalidate();
    }

    /**
     * Stores the list as given; the outlines appear on the next redraw, since this does not
     * invalidate.
     */
    public void setTrackInfo(ArrayList<Book.TrackInfo> trackInfos) {
        this.trackInfos = trackInfos;
    }

    public ClickReadView(Context context) {
        this(context, null);
    }

    public ClickReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The single paint is shared by every overlay, so each draw sets its own style, colour and
     * alpha.
     */
    public ClickReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorBase = ContextCompat.getColor(context, R.color.click_read_color);
        colorTrack = ContextCompat.getColor(context, R.color.click_read_color2);
        colorActive = ContextCompat.getColor(context, R.color.click_read_color3);
        colorText = ContextCompat.getColor(context, R.color.click_read_color4);
        // The radius and stroke apply after the image matrix, so they scale with zoom.
        cornerRadius = 6.0F;
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(4.0F);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Layers are drawn in order: base outlines, text outlines, active fill, then the current
     * mode's frame or gif.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth == 0 || viewHeight == 0)
            return;
        canvas.save();
        canvas.concat(getImageMatrix());
        if (showBaseTracks && trackInfos != null) {
            for (Book.TrackInfo trackInfo : trackInfos) {
                paint.setColor(colorTrack);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(100);
                drawRect.left = trackInfo.track_left * viewWidth;
                drawRect.top = trackInfo.track_top * viewHeight;
                drawRect.right = trackInfo.track_right * viewWidth;
                drawRect.bottom = trackInfo.track_bottom * viewHeight;
                canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
            }
        }
        if (showTextTracks && trackInfos != null) {
            for (Book.TrackInfo trackInfo : trackInfos) {
                if (!TextUtils.isEmpty(trackInfo.track_txt)) {
                    paint.setColor(colorText);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAlpha(100);
                    drawRect.left = trackInfo.track_left * viewWidth;
                    drawRect.top = trackInfo.track_top * viewHeight;
                    drawRect.right = trackInfo.track_right * viewWidth;
                    drawRect.bottom = trackInfo.track_bottom * viewHeight;
                    canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
                }
            }
        }
        if (showActiveTrack) {
            drawRect.left = activeTrack.track_left * viewWidth;
            drawRect.top = activeTrack.track_top * viewHeight;
            drawRect.right = activeTrack.track_right * viewWidth;
            drawRect.bottom = activeTrack.track_bottom * viewHeight;
            paint.setColor(colorActive);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(128);
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        }

        // A faint fill at alpha 40 comes first, then a fully opaque outline over it.
        if (mode == 1) {
            paint.setColor(colorBase);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(40);
            canvas.drawRoundRect(currentRect, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(255);
            canvas.drawRoundRect(currentRect, cornerRadius, cornerRadius, paint);
        } else if (mode == 2) {
            if (gifDrawable != null) {
                gifDrawable.setAlpha(alpha);
                // The gif's bounds follow the animated rect, rounded to whole pixels.
                currentRect.round(tmpRect);
                gifDrawable.setBounds(tmpRect);
                gifDrawable.draw(canvas);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(colorBase);
                paint.setAlpha(alpha);
                canvas.drawRect(currentRect, paint);
            }
            // Redraws continuously while in mode 2 so gif frames and the animation keep updating.
            invalidate();
        }
        canvas.restore();
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * The rect is in view coordinates shifted by the visible top; ratio is the track's
     * extend_ratio passed through.
     */
    public interface VideoCallback {
        void playVideo(String url, RectF rect, float ratio);

        void showGif(String url, RectF rect, float ratio);
    }
}
