/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.AnimationListener (the library's native decoder is
 * Android-only): told by GifDrawable at the end of each loop of the animation.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
