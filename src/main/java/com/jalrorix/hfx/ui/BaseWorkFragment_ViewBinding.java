/*
 * Binds three view fields of a BaseWorkFragment to views found by id in a source view, then nulls
 * them on unbind; unbind works once, after construction.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class BaseWorkFragment_ViewBinding<T extends BaseWorkFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BaseWorkFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview , "field 'recyclerview'", RecyclerView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout , "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout , "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerview = null;
    target.swipyrefreshlayout = null;
    target.frameLayout = null;

    // Clearing the reference releases the fragment and arms the check above.
    this.target = null;
  }
}
