/*
 * Puts three views from the layout into GradeListActivity's package-visible fields. A click on the
 * empty view calls loadGradeList, so tapping the empty state retries loading. Each view is
 * required, so a missing id makes binding fail. unbind nulls the same three fields.
 */
package com.valletix.jalrorix.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valletix.jalrorix.R;

public class GradeListActivity$$ViewBinder<T extends com.valletix.jalrorix.ui.GradeListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.recyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'"), R.id.recyclerview, "field 'recyclerView'");
    target.emptyView = (View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'loadGradeList'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before it enables itself again,
    // so a quick burst of taps starts one reload.
    target.emptyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadGradeList();
      }
    });
    target.progressView = (View) finder.findRequiredView(source, R.id.progress, "field 'progressView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.emptyView = null;
    target.progressView = null;
  }
}
