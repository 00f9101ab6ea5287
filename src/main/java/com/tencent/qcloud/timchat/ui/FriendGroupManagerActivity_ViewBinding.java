/*
 * Binds FriendGroupManagerActivity's add-group row and group list, and routes clicks on both to
 * its onClick. Each view is found by id and cast to its field type. It is also kept in a private
 * field so unbind can remove the listener later; unbind then nulls the activity's fields as well.
 */
package com.tencent.qcloud.timchat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;

public class FriendGroupManagerActivity_ViewBinding<T extends FriendGroupManagerActivity> implements Unbinder {
  protected T target;

  private View addGroupClickView;

  private View groupRecyclerClickView;

  @UiThread
  public FriendGroupManagerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.addGroupLayout, "field 'addGroupLayout' and method 'onClick'");
    target.addGroupLayout = Utils.castView(view, R.id.addGroupLayout, "field 'addGroupLayout'", LinearLayout.class);
    addGroupClickView = view;
    // DebouncingOnClickListener drops clicks that follow an accepted one too quickly, then
    // forwards through doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The RecyclerView gets the same forwarding listener, although onClick acts only on the add
    // row's id.
    view = Utils.findRequiredView(source, R.id.groupRecyclerView, "field 'groupRecyclerView' and method 'onClick'");
    target.groupRecyclerView = Utils.castView(view, R.id.groupRecyclerView, "field 'groupRecyclerView'", RecyclerView.class);
    groupRecyclerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addGroupLayout = null;
    target.groupRecyclerView = null;

    // Removing the listeners means the views no longer reach the activity through them.
    addGroupClickView.setOnClickListener(null);
    addGroupClickView = null;
    groupRecyclerClickView.setOnClickListener(null);
    groupRecyclerClickView = null;

    this.target = null;
  }
}
