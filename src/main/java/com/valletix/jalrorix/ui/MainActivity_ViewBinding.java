/*
 * Binds the main screen's views into the activity's fields when constructed and clears them again
 * in unbind, which must run at most once. The constructor needs the layout already inflated in
 * source, because each lookup fails when its id is absent.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.valletix.jalrorix.view.SlidingTabLayout;

/**
 * Fills the six bound fields of the main screen from its layout. Each lookup is required, so a
 * missing id or a wrong view type throws.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the target so that unbind can clear the same fields later.
   */
  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", HackyViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    // Plain lookup without a type check, as the field takes any View.
    target.splashLayout = Utils.findRequiredView(source, R.id.splash, "field 'splashLayout'");
    target.devLabel = Utils.findRequiredViewAsType(source, R.id.dev_label, "field 'devLabel'", TextView.class);
    target.fishTipsView = Utils.findRequiredViewAsType(source, R.id.fish_tips_view, "field 'fishTipsView'", TextView.class);
  }

  /**
   * Subclasses that override this must call it so the fields are still cleared.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws here, not silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSlidingTabLayout = null;
    target.mViewPager = null;
    target.progressBar = null;
    target.splashLayout = null;
    target.devLabel = null;
    target.fishTipsView = null;

    this.target = null;
  }
}
