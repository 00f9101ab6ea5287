/*
 * Wraps a custom message whose TimCustomInfo supplies a message_seq through getDeleteMsgId and a
 * reminder through getSummary. Both are empty strings when the info is null. It reports view type
 * -1 and draws nothing.
 */
package com.tencent.qcloud.timchat.message;

import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.TimCustomInfo;

public class DeleteMessage extends NTimMessage {

  private String TAG = getClass().getSimpleName();
  protected TimCustomInfo customInfo;

  public DeleteMessage(TIMMessage message, TimCustomInfo customInfo) {
    this.message = message;
    this.customInfo = customInfo;
  }

  public String getDeleteMsgId() {
    if (customInfo == null) {
      return "";
    } else {
        return customInfo.message_seq;
    }
  }

  @Override
  public String getSummary() {
    return customInfo == null ? "" : customInfo.remind_message;
  }

  @Override
  public int getMessageType() {
    return -1;
  }

  @Override
  public void showMessage(BaseMessageViewHolder holder) {

  }
}
