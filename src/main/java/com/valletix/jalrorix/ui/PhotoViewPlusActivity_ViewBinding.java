/*
 * Binds a PhotoViewPlusActivity's view fields to views found by id in a source view, and sends
 * clicks on five views to the target's single onClick method. The constructor looks up each
 * required view and casts it when the target holds a typed field. It keeps every clickable view in
 * a private field so that unbind can later detach its listener. unbind nulls the target's fields,
 * removes the listeners and drops the target, so a second call throws IllegalStateException.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class PhotoViewPlusActivity_ViewBinding<T extends PhotoViewPlusActivity> implements Unbinder {
  protected T target;

  /**
   * These five fields keep each clickable view after binding so unbind can clear its listener; for
   * action_origin and closeImg, which have no target field, these are the only references held.
   */
  private View headImgView;

  private View inputLayoutView;

  private View moreImgView;

  private View actionOriginView;

  private View closeImgView;

  @UiThread
  public PhotoViewPlusActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.statusBarLayout = Utils.findRequiredViewAsType(source, R.id.status_bar_layout, "field 'statusBarLayout'", LinearLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", LinearLayout.class);
    // Reused for every clickable lookup below; each assignment is copied into its own field before
    // the next lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.headImg, "field 'headImg' and method 'onClick'");
    target.headImg = Utils.castView(view, R.id.headImg, "field 'headImg'", ImageView.class);
    headImgView = view;
    // The debouncing listener ignores a second click that arrives too soon after the first, so
    // onClick is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.inputLayout, "field 'inputLayout' and method 'onClick'");
    target.inputLayout = Utils.castView(view, R.id.inputLayout, "field 'inputLayout'", LinearLayout.class);
    inputLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.moreImg, "field 'moreImg' and method 'onClick'");
    target.moreImg = Utils.castView(view, R.id.moreImg, "field 'moreImg'", ImageView.class);
    moreImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Looked up only to attach the click handler, so the description names just the method and no
    // target field is set.
    view = Utils.findRequiredView(source, R.id.action_origin, "method 'onClick'");
    actionOriginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.closeImg, "method 'onClick'");
    closeImgView = view;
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
    // Guards against a double unbind, which would otherwise fail on the already-null view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusBarLayout = null;
    target.content = null;
    target.controlLayout = null;
    target.headImg = null;
    target.titleLayout = null;
    target.inputLayout = null;
    target.moreImg = null;

    // Listeners are removed before the references are dropped; otherwise the views would keep the
    // anonymous listeners, and through them the target, alive.
    headImgView.setOnClickListener(null);
    headImgView = null;
    inputLayoutView.setOnClickListener(null);
    inputLayoutView = null;
    moreImgView.setOnClickListener(null);
    moreImgView = null;
    actionOriginView.setOnClickListener(null);
    actionOriginView = null;
    closeImgView.setOnClickListener(null);
    closeImgView = null;

    this.target = null;
  }
}
