/*
 * Connects BrandBookListActivity's @BindView fields to the views in a given source view and clears
 * them again on unbind, in the ButterKnife binding pattern.
 */
package com.valletix.jalrorix.nativepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class BrandBookListActivity_ViewBinding<T extends BrandBookListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BrandBookListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Both lookups are required: a missing or wrongly typed view throws, with the field name in
    // the message.
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.relativeLayout = null;
    target.recyclerView = null;

    this.target = null;
  }
}
