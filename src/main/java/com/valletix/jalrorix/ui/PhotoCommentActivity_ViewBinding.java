/*
 * Binds PhotoCommentActivity's views and click handling. The constructor finds commentEt,
 * commentTv and commentLayout in the source view, assigns the first two to the activity's fields,
 * and sends clicks on all three to the activity's onClick through debouncing listeners. unbind()
 * reverses every step and may run only once.
 */
package com.valletix.jalrorix.ui;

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
    // findRequiredView throws with the given description if the id is missing, so the layout must
    // contain all three ids.
    view = Utils.findRequiredView(source, R.id.commentEt, "field 'commentEt' and method 'onClick'");
    target.commentEt = Utils.castView(view, R.id.commentEt, "field 'commentEt'", EditText.class);
    commentEtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.commentTv, "field 'commentTv' and method 'onClick'");
    target.commentTv = Utils.castView(view, R.id.commentTv, "field 'commentTv'", TextView.class);
    commentTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // commentLayout has no field in the activity; only the view is kept so its listener can be
    // removed in unbind().
    view = Utils.findRequiredView(source, R.id.commentLayout, "method 'onClick'");
    commentLayoutView = view;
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
    // A null target marks bindings as already cleared, so a second call to unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commentEt = null;
    target.commentTv = null;

    commentEtView.setOnClickListener(null);
    commentEtView = null;
    commentTvView.setOnClickListener(null);
    commentTvView = null;
    commentLayoutView.setOnClickListener(null);
    commentLayoutView = null;

    this.target = null;
  }
}
