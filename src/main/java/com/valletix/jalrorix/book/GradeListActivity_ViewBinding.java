/*
 * Binds the views of GradeListActivity to its fields and wires the empty view's click to
 * loadGradeList, then clears them all on unbind. The constructor looks up each view by id in the
 * source view, failing if one is missing or of the wrong type. unbind may run only once, since it
 * throws when the target is already cleared.
 */
package com.valletix.jalrorix.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class GradeListActivity_ViewBinding<T extends GradeListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept separately so unbind can detach the click listener after the target's field is nulled.
   */
  private View emptyView;

  @UiThread
  public GradeListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.statusBarLayout = Utils.findRequiredView(source, R.id.status_bar_layout, "field 'statusBarLayout'");
    target.actionBarLayout = Utils.findRequiredView(source, R.id.action_bar_layout, "field 'actionBarLayout'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchView'", TextView.class);
    target.scannerView = Utils.findRequiredViewAsType(source, R.id.scanner, "field 'scannerView'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'loadGradeList'");
    target.emptyView = view;
    emptyView = view;
    // The debouncing listener drops rapid repeat taps, so one tap starts one retry load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadGradeList();
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind hits this check because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusBarLayout = null;
    target.actionBarLayout = null;
    target.divider = null;
    target.back = null;
    target.searchView = null;
    target.scannerView = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.progressView = null;

    // Removes the listener that holds the target, so the activity is not reachable from the view
    // after unbind.
    emptyView.setOnClickListener(null);
    emptyView = null;

    this.target = null;
  }
}
