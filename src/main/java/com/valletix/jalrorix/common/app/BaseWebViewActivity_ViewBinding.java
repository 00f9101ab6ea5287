/*
 * Attaches the view fields of a BaseWebViewActivity to views looked up by id under a source view,
 * and detaches them again in unbind. ButterKnife's Utils lookups throw if an id is missing or,
 * where a type is given, the view has a different class. So construction either binds all eight
 * fields or fails. Unbind must be called at most once per binding.
 */
package com.valletix.jalrorix.common.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class BaseWebViewActivity_ViewBinding<T extends BaseWebViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BaseWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentLayout'", RelativeLayout.class);
    // webLayout, statusBar, toolbarLayout and divider are bound as plain View with no cast, so any
    // view class under these ids is accepted.
    target.webLayout = Utils.findRequiredView(source, R.id.webview_layout, "field 'webLayout'");
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar_layout, "field 'statusBar'");
    target.toolbarLayout = Utils.findRequiredView(source, R.id.toolbar_layout, "field 'toolbarLayout'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.simpleBack = Utils.findRequiredViewAsType(source, R.id.fullscreen_simple_back, "field 'simpleBack'", ImageView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentLayout = null;
    target.webLayout = null;
    target.statusBar = null;
    target.toolbarLayout = null;
    target.toolbar = null;
    target.titleView = null;
    target.simpleBack = null;
    target.divider = null;

    // Dropping the target reference lets the activity be collected and arms the guard above for
    // any later unbind.
    this.target = null;
  }
}
