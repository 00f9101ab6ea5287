/*
 * Connects three clickable views of the activity's layout to the activity's single onClick
 * handler, and later disconnects them. The constructor finds each view by id in source, keeps it
 * in a private field and installs a listener that forwards the clicked view to target.onClick.
 * unbind removes each listener, drops the references and may run only once.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.jalrorix.hfx.R;

public class LinkPageVideoActivity_ViewBinding<T extends LinkPageVideoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the listener, since the activity gets no field for these views.
   */
  private View tabItemTips2;

  private View tabItemText2;

  private View backBtn;

  @UiThread
  public LinkPageVideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tab_item_tips2, "method 'onClick'");
    tabItemTips2 = view;
    // The debouncing base holds back rapid repeat clicks, then calls doClick; onClick tells the
    // three views apart by the view it is given.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_item_text2, "method 'onClick'");
    tabItemText2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    tabItemTips2.setOnClickListener(null);
    tabItemTips2 = null;
    tabItemText2.setOnClickListener(null);
    tabItemText2 = null;
    backBtn.setOnClickListener(null);
    backBtn = null;

    // Cleared last, so the guard above only trips once every listener is gone.
    this.target = null;
  }
}
