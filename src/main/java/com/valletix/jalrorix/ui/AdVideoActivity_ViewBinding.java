/*
 * Wires AdVideoActivity's video view, skip button and volume button by id into its fields, sending
 * skip clicks to skipAd and volume clicks to onVolumeSwitch. unbind nulls those fields, removes
 * both click listeners and marks the binding cleared, so it can run only once.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.AdVideoView;

public class AdVideoActivity_ViewBinding<T extends AdVideoActivity> implements Unbinder {
  protected T target;

  /**
   * Held, along with the next field, so that unbind can remove the listeners set here.
   */
  private View view2131296344;

  private View view2131296346;

  @UiThread
  public AdVideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the id is missing from the
    // layout.
    target.adVideoView = Utils.findRequiredViewAsType(source, R.id.ad_video, "field 'adVideoView'", AdVideoView.class);
    view = Utils.findRequiredView(source, R.id.ad_skip_btn, "field 'adSkip' and method 'skipAd'");
    target.adSkip = Utils.castView(view, R.id.ad_skip_btn, "field 'adSkip'", TextView.class);
    view2131296344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipAd();
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_volume_switch, "field 'adVolumeSwitch' and method 'onVolumeSwitch'");
    target.adVolumeSwitch = Utils.castView(view, R.id.ad_volume_switch, "field 'adVolumeSwitch'", ImageView.class);
    view2131296346 = view;
    // Debounced like the skip button, so a rapid double tap toggles mute only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVolumeSwitch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adVideoView = null;
    target.adSkip = null;
    target.adVolumeSwitch = null;

    view2131296344.setOnClickListener(null);
    view2131296344 = null;
    view2131296346.setOnClickListener(null);
    view2131296346 = null;

    this.target = null;
  }
}
