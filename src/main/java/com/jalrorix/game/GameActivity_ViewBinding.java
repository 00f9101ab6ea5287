/*
 * Looks up every view the game activity needs from a root view and stores each one in a field of
 * the activity, then later clears those fields again. The constructor does all lookups in one
 * pass, with the typed lookups also checking each view's class. It also wires the loading close
 * button to the activity's quit(). unbind() reverses this: it nulls each field, detaches the one
 * click listener it installed and drops its own reference to the activity, so a second call fails.
 * Construction must come first, and unbind() may run only once per instance.
 */
package com.jalrorix.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.commonlib.view.CircleImageView;

/**
 * The type parameter lets the same binding fill the fields of GameActivity or any subclass of it,
 * and implementing Unbinder gives callers a single unbind() to release everything.
 */
public class GameActivity_ViewBinding<T extends GameActivity> implements Unbinder {
  /**
   * Protected so a subclass binding can reach the activity; unbind() sets it to null, and that
   * null is how a repeated unbind() is detected.
   */
  protected T target;

  /**
   * Separate reference to the close button so unbind() can still remove its click listener after
   * target.loadingClose has been nulled.
   */
  private View loadingCloseView;

  /**
   * Must run on the UI thread; source is the view tree to search, and every id below must be found
   * in it.
   */
  @UiThread
  public GameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the given field when the id is missing,
    // so a layout without any of these views fails here, with the fields assigned before the
    // failure left in place.
    target.contentLayout = Utils.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.feedbackView = Utils.findRequiredView(source, R.id.feedback, "field 'feedbackView'");
    target.matchingLayout = Utils.findRequiredView(source, R.id.matching_layout, "field 'matchingLayout'");
    // The typed variant also checks that the found view is of the class passed last and throws
    // IllegalStateException if it is not, so changing a view's class in the layout means changing
    // the class argument here too.
    target.matchingOpIcon = Utils.findRequiredViewAsType(source, R.id.matching_op_icon, "field 'matchingOpIcon'", ImageView.class);
    target.matchingOpName = Utils.findRequiredViewAsType(source, R.id.matching_op_name, "field 'matchingOpName'", TextView.class);
    target.matchingSelfIcon = Utils.findRequiredViewAsType(source, R.id.matching_self_icon, "field 'matchingSelfIcon'", ImageView.class);
    target.matchingSelfName = Utils.findRequiredViewAsType(source, R.id.matching_self_name, "field 'matchingSelfName'", TextView.class);
    target.matchingCancelBtn = Utils.findRequiredViewAsType(source, R.id.matching_cancel, "field 'matchingCancelBtn'", TextView.class);
    target.matchingAnimBg = Utils.findRequiredViewAsType(source, R.id.matching_anim_bg, "field 'matchingAnimBg'", ImageView.class);
    target.matchingAnim = Utils.findRequiredViewAsType(source, R.id.matching_anim, "field 'matchingAnim'", ImageView.class);
    target.matchingPk1 = Utils.findRequiredViewAsType(source, R.id.matching_pk1, "field 'matchingPk1'", ImageView.class);
    target.matchingPk2 = Utils.findRequiredViewAsType(source, R.id.matching_pk2, "field 'matchingPk2'", ImageView.class);
    target.matchingVs = Utils.findRequiredViewAsType(source, R.id.matching_vs, "field 'matchingVs'", ImageView.class);
    target.matchingTextView = Utils.findRequiredViewAsType(source, R.id.matching_text, "field 'matchingTextView'", TextView.class);
    target.pkSubmitLayout = Utils.findRequiredView(source, R.id.pk_submit_layout, "field 'pkSubmitLayout'");
    target.pkSubmitText = Utils.findRequiredViewAsType(source, R.id.pk_submit_text, "field 'pkSubmitText'", TextView.class);
    target.pkResultLayout = Utils.findRequiredView(source, R.id.pk_result_layout, "field 'pkResultLayout'");
    target.pkResultImage = Utils.findRequiredViewAsType(source, R.id.pk_result_image, "field 'pkResultImage'", ImageView.class);
    target.pkResultVs = Utils.findRequiredViewAsType(source, R.id.pk_result_vs, "field 'pkResultVs'", ImageView.class);
    // CircleImageView comes from the common library package, while StrokeTextView, TextItemView
    // and ProgressView are not imported and so live in this package.
    target.pkResultSelfIcon = Utils.findRequiredViewAsType(source, R.id.pk_result_self_icon, "field 'pkResultSelfIcon'", CircleImageView.class);
    target.pkResultSelfName = Utils.findRequiredViewAsType(source, R.id.pk_result_self_name, "field 'pkResultSelfName'", TextView.class);
    target.pkResultSelfScoreIcon = Utils.findRequiredViewAsType(source, R.id.pk_result_self_score_icon, "field 'pkResultSelfScoreIcon'", ImageView.class);
    target.pkResultSelfScore = Utils.findRequiredViewAsType(source, R.id.pk_result_self_score, "field 'pkResultSelfScore'", StrokeTextView.class);
    target.pkResultSelfLight = Utils.findRequiredViewAsType(source, R.id.pk_result_self_light, "field 'pkResultSelfLight'", ImageView.class);
    target.pkResultHg1 = Utils.findRequiredViewAsType(source, R.id.pk_result_hg1, "field 'pkResultHg1'", ImageView.class);
    target.pkResultOpIcon = Utils.findRequiredViewAsType(source, R.id.pk_result_op_icon, "field 'pkResultOpIcon'", CircleImageView.class);
    target.pkResultOpName = Utils.findRequiredViewAsType(source, R.id.pk_result_op_name, "field 'pkResultOpName'", TextView.class);
    target.pkResultOpScoreIcon = Utils.findRequiredViewAsType(source, R.id.pk_result_op_score_icon, "field 'pkResultOpScoreIcon'", ImageView.class);
    target.pkResultOpScore = Utils.findRequiredViewAsType(source, R.id.pk_result_op_score, "field 'pkResultOpScore'", StrokeTextView.class);
    target.pkResultOpLight = Utils.findRequiredViewAsType(source, R.id.pk_result_op_light, "field 'pkResultOpLight'", ImageView.class);
    target.pkResultHg2 = Utils.findRequiredViewAsType(source, R.id.pk_result_hg2, "field 'pkResultHg2'", ImageView.class);
    target.pkResultBtn1 = Utils.findRequiredViewAsType(source, R.id.pk_result_btn1, "field 'pkResultBtn1'", TextItemView.class);
    target.pkResultBtn2 = Utils.findRequiredViewAsType(source, R.id.pk_result_btn2, "field 'pkResultBtn2'", TextItemView.class);
    target.pkSubmitClose = Utils.findRequiredView(source, R.id.pk_submit_close, "field 'pkSubmitClose'");
    target.pkCthg = Utils.findRequiredView(source, R.id.pk_submit_cthg, "field 'pkCthg'");
    target.pkPrevExercise = Utils.findRequiredView(source, R.id.btn_prev_exercise, "field 'pkPrevExercise'");
    target.pkNextExercise = Utils.findRequiredView(source, R.id.btn_next_exercise, "field 'pkNextExercise'");
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressView.class);
    target.loadingProgressText = Utils.findRequiredViewAsType(source, R.id.loading_progress_text, "field 'loadingProgressText'", TextView.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    // The close button needs both a field and a listener, so the lookup result is held in a local
    // first instead of being written straight into the activity.
    View view;
    // The description names the method too, so a missing view reports both the field and the click
    // handler that depend on it.
    view = Utils.findRequiredView(source, R.id.loading_close, "field 'loadingClose' and method 'quit'");
    target.loadingClose = view;
    loadingCloseView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's handling
    // has re-enabled it, so a quick double tap does not call quit() twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls through the constructor parameter captured by the listener rather than
        // this.target, which is why unbind() must remove this listener to stop it holding the
        // activity.
        target.quit();
      }
    });
    // The remaining lookups are plain field assignments; their order only decides which missing
    // view is reported first.
    target.logoView = Utils.findRequiredViewAsType(source, R.id.bdc_logo_view, "field 'logoView'", ImageView.class);
    target.submitLayout = Utils.findRequiredView(source, R.id.submit_layout, "field 'submitLayout'");
    target.submitBgFlashView = Utils.findRequiredView(source, R.id.submit_bg_flash, "field 'submitBgFlashView'");
    target.submitSpCost = Utils.findRequiredViewAsType(source, R.id.submit_sp_cost, "field 'submitSpCost'", TextView.class);
    target.submitClose = Utils.findRequiredView(source, R.id.submit_close, "field 'submitClose'");
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.submit_btn, "field 'submitBtn'", TextItemView.class);
    target.submitBtn2 = Utils.findRequiredViewAsType(source, R.id.submit_btn2, "field 'submitBtn2'", TextItemView.class);
    target.submitBox = Utils.findRequiredViewAsType(source, R.id.submit_box, "field 'submitBox'", ImageView.class);
    target.submitHead = Utils.findRequiredViewAsType(source, R.id.submit_head, "field 'submitHead'", ImageView.class);
    target.submitBoxTitle = Utils.findRequiredViewAsType(source, R.id.submit_box_title, "field 'submitBoxTitle'", ImageView.class);
    target.submitBoxFirework = Utils.findRequiredViewAsType(source, R.id.submit_box_f, "field 'submitBoxFirework'", ImageView.class);
    target.submitTitle = Utils.findRequiredViewAsType(source, R.id.submit_title, "field 'submitTitle'", TextView.class);
    target.submitResultShadow = Utils.findRequiredView(source, R.id.submit_result_shadow, "field 'submitResultShadow'");
    target.submitReward1 = Utils.findRequiredViewAsType(source, R.id.submit_reward1, "field 'submitReward1'", ImageView.class);
    target.submitReward1Text = Utils.findRequiredViewAsType(source, R.id.submit_reward1_text, "field 'submitReward1Text'", TextView.class);
    target.submitReward2 = Utils.findRequiredViewAsType(source, R.id.submit_reward2, "field 'submitReward2'", ImageView.class);
    target.submitRewardScore = Utils.findRequiredViewAsType(source, R.id.submit_reward_text, "field 'submitRewardScore'", TextView.class);
    target.cthgView = Utils.findRequiredView(source, R.id.submit_cthg, "field 'cthgView'");
    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgView'", ImageView.class);
    target.errorBlinkLeft = Utils.findRequiredView(source, R.id.error_blink_left, "field 'errorBlinkLeft'");
    target.errorBlinkRight = Utils.findRequiredView(source, R.id.error_blink_right, "field 'errorBlinkRight'");
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerLayout'", FrameLayout.class);
    target.questionLayout = Utils.findRequiredViewAsType(source, R.id.question, "field 'questionLayout'", FrameLayout.class);
    target.answerLayout = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answerLayout'", FrameLayout.class);
    target.correctTipsLayout = Utils.findRequiredView(source, R.id.correct_tips_layout, "field 'correctTipsLayout'");
    target.correctTipsNum1 = Utils.findRequiredViewAsType(source, R.id.correct_tips_num1, "field 'correctTipsNum1'", ImageView.class);
    target.correctTipsNum2 = Utils.findRequiredViewAsType(source, R.id.correct_tips_num2, "field 'correctTipsNum2'", ImageView.class);
    target.correctTipsLight = Utils.findRequiredView(source, R.id.correct_tips_light, "field 'correctTipsLight'");
    target.btnCheckExercise = Utils.findRequiredView(source, R.id.btn_check_exercise, "field 'btnCheckExercise'");
    target.btnUnCheckExercise = Utils.findRequiredView(source, R.id.btn_uncheck_exercise, "field 'btnUnCheckExercise'");
    target.exerciseIdView = Utils.findRequiredViewAsType(source, R.id.exercise_id, "field 'exerciseIdView'", TextView.class);
    target.promptLayout = Utils.findRequiredView(source, R.id.prompt_layout, "field 'promptLayout'");
    target.promptText = Utils.findRequiredViewAsType(source, R.id.prompt_text, "field 'promptText'", TextView.class);
    target.iceLayout = Utils.findRequiredViewAsType(source, R.id.ice_layout, "field 'iceLayout'", ImageView.class);
    target.iceTimeView = Utils.findRequiredViewAsType(source, R.id.ice_timer, "field 'iceTimeView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the field into a local so the null check and all the clearing below use one reference.
    T target = this.target;
    // A second unbind() on the same instance throws, since the first one ends by nulling
    // this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field releases the views from the activity; activity code that touches any of
    // these fields after unbind() gets a NullPointerException.
    target.contentLayout = null;
    target.feedbackView = null;
    target.matchingLayout = null;
    target.matchingOpIcon = null;
    target.matchingOpName = null;
    target.matchingSelfIcon = null;
    target.matchingSelfName = null;
    target.matchingCancelBtn = null;
    target.matchingAnimBg = null;
    target.matchingAnim = null;
    target.matchingPk1 = null;
    target.matchingPk2 = null;
    target.matchingVs = null;
    target.matchingTextView = null;
    target.pkSubmitLayout = null;
    target.pkSubmitText = null;
    target.pkResultLayout = null;
    target.pkResultImage = null;
    target.pkResultVs = null;
    target.pkResultSelfIcon = null;
    target.pkResultSelfName = null;
    target.pkResultSelfScoreIcon = null;
    target.pkResultSelfScore = null;
    target.pkResultSelfLight = null;
    target.pkResultHg1 = null;
    target.pkResultOpIcon = null;
    target.pkResultOpName = null;
    target.pkResultOpScoreIcon = null;
    target.pkResultOpScore = null;
    target.pkResultOpLight = null;
    target.pkResultHg2 = null;
    target.pkResultBtn1 = null;
    target.pkResultBtn2 = null;
    target.pkSubmitClose = null;
    target.pkCthg = null;
    target.pkPrevExercise = null;
    target.pkNextExercise = null;
    target.loadingLayout = null;
    target.loadingProgress = null;
    target.loadingProgressText = null;
    target.loadingText = null;
    target.loadingClose = null;
    target.logoView = null;
    target.submitLayout = null;
    target.submitBgFlashView = null;
    target.submitSpCost = null;
    target.submitClose = null;
    target.submitBtn = null;
    target.submitBtn2 = null;
    target.submitBox = null;
    target.submitHead = null;
    target.submitBoxTitle = null;
    target.submitBoxFirework = null;
    target.submitTitle = null;
    target.submitResultShadow = null;
    target.submitReward1 = null;
    target.submitReward1Text = null;
    target.submitReward2 = null;
    target.submitRewardScore = null;
    target.cthgView = null;
    target.bgView = null;
    target.errorBlinkLeft = null;
    target.errorBlinkRight = null;
    target.headerLayout = null;
    target.questionLayout = null;
    target.answerLayout = null;
    target.correctTipsLayout = null;
    target.correctTipsNum1 = null;
    target.correctTipsNum2 = null;
    target.correctTipsLight = null;
    target.btnCheckExercise = null;
    target.btnUnCheckExercise = null;
    target.exerciseIdView = null;
    target.promptLayout = null;
    target.promptText = null;
    target.iceLayout = null;
    target.iceTimeView = null;

    // Detaching the anonymous listener releases the activity it captured through the final target
    // parameter.
    loadingCloseView.setOnClickListener(null);
    loadingCloseView = null;

    // Cleared last, after the listener is detached, so nothing in this binding still points at the
    // activity.
    this.target = null;
  }
}
