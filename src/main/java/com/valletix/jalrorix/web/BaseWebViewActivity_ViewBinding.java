/*
 * Looks up the activity's pager, segment control and status-bar placeholder by id and stores them
 * in its fields. unbind clears them again. findRequiredView and findRequiredViewAsType throw when
 * a view is missing or has the wrong type, so the layout must contain all three ids.
 */
package com.valletix.jalrorix.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.sevenheaven.segmentcontrol.SegmentControl;

public class BaseWebViewActivity_ViewBinding<T extends BaseWebViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BaseWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", HackyViewPager.class);
    target.segmentControl = Utils.findRequiredViewAsType(source, R.id.segment_control, "field 'segmentControl'", SegmentControl.class);
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar_placeholder, "field 'statusBar'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind nulls target, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.segmentControl = null;
    target.statusBar = null;

    this.target = null;
  }
}
