/*
 * Connects an OfflineCacheActivity to its layout. The constructor finds each required view under
 * source, casts it to the expected widget type and stores it in the activity. It also attaches
 * debouncing click listeners that call selectAll and bottomDelete. unbind sets those activity
 * fields to null, detaches the two listeners and clears target, so calling it twice throws.
 */
package com.valletix.jalrorix.weikecache;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.HorizontalRecyclerView;

public class OfflineCacheActivity_ViewBinding<T extends OfflineCacheActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners attached in the constructor.
   */
  private View viewSelectAll;

  private View viewDeleteAll;

  @UiThread
  public OfflineCacheActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong widget type throws an exception whose message includes the quoted
    // field description.
    target.rvCache = Utils.findRequiredViewAsType(source, R.id.rvCache, "field 'rvCache'", HorizontalRecyclerView.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tvCacheSize, "field 'tvCacheSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvSelectAll, "field 'tvSelectAll' and method 'selectAll'");
    target.tvSelectAll = Utils.castView(view, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
    viewSelectAll = view;
    // Clicks that arrive before the listener re-enables itself on the main thread are ignored.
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
    // The empty-state views ivNoData and llNoData are bound without any click handling.
    target.ivNoData = Utils.findRequiredViewAsType(source, R.id.ivNoData, "field 'ivNoData'", ImageView.class);
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.llNoData, "field 'llNoData'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvCache = null;
    target.tvCacheSize = null;
    target.tvSelectAll = null;
    target.tvDeleteAll = null;
    target.llBottomEdit = null;
    target.pbCacheSize = null;
    target.ivNoData = null;
    target.llNoData = null;

    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewDeleteAll.setOnClickListener(null);
    viewDeleteAll = null;

    this.target = null;
  }
}
