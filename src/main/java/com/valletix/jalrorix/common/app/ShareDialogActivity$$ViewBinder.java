/*
 * Connects the share dialog's layout to its activity. bind finds the grid and content views by id,
 * fails if either is missing, and stores them in the target's fields. Clicks on the cancel button
 * and on the layout view are sent to target.cancel() through debounced listeners. unbind clears
 * only the two view fields, and the click listeners stay on their views.
 */
package com.valletix.jalrorix.common.app;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valletix.jalrorix.R;

public class ShareDialogActivity$$ViewBinder<T extends ShareDialogActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.grid, "field 'gridView'");
        target.gridView = (GridView) finder.castView(view, R.id.grid, "field 'gridView'");
        view = (View) finder.findRequiredView(source, R.id.content, "field 'contentView'");
        target.contentView = view;
        view = (View) finder.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        // The layout view uses the same cancel handler as the button, so a tap on either closes
        // the dialog.
        view = (View) finder.findRequiredView(source, R.id.layout, "method 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.gridView = null;
        target.contentView = null;
    }
}
