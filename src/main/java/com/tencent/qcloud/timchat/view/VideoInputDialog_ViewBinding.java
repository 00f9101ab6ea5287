/*
 * Wires a VideoInputDialog to its layout by looking up each view by id from a source view and
 * storing it in the dialog's fields. The camera switcher and back buttons also get click listeners
 * that both forward to the dialog's single onClick. Their views are kept in this binding so that
 * unbind can later detach those listeners. Unbind clears every field and listener, and may run
 * only once per binding.
 */
package com.tencent.qcloud.timchat.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.tencent.qcloud.common.R;

public class VideoInputDialog_ViewBinding<T extends VideoInputDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener set on it.
   */
  private View cameraSwitcherView;

  private View backView;

  @UiThread
  public VideoInputDialog_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout, so a layout change surfaces here
    // rather than as a later null.
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'cameraPreview'", FrameLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", CircularProgressBar.class);
    target.btnRecord = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'btnRecord'", ImageButton.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.timeText, "field 'timeText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cameraSwitcher, "field 'cameraSwitcher' and method 'onClick'");
    target.cameraSwitcher = Utils.castView(view, R.id.cameraSwitcher, "field 'cameraSwitcher'", ImageButton.class);
    cameraSwitcherView = view;
    // The debouncing listener drops repeat clicks that arrive too quickly; both buttons share
    // target.onClick, which must tell them apart by the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.diaologVideoLayout = Utils.findRequiredViewAsType(source, R.id.diaologVideoLayout, "field 'diaologVideoLayout'", RelativeLayout.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraPreview = null;
    target.progress = null;
    target.btnRecord = null;
    target.timeText = null;
    target.cameraSwitcher = null;
    target.back = null;
    target.diaologVideoLayout = null;
    target.tips = null;

    // Removing listeners stops the views from keeping the anonymous listeners, and through them
    // the target, reachable.
    cameraSwitcherView.setOnClickListener(null);
    cameraSwitcherView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
