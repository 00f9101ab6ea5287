/*
 * Wires a ChangeGroupsActivity to its layout. The constructor finds the group list and the
 * add-group row in the source view and stores the list in the activity's field. Clicks on both
 * views go to the activity's single onClick. unbind reverses this, and it can run only once
 * because it clears the target that it checks first.
 */
package com.tencent.qcloud.timchat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;

/**
 * - ChangeGroupsActivity 的视图绑定
 */
public class ChangeGroupsActivity_ViewBinding<T extends ChangeGroupsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener from the list view.
   */
  private View viewGroupRecyclerView;

  private View viewAddGroupLayout;

  @UiThread
  public ChangeGroupsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the source view, and the description
    // string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.groupRecyclerView, "field 'groupRecyclerView' and method 'onClick'");
    target.groupRecyclerView = Utils.castView(view, R.id.groupRecyclerView, "field 'groupRecyclerView'", RecyclerView.class);
    viewGroupRecyclerView = view;
    // DebouncingOnClickListener drops repeated taps that arrive before it re-enables itself, so
    // rapid clicks reach the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The add-group row has a click handler but no field in the activity, so only this local
    // reference is kept.
    view = Utils.findRequiredView(source, R.id.addGroupLayout, "method 'onClick'");
    viewAddGroupLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.groupRecyclerView = null;

    viewGroupRecyclerView.setOnClickListener(null);
    viewGroupRecyclerView = null;
    viewAddGroupLayout.setOnClickListener(null);
    viewAddGroupLayout = null;

    this.target = null;
  }
}
