package com.tencent.qcloud.timchat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;

public class ChangeChatbgActivity_ViewBinding<T extends ChangeChatbgActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChangeChatbgActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.bgRecyclerView = Utils.findRequiredViewAsType(source, R.id.bgRecyclerView, "field 'bgRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bgRecyclerView = null;

    this.target = null;
  }
}
