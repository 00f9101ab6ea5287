/*
 * Fills the view fields of a SentenceAdapter.CommitHolder from an inflated commit row and clears
 * them again later. The constructor looks each view up once by id and casts it to the field's
 * type. unbind drops every reference and then the target, so calls must come in this order:
 * construct first, then unbind once.
 */
package com.example.evaluation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SentenceAdapter$CommitHolder_ViewBinding<T extends SentenceAdapter.CommitHolder> implements Unbinder {
  /**
   * Holds the holder only from construction until unbind; null means the bindings are cleared.
   */
  protected T target;

  /**
   * Each lookup throws if the id is absent from source or the view is not of the given class, and
   * the quoted text names the field in that error.
   */
  @UiThread
  public SentenceAdapter$CommitHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.llEvalComplete = Utils.findRequiredViewAsType(source, R.id.ll_eval_complete, "field 'llEvalComplete'", LinearLayout.class);
    target.llEvalUnComplete = Utils.findRequiredViewAsType(source, R.id.ll_eval_uncomplete, "field 'llEvalUnComplete'", LinearLayout.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btnCommit'", Button.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.tvScoreResult = Utils.findRequiredViewAsType(source, R.id.tvScoreResult, "field 'tvScoreResult'", TextView.class);
    target.tvFluency = Utils.findRequiredViewAsType(source, R.id.tvFluency, "field 'tvFluency'", TextView.class);
    target.tvIntegrity = Utils.findRequiredViewAsType(source, R.id.tvIntegrity, "field 'tvIntegrity'", TextView.class);
    target.tvRhythm = Utils.findRequiredViewAsType(source, R.id.tvRhythm, "field 'tvRhythm'", TextView.class);
    target.btnPagePre = Utils.findRequiredViewAsType(source, R.id.btnPagePre, "field 'btnPagePre'", Button.class);
    target.btnPageNext = Utils.findRequiredViewAsType(source, R.id.btnPageNext, "field 'btnPageNext'", Button.class);
    target.llCommitPage = Utils.findRequiredViewAsType(source, R.id.llCommitPage, "field 'llCommitPage'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here rather than quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llEvalComplete = null;
    target.llEvalUnComplete = null;
    target.btnCommit = null;
    target.tvScore = null;
    target.tvScoreResult = null;
    target.tvFluency = null;
    target.tvIntegrity = null;
    target.tvRhythm = null;
    target.btnPagePre = null;
    target.btnPageNext = null;
    target.llCommitPage = null;

    // Clearing the target last lets the null check above catch any repeat call.
    this.target = null;
  }
}
