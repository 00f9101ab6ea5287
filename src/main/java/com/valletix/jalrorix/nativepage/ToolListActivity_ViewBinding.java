/*
 * Binds the root view and the tool list of a ToolListActivity from a source view by id, and
 * findRequiredViewAsType rejects a missing or wrongly typed view. unbind clears both fields and
 * drops the target, so a second call throws IllegalStateException.
 */
package com.valletix.jalrorix.nativepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class ToolListActivity_ViewBinding<T extends ToolListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ToolListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'rootView'", ViewGroup.class);
    target.mTool_recyclerView = Utils.findRequiredViewAsType(source, R.id.tool_list, "field 'mTool_recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.mTool_recyclerView = null;
  }
}
