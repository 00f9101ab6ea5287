/*
 * Connects LevelLineActivity's annotated fields to views found under the source view and routes
 * star_text clicks to clickProgress; unbind clears those fields and the listener again. Every view
 * is looked up with a findRequired call, so each one must be present in the layout.
 */
package com.jalrorix.game;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LevelLineActivity_ViewBinding<T extends LevelLineActivity> extends AbsListActivity_ViewBinding<T> {
    /**
     * Kept so that unbind can detach the click listener from the same view.
     */
    private View starTextClickView;


    @UiThread
    public LevelLineActivity_ViewBinding(final T target, View source) {
        super(target, source);
        target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
        // One lookup serves both the starTextView field and the clickProgress binding.
        View view = Utils.findRequiredView(source, R.id.star_text, "field 'starTextView' and method 'clickProgress'");
        target.starTextView = Utils.castView(view, R.id.star_text, "field 'starTextView'", TextView.class);
        starTextClickView = view;
        // DebouncingOnClickListener ignores rapid repeated clicks, so a double tap does not open
        // two progress dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickProgress();
            }
        });
        target.starView = Utils.findRequiredView(source, R.id.star, "field 'starView'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", TextItemView.class);
        target.loginTipsView = Utils.findRequiredViewAsType(source, R.id.login_tips, "field 'loginTipsView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();
        target.bg = null;
        target.starTextView = null;
        target.starView = null;
        target.recyclerView = null;
        target.btnLogin = null;
        target.loginTipsView = null;

        // Removing the listener drops the anonymous listener's reference to the target activity.
        starTextClickView.setOnClickListener(null);
        starTextClickView = null;
    }
}
