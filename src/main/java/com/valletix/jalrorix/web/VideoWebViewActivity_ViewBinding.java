/*
 * Binds four views of a VideoWebViewActivity to its fields by resource id, and clears them on
 * unbind. The constructor runs on the UI thread once the layout exists. A missing or wrongly typed
 * view makes findRequiredViewAsType throw, naming the field. unbind nulls the fields and the
 * target, so a second call throws IllegalStateException.
 */
package com.valletix.jalrorix.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.valletix.jalrorix.R;

public class VideoWebViewActivity_ViewBinding<T extends VideoWebViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VideoWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.animate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.animate, "field 'animate'", LinearLayout.class);
    target.tips = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.mascot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mascot, "field 'mascot'", ImageView.class);
    target.faceGuideViewStub = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.faceGuide_viewStub, "field 'faceGuideViewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.animate = null;
    target.tips = null;
    target.mascot = null;
    target.faceGuideViewStub = null;

    this.target = null;
  }
}
