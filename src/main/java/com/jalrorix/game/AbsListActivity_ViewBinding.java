/*
 * Wires an AbsListActivity screen to its layout. The constructor looks up each required view by id
 * and stores it in the target's fields. It also attaches debounced click listeners that call the
 * target's handler methods, keeping those clickable views in private fields. unbind reverses this
 * by clearing the target's view fields, removing every listener and dropping the target, so it
 * must follow construction and can succeed only once. The type parameter lets any subclass of the
 * activity use these bindings.
 */
package com.jalrorix.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AbsListActivity_ViewBinding<T extends AbsListActivity> implements Unbinder {
  /**
   * Screen whose fields are filled and whose handlers are called; it is null after unbind, which
   * is how a second unbind is detected.
   */
  protected T target;

  /**
   * These private views are kept only so unbind can remove their listeners; where the target also
   * has a field for the view, both hold the same object.
   */
  private View viewSpText;

  private View viewScoreText;

  /**
   * Holds the view with id scoreDetailRule, which is also stored as target.scoreBtn.
   */
  private View viewScoreDetailBtn;

  private View viewBack;

  /**
   * Holds the view with id quit, whose click calls target.quit.
   */
  private View viewLoadingClose;

  private View viewScoreDetailBtnClose;

  private View viewSetting;

  private View viewSettingBtnClose;

  private View viewSpDetailBtnClose;

  @UiThread
  public AbsListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Views bound only as fields are found and, where a class is given, cast to it in one step.
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressView.class);
    target.loadingProgressText = Utils.findRequiredViewAsType(source, R.id.loading_progress_text, "field 'loadingProgressText'", TextView.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logoView, "field 'logoView'", ImageView.class);
    target.headerLayout = Utils.findRequiredView(source, R.id.header_layout, "field 'headerLayout'");
    // A view that is both a field and a click target is found once, cast for the field, and kept
    // untyped for unbinding; its description names both uses.
    view = Utils.findRequiredView(source, R.id.powerTextView, "field 'powerTextView' and method 'spDetail'");
    target.powerTextView = Utils.castView(view, R.id.powerTextView, "field 'powerTextView'", TextView.class);
    viewSpText = view;
    // DebouncingOnClickListener ignores taps on any debounced view until the current one has been
    // handled and the main thread has moved on, so a quick double tap calls spDetail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.spDetail();
      }
    });
    target.spView = Utils.findRequiredView(source, R.id.spView, "field 'spView'");
    view = Utils.findRequiredView(source, R.id.scoreTextView, "field 'scoreTextView' and method 'scoreDetail'");
    target.scoreTextView = Utils.castView(view, R.id.scoreTextView, "field 'scoreTextView'", TextView.class);
    viewScoreText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scoreDetail();
      }
    });
    target.scoreView = Utils.findRequiredView(source, R.id.scoreView, "field 'scoreView'");
    target.scoreDetailLayout = Utils.findRequiredView(source, R.id.scoreDetailLayout, "field 'scoreDetailLayout'");
    // The id and the field name differ here: the view with id scoreDetailRule becomes
    // target.scoreBtn, and its click calls scoreDetailRule.
    view = Utils.findRequiredView(source, R.id.scoreDetailRule, "field 'scoreBtn' and method 'scoreDetailRule'");
    target.scoreBtn = Utils.castView(view, R.id.scoreDetailRule, "field 'scoreBtn'", TextItemView.class);
    viewScoreDetailBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scoreDetailRule();
      }
    });
    target.scoreDetailTextView = Utils.findRequiredViewAsType(source, R.id.scoreDetailTextView, "field 'scoreDetailTextView'", TextView.class);
    target.scoreDetailLight = Utils.findRequiredView(source, R.id.scoreDetailLight, "field 'scoreDetailLight'");
    target.spDetailLayout = Utils.findRequiredView(source, R.id.spDetailLayout, "field 'spDetailLayout'");
    target.spDetailText = Utils.findRequiredViewAsType(source, R.id.spDetailText, "field 'spDetailText'", StrokeTextView.class);
    target.spDetailTextInfo = Utils.findRequiredViewAsType(source, R.id.spDetailTextInfo, "field 'spDetailTextInfo'", TextView.class);
    target.spDetailProgress = Utils.findRequiredViewAsType(source, R.id.spDetailProgress, "field 'spDetailProgress'", LeafProgressView.class);
    target.shadowBg = Utils.findRequiredView(source, R.id.shadowBg, "field 'shadowBg'");
    target.settingLayout = Utils.findRequiredView(source, R.id.settingLayout, "field 'settingLayout'");
    target.settingCb1 = Utils.findRequiredViewAsType(source, R.id.settingCb1, "field 'settingCb1'", CheckBox.class);
    target.settingCb2 = Utils.findRequiredViewAsType(source, R.id.settingCb2, "field 'settingCb2'", CheckBox.class);
    // From here on, views are bound only for their clicks, and the target gets no field for them.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.quit, "method 'quit'");
    viewLoadingClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.quit();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeScoreDetail, "method 'closeScoreDetail'");
    viewScoreDetailBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeScoreDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting, "method 'setting'");
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setting();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeSetting, "method 'closeSetting'");
    viewSettingBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.closeSpDetail, "method 'closeSpDetail'");
    viewSpDetailBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeSpDetail();
      }
    });
  }

  /**
   * A second call throws because target is already null. Subclasses that override this must call
   * super, as CallSuper requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's fields stops the activity from holding view references once its layout
    // is gone.
    target.loadingLayout = null;
    target.loadingProgress = null;
    target.loadingProgressText = null;
    target.loadingText = null;
    target.logoView = null;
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
    target.settingLayout = null;
    target.settingCb1 = null;
    target.settingCb2 = null;

    // Removing each listener cuts the link from the view to the anonymous listener, which holds
    // the target; the private field is then cleared.
    viewSpText.setOnClickListener(null);
    viewSpText = null;
    viewScoreText.setOnClickListener(null);
    viewScoreText = null;
    viewScoreDetailBtn.setOnClickListener(null);
    viewScoreDetailBtn = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewLoadingClose.setOnClickListener(null);
    viewLoadingClose = null;
    viewScoreDetailBtnClose.setOnClickListener(null);
    viewScoreDetailBtnClose = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewSettingBtnClose.setOnClickListener(null);
    viewSettingBtnClose = null;
    viewSpDetailBtnClose.setOnClickListener(null);
    viewSpDetailBtnClose = null;

    // Clearing target last marks the binding as spent for the check at the top.
    this.target = null;
  }
}
