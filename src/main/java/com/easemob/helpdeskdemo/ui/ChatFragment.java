/*
 * A customer-service chat screen built on EaseChatFragment that registers itself as its own helper
 * and adds helpdesk behaviour on top of the base chat UI. Launch arguments read in onCreate decide
 * which extra menu items appear, which skill-group queue messages go to, and which hidden greeting
 * or robot texts are sent on first creation. Each message given to onSetMessageAttributes gets a
 * "weichat" JSON attribute holding the visitor nickname and a queueName. A nested row provider
 * maps special text messages to custom rows. A background thread fills realIp, which the
 * device-info message reads later, and the dialog field is shared between the long-click menu and
 * its copy and delete actions.
 */
package com.easemob.helpdeskdemo.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowBlank;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.easeuix.widget.chatrow.ChatRowEvaluation;
import com.easemob.easeuix.widget.chatrow.ChatRowPictureText;
import com.easemob.easeuix.widget.chatrow.ChatRowRobotMenu;
import com.easemob.easeuix.widget.chatrow.ChatRowTransferToKefu;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.domain.OrderMessageEntity;
import com.easemob.helpdeskdemo.utils.HelpDeskPreferenceUtils;
import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.ActionEvent;
import com.valletix.jalrorix.event.MessageEvent;
import com.jalrorix.util.CommonUtils;
import com.valletix.jalrorix.model.DeviceInfo;
import com.jalrorix.util.DeviceIdProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the base fragment's helper interface itself; setUpView registers this instance before
 * the base setup runs, so hooks like onSetMessageAttributes and onSetCustomChatRowProvider are
 * answered here.
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * Sent and received pairs of row types returned by CustomChatRowProvider.getCustomChatRowType;
     * together with 9 for hidden messages they cover 1 to 9, matching the count of 9, and 0 means
     * no custom row.
     */
    private static final int MESSAGE_TYPE_SENT_PICTURE_TXT = 1;
    private static final int MESSAGE_TYPE_RECV_PICTURE_TXT = 2;
    private static final int MESSAGE_TYPE_SENT_ROBOT_MENU = 3;
    private static final int MESSAGE_TYPE_RECV_ROBOT_MENU = 4;
    private static final int MESSAGE_TYPE_SENT_EVAL = 5;
    private static final int MESSAGE_TYPE_RECV_EVAL = 6;
    private static final int MESSAGE_TYPE_SENT_TRANSFER_TO_KEFU = 7;
    private static final int MESSAGE_TYPE_RECV_TRANSFER_TO_KEFU = 8;
    /**
     * Ids passed to registerExtendMenuItem and matched again in onExtendMenuItemClick; each id
     * must stay unique among the menu items.
     */
    private static final int ITEM_CHOOSE_ORDER = 12;
    private static final int ITEM_DEVICEINFO = 13;
    private static final int ITEM_MAKE_PHONECALL = 15;
    private static final int ITEM_SATISFACTION = 16;
    public static final int REQUEST_CODE_CONTEXT_MENU = 14;
    private static final int REQUEST_CODE_SELECT_FILE=11;
    /**
     * Request code used by toSatisfactionActivity; a matching OK result in onActivityResult
     * refreshes the message list.
     */
    public static final int REQUEST_CODE_EVAL=26;
    public static final int REQUEST_CODE_SHORTCUT=27;

    /**
     * Read from preferences in onActivityCreated; when empty, setUserInfoAttribute replaces it
     * with the current chat user id.
     */
    protected String currentUserNick;
    //致电按钮的电话号码
    private String phoneNum;
    /**
     * Optional text from the launch arguments; when present it is sent as a hidden message on
     * first creation.
     */
    private String robotMessage;
    /**
     * Holds only the most recent long-click menu; copy and delete dismiss whatever this field
     * points to.
     */
    private AlertDialog dialog;
    /**
     * May be null because the argument has no default; sendPictureTxtMessage() then sends nothing.
     */
    private OrderMessageEntity order;
    /**
     * When empty, the order menu item is never registered, so ITEM_CHOOSE_ORDER cannot be clicked.
     */
    private String orderUrl;

    /**
     * Non-empty means a hidden greeting is sent at start and this value becomes the queueName;
     * empty falls back to queue "A".
     */
    private String groupId;
    /**
     * Written by the thread started in getRealIp and read in sendDeviceInfoMessage; it stays null
     * until the lookup finishes and is "" after a failed lookup.
     */
    private String realIp;
    /**
     * Set before a transfer-to-agent message is sent and cleared in its send callback, so a second
     * tap while one is in flight only shows a toast.
     */
    private boolean isToKefuing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys come back as "", which the later TextUtils.isEmpty checks treat as the
        // feature being off.
        phoneNum = fragmentArgs.getString("kefu_phonenum", "");
        robotMessage = fragmentArgs.getString("kefu_robotmessage", "");
        order = (OrderMessageEntity) fragmentArgs.getSerializable("kefu_order");
        groupId = fragmentArgs.getString("kefu_group", "");
        orderUrl = fragmentArgs.getString("kefu_orderurl", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentUserNick = HelpDeskPreferenceUtils.getInstance(getActivity()).getSettingCurrentNick();
        // A null bundle means first creation, so the greeting and robot texts are not sent again
        // when the fragment is recreated from saved state.
        if (savedInstanceState == null) {
            if (!TextUtils.isEmpty(groupId)) {
                sendRobotMessage("欢迎语");
            }
            if (!TextUtils.isEmpty(robotMessage)) {
                sendRobotMessage(robotMessage);
            }
        }
        // Shows sender nicknames in the list, which relates to the userNickname that
        // setUserInfoAttribute puts on outgoing messages.
        messageList.setShowUserNick(true);
        setToolbar();
        // Registration here is matched by unregister in onDestroy; both @Subscribe methods below
        // then receive events on the main thread.
        EventBus.getDefault().register(this);
        // Starts the DNS lookups early so realIp is more likely filled by the time device info is
        // sent.
        getRealIp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(MessageEvent event) {
        // Any command not listed falls through with this default text, so every MessageEvent ends
        // in an error dialog.
        String msg = "未知错误";
        if ("ConnectionConflict".equals(event.command)) {
            msg = "客服连接被中断,您是否正在其他设备上与星光学堂客服联系?";
        } else if ("CurrentAccountRemoved".equals(event.command)) {
            msg = "您的账户被管理员移除";
        } else if ("JalrorixLogout".equals(event.command)) {
            msg = "您的账户在其他地方登录,如不是您自己操作的,请修改密码";
        }
        easeBaseActivity.showErrorDialog(msg, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActionMessage(ActionEvent event) {
        // Only the "device_info" command acts; it sends the device report as a hidden message, so
        // it reaches the other side without a visible row.
        if ("device_info".equals(event.command)) {
            sendDeviceInfoMessage(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setToolbar() {
        hideTitleBar();
        easeBaseActivity.setToolbar();
    }

    @Override
    protected void setUpView() {
        // The helper is set before the base setup so that the base fragment can call back into
        // this instance from the start.
        setChatFragmentHelper(this);
        super.setUpView();

    }

    protected void makePhoneCall() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; the item exists only when phoneNum is non-empty.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    @Override
    protected void registerExtendMenuItem() {
        // Base items are registered first and these are appended after them; device info and
        // satisfaction always appear, while order and phone depend on their arguments.
        super.registerExtendMenuItem();
        if (!TextUtils.isEmpty(orderUrl)) {
            inputMenu.registerExtendMenuItem(R.string.attach_order, R.drawable.ease_chat_order, ITEM_CHOOSE_ORDER, extendMenuItemClickListener);
        }
        inputMenu.registerExtendMenuItem(R.string.attach_deviceinfo, R.drawable.ease_chat_device, ITEM_DEVICEINFO, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_satisfaction, R.drawable.ease_chat_satisfaction, ITEM_SATISFACTION, extendMenuItemClickListener);
        if(!TextUtils.isEmpty(phoneNum)){
            inputMenu.registerExtendMenuItem(R.string.attach_makephonecall, R.drawable.ease_chat_phone, ITEM_MAKE_PHONECALL, extendMenuItemClickListener);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EVAL) {
                messageList.refresh();
            } else if (requestCode == REQUEST_CODE_SHORTCUT) {
                // The shortcut screen returns its text under "content"; an empty value leaves the
                // input box unchanged.
                String str = data.getStringExtra("content");
                if (!TextUtils.isEmpty(str)){
                    inputMenu.setInputMessage(str);
                }
            } else if (requestCode == REQUEST_CODE_SELECT_FILE) {
                // Both the intent and its data URI are checked because a picker may return OK
                // without a selection.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        sendFileByUri(uri);
                    }
                }
            }
        }
    }

    /**
     * Both helpers read the current "weichat" value and write it back with one more key, so the
     * nickname and queueName end up in the same object.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        /**
         * 发消息时给当前用户设置昵称属性
         */
        setUserInfoAttribute(message);
        /**
         * 发送消息时根据条件转移到相应的技能组
         */
        if(!TextUtils.isEmpty(groupId)){
            pointToSkillGroup(message, groupId);
        } else {
            pointToSkillGroup(message, "A");
        }

    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {

    }



    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        // Returning false leaves the bubble click unhandled by this helper.
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        // The menu actions copy and delete work on the base field contextMenuMessage, not on the
        // message passed here.
        showMenuDialog(message);
    }

    private void showMenuDialog(EMMessage message) {
        // No dialog is built for a finishing activity, since it could not be shown on it.
        if (easeBaseActivity.isFinishing()) {
            return;
        }
        View menuView = null;
        // Only the text layout wires a copy button; copy casts the body to TextMessageBody, so it
        // must only be reachable for text messages.
        if (message.getType() == EMMessage.Type.TXT) {
            menuView = View.inflate(getActivity(), R.layout.em_context_menu_for_text, null);
            menuView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copy();
                }
            });
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            menuView = View.inflate(getActivity(), R.layout.em_context_menu_for_image, null);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            menuView = View.inflate(getActivity(), R.layout.em_context_menu_for_voice, null);
        } else {
            menuView = View.inflate(getActivity(), R.layout.em_context_menu_default, null);
        }
        // Every one of the four layouts is expected to contain R.id.delete, since findViewById is
        // dereferenced directly.
        menuView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        // Each long click replaces the dialog field. copy and delete dismiss whichever dialog is
        // current.
        dialog = new AlertDialog.Builder(getActivity()).setView(menuView)
                .setCancelable(true).create();
        dialog.show();
    }

    public void copy() {
        clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
        dialog.dismiss();
    }

    public void delete() {
        // The message is removed from the conversation before the list refresh so the refreshed
        // list no longer shows it.
        conversation.removeMessage(contextMenuMessage.getMsgId());
        messageList.refresh();
        dialog.dismiss();
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Returns false for every item, including unknown ids, after running the matching action.
        switch (itemId) {
            case ITEM_DEVICEINFO:
                // 设备信息
                sendDeviceInfoMessage();
                break;
            case ITEM_CHOOSE_ORDER:
                // 订单
                if (!TextUtils.isEmpty(orderUrl)) {
                    CommonUtils.openUrl(getActivity(), orderUrl);
                }
                break;
            case ITEM_SATISFACTION:
                toSatisfactionActivity();
                break;
            case ITEM_MAKE_PHONECALL:
                makePhoneCall();
                break;
            default:
                break;
        }
        return false;
    }

    private void toSatisfactionActivity() {
        // The intent flags this as a user-started evaluation and passes the chat partner; the
        // request is started from the activity with REQUEST_CODE_EVAL.
        Intent intent = new Intent(easeBaseActivity, SatisfactionActivity.class);
        intent.putExtra("isInitiative", true);
        intent.putExtra("toChatUsername", this.toChatUsername);
        easeBaseActivity.startActivityForResult(intent , REQUEST_CODE_EVAL);
    }

    protected void selectFileFromLocal() {
        Intent intent = null;
        // Below KitKat any openable file can be picked; from KitKat on only images from external
        // MediaStore storage are offered. The result is handled under REQUEST_CODE_SELECT_FILE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    /**
     * Both lookup methods test the same predicates in the same order, so the type number and the
     * row class always agree; the first match wins, e.g. a received robot-menu message that also
     * has hide_message is type 4 and a ChatRowRobotMenu.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            return 9;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Only text messages can get a custom row; every other message type returns 0.
            if (message.getType() == EMMessage.Type.TXT) {
                if (DemoHelper.getInstance().isRobotMenuMessage(message)) {
                    return message.direct == EMMessage.Direct.RECEIVE  ? MESSAGE_TYPE_RECV_ROBOT_MENU : MESSAGE_TYPE_SENT_ROBOT_MENU;
                } else if (DemoHelper.getInstance().isEvalMessage(message)) {
                    return message.direct == EMMessage.Direct.RECEIVE  ? MESSAGE_TYPE_RECV_EVAL : MESSAGE_TYPE_SENT_EVAL;
                } else if (DemoHelper.getInstance().isPictureTxtMessage(message)) {
                    return message.direct == EMMessage.Direct.RECEIVE  ? MESSAGE_TYPE_RECV_PICTURE_TXT : MESSAGE_TYPE_SENT_PICTURE_TXT;
                } else if (DemoHelper.getInstance().isTransferToKefuMsg(message)) {
                    return message.direct == EMMessage.Direct.RECEIVE  ? MESSAGE_TYPE_RECV_TRANSFER_TO_KEFU : MESSAGE_TYPE_SENT_TRANSFER_TO_KEFU;
                } else if (message.getBooleanAttribute("hide_message",false)) {
                    return 9;
                }
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            if(message.getType() == EMMessage.Type.TXT){
                if (DemoHelper.getInstance().isRobotMenuMessage(message)) {
                    return new ChatRowRobotMenu(getActivity(),message, position, adapter);
                } else if (DemoHelper.getInstance().isEvalMessage(message)) {
                    return new ChatRowEvaluation(getActivity(),message, position, adapter);
                }  else if (DemoHelper.getInstance().isPictureTxtMessage(message)) {
                    return new ChatRowPictureText(getActivity(),message, position, adapter);
                } else if (DemoHelper.getInstance().isTransferToKefuMsg(message)) {
                    return new ChatRowTransferToKefu(getActivity(),message, position, adapter);
                } else if (message.getBooleanAttribute("hide_message",false)) {
                    return new EaseChatRowBlank(getActivity(),message,position,adapter);
                }
            }
            // Null pairs with type 0, for messages that have no custom row.
            return null;
        }
    }

    private void setUserInfoAttribute(EMMessage message){
        // Example: with no saved nickname, the current chat user id is used as userNickname.
        if(TextUtils.isEmpty(currentUserNick)){
            currentUserNick = EMChatManager.getInstance().getCurrentUser();
        }
        JSONObject userObj = getWeichatJSONObject(message);
        try {
            JSONObject visitorUserInfo = new JSONObject();
            // 设置当前用户昵称属性
            visitorUserInfo.put("userNickname", currentUserNick);
            // Any existing "visitor" key in the weichat object is replaced by this new object.
            userObj.put("visitor", visitorUserInfo);
            message.setAttribute("weichat", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a "cmd" attribute shaped as updateVisitorInfoSrc.params.name, with the name made from
     * a fixed prefix and the current user id.
     */
    private void setVisitorInfoSrc(EMMessage message){
        String customNick = "name-test from hxid:"+  EMChatManager.getInstance().getCurrentUser();
        JSONObject cmdObject = new JSONObject();
        try {
            JSONObject updateVisitorInfoObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("name", customNick);
            updateVisitorInfoObject.put("params", paramsObject);
            cmdObject.put("updateVisitorInfoSrc", updateVisitorInfoObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("cmd",cmdObject);
    }

    /**
     * Returns a new empty object when the message has no "weichat" string; malformed JSON prints
     * the exception and returns null.
     */
    private JSONObject getWeichatJSONObject(EMMessage message){
        JSONObject userObj = null;
        try {
            String weichatAttr = message.getStringAttribute("weichat", null);
            if (weichatAttr == null) {
                userObj = new JSONObject();
            } else {
                userObj = new JSONObject(weichatAttr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObj;
    }

    /**
     * Adds agentUsername to the weichat object in the same read-modify-write way as
     * pointToSkillGroup.
     */
    private void pointToAgentUser(EMMessage message,String agentUsername){
        try {
            JSONObject userObj = getWeichatJSONObject(message);
            userObj.put("agentUsername", agentUsername);
            message.setAttribute("weichat", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any earlier queueName, so the last call decides the queue.
     */
    private void pointToSkillGroup(EMMessage message,String skillGroup) {
        try {
            JSONObject userObj = getWeichatJSONObject(message);
            // 在此指定要转入队列当技能组
            userObj.put("queueName", skillGroup);
            message.setAttribute("weichat", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendPictureTxtMessage(int flag){
    }

    /**
     * Sends the stored order only when one was passed in; it is called after a successful transfer
     * to an agent.
     */
    public void sendPictureTxtMessage() {
        if(order != null) {
            sendPictureTxtMessage(order);
        }
    }

    public void sendPictureTxtMessage(OrderMessageEntity order) {
        EMMessage message = EMMessage.createTxtSendMessage("订单", toChatUsername);
        message.setReceipt(toChatUsername);
        // When the order yields no JSON, nothing is sent at all.
        JSONObject msgTypeObj = order.getJSONObject();
        if (null != msgTypeObj) {
            message.setAttribute("msgtype", msgTypeObj);
            sendMessage(message);
        }
    }

    /**
     * A non-empty choiceId adds msgtype.choice.menuid; an empty one sends plain text. JSON errors
     * are swallowed and the object is attached as far as it was filled.
     */
    public void sendRobotMessage(String txt, String choiceId) {
        EMMessage message = EMMessage.createTxtSendMessage(txt, toChatUsername);
        if (!TextUtils.isEmpty(choiceId)) {
            JSONObject msgTypeObj = new JSONObject();
            try {
                JSONObject choiceObj = new JSONObject();
                choiceObj.put("menuid", choiceId);
                msgTypeObj.put("choice", choiceObj);
            } catch (Exception e) {
            }
            message.setAttribute("msgtype", msgTypeObj);
        }
        sendMessage(message);
    }

    /**
     * The transfer text is hidden, queued to the same skill group as normal messages, and sent
     * straight through EMChatManager with a callback, not through sendMessage.
     */
    public void sendTransferToKefuMessage(){
        if (isToKefuing) {
            Toast.makeText(easeBaseActivity, "正在发送转人工消息...", Toast.LENGTH_SHORT).show();
        } else {
            EMMessage transferToKefuMsg  = EMMessage.createTxtSendMessage("转人工",toChatUsername);
            // hide_message makes the row provider give this message the blank row type 9.
            transferToKefuMsg.setAttribute("hide_message", true);
            if(!TextUtils.isEmpty(groupId)){
                pointToSkillGroup(transferToKefuMsg, groupId);
            } else {
                pointToSkillGroup(transferToKefuMsg, "A");
            }
            // Set before the asynchronous send so a tap during the send is refused by the check
            // above.
            isToKefuing = true;
            EMChatManager.getInstance().sendMessage(transferToKefuMsg, new EMCallBack() { //设置消息发送监听
                        @Override
                        public void onSuccess() {
                            // Both callbacks post their UI work with runOnUiThread and recheck the
                            // activity inside the runnable, because it may finish between posting
                            // and running.
                            if (easeBaseActivity != null && !easeBaseActivity.isFinishing()) {
                                easeBaseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (easeBaseActivity != null && !easeBaseActivity.isFinishing()) {
                                            if (easeBaseActivity != null && !easeBaseActivity.isFinishing()) {
                                                easeBaseActivity.toast("发送成功！");
                                                //自动发送订单
                                                sendPictureTxtMessage();
                                            }

                                        }

                                    }
                                });
                                // The flag is cleared in the callback itself, outside the posted
                                // runnable, and only while the activity is alive and not
                                // finishing.
                                isToKefuing = false;
                            }
                        }
                        @Override
                        public void onError(int code, String error) {
                            if (easeBaseActivity != null && !easeBaseActivity.isFinishing()) {
                                easeBaseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (easeBaseActivity != null && !easeBaseActivity.isFinishing()) {
                                            easeBaseActivity.toast("发送失败！");
                                        }
                                    }
                                });
                                isToKefuing = false;
                            }
                        }
                        @Override
                        public void onProgress(int progress, String status) {
                        }
                    }

            );
            // Runs right after the send call returns, removing the message from the local
            // conversation even while the send is still in progress.
            conversation.removeMessage(transferToKefuMsg.getMsgId());
        }

    }
    /**
     * Sends text with hide_message and then removes it from the local conversation, as used for
     * the greeting and robot texts at start.
     */
    private void sendRobotMessage(String txt) {
        EMMessage message = EMMessage.createTxtSendMessage(txt, toChatUsername);
        message.setAttribute("hide_message", true);
        sendMessage(message);
        conversation.removeMessage(message.getMsgId());
    }

    private void sendDeviceInfoMessage(){
        // The menu path sends a visible report; the EventBus "device_info" path uses the hidden
        // variant.
        sendDeviceInfoMessage(false);
    }

    private void sendDeviceInfoMessage(boolean hideMessage) {
        // The device description JSON is parsed with Gson into DeviceInfo; its hardware, sys_env
        // and app_env parts are all read below without null checks.
        DeviceInfo deviceInfo = new Gson().fromJson(CommonUtils.getDeviceInfoJson(easeBaseActivity), DeviceInfo.class);
        StringBuilder sb = new StringBuilder();
        sb.append("设备品牌:"+deviceInfo.getHardware().getBrand()+"\n");
        sb.append("设备型号:"+deviceInfo.getHardware().getModel()+"\n");
        sb.append("UUID:"+(new DeviceIdProvider(getActivity())).getUuid().toString()+"\n");
        sb.append("设备分辨率:"+deviceInfo.getHardware().getResolution()+"\n");
        sb.append("存储空间:"+deviceInfo.getHardware().getStorage()+"\n");
        sb.append("内存:"+deviceInfo.getHardware().getMemory()+"\n");
        sb.append("已用缓存:"+deviceInfo.getApp_env().getCache_size()+"\n");
        sb.append("系统版本:"+deviceInfo.getSys_env().getOs_name()+deviceInfo.getSys_env().getOs_version()+"\n");
        sb.append("app版本:"+deviceInfo.getApp_env().getApp_version()+"("+deviceInfo.getApp_env().getApp_version_code()+")\n");
        sb.append("app渠道:"+deviceInfo.getApp_env().getApp_channel()+"\n");
        // This line has no trailing newline because getLocalDNS starts with "\n" and realIp is
        // prefixed with "\n", so the text ends with the network, DNS and optional IP lines.
        sb.append("网络类型:"+deviceInfo.getSys_env().getNetwork());
        sb.append(getLocalDNS());
        // realIp is skipped while the background lookup has not finished or after it failed.
        if (!TextUtils.isEmpty(realIp)) {
            sb.append("\n" + realIp);
        }
        EMMessage message = EMMessage.createTxtSendMessage(sb.toString(), toChatUsername);
        message.setAttribute("hide_message", hideMessage);
        sendMessage(message);
    }

    /**
     * Resolves four hosts one after another on a new thread; one UnknownHostException clears
     * realIp to "", so partial results are dropped. On success realIp holds four labelled lines
     * with the last having no newline.
     */
    private void getRealIp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder();
                    String raDomain = "ra.edu-app.example";
                    String ra_ip = InetAddress.getByName(raDomain).getHostAddress();
                    sb.append("ra域名IP:").append(ra_ip).append("\n");

                    String rDomain = "r.edu-app.example";
                    String r_ip = InetAddress.getByName(rDomain).getHostAddress();
                    sb.append("r域名IP:").append(r_ip).append("\n");

                    String uDomain = "u.edu-app.example";
                    String u_ip = InetAddress.getByName(uDomain).getHostAddress();
                    sb.append("u域名IP:").append(u_ip).append("\n");

                    String fDomain = "f.edu-app.example";
                    String f_ip = InetAddress.getByName(fDomain).getHostAddress();
                    sb.append("f域名IP:").append(f_ip);
                    realIp = sb.toString();
                } catch (UnknownHostException e) {
                    realIp = "";
                }
            }
        }).start();
    }

    /**
     * Runs the getprop command for net.dns1 and reads one line; if the command prints nothing,
     * readLine returns null and the text becomes "\nDNS:null".
     */
    private String getLocalDNS() {
        String dnsServer = "";
        Process ifc = null;
        BufferedReader bufferedReader = null;
        try {
            ifc = Runtime.getRuntime().exec("getprop net.dns1");
            bufferedReader  = new BufferedReader(new InputStreamReader(ifc.getInputStream()));
            dnsServer = "\nDNS:" + bufferedReader.readLine();
        } catch (IOException e) {
            // An IOException from starting or reading the process gives a fixed failure text,
            // still prefixed with "\nDNS:".
            dnsServer = "\nDNS:" + "DNS获取失败";
        } finally {
            // The reader is closed and the process destroyed on every path; a close failure is
            // ignored.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {

                }
            }
            if (ifc != null) {
                ifc.destroy();
            }
        }
        return dnsServer;
    }

    @Override
    protected void requestMicPermission() {
        // Runtime checks apply only from Android M; below that, or when already granted, recording
        // starts at once. Otherwise only the request with code 1001 is made, and recording does
        // not start in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        1001);
            }else{
                voiceRecorderView.startRecording();
            }
        } else {
            voiceRecorderView.startRecording();
        }

    }

    void showPermissionDialog(String str) {
        // A non-cancelable dialog whose one button opens this app's details page in system
        // settings; a failure to start that screen is printed, not shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog);
        builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog permissionDialog = builder.create();
        permissionDialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 1001 matches requestMicPermission; a grant does nothing here, so recording begins
            // only on the next press.
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Denial and cancellation (empty result arrays) both show the settings dialog
                    // and reset the pressed state of the input menu.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showPermissionDialog("未授予录音权限，请到设置中开启");
                        inputMenu.setPressed(false);
                    }
                }
                return;
            }

            default:
                // Codes other than 1001 go to the base fragment.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
