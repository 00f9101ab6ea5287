/*
 * Binds ScreenSaveActivity's tips text, close button and ball view to views found by id in the
 * source view, and fails construction if any is missing. unbind nulls those fields and the target
 * reference.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.BallView;

public class ScreenSaveActivity_ViewBinding<T extends ScreenSaveActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ScreenSaveActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tipsText = Utils.findRequiredViewAsType(source, R.id.tips_text, "field 'tipsText'", TextView.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", TextView.class);
    target.ballView = Utils.findRequiredViewAsType(source, R.id.ball_view, "field 'ballView'", BallView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tipsText = null;
    target.closeBtn = null;
    target.ballView = null;

    this.target = null;
  }
}
