/*
 * Binds the chat screen of a ChatActivity. The constructor finds the input panel, message list,
 * voice indicator, new-message tip, background image and the delete-mode bar with its select-all
 * and delete controls in the source view, and writes each into the activity's fields. The
 * new-message tip, the select-all layout and the delete layout also send clicks to the activity's
 * one onClick, which has to tell them apart by view id. unbind nulls every field, detaches those
 * listeners and then clears the target, so it works only once.
 */
package com.tencent.qcloud.timchat.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.view.ChatInput;
import com.tencent.qcloud.timchat.view.VoiceSendingView;

/**
 * - 聊天详情页面 （ChatActivity）
 */
public class ChatActivity_ViewBinding<T extends ChatActivity> implements Unbinder {
  protected T target;

  /**
   * These fields keep the clickable views so that unbind can remove their listeners, while plain
   * views need no local reference.
   */
  private View viewNewMessageTip;

  private View viewAllSelectLayout;

  private View viewDeleteLayout;

  @UiThread
  public ChatActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType locates the view and casts it to ChatInput in one step, throwing if
    // the id is absent or the view has another type.
    target.input = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'input'", ChatInput.class);
    // A view that is both a field and a click target is found once and cast separately, so the
    // listener goes on the same View object that the field holds.
    view = Utils.findRequiredView(source, R.id.newMessageTip, "field 'newMessageTip' and method 'onClick'");
    target.newMessageTip = Utils.castView(view, R.id.newMessageTip, "field 'newMessageTip'", TextView.class);
    viewNewMessageTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.allSelectText = Utils.findRequiredViewAsType(source, R.id.allSelectText, "field 'allSelectText'", TextView.class);
    target.deleteText = Utils.findRequiredViewAsType(source, R.id.deleteText, "field 'deleteText'", TextView.class);
    target.deleteModeBar = Utils.findRequiredViewAsType(source, R.id.deleteModeBar, "field 'deleteModeBar'", RelativeLayout.class);
    // The field name differs from the layout id here: the message list is the view with id list.
    target.chatRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'chatRecyclerView'", RecyclerView.class);
    target.voiceSendingView = Utils.findRequiredViewAsType(source, R.id.voice_sending, "field 'voiceSendingView'", VoiceSendingView.class);
    target.allSelectImage = Utils.findRequiredViewAsType(source, R.id.allSelectImage, "field 'allSelectImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.allSelectLayout, "field 'allSelectLayout' and method 'onClick'");
    target.allSelectLayout = Utils.castView(view, R.id.allSelectLayout, "field 'allSelectLayout'", LinearLayout.class);
    viewAllSelectLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteLayout, "field 'deleteLayout' and method 'onClick'");
    target.deleteLayout = Utils.castView(view, R.id.deleteLayout, "field 'deleteLayout'", LinearLayout.class);
    viewDeleteLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.selectedMsgNum = Utils.findRequiredViewAsType(source, R.id.selectedMsgNum, "field 'selectedMsgNum'", TextView.class);
    target.bgImg = Utils.findRequiredViewAsType(source, R.id.bgImg, "field 'bgImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because the target is cleared last below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.input = null;
    target.newMessageTip = null;
    target.allSelectText = null;
    target.deleteText = null;
    target.deleteModeBar = null;
    target.chatRecyclerView = null;
    target.voiceSendingView = null;
    target.allSelectImage = null;
    target.allSelectLayout = null;
    target.deleteLayout = null;
    target.selectedMsgNum = null;
    target.bgImg = null;

    // Clearing the listeners stops the anonymous listeners, which capture the target, from
    // outliving the binding.
    viewNewMessageTip.setOnClickListener(null);
    viewNewMessageTip = null;
    viewAllSelectLayout.setOnClickListener(null);
    viewAllSelectLayout = null;
    viewDeleteLayout.setOnClickListener(null);
    viewDeleteLayout = null;

    this.target = null;
  }
}
