/*
 * Binds TaskListActivity's title and list fields and its close button to views found under a root
 * view, and unbind undoes this. Those views are required, and the close button calls back()
 * through a listener that ignores rapid repeated clicks.
 */
package com.jalrorix.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TaskListActivity_ViewBinding<T extends TaskListActivity> implements Unbinder {
  protected T target;

  private View closeButton;

  @UiThread
  public TaskListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.task_title, "field 'titleView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
      closeButton = Utils.findRequiredView(source, R.id.btn_close, "method 'back'");
      closeButton.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
              target.back();
          }
      });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleView = null;
    target.recyclerView = null;

      // Clearing the listener drops the button's reference to the activity.
      closeButton.setOnClickListener(null);
      closeButton = null;

    this.target = null;
  }
}
