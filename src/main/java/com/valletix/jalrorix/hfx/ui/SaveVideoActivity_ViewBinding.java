/*
 * Binds the video save form's views into a SaveVideoActivity. Clicks from the photo, subtype text,
 * submit button and blank subtype view go to the activity's shared onClick, with the clicked view
 * as the argument. The constructor throws IllegalStateException if any required id is missing or a
 * view has an unexpected class. unbind nulls the eight view fields, removes the four listeners and
 * then clears the target, so a second call throws.
 */
package com.valletix.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.view.CircleImageView;

public class SaveVideoActivity_ViewBinding<T extends SaveVideoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can take off the listener, which holds the target.
   */
  private View photoClickView;

  private View subtypeClickView;

  private View submitClickView;

  private View blankSubTypeClickView;

  /**
   * Must run on the main thread; each lookup names its field or method in the exception message if
   * it fails.
   */
  @UiThread
  public SaveVideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.photoView, "field 'photoView' and method 'onClick'");
    target.photoView = Utils.castView(view, R.id.photoView, "field 'photoView'", CircleImageView.class);
    photoClickView = view;
    // Debounced: a repeat click arriving before the main thread's next pass is dropped, and each
    // listener forwards the clicked view to the same onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no listener are found and type-checked in a single call.
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.titleEt, "field 'titleEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.subtypeTv, "field 'subtypeTv' and method 'onClick'");
    target.subtypeTv = Utils.castView(view, R.id.subtypeTv, "field 'subtypeTv'", TextView.class);
    subtypeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", LinearLayout.class);
    target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.subTypeLayout = Utils.findRequiredViewAsType(source, R.id.subTypeLayout, "field 'subTypeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onClick'");
    target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a listener is set here. No target field receives this view, so unbind has no field to
    // clear for it but still removes its listener.
    view = Utils.findRequiredView(source, R.id.blankSubTypeView, "method 'onClick'");
    blankSubTypeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since this.target is nulled only at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoView = null;
    target.titleEt = null;
    target.subtypeTv = null;
    target.categoryLayout = null;
    target.introEt = null;
    target.recyclerview = null;
    target.subTypeLayout = null;
    target.submitBtn = null;

    // Removes the listeners so the views stop referencing the activity.
    photoClickView.setOnClickListener(null);
    photoClickView = null;
    subtypeClickView.setOnClickListener(null);
    subtypeClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
    blankSubTypeClickView.setOnClickListener(null);
    blankSubTypeClickView = null;

    // Set last, so the guard above rejects only a call made after a full unbind.
    this.target = null;
  }
}
