/*
 * Connects a CachingActivity to its layout. Each required view under source is found, type-checked
 * and stored in the activity's fields. Three clickable views forward taps to pauseOrResumeAll,
 * selectAll and bottomDelete. unbind nulls the activity fields, detaches those three listeners and
 * clears target, so a second call throws.
 */
package com.valletix.jalrorix.weikecache;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.HorizontalRecyclerView;

public class CachingActivity_ViewBinding<T extends CachingActivity> implements Unbinder {
  protected T target;

  /**
   * These views are held only so unbind can remove their click listeners; the activity's own
   * fields are cleared first.
   */
  private View viewPauseAll;

  private View viewSelectAll;

  private View viewDeleteAll;

  @UiThread
  public CachingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception raised when btnPauseAll is missing, and
    // castView then checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.btnPauseAll, "field 'btnPauseAll' and method 'pauseOrResumeAll'");
    target.btnPauseAll = Utils.castView(view, R.id.btnPauseAll, "field 'btnPauseAll'", Button.class);
    viewPauseAll = view;
    // Taps that arrive before the debouncing listener re-enables itself are dropped, so a fast
    // double tap calls pauseOrResumeAll only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pauseOrResumeAll();
      }
    });
    // Views without a click handler are found and cast in a single call.
    target.rvCache = Utils.findRequiredViewAsType(source, R.id.rvCache, "field 'rvCache'", HorizontalRecyclerView.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tvCacheSize, "field 'tvCacheSize'", TextView.class);
    target.flCacheLayer = Utils.findRequiredViewAsType(source, R.id.flCacheLayer, "field 'flCacheLayer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tvSelectAll, "field 'tvSelectAll' and method 'selectAll'");
    target.tvSelectAll = Utils.castView(view, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDeleteAll, "field 'tvDeleteAll' and method 'bottomDelete'");
    target.tvDeleteAll = Utils.castView(view, R.id.tvDeleteAll, "field 'tvDeleteAll'", TextView.class);
    viewDeleteAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bottomDelete();
      }
    });
    target.llBottomEdit = Utils.findRequiredViewAsType(source, R.id.llBottomEdit, "field 'llBottomEdit'", LinearLayout.class);
    target.pbCacheSize = Utils.findRequiredViewAsType(source, R.id.pbCacheSize, "field 'pbCacheSize'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target also serves as the flag showing whether the bindings are still in place.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnPauseAll = null;
    target.rvCache = null;
    target.tvCacheSize = null;
    target.flCacheLayer = null;
    target.tvSelectAll = null;
    target.tvDeleteAll = null;
    target.llBottomEdit = null;
    target.pbCacheSize = null;

    viewPauseAll.setOnClickListener(null);
    viewPauseAll = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewDeleteAll.setOnClickListener(null);
    viewDeleteAll = null;

    this.target = null;
  }
}
