/*
 * Connects SearchContractActivity's four view fields to views in its layout and clears them again.
 * The constructor looks up each id under source and assigns it to the target. unbind sets the
 * fields and the target to null, so it may be called only once.
 */
package com.tencent.qcloud.timchat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;

public class SearchContractActivity_ViewBinding<T extends SearchContractActivity> implements Unbinder {
    protected T target;

    @UiThread
    public SearchContractActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception that names the field when the id is missing
        // or the view has another type, so a layout mismatch shows up at bind time.
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
        target.contractRecyclerView = Utils.findRequiredViewAsType(source, R.id.contractRecyclerView, "field 'contractRecyclerView'", RecyclerView.class);
        target.emptyTip = Utils.findRequiredViewAsType(source, R.id.emptyTip, "field 'emptyTip'", TextView.class);
        target.searchProgress = Utils.findRequiredViewAsType(source, R.id.searchProgress, "field 'searchProgress'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.searchEditText = null;
        target.contractRecyclerView = null;
        target.emptyTip = null;
        target.searchProgress = null;

        this.target = null;
    }
}
