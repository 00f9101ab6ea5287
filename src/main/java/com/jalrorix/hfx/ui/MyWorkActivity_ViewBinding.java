/*
 * Finds the tab strip and its pager in source by id and writes them straight into the activity's
 * fields, so those fields cannot be private. unbind nulls both fields and the target reference,
 * and throws if called again.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.jalrorix.hfx.resources.ResourceIds;

public class MyWorkActivity_ViewBinding<T extends MyWorkActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyWorkActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The view is checked against TabLayout.class as well as found, and the ids come from
    // ResourceIds, not R.
    target.tabLayout = Utils.findRequiredViewAsType(source, ResourceIds.tabs, "field 'tabLayout'", TabLayout.class);
    target.tabVp = Utils.findRequiredViewAsType(source, ResourceIds.tab_vp, "field 'tabVp'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the activity's references to the views so they do not outlive the binding.
    target.tabLayout = null;
    target.tabVp = null;

    this.target = null;
  }
}
