/*
 * Binds the audio save form's views into a SaveAudioActivity by resource id. Clicks from four of
 * them (photo, subtype text, submit button and a blank subtype area) go to the activity's single
 * onClick, which receives the clicked view. The constructor checks that each view is present and
 * of the right type, and throws if the layout lacks one. unbind nulls the nine fields, removes the
 * four listeners and then clears the target, rejecting a second call.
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

public class SaveAudioActivity_ViewBinding<T extends SaveAudioActivity> implements Unbinder {
  protected T target;

  /**
   * Click views are kept so unbind can detach their listeners, which capture the target.
   */
  private View photoClickView;

  private View subtypeClickView;

  private View submitClickView;

  private View blankSubTypeClickView;

  /**
   * Main thread only. The description strings appear in the IllegalStateException thrown when an
   * id is missing or a view has the wrong class.
   */
  @UiThread
  public SaveAudioActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.photo_view, "field 'photoView' and method 'onClick'");
    target.photoView = Utils.castView(view, R.id.photo_view, "field 'photoView'", CircleImageView.class);
    photoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four listeners call the same onClick with v, the clicked view, so one handler serves
        // each clickable view here. Debouncing drops a repeat click until the main thread's next
        // pass.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.subtypeTv, "field 'subtypeTv' and method 'onClick'");
    target.subtypeTv = Utils.castView(view, R.id.subtypeTv, "field 'subtypeTv'", TextView.class);
    subtypeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // findRequiredViewAsType looks up and type-checks views that get no listener.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.titleEt, "field 'titleEt'", EditText.class);
    target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onClick'");
    target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.blankSubTypeView, "field 'blankSubTypeView' and method 'onClick'");
    // Stored as a plain View with no type check, and also kept so its listener can be removed.
    target.blankSubTypeView = view;
    blankSubTypeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.subTypeLayout = Utils.findRequiredViewAsType(source, R.id.subTypeLayout, "field 'subTypeLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is set to null only on the last line, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls the activity's view fields so it no longer holds the views.
    target.photoView = null;
    target.subtypeTv = null;
    target.recyclerview = null;
    target.titleEt = null;
    target.introEt = null;
    target.submitBtn = null;
    target.categoryLayout = null;
    target.blankSubTypeView = null;
    target.subTypeLayout = null;

    // Detaching each listener removes the view's reference to the activity.
    photoClickView.setOnClickListener(null);
    photoClickView = null;
    subtypeClickView.setOnClickListener(null);
    subtypeClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
    blankSubTypeClickView.setOnClickListener(null);
    blankSubTypeClickView = null;

    // Cleared last, so the guard above sees it only after everything else is released.
    this.target = null;
  }
}
