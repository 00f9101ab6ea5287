/*
 * Fills the background picker holder's two image fields with views found by id in the item view,
 * and nulls them on unbind. A second unbind throws IllegalStateException because target is already
 * null.
 */
package com.tencent.qcloud.timchat.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;

public class ChatBgAdapter$ChatBgViewHolder_ViewBinding<T extends ChatBgAdapter.ChatBgViewHolder>
  implements Unbinder
{
  protected T target;

  @UiThread
  public ChatBgAdapter$ChatBgViewHolder_ViewBinding(T target, View source)
  {
    this.target = target;

    // The lookup throws if the id is absent or the view is not an ImageView.
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bgImg, "field 'bgImg'", ImageView.class);
    target.checkImg = Utils.findRequiredViewAsType(source, R.id.checkImg, "field 'checkImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bgImg = null;
    target.checkImg = null;

    this.target = null;
  }
}
