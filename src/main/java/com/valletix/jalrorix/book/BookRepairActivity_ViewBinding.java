/*
 * Connects BookRepairActivity's download view, download tip and test button to its fields, and
 * sends taps on the test button to target.onClick(). The constructor finds each view in source.
 * unbind() clears those fields and the click listener. A second unbind() call throws, because the
 * first one sets target to null.
 */
package com.valletix.jalrorix.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.FreshDownloadView;

public class BookRepairActivity_ViewBinding<T extends BookRepairActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind() can remove the listener it set on the test button.
   */
  private View clickableView;

  @UiThread
  public BookRepairActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.downloadView = Utils.findRequiredViewAsType(source, R.id.downloadView, "field 'downloadView'", FreshDownloadView.class);
    View clickableView;
    clickableView = Utils.findRequiredView(source, R.id.testButton, "field 'testButton' and method 'onClick'");
    target.testButton = Utils.castView(clickableView, R.id.testButton, "field 'testButton'", TextView.class);
    this.clickableView = clickableView;
    // The debouncing listener filters out rapid repeat taps before it calls target.onClick().
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.downloadTip = Utils.findRequiredViewAsType(source, R.id.downloadTip, "field 'downloadTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The last step below sets target to null, so this check makes a repeated unbind fail instead
    // of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.downloadView = null;
    target.testButton = null;
    target.downloadTip = null;

    clickableView.setOnClickListener(null);
    clickableView = null;

    this.target = null;
  }
}
