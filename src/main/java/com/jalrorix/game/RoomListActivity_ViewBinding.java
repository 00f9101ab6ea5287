/*
 * Connects RoomListActivity's view fields to the views in the inflated layout by id, after the
 * base binding handles the inherited ones, and wires the tips close button to closeTipsLayout.
 * Every lookup is required, so a missing id fails at bind time. unbind reverses all of it.
 */
package com.jalrorix.game;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class RoomListActivity_ViewBinding<T extends RoomListActivity> extends AbsListActivity_ViewBinding<T> {
  private View closeButton;

  @UiThread
  public RoomListActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.bgView = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bgView'", ImageView.class);
    target.picker = Utils.findRequiredViewAsType(source, R.id.picker, "field 'picker'", DiscreteScrollView.class);
    target.tipsLayout = Utils.findRequiredView(source, R.id.tips_layout, "field 'tipsLayout'");
    target.tipsTextView = Utils.findRequiredViewAsType(source, R.id.tips_text2, "field 'tipsTextView'", TextView.class);
    target.tipsDetailTextView = Utils.findRequiredViewAsType(source, R.id.tips_detail_text, "field 'tipsDetailTextView'", TextView.class);
    target.cardIndicator = Utils.findRequiredViewAsType(source, R.id.card_indicator, "field 'cardIndicator'", CardIndicator.class);
    closeButton = Utils.findRequiredView(source, R.id.tips_btn_close, "method 'closeTipsLayout'");
    // The debouncing listener drops rapid repeat clicks before closeTipsLayout's own 500 ms check.
    closeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.closeTipsLayout();
      }
    });
  }

  @Override
  public void unbind() {
    // Captured first so the fields can still be cleared after super.unbind.
    final T target = this.target;

    super.unbind();

    target.bgView = null;
    target.picker = null;
    target.tipsLayout = null;
    target.tipsTextView = null;
    target.tipsDetailTextView = null;
    target.cardIndicator = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
