/*
 * Binds the list, empty and progress views onto the target activity and makes the empty view
 * clickable, so tapping it calls loadGradeList. unbind clears the three fields and removes the
 * click listener through a private copy of the empty view.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class GradeListActivity_ViewBinding<T extends GradeListActivity> implements Unbinder {
  protected T target;

  private View emptyClickView;

  @UiThread
  public GradeListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // One view serves both as a field and as the click source, so a missing-view error names both
    // uses.
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView' and method 'loadGradeList'");
    target.emptyView = view;
    emptyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadGradeList();
      }
    });
    target.progressView = Utils.findRequiredView(source, R.id.progress, "field 'progressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.progressView = null;

    emptyClickView.setOnClickListener(null);
    emptyClickView = null;
  }
}
