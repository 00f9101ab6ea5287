/*
 * Connects a GameActivity's view fields to views found by id under a source view, and later clears
 * them. The constructor fills every field in one pass. It fails if a required view is missing or,
 * for typed lookups, has the wrong class. unbind sets the same fields back to null and drops the
 * activity. Bind before the activity uses these fields, and unbind only once per binding.
 */
package com.valletix.jalrorix.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.view.CircleImageView;

public class GameActivity_ViewBinding<T extends GameActivity> implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is what makes a second unbind throw.
   */
  protected T target;

  /**
   * Marked to run on the UI thread, since it reads the view tree and writes the activity's view
   * fields.
   */
  @UiThread
  public GameActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Matching group. findRequiredView returns a plain View with no cast. findRequiredViewAsType
    // also casts to the given class. The quoted field text only appears in the error raised when a
    // lookup fails.
    target.matchingLayout = Utils.findRequiredView(source, R.id.matching_layout, "field 'matchingLayout'");
    target.matchingOpIcon = Utils.findRequiredViewAsType(source, R.id.matching_op_icon, "field 'matchingOpIcon'", ImageView.class);
    target.matchingOpName = Utils.findRequiredViewAsType(source, R.id.matching_op_name, "field 'matchingOpName'", TextView.class);
    target.matchingSelfIcon = Utils.findRequiredViewAsType(source, R.id.matching_self_icon, "field 'matchingSelfIcon'", ImageView.class);
    target.matchingSelfName = Utils.findRequiredViewAsType(source, R.id.matching_self_name, "field 'matchingSelfName'", TextView.class);
    target.btnCancelMatch = Utils.findRequiredViewAsType(source, R.id.matching_cancel, "field 'btnCancelMatch'", TextView.class);
    target.matchingAnimBg = Utils.findRequiredViewAsType(source, R.id.matching_anim_bg, "field 'matchingAnimBg'", ImageView.class);
    target.matchingAnim = Utils.findRequiredViewAsType(source, R.id.matching_anim, "field 'matchingAnim'", ImageView.class);
    target.matchingPk1 = Utils.findRequiredViewAsType(source, R.id.matching_pk1, "field 'matchingPk1'", ImageView.class);
    target.matchingPk2 = Utils.findRequiredViewAsType(source, R.id.matching_pk2, "field 'matchingPk2'", ImageView.class);
    target.matchingVs = Utils.findRequiredViewAsType(source, R.id.matching_vs, "field 'matchingVs'", ImageView.class);
    target.matchingTextView = Utils.findRequiredViewAsType(source, R.id.matching_text, "field 'matchingTextView'", TextView.class);
    // pk result group, with self and op sides that each have an icon, name, score icon, score and
    // light view. Icons bind as CircleImageView, scores as StrokeTextView and the two buttons as
    // TextItemView, so the layout must declare those classes, or subclasses, at these ids or the
    // cast fails.
    target.pkResultLayout = Utils.findRequiredView(source, R.id.pk_result_layout, "field 'pkResultLayout'");
    target.pkResultImage = Utils.findRequiredViewAsType(source, R.id.pk_result_image, "field 'pkResultImage'", ImageView.class);
    target.pkResultText = Utils.findRequiredViewAsType(source, R.id.pk_result_text, "field 'pkResultText'", TextView.class);
    target.pkResultVs = Utils.findRequiredViewAsType(source, R.id.pk_result_vs, "field 'pkResultVs'", ImageView.class);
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
    // Loading group: a plain container, a ProgressView and two text views.
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressView.class);
    target.loadingProgressText = Utils.findRequiredViewAsType(source, R.id.loading_progress_text, "field 'loadingProgressText'", TextView.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    // Submit group. The container, flash, shadow, close and result shadow views are bound as plain
    // View, so only View methods are available on them without a cast.
    target.submitLayout = Utils.findRequiredView(source, R.id.submit_layout, "field 'submitLayout'");
    target.submitBgFlashView = Utils.findRequiredView(source, R.id.submit_bg_flash, "field 'submitBgFlashView'");
    target.submitShadowView = Utils.findRequiredView(source, R.id.submit_shadow, "field 'submitShadowView'");
    target.submitSpCost = Utils.findRequiredViewAsType(source, R.id.submit_sp_cost, "field 'submitSpCost'", TextView.class);
    target.submitClose = Utils.findRequiredView(source, R.id.submit_close, "field 'submitClose'");
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.submit_btn, "field 'submitBtn'", TextItemView.class);
    target.submitBtn2 = Utils.findRequiredViewAsType(source, R.id.submit_btn2, "field 'submitBtn2'", TextItemView.class);
    target.submitBox = Utils.findRequiredViewAsType(source, R.id.submit_box, "field 'submitBox'", ImageView.class);
    target.submitBoxTitle = Utils.findRequiredViewAsType(source, R.id.submit_box_title, "field 'submitBoxTitle'", ImageView.class);
    // The id submit_box_f feeds the field submitBoxFilework. Id and field names differ here, so
    // renaming either side means updating this line by hand.
    target.submitBoxFilework = Utils.findRequiredViewAsType(source, R.id.submit_box_f, "field 'submitBoxFilework'", ImageView.class);
    target.submitTitle = Utils.findRequiredViewAsType(source, R.id.submit_title, "field 'submitTitle'", TextView.class);
    target.submitResultShadow = Utils.findRequiredView(source, R.id.submit_result_shadow, "field 'submitResultShadow'");
    // Reward views: two images, one caption for the first reward, and a text used for the empty
    // case.
    target.submitReward1 = Utils.findRequiredViewAsType(source, R.id.submit_reward1, "field 'submitReward1'", ImageView.class);
    target.submitReward1Text = Utils.findRequiredViewAsType(source, R.id.submit_reward1_text, "field 'submitReward1Text'", TextView.class);
    target.submitReward2 = Utils.findRequiredViewAsType(source, R.id.submit_reward2, "field 'submitReward2'", ImageView.class);
    target.submitRewardEmpty = Utils.findRequiredViewAsType(source, R.id.submit_empty_text, "field 'submitRewardEmpty'", TextView.class);
    // Background image and the left and right error blink views; the blink views are plain View.
    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgView'", ImageView.class);
    target.errorBlinkLeft = Utils.findRequiredView(source, R.id.error_blink_left, "field 'errorBlinkLeft'");
    target.errorBlinkRight = Utils.findRequiredView(source, R.id.error_blink_right, "field 'errorBlinkRight'");
    // The header, question and answer containers are typed as FrameLayout, so the layout must use
    // FrameLayout or a subclass at these ids.
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerLayout'", FrameLayout.class);
    target.questionLayout = Utils.findRequiredViewAsType(source, R.id.question, "field 'questionLayout'", FrameLayout.class);
    target.answerLayout = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answerLayout'", FrameLayout.class);
    // Correct tips group: a plain container and light view, plus two number images.
    target.correctTipsLayout = Utils.findRequiredView(source, R.id.correct_tips_layout, "field 'correctTipsLayout'");
    target.correctTipsNum1 = Utils.findRequiredViewAsType(source, R.id.correct_tips_num1, "field 'correctTipsNum1'", ImageView.class);
    target.correctTipsNum2 = Utils.findRequiredViewAsType(source, R.id.correct_tips_num2, "field 'correctTipsNum2'", ImageView.class);
    target.correctTipsLight = Utils.findRequiredView(source, R.id.correct_tips_light, "field 'correctTipsLight'");
    // Exercise id text and the prompt container with its text; these are the last required
    // lookups, so a missing one still leaves every earlier field set when the constructor throws.
    target.exerciseIdView = Utils.findRequiredViewAsType(source, R.id.exercise_id, "field 'exerciseIdView'", TextView.class);
    target.promptLayout = Utils.findRequiredView(source, R.id.prompt_layout, "field 'promptLayout'");
    target.promptText = Utils.findRequiredViewAsType(source, R.id.prompt_text, "field 'promptText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call, after target was cleared, throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is reset here in the same order, so a field added above
    // needs a matching null assignment here.
    target.matchingLayout = null;
    target.matchingOpIcon = null;
    target.matchingOpName = null;
    target.matchingSelfIcon = null;
    target.matchingSelfName = null;
    target.btnCancelMatch = null;
    target.matchingAnimBg = null;
    target.matchingAnim = null;
    target.matchingPk1 = null;
    target.matchingPk2 = null;
    target.matchingVs = null;
    target.matchingTextView = null;
    target.pkResultLayout = null;
    target.pkResultImage = null;
    target.pkResultText = null;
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
    target.loadingLayout = null;
    target.loadingProgress = null;
    target.loadingProgressText = null;
    target.loadingText = null;
    target.submitLayout = null;
    target.submitBgFlashView = null;
    target.submitShadowView = null;
    target.submitSpCost = null;
    target.submitClose = null;
    target.submitBtn = null;
    target.submitBtn2 = null;
    target.submitBox = null;
    target.submitBoxTitle = null;
    target.submitBoxFilework = null;
    target.submitTitle = null;
    target.submitResultShadow = null;
    target.submitReward1 = null;
    target.submitReward1Text = null;
    target.submitReward2 = null;
    target.submitRewardEmpty = null;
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
    target.exerciseIdView = null;
    target.promptLayout = null;
    target.promptText = null;

    // Cleared last, so the null check above rejects any later call.
    this.target = null;
  }
}
