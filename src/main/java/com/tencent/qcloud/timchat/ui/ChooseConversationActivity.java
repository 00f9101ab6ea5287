/*
 * Lets the user pick a conversation to forward or share a message to. onCreate reads the action
 * type and the ImMessage from the launching intent, registers with the shared ImPresenter and
 * lists its conversations. Position 0 of that list is a search entry that opens
 * SearchContractActivity. A conversation picked from the list or delivered by a
 * SearchContractEvent goes to showConfirmAlert, which previews the message. Confirming either
 * posts a TransMsgEvent carrying the conversation or builds and sends the message here through
 * shareMessage. finishActivity closes the screen from outside through onNewIntent.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.common.R2;
import com.tencent.qcloud.timchat.adapters.ChooseConversationRecyclerAdapter;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.timchat.timevent.ImMessage;
import com.tencent.qcloud.timchat.timevent.SearchContractEvent;
import com.tencent.qcloud.timchat.timevent.TransMsgEvent;
import com.tencent.qcloud.timchat.utils.IMHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * - 选择会话界面 (转发消息 或 分享消息)
 */
public class ChooseConversationActivity extends BaseImActivity implements ConversationView {
  private static final String TAG = "ChooseConversationActiv";

  /**
   * These are the values of the ACTION_TYPE extra. With any other value, the send button only
   * closes the dialog.
   */
  public static final int ACTION_TRANS_MSG = 111;
  public static final int ACTION_SHARE_MSG = 222;

  public static final String ACTION_TYPE = "action_type";
  /**
   * Key of the serializable ImMessage extra. showConfirmAlert and shareMessage read its fields, so
   * the launching intent must carry it.
   */
  public static final String TRANS_MESSAGE = "trans_message";

  //会话适配器
  private ChooseConversationRecyclerAdapter adapter;
  private int ActionType;
  private ImMessage imMessage;
  @BindView(R2.id.conversationRecyclerView)
  RecyclerView conversationRecyclerView;
  private int actionType;

