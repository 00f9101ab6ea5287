/*
 * Connects the three view fields of SysBannerFragment to views found by id in the given source,
 * and makes a click on the empty view call the fragment's retry; unbind clears those fields again.
 */
package com.valletix.jalrorix.hfx.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valletix.jalrorix.R;

public class SysBannerFragment$$ViewBinder<T extends SysBannerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so a layout missing
    // any of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'retry'");
    target.emptyView = view;
    // The debouncing listener drops taps that come in quick succession, so a double tap on the
    // empty view starts one reload, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.retry();
      }
    });
  }

  /**
   * Clearing the fields lets the fragment's network callbacks see progress as null and return
   * without touching views that are gone.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.progress = null;
    target.emptyView = null;
  }
}
