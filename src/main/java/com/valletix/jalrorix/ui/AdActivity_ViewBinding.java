/*
 * Wires AdActivity's views after layout inflation, finding the skip button and ad image by id into
 * the activity's fields and routing skip-button clicks to skipAd. unbind reverses this by clearing
 * the fields and the click listener, and it can be called only once.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.AdImageView;

public class AdActivity_ViewBinding<T extends AdActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the skip button.
   */
  private View view2131296344;

  @UiThread
  public AdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ad_skip_btn, "field 'adSkip' and method 'skipAd'");
    target.adSkip = Utils.castView(view, R.id.ad_skip_btn, "field 'adSkip'", TextView.class);
    view2131296344 = view;
    // DebouncingOnClickListener ignores further clicks that arrive in the same frame, so a double
    // tap calls skipAd once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipAd();
      }
    });
    target.adImg = Utils.findRequiredViewAsType(source, R.id.ad_img, "field 'adImg'", AdImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adSkip = null;
    target.adImg = null;

    view2131296344.setOnClickListener(null);
    view2131296344 = null;

    this.target = null;
  }
}
