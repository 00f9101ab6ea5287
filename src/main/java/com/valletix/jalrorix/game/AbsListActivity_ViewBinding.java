/*
 * Connects the views in an `AbsListActivity` layout to that activity's fields and click methods,
 * in the Butter Knife binding pattern. The constructor looks up each required view by id, assigns
 * it to the target (casting where a type is needed) and attaches debouncing click listeners that
 * call the target's `@OnClick` methods. The views that receive listeners are also kept in fields
 * of this binder, so `unbind` can detach their listeners after clearing the target's fields.
 * `unbind` may only run once.
 */
package com.valletix.jalrorix.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class AbsListActivity_ViewBinding<T extends AbsListActivity> implements Unbinder {
  /**
   * Non-null from construction until `unbind` runs; `unbind` uses null here to spot a second call.
   */
  protected T target;

  private View spTextButton;

  private View scoreTextButton;

  private View scoreBtnButton;

  private View backButton;

  private View closeScoreButton;

  private View closeSpButton;

  @UiThread
  public AbsListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each click view, so the same lookup gives both the field value and the view that
    // gets the listener.
    View view;
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressView.class);
    target.loadingProgressText = Utils.findRequiredViewAsType(source, R.id.loading_progress_text, "field 'loadingProgressText'", TextView.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    target.picker = Utils.findRequiredViewAsType(source, R.id.picker, "field 'picker'", DiscreteScrollView.class);
    target.headerLayout = Utils.findRequiredView(source, R.id.header, "field 'headerLayout'");
    // The stamina text is both a bound field and the click target for `spDetail`, so one lookup
    // serves both and the view is kept for `unbind`.
    view = Utils.findRequiredView(source, R.id.sp_text, "field 'powerTextView' and method 'spDetail'");
    target.powerTextView = Utils.castView(view, R.id.sp_text, "field 'powerTextView'", TextView.class);
    spTextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spDetail();
      }
    });
    target.spView = Utils.findRequiredView(source, R.id.sp, "field 'spView'");
    view = Utils.findRequiredView(source, R.id.score_text, "field 'scoreTextView' and method 'scoreDetail'");
    target.scoreTextView = Utils.castView(view, R.id.score_text, "field 'scoreTextView'", TextView.class);
    scoreTextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scoreDetail();
      }
    });
    target.scoreView = Utils.findRequiredView(source, R.id.score, "field 'scoreView'");
    target.scoreDetailLayout = Utils.findRequiredView(source, R.id.score_details_layout, "field 'scoreDetailLayout'");
    view = Utils.findRequiredView(source, R.id.score_detail_btn, "field 'scoreBtn' and method 'scoreDetailBtn'");
    target.scoreBtn = Utils.castView(view, R.id.score_detail_btn, "field 'scoreBtn'", TextItemView.class);
    scoreBtnButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scoreDetailBtn();
      }
    });
    target.scoreDetailTextView = Utils.findRequiredViewAsType(source, R.id.score_detail_score, "field 'scoreDetailTextView'", TextView.class);
    target.scoreDetailLight = Utils.findRequiredView(source, R.id.score_detail_light, "field 'scoreDetailLight'");
    target.spDetailLayout = Utils.findRequiredView(source, R.id.sp_details_layout, "field 'spDetailLayout'");
    target.spDetailText = Utils.findRequiredViewAsType(source, R.id.sp_detail_text, "field 'spDetailText'", StrokeTextView.class);
    target.spDetailTextInfo = Utils.findRequiredViewAsType(source, R.id.sp_detail_text_info, "field 'spDetailTextInfo'", TextView.class);
    target.spDetailProgress = Utils.findRequiredViewAsType(source, R.id.sp_detail_progress, "field 'spDetailProgress'", LeafProgressView.class);
    target.shadowBg = Utils.findRequiredView(source, R.id.task_details_bg, "field 'shadowBg'");
    // The back and close buttons only have click methods, not fields, so only this binder holds
    // them.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.score_detail_btn_close, "method 'closeScoreDetail'");
    closeScoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeScoreDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.sp_detail_btn_close, "method 'closeSpDetail'");
    closeSpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSpDetail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingLayout = null;
    target.loadingProgress = null;
    target.loadingProgressText = null;
    target.loadingText = null;
    target.picker = null;
    target.headerLayout = null;
    target.powerTextView = null;
    target.spView = null;
    target.scoreTextView = null;
    target.scoreView = null;
    target.scoreDetailLayout = null;
    target.scoreBtn = null;
    target.scoreDetailTextView = null;
    target.scoreDetailLight = null;
    target.spDetailLayout = null;
    target.spDetailText = null;
    target.spDetailTextInfo = null;
    target.spDetailProgress = null;
    target.shadowBg = null;

    // Each stored click view loses its listener and is released, so no listener can call into the
    // activity after unbinding.
    spTextButton.setOnClickListener(null);
    spTextButton = null;
    scoreTextButton.setOnClickListener(null);
    scoreTextButton = null;
    scoreBtnButton.setOnClickListener(null);
    scoreBtnButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    closeScoreButton.setOnClickListener(null);
    closeScoreButton = null;
    closeSpButton.setOnClickListener(null);
    closeSpButton = null;

    this.target = null;
  }
}
