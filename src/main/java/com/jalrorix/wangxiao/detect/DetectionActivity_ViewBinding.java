/*
 * Butter Knife binding for DetectionActivity. The constructor looks up every required view under
 * the given root, casts it and assigns it to the activity's fields. It also wires the pass and
 * next views to the activity's methods through debouncing click listeners. unbind reverses this:
 * it clears every field, detaches both listeners and drops the target. A second unbind call
 * throws. The constructor has to run after the activity's layout is in place so the ids resolve.
 */
package com.jalrorix.wangxiao.detect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.jalrorix.wangxiao.R;

public class DetectionActivity_ViewBinding<T extends DetectionActivity> implements Unbinder {
  /**
   * Non-null between construction and unbind; null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Views that got click listeners are kept so unbind can detach those listeners.
   */
  private View viewDetectPass;

  private View viewDetectNext;

  @UiThread
  public DetectionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivDetectStart = Utils.findRequiredViewAsType(source, R.id.iv_detect_start, "field 'ivDetectStart'", ImageView.class);
    target.tvDetectHint = Utils.findRequiredViewAsType(source, R.id.tv_detect_hint, "field 'tvDetectHint'", TextView.class);
    target.tvDetectTitle = Utils.findRequiredViewAsType(source, R.id.tv_detect_title, "field 'tvDetectTitle'", TextView.class);
    target.tvDetectContent = Utils.findRequiredViewAsType(source, R.id.tv_detect_content, "field 'tvDetectContent'", TextView.class);
    target.ivDetectGuide = Utils.findRequiredViewAsType(source, R.id.iv_detect_guide, "field 'ivDetectGuide'", ImageView.class);
    View view;
    // Looked up as a plain View first because it serves both as a field and as the click target.
    view = Utils.findRequiredView(source, R.id.tv_detect_pass, "field 'tvDetectPass' and method 'pass'");
    target.tvDetectPass = Utils.castView(view, R.id.tv_detect_pass, "field 'tvDetectPass'", TextView.class);
    viewDetectPass = view;
    // The debouncing listener drops a repeat click that arrives before it re-enables, so rapid
    // taps call pass once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pass();
      }
    });
    // Same pattern as the pass view: typed field plus a debounced call to next.
    view = Utils.findRequiredView(source, R.id.tv_detect_next, "field 'tvDetectNext' and method 'next'");
    target.tvDetectNext = Utils.castView(view, R.id.tv_detect_next, "field 'tvDetectNext'", TextView.class);
    viewDetectNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    // The remaining views are plain fields with no listeners, so nothing about them is kept for
    // unbind.
    target.tvDetectResult = Utils.findRequiredViewAsType(source, R.id.tv_detect_result, "field 'tvDetectResult'", TextView.class);
    target.tvEvalContent = Utils.findRequiredViewAsType(source, R.id.tv_eval_content, "field 'tvEvalContent'", TextView.class);
    target.ivRecord = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'ivRecord'", ImageView.class);
    target.tvRecordResult = Utils.findRequiredViewAsType(source, R.id.tv_record_result, "field 'tvRecordResult'", TextView.class);
    target.ivDetectResult = Utils.findRequiredViewAsType(source, R.id.iv_detect_result, "field 'ivDetectResult'", ImageView.class);
    target.rlRecord = Utils.findRequiredViewAsType(source, R.id.rl_record, "field 'rlRecord'", RelativeLayout.class);
    target.ivCameraDetecting = Utils.findRequiredViewAsType(source, R.id.iv_camera_detecting, "field 'ivCameraDetecting'", ImageView.class);
    target.aspectRatioFrameLayout = Utils.findRequiredViewAsType(source, R.id.aspectRatioLayout, "field 'aspectRatioFrameLayout'", AspectRatioFrameLayout.class);
    target.tvRecordHint = Utils.findRequiredViewAsType(source, R.id.tv_record_hint, "field 'tvRecordHint'", TextView.class);
    target.detectLayout = Utils.findRequiredViewAsType(source, R.id.detect_layout, "field 'detectLayout'", LinearLayout.class);
    target.guideLayout = Utils.findRequiredViewAsType(source, R.id.guide_layout, "field 'guideLayout'", LinearLayout.class);
    target.recordFrame = Utils.findRequiredViewAsType(source, R.id.record_frame, "field 'recordFrame'", FrameLayout.class);
    target.flCameraResult = Utils.findRequiredViewAsType(source, R.id.fl_camera_result, "field 'flCameraResult'", FrameLayout.class);
    target.tvRecordTips = Utils.findRequiredViewAsType(source, R.id.tv_record_tips, "field 'tvRecordTips'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call through, so these fields and listeners still get
   * released.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This check makes a second unbind fail loudly instead of throwing a NullPointerException on
    // the listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the activity drop its view references after unbinding.
    target.ivDetectStart = null;
    target.tvDetectHint = null;
    target.tvDetectTitle = null;
    target.tvDetectContent = null;
    target.ivDetectGuide = null;
    target.tvDetectPass = null;
    target.tvDetectNext = null;
    target.tvDetectResult = null;
    target.tvEvalContent = null;
    target.ivRecord = null;
    target.tvRecordResult = null;
    target.ivDetectResult = null;
    target.rlRecord = null;
    target.ivCameraDetecting = null;
    target.aspectRatioFrameLayout = null;
    target.tvRecordHint = null;
    target.detectLayout = null;
    target.guideLayout = null;
    target.recordFrame = null;
    target.flCameraResult = null;
    target.tvRecordTips = null;

    // The anonymous listeners capture target, so removing them stops the views from reaching the
    // activity.
    viewDetectPass.setOnClickListener(null);
    viewDetectPass = null;
    viewDetectNext.setOnClickListener(null);
    viewDetectNext = null;

    // Cleared last, so a later unbind hits the check above.
    this.target = null;
  }
}
