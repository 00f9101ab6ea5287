/*
 * Wraps a custom IM message whose payload is a TimCustomInfo serialized as JSON. It reports view
 * type -1, draws nothing in showMessage, and exposes the info and its reminder text, which is
 * empty when the info is null.
 */
package com.tencent.qcloud.timchat.message;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.TimCustomInfo;

public class AbuseMessage extends NTimMessage {

  private String TAG = getClass().getSimpleName();
  private TimCustomInfo customInfo;


  public AbuseMessage(TIMMessage message, TimCustomInfo customInfo) {
    this.message = message;
    this.customInfo = customInfo;
  }

  /**
   * Builds an outgoing message by turning the info into JSON with Gson and storing its bytes as
   * the message's single custom element.
   */
  public AbuseMessage( TimCustomInfo customInfo) {
    this.customInfo = customInfo;
    message = new TIMMessage();
    Gson gson = new Gson();
    String json = gson.toJson(customInfo);
    TIMCustomElem elem = new TIMCustomElem();
    elem.setData(json.getBytes());
    message.addElement(elem);
  }

  @Override
  public String getSummary() {
    return customInfo == null ? "" : customInfo.remind_message;
  }

  public TimCustomInfo getCustomInfo() {
    return customInfo;
  }

  @Override
  public int getMessageType() {
    return -1;
  }

  @Override
  public void showMessage(BaseMessageViewHolder holder) {

  }
}
