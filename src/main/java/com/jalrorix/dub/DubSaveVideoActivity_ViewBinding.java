/*
 * Butter Knife binding for DubSaveVideoActivity. The constructor looks up the video container,
 * intro edit text and title text in the source view and writes them into the activity's fields. It
 * also routes clicks on the back, save and submit buttons to the activity's single onClick. The
 * three button views are kept so unbind can clear their listeners; unbind nulls every bound field
 * and the target, and a second unbind throws.
 */
package com.jalrorix.dub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;

public class DubSaveVideoActivity_ViewBinding<T extends DubSaveVideoActivity> implements Unbinder {
  protected T target;

  private View backBtnView;

  private View saveBtnView;

  private View submitBtnView;

  @UiThread
  public DubSaveVideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The findRequired helpers throw if the id is missing or has the wrong view type, naming the
    // field in the message.
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
    target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.videoTitle, "field 'videoTitle'", TextView.class);
    backBtnView = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    // The debouncing listener ignores rapid repeat clicks, so a double tap reaches onClick once.
    backBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    saveBtnView = Utils.findRequiredView(source, R.id.saveBtn, "method 'onClick'");
    saveBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    submitBtnView = Utils.findRequiredView(source, R.id.submitBtn, "method 'onClick'");
    submitBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind, since the fields below are already null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoLayout = null;
    target.introEt = null;
    target.videoTitle = null;

    // Listeners are cleared before the references are dropped, so the buttons stop holding the
    // activity through their anonymous listeners.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;

    this.target = null;
  }
}
