/*
 * Full-screen viewer for a GIF that is already in the app cache. onCreate finds the file from the
 * "gif_url" extra, decodes it, sizes the image view and calls loadGif. On the first pre-draw,
 * loadGif measures where the view landed and plays a zoom from the intent's source bounds. Back or
 * a tap on the background plays the same transform in reverse and then finishes. The scale and
 * translation fields are written once by measureStartRect and read by both the enter and exit
 * animations, so the exit mirrors the entry exactly.
 */
package com.jalrorix.wangxiao.ecard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.ScreenLock;
import com.jalrorix.wangxiao.R;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class GifActivity extends AppCompatActivity {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    private View bgLayout;
    private ImageView gifView;
    private Drawable drawable;
    private String gifUrl;
    private ScreenLock loader;
    /**
     * Extra size multiplier from the "gif_ratio" extra; it defaults to 1 and is applied on top of
     * screen density in updateImageSize.
     */
    private float gifRatio;
    /**
     * Screen rectangle supplied by the launching intent; the zoom starts from and returns to it,
     * so the intent must set source bounds.
     */
    private Rect sourceBounds;
    /**
     * Factors that shrink the full-size view to the source rectangle; set by measureStartRect.
     */
    private float scaleX, scaleY;
    private int translationX, translationY;
    private float density;
    private int screenWidth, screenHeight;

    private AnimationListener frameListener = new AnimationListener() {
        @Override
        public void onAnimationCompleted(int loopNumber) {

        }
    };

    private void loadGif() {
        // The view's final on-screen rectangle is known only after layout, so measuring waits for
        // the first pre-draw. The listener removes itself so it runs once, and returning true lets
        // that frame draw with the starting transform already applied.
        gifView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                gifView.getViewTreeObserver().removeOnPreDrawListener(this);
                measureStartRect();
                playEnterAnimation();
                return true;
            }
        });
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).start();
        }
        gifView.setImageDrawable(drawable);
    }

    private void measureStartRect() {
        Rect endRect = new Rect();
        gifView.getGlobalVisibleRect(endRect);
        // Example: source 100x100 at (50,200) and end rect 1000x1000 at (40,300) give scale 0.1
        // and translation (10,-100).
        scaleX = sourceBounds.width() * 1f / endRect.width();
        scaleY = sourceBounds.height() * 1f / endRect.height();
        translationX = sourceBounds.left - endRect.left;
        translationY = sourceBounds.top - endRect.top;
    }

    private void playEnterAnimation() {
        // Pivot at the top-left corner so that scaling keeps the corner fixed, matching
        // translations computed from the left and top edges.
        gifView.setPivotX(0);
        gifView.setPivotY(0);
        gifView.setScaleX(scaleX);
        gifView.setScaleY(scaleY);
        gifView.setTranslationX(translationX);
        gifView.setTranslationY(translationY);
        gifView.setAlpha(0.8f);
        bgLayout.setAlpha(0.1f);

        ObjectAnimator gifOA = ObjectAnimator.ofPropertyValuesHolder(gifView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
        ObjectAnimator bgOA = ObjectAnimator.ofPropertyValuesHolder(bgLayout,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f));

        AnimatorSet as = new AnimatorSet();
        // Both animators share the 200 ms duration and the decelerate interpolator, so the image
        // and background fade move in step.
        as.setDuration(200);
        as.setInterpolator(interpolator);
        as.playTogether(gifOA, bgOA);
        as.start();
    }

    private void playExitAnimation() {
        ObjectAnimator gifOA = ObjectAnimator.ofPropertyValuesHolder(gifView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY));
        ObjectAnimator bgOA = ObjectAnimator.ofPropertyValuesHolder(bgLayout,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.1f));

        bgOA.removeAllListeners();
        // Finishing waits for the reverse zoom to end; passing zero animations to
        // overridePendingTransition stops the system window animation from playing on top of it.
        bgOA.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        AnimatorSet as = new AnimatorSet();
        as.setDuration(200);
        as.setInterpolator(interpolator);
        as.playTogether(gifOA, bgOA);
        as.start();
    }

    private void updateImageSize() {
        ViewGroup.LayoutParams params = gifView.getLayoutParams();
        // Example: a 200x100 GIF at ratio 1 and density 3 becomes 600x300, which is used as is on
        // a 1080x1920 screen.
        int gifWidth = (int) (drawable.getIntrinsicWidth() * gifRatio * density);
        int gifHeight = (int) (drawable.getIntrinsicHeight() * gifRatio * density);
        // Natural size is kept only when it is smaller than the screen in both dimensions;
        // otherwise the image is fitted to the limiting side with its aspect kept. Example:
        // 1500x600 has aspect 2.5, which is above 1080/1920, so it becomes 1080x432.
        if (gifWidth < screenWidth && gifHeight < screenHeight) {
            params.width = gifWidth;
            params.height = gifHeight;
        } else {
            float widthHeightRatio = gifWidth * 1f / gifHeight;
            if (widthHeightRatio > (screenWidth * 1f / screenHeight)) {
                params.width = screenWidth;
                params.height = (int) (params.width / widthHeightRatio);
            } else {
                params.height = screenHeight;
                params.width = (int) (params.height * widthHeightRatio);
            }
        }
        gifView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        gifUrl = intent.getStringExtra("gif_url");
        File gifFile = new File(getCacheDir(), CacheKeyUtil.getCacheKey(gifUrl));
        // The file is checked before setContentView, so a missing GIF shows a toast and closes
        // before any view is built.
        if (!gifFile.exists()) {
            AppUtils.showToast(this, "动图文件不存在");
            finish();
            return;
        }
        density = getResources().getDisplayMetrics().density;
        gifRatio = intent.getFloatExtra("gif_ratio", 1f);
        sourceBounds = intent.getSourceBounds();

        setContentView(R.layout.activity_gif);
        bgLayout = findViewById(R.id.bg_layout);
        gifView = (ImageView) findViewById(R.id.gif);
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loader = new ScreenLock(this, 3, 3);
        try {
            // Loop count 0 makes the GIF loop indefinitely. If the file cannot be decoded as a
            // GIF, the catch falls back to a platform Drawable made from the same path.
            GifDrawable gifDrawable = new GifDrawable(gifFile);
            gifDrawable.setLoopCount(0);
            gifDrawable.addAnimationListener(frameListener);
            drawable = gifDrawable;
        } catch (IOException e) {
            e.printStackTrace();
            drawable = Drawable.createFromPath(gifFile.getAbsolutePath());
        }
        Point screenSize = new Point();
        // Screen size must be read before updateImageSize, and sizing must happen before loadGif
        // so that the pre-draw measures the final layout.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        updateImageSize();
        loadGif();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loader.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a GifDrawable holds native frame buffers, so only it is stopped and recycled. The
        // field is cleared so it is not reused after recycling.
        if (drawable != null && drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).stop();
            ((GifDrawable) drawable).recycle();
            drawable = null;
        }
    }

    @Override
    public void onBackPressed() {
        playExitAnimation();
    }
}
