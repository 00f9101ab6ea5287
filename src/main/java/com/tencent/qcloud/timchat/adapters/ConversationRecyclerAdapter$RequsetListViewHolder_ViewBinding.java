/*
 * Connects a RequsetListViewHolder to its row views. The constructor finds four views by id inside
 * source and stores them in the holder's fields, and unbind clears them again. unbind also nulls
 * target, so a second call throws instead of running twice.
 */
package com.tencent.qcloud.timchat.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;

public class ConversationRecyclerAdapter$RequsetListViewHolder_ViewBinding<T extends ConversationRecyclerAdapter.RequsetListViewHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public ConversationRecyclerAdapter$RequsetListViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // point is stored as a plain View with no type check, while the other three are checked as
        // TextView or ImageView. A missing id fails here at bind time rather than later.
        target.point = Utils.findRequiredView(source, R.id.point, "field 'point'");
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.lastMessage = Utils.findRequiredViewAsType(source, R.id.last_message, "field 'lastMessage'", TextView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    }

    /**
     * Subclasses that override unbind must call this version.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.point = null;
        target.name = null;
        target.lastMessage = null;
        target.avatar = null;

        this.target = null;
    }
}
