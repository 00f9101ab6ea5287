/*
 * Connects a ShareDialogActivity's views and cancel button to a source view, and later releases
 * them. The constructor fills the target's fields from the source view and hooks the cancel click.
 * unbind clears those fields and the listener, so a second call throws.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.valletix.jalrorix.R;

public class ShareDialogActivity_ViewBinding<T extends ShareDialogActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener from the cancel button.
   */
  private View layoutView;

  @UiThread
  public ShareDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.blurImg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.blurImg, "field 'blurImg'", ImageView.class);
    target.previewImg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.previewImg, "field 'previewImg'", ImageView.class);
    target.gridView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.grid, "field 'gridView'", GridView.class);
    // Unlike the required lookups above, this is a plain findViewById, so contentView is left null
    // rather than failing when the layout has no content view.
    target.contentView = source.findViewById(R.id.content);
    layoutView = butterknife.internal.Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls cancel once.
    layoutView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.blurImg = null;
    target.previewImg = null;
    target.gridView = null;
    target.contentView = null;

    layoutView.setOnClickListener(null);
    layoutView = null;

    this.target = null;
  }
}
