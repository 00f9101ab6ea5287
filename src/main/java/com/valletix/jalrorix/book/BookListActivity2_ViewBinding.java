/*
 * Connects BookListActivity2 to its layout and undoes that on unbind. The constructor looks up the
 * three required views from the source view, stores them in the target's fields, and gives the
 * feedback view a debouncing click listener that calls feedBack. unbind clears those fields,
 * detaches the listener and drops the target, so a second call throws IllegalStateException.
 */
package com.valletix.jalrorix.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class BookListActivity2_ViewBinding<T extends BookListActivity2> implements Unbinder {
  protected T target;

  /**
   * A private copy of the feedback view, so that unbind can still remove its listener after the
   * target's field has been cleared.
   */
  private View feedbackView;

  @UiThread
  public BookListActivity2_ViewBinding(final T target, View source) {
    this.target = target;

    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.feedback, "field 'feedbackView' and method 'feedBack'");
    target.feedbackView = view;
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.relativeLayout = null;
    target.recyclerView = null;
    target.feedbackView = null;

    feedbackView.setOnClickListener(null);
    feedbackView = null;

    this.target = null;
  }
}
