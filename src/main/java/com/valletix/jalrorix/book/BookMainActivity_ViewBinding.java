/*
 * Looks up the recycler view and the net_check text view in the source view and assigns them to a
 * BookMainActivity target; both ids are required. unbind clears both fields and the target, so a
 * second unbind throws IllegalStateException.
 */
package com.valletix.jalrorix.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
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

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.netCheckView = Utils.findRequiredViewAsType(source, R.id.net_check, "field 'netCheckView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.netCheckView = null;

    this.target = null;
  }
}
