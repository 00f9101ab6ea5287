/*
 * Binds BookRepairActivity's three view fields and its test-button click. Utils.findRequiredView
 * fails when a required id is missing from the layout. unbind() clears the fields and the
 * listener, and may run only once.
 */
package com.valletix.jalrorix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.FreshDownloadView;

public class BookRepairActivity_ViewBinding<T extends BookRepairActivity> implements Unbinder {
    protected T target;

    private View testButtonView;

    @UiThread
    public BookRepairActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.downloadView = Utils.findRequiredViewAsType(source, R.id.downloadView, "field 'downloadView'", FreshDownloadView.class);
        View view = Utils.findRequiredView(source, R.id.testButton, "field 'testButton' and method 'onClick'");
        target.testButton = Utils.castView(view, R.id.testButton, "field 'testButton'", TextView.class);
        // Kept so that unbind can detach the click listener installed below.
        testButtonView = view;
        // Clicks pass through DebouncingOnClickListener, which drops clicks that arrive in quick
        // succession.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        target.downloadTip = Utils.findRequiredViewAsType(source, R.id.downloadTip, "field 'downloadTip'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.downloadView = null;
        target.testButton = null;
        target.downloadTip = null;

        testButtonView.setOnClickListener(null);
        testButtonView = null;

        this.target = null;
    }
}
