/*
 * Binds the search row, the group list and the pull-to-refresh layout of a ContactFragment from
 * the source view into its fields, with no click handlers. ContactFragment keeps the Unbinder that
 * ButterKnife.bind returns and calls unbind in onDestroyView. That call nulls the three fields and
 * can run only once.
 */
package com.tencent.qcloud.timchat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.tencent.qcloud.common.R;

/**
 * - 通讯录页面 （ContactFragment）
 */
public class ContactFragment_ViewBinding<T extends ContactFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", RelativeLayout.class);
    // The field is named groupListView while its layout id is groupList.
    target.groupListView = Utils.findRequiredViewAsType(source, R.id.groupList, "field 'groupListView'", RecyclerView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is cleared last below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchLayout = null;
    target.groupListView = null;
    target.swipyrefreshlayout = null;

    this.target = null;
  }
}
