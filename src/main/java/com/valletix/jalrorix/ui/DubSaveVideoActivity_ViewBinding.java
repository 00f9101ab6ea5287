/*
 * Binds three views of the save-video screen onto the target activity and sends clicks from the
 * back, save and submit buttons to the target's single onClick handler, which receives the clicked
 * view to tell them apart. The button views are kept in private fields so unbind can detach their
 * listeners after the target fields are cleared.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class DubSaveVideoActivity_ViewBinding<T extends DubSaveVideoActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the listener, since the target has no field for this view.
   */
  private View backBtnView;

  private View saveBtnView;

  private View submitBtnView;

  @UiThread
  public DubSaveVideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
    target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.videoTitle, "field 'videoTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    backBtnView = view;
    // The debouncing listener drops rapid repeated taps, so a quick burst of clicks reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'onClick'");
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.submitBtn, "method 'onClick'");
    submitBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes a second unbind call fail with the exception above instead of
    // touching views that were already released.
    this.target = null;

    target.videoLayout = null;
    target.introEt = null;
    target.videoTitle = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
  }
}
