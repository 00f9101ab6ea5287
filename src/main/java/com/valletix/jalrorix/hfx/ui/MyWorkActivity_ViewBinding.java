/*
 * Binds the tab strip and view pager of a MyWorkActivity from a source view and releases them on
 * unbind. The target reference is kept until unbind, which nulls both fields and then the
 * reference, so a repeat call throws.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class MyWorkActivity_ViewBinding<T extends MyWorkActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyWorkActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.tabVp = Utils.findRequiredViewAsType(source, R.id.tab_vp, "field 'tabVp'", ViewPager.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.tabVp = null;

    // Clearing target last marks this binding as spent for the null check above.
    this.target = null;
  }
}
