package com.valletix.jalrorix.hfx.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.valletix.jalrorix.R;

/**
 * Binds a grid row's image, check mark and title. All three ids must exist in layout_banner_item.
 */
public class SysBannerFragment$VH$$ViewBinder<T extends SysBannerFragment.VH> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner, "field 'bannerView'");
    target.bannerView = finder.castView(view, R.id.banner, "field 'bannerView'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkView'");
    target.checkView = view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
  }

  /**
   * Drops the row's view references.
   */
  @Override public void unbind(T target) {
    target.bannerView = null;
    target.checkView = null;
    target.titleView = null;
  }
}
