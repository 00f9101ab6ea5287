/*
 * Binds the five view fields of SearchActivity by id from a source view, and clears them again.
 * The constructor looks up each view with ButterKnife's findRequiredViewAsType, which throws when
 * the id is absent or the view has another type. unbind sets every bound field to null and drops
 * the target.
 */
package com.valletix.jalrorix.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  /**
   * Kept only between construction and unbind, so after unbind this binding no longer refers to
   * the activity.
   */
  protected T target;

  @UiThread
  public SearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks an earlier unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.swipyRefreshLayout = null;
    target.progressBar = null;
    target.mEmptyView = null;
    target.frameLayout = null;

    this.target = null;
  }
}
