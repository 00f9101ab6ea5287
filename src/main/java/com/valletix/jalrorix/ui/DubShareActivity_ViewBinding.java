/*
 * Connects DubShareActivity to its layout. The constructor looks up each required view in source,
 * stores it in the activity's fields, and routes clicks on seven views to the activity's onClick.
 * The click views are also kept here so that unbind can detach their listeners; after that, the
 * activity's fields and this binding's target are nulled. unbind works once: a second call throws
 * because target is already cleared.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class DubShareActivity_ViewBinding<T extends DubShareActivity> implements Unbinder {
  protected T target;

  /**
   * These references are kept only so unbind can remove the listeners; the share buttons have no
   * matching fields in the activity.
   */
  private View shareFriendView;

  private View shareWeixinView;

  private View shareQqView;

  private View shareQzoneView;

  private View shareWeiboView;

  private View shareCzqView;

  private View backLayoutView;

  @UiThread
  public DubShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup throws when the id is absent from source or the view has the wrong type,
    // and the quoted text names the field in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // back_layout is looked up once and serves both as the mBackLayout field and as a click
    // source.
    view = Utils.findRequiredView(source, R.id.back_layout, "field 'mBackLayout' and method 'onClick'");
    target.mBackLayout = Utils.castView(view, R.id.back_layout, "field 'mBackLayout'", RelativeLayout.class);
    backLayoutView = view;
    // Each debouncing listener ignores rapid repeat clicks, then passes the view to the activity's
    // single onClick, which switches on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTopview = Utils.findRequiredView(source, R.id.top_view, "field 'mTopview'");
    target.mNewVersiongLayout = Utils.findRequiredViewAsType(source, R.id.new_version_layout, "field 'mNewVersiongLayout'", RelativeLayout.class);
    target.mAvator = Utils.findRequiredViewAsType(source, R.id.user_avator, "field 'mAvator'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mName'", TextView.class);
    target.mHeartRecycler = Utils.findRequiredViewAsType(source, R.id.heart_recycler, "field 'mHeartRecycler'", RecyclerView.class);
    target.mNotice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'mNotice'", TextView.class);
    target.mOldVersiongLayout = Utils.findRequiredViewAsType(source, R.id.old_version_layout, "field 'mOldVersiongLayout'", RelativeLayout.class);
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.share_content, "field 'mShareLayout'", RelativeLayout.class);
    target.mShareGrid = Utils.findRequiredViewAsType(source, R.id.share_grid, "field 'mShareGrid'", RecyclerView.class);
    // The share buttons are looked up only to attach listeners; their ids match the cases in
    // onClick.
    view = Utils.findRequiredView(source, R.id.share_friend, "method 'onClick'");
    shareFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_weixin, "method 'onClick'");
    shareWeixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qq, "method 'onClick'");
    shareQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qzone, "method 'onClick'");
    shareQzoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_weibo, "method 'onClick'");
    shareWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_czq, "method 'onClick'");
    shareCzqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag. It is cleared at the end, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mBackLayout = null;
    target.mTopview = null;
    target.mNewVersiongLayout = null;
    target.mAvator = null;
    target.mName = null;
    target.mHeartRecycler = null;
    target.mNotice = null;
    target.mOldVersiongLayout = null;
    target.mShareLayout = null;
    target.mShareGrid = null;

    // Listeners are detached before the references are dropped, so the views no longer hold the
    // activity through them.
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    shareFriendView.setOnClickListener(null);
    shareFriendView = null;
    shareWeixinView.setOnClickListener(null);
    shareWeixinView = null;
    shareQqView.setOnClickListener(null);
    shareQqView = null;
    shareQzoneView.setOnClickListener(null);
    shareQzoneView = null;
    shareWeiboView.setOnClickListener(null);
    shareWeiboView = null;
    shareCzqView.setOnClickListener(null);
    shareCzqView = null;

    // Clearing target marks the binding as released and makes any later unbind call throw.
    this.target = null;
  }
}
