/*
 * Fills the evaluation list screen's view fields on the target activity and wires the back image
 * to the activity's back method, then clears them on unbind. Only one view gets a listener, so
 * only it is also kept in a private field for unbind to detach.
 */
package com.example.evaluation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class EvaluationActivity_ViewBinding<T extends EvaluationActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind can remove the listener after the target's ivBack has been nulled.
   */
  private View viewBack;

  @UiThread
  public EvaluationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws, naming the field.
    target.itemPicker = Utils.findRequiredViewAsType(source, R.id.itemPicker, "field 'itemPicker'", DiscreteScrollView.class);
    target.rvSentenceNumber = Utils.findRequiredViewAsType(source, R.id.rvSentenceNumber, "field 'rvSentenceNumber'", RecyclerView.class);
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tvCurrent, "field 'tvCurrent'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    // The description names the field and the back method, so a failure here points at both.
    view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'back'");
    target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
    viewBack = view;
    // Clicks that arrive before the previous one has been handled are dropped, so back runs once
    // for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.flTopScore = Utils.findRequiredViewAsType(source, R.id.flTopScore, "field 'flTopScore'", FrameLayout.class);
    target.ivQuestion = Utils.findRequiredViewAsType(source, R.id.ivQuestion, "field 'ivQuestion'", ImageView.class);
    target.tvAverageScore = Utils.findRequiredViewAsType(source, R.id.tvAverageScore, "field 'tvAverageScore'", TextView.class);
    target.flEvalContainer = Utils.findRequiredViewAsType(source, R.id.flEvalContainer, "field 'flEvalContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so calling unbind again throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemPicker = null;
    target.rvSentenceNumber = null;
    target.tvCurrent = null;
    target.tvTotal = null;
    target.ivBack = null;
    target.flTopScore = null;
    target.ivQuestion = null;
    target.tvAverageScore = null;
    target.flEvalContainer = null;

    // Removing the listener releases the anonymous class's reference to the target activity.
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
