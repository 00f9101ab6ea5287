/*
 * Shows a cached GIF full screen, zooming it out of the on-screen rectangle it was launched from
 * and back into that rectangle on exit. onCreate loads the file named by the gif_url extra and
 * sizes the ImageView from the drawable, gif_ratio and screen size. setupGifView then waits for
 * the first pre-draw pass to measure the laid-out view and run the enter animation. A back press
 * or a tap on the background plays the exit animation, which finishes the activity when it ends,
 * and both animations share the scale and translation computed once.
 */
package jalrorix.booksdk;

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
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ScreenLock;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class GifActivity extends AppCompatActivity {

	private static final Interpolator interpolator = new DecelerateInterpolator();
	/**
	 * Attached to the GIF; its completion callback does nothing.
	 */
	private AnimationListener gifListener = new AnimationListener() {
		@Override
		public void onAnimationCompleted(int loopNumber) {
		}
	};
	private String gifUrl;
	private float gifRatio;
	private float screenDensity;
	private int screenWidth;
	private int screenHeight;

	/**
	 * The launch rectangle from the intent's source bounds, compared directly with
	 * getGlobalVisibleRect of the laid-out view.
	 */
	private Rect sourceBounds;
	private View backgroundLayout;
	private ImageView gifView;

	private Drawable gifDrawable;

	/**
	 * The transform that maps the full-size view onto sourceBounds: the enter animation starts
	 * from it and the exit animation returns to it.
	 */
	private float scaleX, scaleY;
	private int translationX, translationY;

	private ScreenLock screenLock;

	private void setupGifView() {
		ViewTreeObserver observer = gifView.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed at once so the transform is computed only for the first frame after
				// layout, when the resized bounds are final; returning true lets that frame draw.
				gifView.getViewTreeObserver().removeOnPreDrawListener(this);
				computeStartTransform();
				playEnterAnimation();
				return true;
			}
		});
		// Plain drawables from the fallback path have no animation to start.
		if (gifDrawable instanceof GifDrawable) {
			((GifDrawable)gifDrawable).start();
		}
		gifView.setImageDrawable(gifDrawable);
	}

	private void computeStartTransform() {
		Rect endBounds = new Rect();
		gifView.getGlobalVisibleRect(endBounds);
		// Example: a 200-pixel-wide source shown in a 600-pixel-wide view gives a scaleX of 0.333.
		// With the pivot at the top-left corner, the translations line up the top-left corners.
		scaleX = sourceBounds.width() * 1.0f / endBounds.width();
		scaleY = sourceBounds.height() * 1.0f / endBounds.height();
		translationX = sourceBounds.left - endBounds.left;
		translationY = sourceBounds.top - endBounds.top;
	}

	private void playEnterAnimation() {
		gifView.setPivotX(0);
		gifView.setPivotY(0);
		gifView.setScaleX(scaleX);
		gifView.setScaleY(scaleY);
		gifView.setTranslationX(translationX);
		gifView.setTranslationY(translationY);
		// Starting values are set before the animator runs, so the first drawn frame already sits
		// over the source rectangle.
		gifView.setAlpha(0.8f);
		backgroundLayout.setAlpha(0.1f);
		ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(gifView,
				PropertyValuesHolder.ofFloat(View.ALPHA, 1),
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
		ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(backgroundLayout,
				PropertyValuesHolder.ofFloat(View.ALPHA, 1));
		AnimatorSet set = new AnimatorSet();
		set.setDuration(200);
		set.setInterpolator(interpolator);
		set.playTogether(animator1, animator2);
		set.start();
	}

	private void playExitAnimation() {
		ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(gifView,
				PropertyValuesHolder.ofFloat(View.ALPHA, 0.8f),
				PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY));
		ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(backgroundLayout,
				PropertyValuesHolder.ofFloat(View.ALPHA, 0.1f));
		animator2.removeAllListeners();
		// Only the background animator carries the listener, but both share the 200 ms duration,
		// so finishing on its end waits for the whole exit.
		animator2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
				// Zero animations suppress the window transition, leaving the shrink back to the
				// source as the only visible exit.
				overridePendingTransition(0, 0);
			}
		});
		AnimatorSet set = new AnimatorSet();
		set.setDuration(200);
		set.setInterpolator(interpolator);
		set.playTogether(animator1, animator2);
		set.start();
	}

	private void resizeGifView() {
		ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();
		// Example: a 100x50 GIF with ratio 2 on a density-3 screen gives 600x300, kept as is on a
		// 1080x1920 screen. At 400x200 it becomes 2400x1200; its aspect of 2 exceeds 1080/1920, so
		// it is fitted to 1080 wide and 540 high. Taller images take the last branch and fit the
		// height.
		int w = (int) (gifDrawable.getIntrinsicWidth() * gifRatio * screenDensity);
		int h = (int) (gifDrawable.getIntrinsicHeight() * gifRatio * screenDensity);
		if (w < screenWidth && h < screenHeight) {
			layoutParams.width = w;
			layoutParams.height = h;
		} else if (w * 1.0f / h > screenWidth * 1.0f / screenHeight) {
			layoutParams.width = screenWidth;
			layoutParams.height = (int) (screenWidth / (w * 1.0f / h));
		} else {
			layoutParams.width = (int) (screenHeight * (w * 1.0f / h));
			layoutParams.height = screenHeight;
		}
		gifView.setLayoutParams(layoutParams);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		gifUrl = intent.getStringExtra("gif_url");
		// Only a file already in the book cache is shown; nothing is downloaded here.
		File gifFile = BookManager.getInstance().getCacheFile(gifUrl);
		if (!gifFile.exists()) {
			AppUtils.showToast(this, "动图文件不存在");
			finish();
			return;
		}
		screenDensity = getResources().getDisplayMetrics().density;
		// Defaults to 1 when the extra is absent.
		gifRatio = intent.getFloatExtra("gif_ratio", 1f);
		sourceBounds = intent.getSourceBounds();
		setContentView(R.layout.activity_gif);
		backgroundLayout = findViewById(R.id.bg_layout);
		gifView = (ImageView) findViewById(R.id.gif);
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		screenLock = new ScreenLock(this, 3, 3);
		try {
			GifDrawable gif = new GifDrawable(gifFile);
			// In this library a loop count of 0 loops forever.
			gif.setLoopCount(0);
			gif.addAnimationListener(gifListener);
			gifDrawable = gif;
		} catch (IOException e) {
			e.printStackTrace();
			gifDrawable = Drawable.createFromPath(gifFile.getAbsolutePath());
		}

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		resizeGifView();
		setupGifView();
	}

	@Override
	protected void onResume() {
		super.onResume();
        screenLock.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a GifDrawable has an animation to stop and resources to recycle.
		if (gifDrawable != null) {
			if (gifDrawable instanceof GifDrawable) {
				((GifDrawable)gifDrawable).stop();
				((GifDrawable)gifDrawable).recycle();
				gifDrawable = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly; the activity closes when the exit animation ends.
		playExitAnimation();
	}
}
