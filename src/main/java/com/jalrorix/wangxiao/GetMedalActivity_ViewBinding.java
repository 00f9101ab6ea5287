/*
 * Wires GetMedalActivity's view fields to the views found by id under the given source, and routes
 * clicks on the claim button and close icon to onGetMedal and onClose. The two clickable views are
 * kept so unbind can detach their listeners; unbind also nulls every bound field and works only
 * once per binding.
 */
package com.jalrorix.wangxiao;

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

public class GetMedalActivity_ViewBinding<T extends GetMedalActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  private View viewGetMedal;

  private View viewClose;

  @UiThread
  public GetMedalActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, so the
    // layout must contain all twelve views.
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.ivMedalBg = Utils.findRequiredViewAsType(source, R.id.ivMedalBg, "field 'ivMedalBg'", ImageView.class);
    target.tvMedalTitle = Utils.findRequiredViewAsType(source, R.id.tvMedalTitle, "field 'tvMedalTitle'", TextView.class);
    target.tvClass = Utils.findRequiredViewAsType(source, R.id.tvClass, "field 'tvClass'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    // The claim button is found once and serves as both the field and the click source.
    view = Utils.findRequiredView(source, R.id.tvGetMedal, "field 'tvGetMedal' and method 'onGetMedal'");
    target.tvGetMedal = Utils.castView(view, R.id.tvGetMedal, "field 'tvGetMedal'", TextView.class);
    viewGetMedal = view;
    // Debouncing drops rapid repeat clicks, adding to the claiming flag the activity itself
    // checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetMedal();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClose'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    target.ivMedalUnGot = Utils.findRequiredViewAsType(source, R.id.ivMedalUnGot, "field 'ivMedalUnGot'", ImageView.class);
    target.ivMedalGot = Utils.findRequiredViewAsType(source, R.id.ivMedalGot, "field 'ivMedalGot'", ImageView.class);
    target.flMedalGot = Utils.findRequiredViewAsType(source, R.id.flMedalGot, "field 'flMedalGot'", FrameLayout.class);
    target.flMedalUnGot = Utils.findRequiredViewAsType(source, R.id.flMedalUnGot, "field 'flMedalUnGot'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of touching fields already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.header = null;
    target.tvName = null;
    target.ivMedalBg = null;
    target.tvMedalTitle = null;
    target.tvClass = null;
    target.tvScore = null;
    target.tvGetMedal = null;
    target.ivClose = null;
    target.ivMedalUnGot = null;
    target.ivMedalGot = null;
    target.flMedalGot = null;
    target.flMedalUnGot = null;

    // Detaching the listeners stops the views from keeping the activity reachable through them.
    viewGetMedal.setOnClickListener(null);
    viewGetMedal = null;
    viewClose.setOnClickListener(null);
    viewClose = null;

    this.target = null;
  }
}
