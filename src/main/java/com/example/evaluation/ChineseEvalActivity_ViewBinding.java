/*
 * Fills the evaluation screen's view fields on the target activity from a layout root and sends
 * clicks on eight image buttons to the activity's onViewClicked, then reverses all of it on
 * unbind. The constructor looks up each id under source and assigns it to the target. Each
 * clickable view is also kept in a private field of this binding, so unbind can still reach it
 * after the target's fields are nulled. Construct once, then unbind at most once.
 */
package com.example.evaluation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.evaluation.view.SlowScrollView;
import com.example.evaluation.view.TextSizeSeekbar;

public class ChineseEvalActivity_ViewBinding<T extends ChineseEvalActivity> implements Unbinder {
  /**
   * The activity being filled; set to null at the end of unbind, which is also how a repeated
   * unbind is detected.
   */
  protected T target;

  /**
   * Each of these private views holds a view that received a click listener, kept apart from the
   * target's fields so unbind can detach the listener after those fields are cleared.
   */
  private View viewPlayAudio;

  private View viewLastPage;

  private View viewPlayRecord;

  private View viewEvalAgain;

  private View viewNextPage;

  private View viewBack;

  private View viewSwitchButton;

  private View viewBackOut;

  @UiThread
  public ChineseEvalActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch holder reused for each clickable view between its lookup, its typed cast and its
    // listener setup.
    View view;
    // rootView, alphaBg and evaluatingBg are bound as plain View, so no class check is made for
    // them.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tvEvalContent = Utils.findRequiredViewAsType(source, R.id.tvEvalContent, "field 'tvEvalContent'", TextView.class);
    target.ivBottomBg = Utils.findRequiredViewAsType(source, R.id.ivBottomBg, "field 'ivBottomBg'", ImageView.class);
    target.tvScoreDetail = Utils.findRequiredViewAsType(source, R.id.tvScoreDetail, "field 'tvScoreDetail'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tvResult, "field 'tvResult'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    // The Group fields let the activity show or hide a whole set of views at once, such as all the
    // score views through scoreGroup.
    target.scoreGroup = Utils.findRequiredViewAsType(source, R.id.scoreGroup, "field 'scoreGroup'", Group.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.alphaBg = Utils.findRequiredView(source, R.id.alphaBg, "field 'alphaBg'");
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tvTotalTime, "field 'tvTotalTime'", TextView.class);
    target.seekBarGroup = Utils.findRequiredViewAsType(source, R.id.seekBarGroup, "field 'seekBarGroup'", Group.class);
    target.ivStartRecord = Utils.findRequiredViewAsType(source, R.id.ivStartRecord, "field 'ivStartRecord'", ImageView.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
    target.tvStartRecord = Utils.findRequiredViewAsType(source, R.id.tvStartRecord, "field 'tvStartRecord'", TextView.class);
    // The description names both the field and the click method, so an error for this id mentions
    // both uses; castView then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.ivPlayAudio, "field 'ivPlayAudio' and method 'onViewClicked'");
    target.ivPlayAudio = Utils.castView(view, R.id.ivPlayAudio, "field 'ivPlayAudio'", ImageView.class);
    viewPlayAudio = view;
    // The debouncing listener drops further clicks that arrive before the previous click has been
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight buttons share this one handler, so onViewClicked has to tell them apart by the
        // clicked view's id.
        target.onViewClicked(v);
      }
    });
    target.tvPlayAudio = Utils.findRequiredViewAsType(source, R.id.tvPlayAudio, "field 'tvPlayAudio'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivLastPage, "field 'ivLastPage' and method 'onViewClicked'");
    target.ivLastPage = Utils.castView(view, R.id.ivLastPage, "field 'ivLastPage'", ImageView.class);
    viewLastPage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvLastPage = Utils.findRequiredViewAsType(source, R.id.tvLastPage, "field 'tvLastPage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPlayRecord, "field 'ivPlayRecord' and method 'onViewClicked'");
    target.ivPlayRecord = Utils.castView(view, R.id.ivPlayRecord, "field 'ivPlayRecord'", ImageView.class);
    viewPlayRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvPlayRecord = Utils.findRequiredViewAsType(source, R.id.tvPlayRecord, "field 'tvPlayRecord'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivEvalAgain, "field 'ivEvalAgain' and method 'onViewClicked'");
    target.ivEvalAgain = Utils.castView(view, R.id.ivEvalAgain, "field 'ivEvalAgain'", ImageView.class);
    viewEvalAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvEvalAgain = Utils.findRequiredViewAsType(source, R.id.tvEvalAgain, "field 'tvEvalAgain'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivNextPage, "field 'ivNextPage' and method 'onViewClicked'");
    target.ivNextPage = Utils.castView(view, R.id.ivNextPage, "field 'ivNextPage'", ImageView.class);
    viewNextPage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvNextPage = Utils.findRequiredViewAsType(source, R.id.tvNextPage, "field 'tvNextPage'", TextView.class);
    target.ivCountDown = Utils.findRequiredViewAsType(source, R.id.ivCountDown, "field 'ivCountDown'", ImageView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.countDownGroup = Utils.findRequiredViewAsType(source, R.id.countDownGroup, "field 'countDownGroup'", Group.class);
    target.evaluatingBg = Utils.findRequiredView(source, R.id.evaluatingBg, "field 'evaluatingBg'");
    target.ivEvaluating = Utils.findRequiredViewAsType(source, R.id.ivEvaluating, "field 'ivEvaluating'", ImageView.class);
    target.tvEvaluating = Utils.findRequiredViewAsType(source, R.id.tvEvaluating, "field 'tvEvaluating'", TextView.class);
    target.evaluatingGroup = Utils.findRequiredViewAsType(source, R.id.evaluatingGroup, "field 'evaluatingGroup'", Group.class);
    // The id here is scroll_view while the field is scrollView, and the layout must use the custom
    // SlowScrollView class at that id or the lookup throws.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", SlowScrollView.class);
    // The back button's id is back while its field is ivBack; the description uses the field name,
    // so errors mention ivBack.
    view = Utils.findRequiredView(source, R.id.back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.back, "field 'ivBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivSwitchButton, "field 'ivSwitchButton' and method 'onViewClicked'");
    target.ivSwitchButton = Utils.castView(view, R.id.ivSwitchButton, "field 'ivSwitchButton'", ImageView.class);
    viewSwitchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // sizeSwitch must be the custom TextSizeSeekbar in the layout for the typed lookup to succeed.
    target.sizeSwitch = Utils.findRequiredViewAsType(source, R.id.sizeSwitch, "field 'sizeSwitch'", TextSizeSeekbar.class);
    target.ivQuestion = Utils.findRequiredViewAsType(source, R.id.ivQuestion, "field 'ivQuestion'", ImageView.class);
    target.detailGroup = Utils.findRequiredViewAsType(source, R.id.detailGroup, "field 'detailGroup'", Group.class);
    view = Utils.findRequiredView(source, R.id.ivBackOut, "field 'ivBackOut' and method 'onViewClicked'");
    target.ivBackOut = Utils.castView(view, R.id.ivBackOut, "field 'ivBackOut'", ImageView.class);
    viewBackOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.backGroup = Utils.findRequiredViewAsType(source, R.id.backGroup, "field 'backGroup'", Group.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binding supports exactly one
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field the constructor set is nulled, so the activity keeps no view references after
    // unbinding.
    target.rootView = null;
    target.tvEvalContent = null;
    target.ivBottomBg = null;
    target.tvScoreDetail = null;
    target.tvResult = null;
    target.tvScore = null;
    target.scoreGroup = null;
    target.seekBar = null;
    target.alphaBg = null;
    target.tvCurrentTime = null;
    target.tvTotalTime = null;
    target.seekBarGroup = null;
    target.ivStartRecord = null;
    target.tvCountDown = null;
    target.tvStartRecord = null;
    target.ivPlayAudio = null;
    target.tvPlayAudio = null;
    target.ivLastPage = null;
    target.tvLastPage = null;
    target.ivPlayRecord = null;
    target.tvPlayRecord = null;
    target.ivEvalAgain = null;
    target.tvEvalAgain = null;
    target.ivNextPage = null;
    target.tvNextPage = null;
    target.ivCountDown = null;
    target.tvTime = null;
    target.countDownGroup = null;
    target.evaluatingBg = null;
    target.ivEvaluating = null;
    target.tvEvaluating = null;
    target.evaluatingGroup = null;
    target.scrollView = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivSwitchButton = null;
    target.sizeSwitch = null;
    target.ivQuestion = null;
    target.detailGroup = null;
    target.ivBackOut = null;
    target.backGroup = null;

    // Listeners are removed through the saved views because the target's fields are already null;
    // dropping them also releases each anonymous listener's hold on the target.
    viewPlayAudio.setOnClickListener(null);
    viewPlayAudio = null;
    viewLastPage.setOnClickListener(null);
    viewLastPage = null;
    viewPlayRecord.setOnClickListener(null);
    viewPlayRecord = null;
    viewEvalAgain.setOnClickListener(null);
    viewEvalAgain = null;
    viewNextPage.setOnClickListener(null);
    viewNextPage = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSwitchButton.setOnClickListener(null);
    viewSwitchButton = null;
    viewBackOut.setOnClickListener(null);
    viewBackOut = null;

    // Clearing target last is what makes any later unbind fail fast at the check above.
    this.target = null;
  }
}
