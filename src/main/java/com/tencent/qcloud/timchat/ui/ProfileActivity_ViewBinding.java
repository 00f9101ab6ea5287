/*
 * Binds a profile screen's views to the activity's fields. Clicks on four areas go to the
 * activity's single onClick(View): the remark row, the group row, the delete button and the info
 * row. onClick must tell them apart by the view it receives. Each clickable view is kept in its
 * own field so unbind can detach its listener. unbind also nulls the view fields and the target,
 * and throws if it is called twice.
 */
package com.tencent.qcloud.timchat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;

public class ProfileActivity_ViewBinding<T extends ProfileActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove each click listener. Of these four views, only remarkLayout is
   * also stored on the activity.
   */
  private View viewRemarkLayout;

  private View viewGroupLayout;

  private View viewBtnDel;

  private View viewInfoLayout;

  @UiThread
  public ProfileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // remarkLayout is both a field and a click target. It is looked up once as a plain View, cast
    // to LinearLayout for the field, and then given a listener.
    view = Utils.findRequiredView(source, R.id.remarkLayout, "field 'remarkLayout' and method 'onClick'");
    target.remarkLayout = Utils.castView(view, R.id.remarkLayout, "field 'remarkLayout'", LinearLayout.class);
    viewRemarkLayout = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a quick double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.remarkText = Utils.findRequiredViewAsType(source, R.id.remarkText, "field 'remarkText'", TextView.class);
    target.groupText = Utils.findRequiredViewAsType(source, R.id.groupText, "field 'groupText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.groupLayout, "method 'onClick'");
    viewGroupLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDel, "method 'onClick'");
    viewBtnDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.infoLayout, "method 'onClick'");
    viewInfoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.name = null;
    target.remarkLayout = null;
    target.remarkText = null;
    target.groupText = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the released activity.
    viewRemarkLayout.setOnClickListener(null);
    viewRemarkLayout = null;
    viewGroupLayout.setOnClickListener(null);
    viewGroupLayout = null;
    viewBtnDel.setOnClickListener(null);
    viewBtnDel = null;
    viewInfoLayout.setOnClickListener(null);
    viewInfoLayout = null;

    this.target = null;
  }
}
