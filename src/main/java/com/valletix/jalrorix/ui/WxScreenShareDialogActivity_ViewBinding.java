/*
 * Binds the share dialog's views. The constructor finds the blur image, preview image and grid in
 * the source view and assigns them to the activity's fields, throwing if any id is missing, then
 * wires the cancel button to target.cancel(). unbind clears those fields and the click listener,
 * and a second call throws IllegalStateException.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class WxScreenShareDialogActivity_ViewBinding<T extends WxScreenShareDialogActivity> implements Unbinder {
    protected T target;

    private View cancelButton;

    @UiThread
    public WxScreenShareDialogActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.blurImg = Utils.findRequiredViewAsType(source, R.id.blurImg, "field 'blurImg'", ImageView.class);
        target.previewImg = Utils.findRequiredViewAsType(source, R.id.previewImg, "field 'previewImg'", ImageView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.grid, "field 'gridView'", GridView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
        // Kept so unbind can remove the listener later.
        cancelButton = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // first one, so a quick double tap calls cancel once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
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

        cancelButton.setOnClickListener(null);
        cancelButton = null;

        this.target = null;
    }
}
