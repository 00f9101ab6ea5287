/*
 * Fills the seventeen view fields of a SentenceAdapter.SentenceHolder from an inflated sentence
 * row and clears them again on unbind. The constructor resolves each view by id and casts it to
 * the field's type, including the RecordView, WordScrollView and VoiceLineView widgets. unbind
 * nulls the same fields and then the target. Construction must come first, and unbind may run at
 * most once.
 */
package com.example.evaluation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.example.evaluation.view.RecordView;
import com.example.evaluation.view.WordScrollView;

public class SentenceAdapter$SentenceHolder_ViewBinding<T extends SentenceAdapter.SentenceHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind relies on this.
   */
  protected T target;

  /**
   * Runs on the UI thread because it reads the view tree under source.
   */
  @UiThread
  public SentenceAdapter$SentenceHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws at once, naming the field through the
    // quoted description.
    target.tvSentence = Utils.findRequiredViewAsType(source, R.id.tvSentence, "field 'tvSentence'", TextView.class);
    target.llAiRead = Utils.findRequiredViewAsType(source, R.id.ll_ai_read, "field 'llAiRead'", LinearLayout.class);
    target.tvStartRecord = Utils.findRequiredViewAsType(source, R.id.tvStartRecord, "field 'tvStartRecord'", TextView.class);
    target.ivRecord = Utils.findRequiredViewAsType(source, R.id.ivRecord, "field 'ivRecord'", RecordView.class);
    target.ivNormalRead = Utils.findRequiredViewAsType(source, R.id.iv_normal_read, "field 'ivNormalRead'", ImageView.class);
    target.tvNormalScore = Utils.findRequiredViewAsType(source, R.id.tv_normal_score, "field 'tvNormalScore'", TextView.class);
    target.tvNormalComment = Utils.findRequiredViewAsType(source, R.id.tv_normal_comment, "field 'tvNormalComment'", TextView.class);
    target.llNormalScore = Utils.findRequiredViewAsType(source, R.id.ll_normal_score, "field 'llNormalScore'", LinearLayout.class);
    target.tvModeHint = Utils.findRequiredViewAsType(source, R.id.tvModeHint, "field 'tvModeHint'", TextView.class);
    target.llModeNormal = Utils.findRequiredViewAsType(source, R.id.ll_mode_normal, "field 'llModeNormal'", LinearLayout.class);
    target.tvExpertScore = Utils.findRequiredViewAsType(source, R.id.tv_expert_score, "field 'tvExpertScore'", TextView.class);
    target.llExpertScore = Utils.findRequiredViewAsType(source, R.id.ll_expert_score, "field 'llExpertScore'", LinearLayout.class);
    target.ivAiRead = Utils.findRequiredViewAsType(source, R.id.iv_ai_read, "field 'ivAiRead'", ImageView.class);
    target.tvModeSwitch = Utils.findRequiredViewAsType(source, R.id.tvModeSwitch, "field 'tvModeSwitch'", TextView.class);
    target.wordRecycler = Utils.findRequiredViewAsType(source, R.id.wordRecycler, "field 'wordRecycler'", WordScrollView.class);
    // Field voiceLineView is filled from id voicLine; renaming either side must keep this pairing
    // as written.
    target.voiceLineView = Utils.findRequiredViewAsType(source, R.id.voicLine, "field 'voiceLineView'", VoiceLineView.class);
    target.tvCancelRecord = Utils.findRequiredViewAsType(source, R.id.tvCancelRecord, "field 'tvCancelRecord'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSentence = null;
    target.llAiRead = null;
    target.tvStartRecord = null;
    target.ivRecord = null;
    target.ivNormalRead = null;
    target.tvNormalScore = null;
    target.tvNormalComment = null;
    target.llNormalScore = null;
    target.tvModeHint = null;
    target.llModeNormal = null;
    target.tvExpertScore = null;
    target.llExpertScore = null;
    target.ivAiRead = null;
    target.tvModeSwitch = null;
    target.wordRecycler = null;
    target.voiceLineView = null;
    target.tvCancelRecord = null;

    // Clearing target last makes any later unbind hit the check above.
    this.target = null;
  }
}
