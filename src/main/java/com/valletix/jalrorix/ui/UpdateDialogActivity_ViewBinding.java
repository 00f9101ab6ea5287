/*
 * Binds UpdateDialogActivity's prompt layout, log text, tip and buttons from a source view. It
 * routes the three button clicks to updateLatter, updateNow and openMarket. unbind nulls the
 * fields and detaches the listeners, and throws if it is called a second time.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valletix.jalrorix.R;

public class UpdateDialogActivity_ViewBinding<T extends UpdateDialogActivity> implements Unbinder {
  protected T target;

  /**
   * These three views are kept only so unbind can remove their click listeners.
   */
  private View latterBtnView;
  private View nowBtnView;
  private View marketBtnView;
  @UiThread
  public UpdateDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.layout = butterknife.internal.Utils.findRequiredView(source, R.id.update_layout, "field 'layout'");
    target.logView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.update_log, "field 'logView'", TextView.class);
    // One lookup serves both the btn field and the updateLatter click; castView then checks that
    // the view is a TextView before assigning it.
    View latterView = butterknife.internal.Utils.findRequiredView(source, R.id.update_btn, "field 'btn' and method 'updateLatter'");
    target.btn = butterknife.internal.Utils.castView(latterView, R.id.update_btn, "field 'btn'", TextView.class);
    latterBtnView = latterView;
    // Clicks are debounced, so a quick double tap triggers updateLatter only once.
    latterView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.updateLatter();
      }
    });
    View nowView = butterknife.internal.Utils.findRequiredView(source, R.id.update_btn2, "field 'btn2' and method 'updateNow'");
    target.btn2 = butterknife.internal.Utils.castView(nowView, R.id.update_btn2, "field 'btn2'", TextView.class);
    nowBtnView = nowView;
    nowView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.updateNow();
      }
    });
    target.tips = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.download_tips, "field 'tips'", TextView.class);
    // update_btn3 has no field in the activity, only the openMarket click.
    View marketView = butterknife.internal.Utils.findRequiredView(source, R.id.update_btn3, "method 'openMarket'");
    marketBtnView = marketView;
    marketView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.openMarket();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.logView = null;
    target.btn = null;
    target.btn2 = null;
    target.tips = null;

    latterBtnView.setOnClickListener(null);
    latterBtnView = null;
    nowBtnView.setOnClickListener(null);
    nowBtnView = null;
    marketBtnView.setOnClickListener(null);
    marketBtnView = null;

    this.target = null;
  }
}
