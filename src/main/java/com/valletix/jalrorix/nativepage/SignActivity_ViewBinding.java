/*
 * Connects SignActivity's view fields to the views in a layout with ButterKnife. The constructor
 * looks up each view by id, checks it against the field's type and assigns it, and unbind clears
 * the same fields afterwards. The two must list the same fields, and unbind may run only once per
 * binding.
 */
package com.valletix.jalrorix.nativepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.valletix.jalrorix.R;
import com.robinhood.ticker.TickerView;

/**
 * Holds the target only until unbind clears it.
 */
public class SignActivity_ViewBinding<T extends SignActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SignActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", RelativeLayout.class);
    target.mRecyclerLayout = Utils.findRequiredViewAsType(source, R.id.recycler_layout, "field 'mRecyclerLayout'", RelativeLayout.class);
    target.mUnLoginTitle = Utils.findRequiredViewAsType(source, R.id.un_login_title, "field 'mUnLoginTitle'", TextView.class);
    target.mUnLoginLayout = Utils.findRequiredViewAsType(source, R.id.un_login_layout, "field 'mUnLoginLayout'", ConstraintLayout.class);
    target.mUnLoginImg = Utils.findRequiredViewAsType(source, R.id.default_img, "field 'mUnLoginImg'", ImageView.class);
    target.mUnLoginNotice = Utils.findRequiredViewAsType(source, R.id.notice_content, "field 'mUnLoginNotice'", TextView.class);
    target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'mLoginBtn'", Button.class);
    target.mLoginLayout = Utils.findRequiredViewAsType(source, R.id.has_login_layout, "field 'mLoginLayout'", ConstraintLayout.class);
    target.mLoginTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'mLoginTitle'", TextView.class);
    target.mLoginImg = Utils.findRequiredViewAsType(source, R.id.login_default_img, "field 'mLoginImg'", ImageView.class);
    target.mLoginDays = Utils.findRequiredViewAsType(source, R.id.login_notice_content, "field 'mLoginDays'", TextView.class);
    // The four TickerView fields are bound to the tickerView_qian, tickerView_bai, tickerView_shi
    // and tickerView_ge views.
    target.mTKQian = Utils.findRequiredViewAsType(source, R.id.tickerView_qian, "field 'mTKQian'", TickerView.class);
    target.mTKBai = Utils.findRequiredViewAsType(source, R.id.tickerView_bai, "field 'mTKBai'", TickerView.class);
    target.mTKShi = Utils.findRequiredViewAsType(source, R.id.tickerView_shi, "field 'mTKShi'", TickerView.class);
    target.mTKGe = Utils.findRequiredViewAsType(source, R.id.tickerView_ge, "field 'mTKGe'", TickerView.class);
    target.mRecyclerLine = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerLine'", RecyclerView.class);
    target.mSignBtn = Utils.findRequiredViewAsType(source, R.id.sign_btn, "field 'mSignBtn'", Button.class);
    target.mAwardIntegralLayout = Utils.findRequiredViewAsType(source, R.id.award_integral_layout, "field 'mAwardIntegralLayout'", ConstraintLayout.class);
    target.mAwardIntegralTitle = Utils.findRequiredViewAsType(source, R.id.award_integral_title, "field 'mAwardIntegralTitle'", TextView.class);
    target.mAwardIntegralImg = Utils.findRequiredViewAsType(source, R.id.award_integral_img_fault_img, "field 'mAwardIntegralImg'", ImageView.class);
    target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'mAnimationView'", LottieAnimationView.class);
    target.mAwardIntegralNotice = Utils.findRequiredViewAsType(source, R.id.award_integral_notice_content, "field 'mAwardIntegralNotice'", TextView.class);
    target.mAwardIntegralDesc = Utils.findRequiredViewAsType(source, R.id.award_integral_desc, "field 'mAwardIntegralDesc'", TextView.class);
    target.mAwardCouponsLayout = Utils.findRequiredViewAsType(source, R.id.award_coupons_layout, "field 'mAwardCouponsLayout'", ConstraintLayout.class);
    target.mAwardCouponsTitle = Utils.findRequiredViewAsType(source, R.id.award_coupons_title, "field 'mAwardCouponsTitle'", TextView.class);
    target.mClosImg = Utils.findRequiredViewAsType(source, R.id.close_img, "field 'mClosImg'", ImageView.class);
    target.mSeeSignDetail = Utils.findRequiredViewAsType(source, R.id.goto_sign_detail, "field 'mSeeSignDetail'", TextView.class);
    target.mSignSuccess = Utils.findRequiredViewAsType(source, R.id.award_integral_success_content, "field 'mSignSuccess'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentLayout = null;
    target.mRecyclerLayout = null;
    target.mUnLoginTitle = null;
    target.mUnLoginLayout = null;
    target.mUnLoginImg = null;
    target.mUnLoginNotice = null;
    target.mLoginBtn = null;
    target.mLoginLayout = null;
    target.mLoginTitle = null;
    target.mLoginImg = null;
    target.mLoginDays = null;
    target.mTKQian = null;
    target.mTKBai = null;
    target.mTKShi = null;
    target.mTKGe = null;
    target.mRecyclerLine = null;
    target.mSignBtn = null;
    target.mAwardIntegralLayout = null;
    target.mAwardIntegralTitle = null;
    target.mAwardIntegralImg = null;
    target.mAnimationView = null;
    target.mAwardIntegralNotice = null;
    target.mAwardIntegralDesc = null;
    target.mAwardCouponsLayout = null;
    target.mAwardCouponsTitle = null;
    target.mClosImg = null;
    target.mSeeSignDetail = null;
    target.mSignSuccess = null;

    // Clearing the target last is what makes a repeated unbind fail instead of silently nulling
    // the fields again.
    this.target = null;
  }
}
