/*
 * Binds a SysBannerFragment's list, progress view and empty view, and makes a click on the empty
 * view call the fragment's retry. unbind nulls the three fields, removes the listener and clears
 * the target, and it throws if called again.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class SysBannerFragment_ViewBinding<T extends SysBannerFragment> implements Unbinder {
  protected T target;

  private View emptyViewClickView;

  /**
   * Main thread only; a missing id or a list view that is not a RecyclerView throws
   * IllegalStateException here.
   */
  @UiThread
  public SysBannerFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // progress and emptyView are plain Views, found without a type check.
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    // The one found empty view fills the field and receives the debounced retry listener, so a
    // fast double tap retries once.
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'retry'");
    target.emptyView = view;
    emptyViewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retry();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because the target is nulled only at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.progress = null;
    target.emptyView = null;

    // Removes the listener that holds the fragment before dropping the view.
    emptyViewClickView.setOnClickListener(null);
    emptyViewClickView = null;

    this.target = null;
  }
}
