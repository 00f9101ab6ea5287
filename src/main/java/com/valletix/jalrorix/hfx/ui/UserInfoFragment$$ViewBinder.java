/*
 * Binds the fragment's views and click handlers to a layout. It looks up five views and assigns
 * them to the fragment's fields, then attaches click listeners to four more views that call the
 * fragment's edit and save methods. bind must run after the layout exists. unbind clears only the
 * five view fields, so the click listeners stay on their views.
 */
package com.valletix.jalrorix.hfx.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valletix.jalrorix.R;

public class UserInfoFragment$$ViewBinder<T extends UserInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the field when the id is absent from the
    // layout. banner_pic is the image, and the separate id banner is the tappable area bound
    // further down.
    view = finder.findRequiredView(source, R.id.banner_pic, "field 'bannerView'");
    target.bannerView = finder.castView(view, R.id.banner_pic, "field 'bannerView'");
    view = finder.findRequiredView(source, R.id.edit_user_name, "field 'editUserName'");
    target.editUserName = finder.castView(view, R.id.edit_user_name, "field 'editUserName'");
    view = finder.findRequiredView(source, R.id.edit_user_info, "field 'editUserInfo'");
    target.editUserInfo = finder.castView(view, R.id.edit_user_info, "field 'editUserInfo'");
    view = finder.findRequiredView(source, R.id.user_name_tip, "field 'userNameTip'");
    target.userNameTip = finder.castView(view, R.id.user_name_tip, "field 'userNameTip'");
    view = finder.findRequiredView(source, R.id.user_info_tip, "field 'userInfoTip'");
    target.userInfoTip = finder.castView(view, R.id.user_info_tip, "field 'userInfoTip'");
    view = finder.findRequiredView(source, R.id.banner, "method 'modifyBanner'");
    // DebouncingOnClickListener drops a further click that arrives before the current click has
    // been handled, so a quick double tap runs modifyBanner once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyBanner();
      }
    });
    view = finder.findRequiredView(source, R.id.user_name, "method 'modifyName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyName();
      }
    });
    view = finder.findRequiredView(source, R.id.user_info, "method 'modifyInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyInfo();
      }
    });
    // A debounced tap on save can still send a second request if the first one is still in flight,
    // because save itself has no guard.
    view = finder.findRequiredView(source, R.id.save, "method 'save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  /**
   * Only the fields are cleared. The anonymous listeners keep a reference to the target for as
   * long as their views live.
   */
  @Override public void unbind(T target) {
    target.bannerView = null;
    target.editUserName = null;
    target.editUserInfo = null;
    target.userNameTip = null;
    target.userInfoTip = null;
  }
}