  /**
   * If an existing instance receives this intent, its onNewIntent sees the FINISH flag and
   * finishes it.
   */
  public static void finishActivity(Context context) {
    Intent intent = new Intent(context, ChooseConversationActivity.class);
    intent.putExtra("FINISH", true);
    context.startActivity(intent);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent.getBooleanExtra("FINISH", false))
      finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tim_activity_choose_conversation);

    ButterKnife.bind(this);
    ImPresenter.getInstance().addConversationView(this);
    // Sharing is the default when the extra is missing.
    actionType = getIntent().getIntExtra(ACTION_TYPE, ACTION_SHARE_MSG);
    imMessage = (ImMessage) getIntent().getSerializableExtra(TRANS_MESSAGE);

    conversationRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // The adapter gets the presenter's conversation list, and the click handler below indexes the
    // same getConversations() result.
    adapter = new ChooseConversationRecyclerAdapter(ImPresenter.getInstance().getConversations(), this);
    conversationRecyclerView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    adapter.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(View view, int position) {
        // Adapter position 0 is the search row, so conversation i sits at position i+1. For
        // example, tapping position 3 opens the dialog for getConversations().get(2).
        if (position > 0) {
          Conversation c = ImPresenter.getInstance().getConversations().get(position - 1);
          showConfirmAlert(c);
        } else {
          Intent intent = new Intent(ChooseConversationActivity.this, SearchContractActivity.class);
          startActivity(intent);
        }
      }
    });
    setTitle("选择会话");
  }

  /**
   * Builds the confirm dialog. The name comes from the nick name for C2C and from the group
   * profile for Group, and any other type leaves it blank. The avatar loads from the face URL with
   * the default head as placeholder and error image.
   */
  private void showConfirmAlert(final Conversation conversation) {
    View contentView = View.inflate(this, R.layout.tim_layout_tansmsg_confirm, null);
    TextView contentText = (TextView) contentView.findViewById(R.id.contentTxt);
    ImageView headerImage = (ImageView) contentView.findViewById(R.id.useHeader);
    TextView userNameText = (TextView) contentView.findViewById(R.id.userName);
    ImageView contentThumbImage = (ImageView) contentView.findViewById(R.id.contentThumb);
    ImageView videoTagImage = (ImageView) contentView.findViewById(R.id.videoTag);
    RelativeLayout contentMediaLayout = (RelativeLayout) contentView.findViewById(R.id.contentMedia);

    //设置信息
    if (conversation.getType() == TIMConversationType.C2C) {
      userNameText.setText(conversation.getNickName());
    } else if (conversation.getType() == TIMConversationType.Group) {
      userNameText.setText(conversation.getGroupProfile().getName());
    }
    Glide.with(this).
            load(conversation.getFaceUrl()).
            apply(new RequestOptions().placeholder(R.drawable.tim_default_head).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.tim_default_head)).
            into(headerImage);

    //设置内容
    if (imMessage.messageType == ImMessage.Type.IMAGE) {
      contentMediaLayout.setVisibility(View.VISIBLE);
      if (TextUtils.isEmpty(imMessage.imgUrl)) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText("[图片]");
      } else {
        contentMediaLayout.setVisibility(View.VISIBLE);
        Glide.with(this).
                load(imMessage.imgUrl).
                apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).
                into(contentThumbImage);
      }
    } else if (imMessage.messageType == ImMessage.Type.VIDEO) {
      if (TextUtils.isEmpty(imMessage.imgUrl)) {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText("[视频]");
      } else {
        contentMediaLayout.setVisibility(View.VISIBLE);
        Glide.with(this).
                load(imMessage.imgUrl).
                apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).
                into(contentThumbImage);
        videoTagImage.setVisibility(View.VISIBLE);
      }
    } else if (imMessage.messageType == ImMessage.Type.CUSTOM_SHARE) {
      contentText.setVisibility(View.VISIBLE);
      contentText.setText("[链接] " + imMessage.messageText);
    } else if (imMessage.messageType == ImMessage.Type.CUSTOM_NAME_CARD) {
      contentText.setVisibility(View.VISIBLE);
      contentText.setText("[" + imMessage.customInfo.nickname + " 的名片] ");
    } else {
      contentText.setVisibility(View.VISIBLE);
      contentText.setText(imMessage.messageText);
    }

    // The dialog cannot be cancelled, so it closes only through a button. The cancel button has no
    // listener and just dismisses it.
    new AlertDialog.Builder(this).
            setCancelable(false).
            setView(contentView).
            setNegativeButton("取消", null).
            setPositiveButton("发送", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                //发送转发消息
                if (actionType == ACTION_TRANS_MSG) {
                  // Forwarding does not send anything here: it hands the conversation to
                  // TransMsgEvent subscribers and closes this screen.
                  EventBus.getDefault().post(new TransMsgEvent(conversation));
                  finish();
                } else if (actionType == ACTION_SHARE_MSG) {
                  shareMessage(conversation);
                }
              }
            }).show();
  }


  /**
   * Only share links and images are sent; any other type returns at once and leaves the screen
   * open. A share link becomes TimCustomInfo JSON with customeType TYPE_SHARE inside a custom
   * element. An image passes imgUrl as the image element's path with level 1.
   */
  public void shareMessage(Conversation conversation) {
    //构造一个消息
    TIMElem elem = null;
    if (imMessage.messageType == ImMessage.Type.CUSTOM_SHARE) {
      TimCustomInfo customInfo = new TimCustomInfo();
      customInfo.share_title = imMessage.messageText;
      customInfo.share_content = imMessage.subtitle;
      customInfo.url_link = imMessage.url;
      customInfo.url_image = imMessage.imgUrl;
      customInfo.customeType = TimCustomInfo.TYPE_SHARE;
      String metaStr = new Gson().toJson(customInfo);
      TIMCustomElem customElem = new TIMCustomElem();
      // getBytes uses the platform default charset, which is UTF-8 on Android.
      customElem.setData(metaStr.getBytes());
      elem = customElem;
    } else if (imMessage.messageType == ImMessage.Type.IMAGE) {
      TIMImageElem imageElem = new TIMImageElem();
      imageElem.setPath(imMessage.imgUrl);
      imageElem.setLevel(1);
      elem = imageElem;
    } else {
      return;
    }

    //发送消息
    IMHelper.getInstance().sendMessage(conversation.getTimConversation(), elem, null, "");
    toast("发送成功");
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleSearchContractEvent(final SearchContractEvent event) {
    sendTransMsgByEvent(event);
  }

  /**
   * A search result whose id matches a listed conversation's identify reuses that conversation.
   * Otherwise a new Conversation wraps the TIM conversation for the event's type and id, with the
   * friend or group profile attached so the dialog can show a name.
   */
  private void sendTransMsgByEvent(SearchContractEvent event) {

    for (Conversation item : ImPresenter.getInstance().getConversations()) {
      if (item.getIdentify().equals(event.id)) {
        showConfirmAlert(item);
        return;
      }
    }

    Conversation item = new Conversation(TIMManager.getInstance().getConversation(event.type, event.id));
    if (event.type == TIMConversationType.C2C) {
      item.setFriendProfile(ImPresenter.getInstance().getFriendProfile(event.id));
    } else if (event.type == TIMConversationType.Group) {
      item.setGroupProfile(ImPresenter.getInstance().getTimGroupProfile(event.id));
    }
    showConfirmAlert(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering stops the presenter from calling refresh on this destroyed activity.
    ImPresenter.getInstance().removeConversationView(this);
  }

  @Override
  public void refresh() {
    // addConversationView runs in onCreate before the adapter exists, so a refresh in that gap
    // finds adapter null and does nothing.
    if (adapter != null)
      adapter.notifyDataSetChanged();
  }
}
