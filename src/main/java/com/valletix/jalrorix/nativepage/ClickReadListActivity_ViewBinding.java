/*
 * Binds ClickReadListActivity's five view fields to views found by id and later clears them; the
 * constructor fills each field from the source view, and unbind nulls them all once.
 */
package com.valletix.jalrorix.nativepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valletix.jalrorix.R;

public class ClickReadListActivity_ViewBinding<T extends ClickReadListActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ClickReadListActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required, so a missing view or a wrong type fails here instead of leaving
        // a null field.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootview, "field 'rootView'", RelativeLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchView'", TextView.class);
        target.scannerView = Utils.findRequiredViewAsType(source, R.id.scanner, "field 'scannerView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rootView = null;
        target.recyclerView = null;
        target.back = null;
        target.searchView = null;
        target.scannerView = null;

        this.target = null;
    }
}
