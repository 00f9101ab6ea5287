/*
 * Binds a UserInfoFragment's banner image, name and info texts and their tip texts. It wires four
 * separate click areas to modifyBanner, modifyName, modifyInfo and save. The click areas are
 * looked up only for their listeners, so the fragment gets no fields for them. unbind nulls the
 * five view fields, detaches the four listeners and clears the target, rejecting a second call.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class UserInfoFragment_ViewBinding<T extends UserInfoFragment> implements Unbinder {
  protected T target;

  /**
   * Click views are held only so unbind can remove their listeners, which capture the target.
   */
  private View bannerClickView;

  private View nameClickView;

  private View infoClickView;

  private View saveClickView;

  /**
   * Must run on the main thread; each lookup throws IllegalStateException, naming the field or
   * method, when its id is missing or its class is wrong.
   */
  @UiThread
  public UserInfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // banner_pic is the image that is shown; the clickable area below uses a different id, banner.
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner_pic, "field 'bannerView'", ImageView.class);
    target.editUserName = Utils.findRequiredViewAsType(source, R.id.edit_user_name, "field 'editUserName'", TextView.class);
    target.editUserInfo = Utils.findRequiredViewAsType(source, R.id.edit_user_info, "field 'editUserInfo'", TextView.class);
    target.userNameTip = Utils.findRequiredViewAsType(source, R.id.user_name_tip, "field 'userNameTip'", TextView.class);
    target.userInfoTip = Utils.findRequiredViewAsType(source, R.id.user_info_tip, "field 'userInfoTip'", TextView.class);
    // The description names only the method, since this view fills no field.
    view = Utils.findRequiredView(source, R.id.banner, "method 'modifyBanner'");
    bannerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Debounced: a repeat tap before the main thread's next pass is ignored, so modifyBanner
        // runs once.
        target.modifyBanner();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_name, "method 'modifyName'");
    nameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyName();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info, "method 'modifyInfo'");
    infoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, since this.target is nulled only at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bannerView = null;
    target.editUserName = null;
    target.editUserInfo = null;
    target.userNameTip = null;
    target.userInfoTip = null;

    // Detaching each listener stops the views from referencing the fragment.
    bannerClickView.setOnClickListener(null);
    bannerClickView = null;
    nameClickView.setOnClickListener(null);
    nameClickView = null;
    infoClickView.setOnClickListener(null);
    infoClickView = null;
    saveClickView.setOnClickListener(null);
    saveClickView = null;

    this.target = null;
  }
}
