/*
 * Looks up a grid row's banner image, check mark and title views in its layout, puts them into the
 * row holder's fields, and clears those fields again on unbind.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

/**
 * Binds a grid row's image, check mark and title. All three ids must exist in layout_banner_item.
 */
public class SysBannerFragment$VH_ViewBinding<T extends SysBannerFragment.VH> implements Unbinder {
  /**
   * Null once unbind has run.
   */
  protected T target;

  @UiThread
  public SysBannerFragment$VH_ViewBinding(T target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws if the id is absent from the row layout, naming the field in the
    // message.
    view = Utils.findRequiredView(source, R.id.banner, "field 'bannerView'");
    target.bannerView = Utils.castView(view, R.id.banner, "field 'bannerView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkView'");
    // The check mark is stored as a plain View without a cast.
    target.checkView = view;
    view = Utils.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = Utils.castView(view, R.id.title, "field 'titleView'", TextView.class);
  }

  /**
   * Drops the row's view references.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.bannerView = null;
    target.checkView = null;
    target.titleView = null;
    // Clearing the target is what makes a repeated unbind detectable.
    this.target = null;
  }
}
