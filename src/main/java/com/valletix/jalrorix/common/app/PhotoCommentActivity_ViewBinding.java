/*
 * Binds commentEt and commentTv to a PhotoCommentActivity and routes clicks on commentEt,
 * commentTv and commentLayout to its single onClick method. Each clicked view is kept in a field
 * so unbind can remove its listener. DebouncingOnClickListener drops rapid repeat clicks.
 */
package com.valletix.jalrorix.common.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class PhotoCommentActivity_ViewBinding<T extends PhotoCommentActivity> implements Unbinder {
  protected T target;

  private View commentEtView;
  private View commentTvView;
  private View commentLayoutView;

  @UiThread
  public PhotoCommentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.commentEt, "field 'commentEt' and method 'onClick'");
    // The same looked-up view serves both as the field and as the click source, so the id is
    // resolved only once.
    target.commentEt = Utils.castView(view, R.id.commentEt, "field 'commentEt'", EditText.class);
    commentEtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.commentTv, "field 'commentTv' and method 'onClick'");
    target.commentTv = Utils.castView(view, R.id.commentTv, "field 'commentTv'", TextView.class);
    commentTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // commentLayout has no field on the activity; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.commentLayout, "method 'onClick'");
    commentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means bindings were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commentEt = null;
    target.commentTv = null;

    // Listeners are removed because each anonymous listener captures target, and leaving them
    // would keep the activity reachable from its views.
    commentEtView.setOnClickListener(null);
    commentEtView = null;
    commentTvView.setOnClickListener(null);
    commentTvView = null;
    commentLayoutView.setOnClickListener(null);
    commentLayoutView = null;

    this.target = null;
  }
}
