/*
 * Looks up four views from a source view by resource id and stores them on the target activity's
 * fields, then sets those fields back to null when unbind is called. Construction must come before
 * unbind, and unbind may run only once per instance.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class BookMainActivity_ViewBinding<T extends BookMainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BookMainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view makes this lookup throw, so the layout must contain all four ids.
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar_layout, "field 'statusBar'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusBar = null;
    target.toolbar = null;
    target.divider = null;
    target.titleView = null;
  }
}
