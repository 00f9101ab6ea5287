/*
 * Runs the customer-service chat screen on top of a base chat fragment, and also serves as that
 * fragment's helper for message attributes, bubble clicks, menu items and custom rows. onCreate
 * reads the launch arguments into fields, and on first creation onActivityCreated may post hidden
 * robot and transfer-to-agent messages. Each outgoing message gets a visitor nickname and a queue
 * name merged into one JSON attribute. Text and file messages are mapped to custom row views by
 * KefuHelper predicates. Menu actions send device info, open a satisfaction screen, dial, open an
 * order URL, or upload a log through a token, upload and save-request chain. The fragment receives
 * EventBus events between onActivityCreated and onDestroy.
 */
package com.easemob.easeui.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.easemob.easeui.KefuHelper;
import com.easemob.easeui.R;
import com.easemob.easeui.api.ApiHandler;
import com.easemob.easeui.event.ChatMessageEvent;
import com.easemob.easeui.event.CsActionEvent;
import com.easemob.easeui.model.EaseDeviceInfo;
import com.easemob.easeui.model.EaseLeaveMessage;
import com.easemob.easeui.model.ReportResponse;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.widget.chatrow.ChatRowEvaluation;
import com.easemob.easeui.widget.chatrow.ChatRowPictureText;
import com.easemob.easeui.widget.chatrow.ChatRowRepair;
import com.easemob.easeui.widget.chatrow.ChatRowRobotMenu;
import com.easemob.easeui.widget.chatrow.ChatRowTransferToKefu;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseChatRowBlank;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.callback.ValueCallBack;
import com.hyphenate.helpdesk.manager.TicketManager;
import com.jalrorix.util.DeviceIdProvider;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.jalrorix.util.net.DnsResolver;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.AppType;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.UserIpInfo;
import com.jalrorix.tools.OssUploader;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.tools.PermissionUtils.PermissionGrantedAction;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.Response;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {

    /**
     * Skill-group queue name for outgoing messages. When it is empty, messages are routed to queue
     * "A" and no greeting is sent.
     */
    private String groupId;
    private String phoneNum;
    /**
     * Extra text sent as a hidden robot message on first creation. It is empty when the argument
     * is absent.
     */
    private String robotMessage;
    private OrderMessageEntity order;
    /**
     * Error report text, possibly JSON. Null means there is no error, and that changes several
     * paths: the success toast, sendErrorMessage, crash-file sending and sendLeaveMessage.
     * sendLeaveMessage sets it back to null.
     */
    private String errorMessage;
    /**
     * Order page URL. When it is non-empty, the choose-order menu item is shown and opens this
     * URL.
     */
    private String orderUrl;
    /**
     * JSON string holding the keys objectKey, filePath and fileName. When it is non-empty, the log
     * menu item is registered, and uploadLog parses it.
     */
    private String showLog;

    //item id
    private static final int ITEM_CHOOSE_ORDER = 12;
    /**
     * Ids for the extend-menu items. They are passed to registerExtendMenuItem and matched in
     * onExtendMenuItemClick's switch.
     */
    private static final int ITEM_DEVICEINFO = 13;
    private static final int ITEM_MAKE_PHONECALL = 15;
    private static final int ITEM_SATISFACTION = 16;
    private static final int ITEM_SHOWLOG = 17;

    //message
    private static final int MESSAGE_TYPE_SENT_PICTURE_TXT = 1;
    /**
     * View types returned by getCustomChatRowType. They run from 1 to 10, matching
     * getCustomChatRowTypeCount, so adding a type means raising that count as well.
     */
    private static final int MESSAGE_TYPE_RECV_PICTURE_TXT = 2;
    private static final int MESSAGE_TYPE_SENT_ROBOT_MENU = 3;
    private static final int MESSAGE_TYPE_RECV_ROBOT_MENU = 4;
    private static final int MESSAGE_TYPE_SENT_EVAL = 5;
    private static final int MESSAGE_TYPE_RECV_EVAL = 6;
    private static final int MESSAGE_TYPE_SENT_TRANSFER_TO_KEFU = 7;
    private static final int MESSAGE_TYPE_RECV_TRANSFER_TO_KEFU = 8;
    private static final int MESSAGE_TYPE_BLANK = 9;
    private static final int MESSAGE_TYPE_REPAIR = 10;

    //request
    public static final int REQUEST_CODE_CONTEXT_MENU = 14;
    /**
     * Request code for the satisfaction screen. A RESULT_OK with this code refreshes the message
     * list.
     */
    public static final int REQUEST_CODE_EVAL = 26;

    protected String currentUserNick;

    /**
     * Lock for the transfer-to-agent request. It is set just before sending and cleared in either
     * status callback, and while it is set further requests only show a toast.
     */
    private boolean isToKefuing;
    /**
     * The most recent context-menu dialog, which copy and delete dismiss.
     */
    private AlertDialog dialog;
    private boolean transferkefu;
    /**
     * Time in milliseconds of the last accepted log upload, used for the 30-second throttle in
     * uploadLog.
     */
    private long uploadTime;
    /**
     * True while a log upload chain is running. It blocks new uploads until onError or onComplete
     * resets it.
     */
    private boolean isUploading;

    /**
     * Public IP info. It starts as an empty object, so ip may be unset until getDeviceIp gets a
     * successful response and replaces it.
     */
    private UserIpInfo userIpInfo = new UserIpInfo();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // Most string arguments default to empty strings. errorMessage and showLog have no default
        // and stay null when absent, which the null checks elsewhere rely on.
        super.onCreate(savedInstanceState);
        phoneNum = fragmentArgs.getString("kefu_phonenum", "");
        robotMessage = fragmentArgs.getString("kefu_robotmessage", "");
        // The order is only cast and stored when the argument is present, so order stays null
        // otherwise and sendPictureTxtMessage() does nothing.
        if (fragmentArgs.getSerializable("kefu_order") != null) {
            order = (OrderMessageEntity) fragmentArgs.getSerializable("kefu_order");
        }
        errorMessage = fragmentArgs.getString("kefu_errormessage");
        showLog = fragmentArgs.getString("kefu_showlog");
        groupId = fragmentArgs.getString("kefu_group", "");
        orderUrl = fragmentArgs.getString("kefu_orderurl", "");
        transferkefu = fragmentArgs.getBoolean("kefu_transferkefu", false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The greeting, robot text and transfer request are only sent on a fresh start, so
        // recreating the fragment from saved state does not post them again.
        if (savedInstanceState == null) {
            if (!(TextUtils.isEmpty(groupId))) {
                sendRobotMessage("欢迎语");
            }
            if (!TextUtils.isEmpty(robotMessage)) {
                sendRobotMessage(robotMessage);
            }
            // A transfer to an agent is requested only when an error message exists and the
            // transfer flag was passed as true.
            if (errorMessage != null && transferkefu) {
                sendTransferToKefuMessage();
            }
        }
        messageList.setShowUserNick(true);
        // This registration is paired with the unregister in onDestroy. Both subscriber methods
        // run on the main thread.
        EventBus.getDefault().register(this);
        // Starts the IP lookup early so that userIpInfo is more likely to be filled when device
        // info is first built.
        preLoadRealIp();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ChatMessageEvent event){
        String msg = "未知错误";
        if ("ConnectionConflict".equals(event.command)){
            msg = "客服连接被中断,您是否正在其他设备上与客服联系?";
        }else if("CurrentAccountRemoved".equals(event.command)){
            msg = "您的账户被管理员移除";
        }else if("JalrorixLogout".equals(event.command)){
            msg = "您的账户在其他地方登录,如不是您自己操作的,请修改密码";
        }
        easeBaseActivity.showErrorDialog(msg,true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActionMessage(CsActionEvent event){
        // The "device_info" command makes the fragment send device info as a hidden message. Other
        // commands are ignored.
        if("device_info".equals(event.command)){
            sendDeviceInfoMessage(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setUpView() {
        // Sets this fragment as its own helper before the base setup runs.
        setChatFragmentHelper(this);
        super.setUpView();
    }

    /**
     * make phone call
     */
    protected void makePhoneCall() {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // The menu item that leads here is registered only when phoneNum is non-empty.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(phoneIntent);
    }

    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        // The order, phone and log items depend on their arguments being non-empty. The
        // device-info and satisfaction items are always added.
        if (!TextUtils.isEmpty(orderUrl)) {
            inputMenu.registerExtendMenuItem(R.string.attach_order,
                    R.drawable.ease_chat_order, ITEM_CHOOSE_ORDER, extendMenuItemClickListener);
        }
        inputMenu.registerExtendMenuItem(R.string.attach_deviceinfo,
                R.drawable.ease_chat_device, ITEM_DEVICEINFO, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_satisfaction,
                R.drawable.ease_chat_satisfaction, ITEM_SATISFACTION, extendMenuItemClickListener);
        if (!TextUtils.isEmpty(phoneNum)) {
            inputMenu.registerExtendMenuItem(R.string.attach_makephonecall,
                    R.drawable.ease_chat_phone, ITEM_MAKE_PHONECALL, extendMenuItemClickListener);
        }
        if (!TextUtils.isEmpty(showLog)) {
            inputMenu.registerExtendMenuItem(R.string.attach_show_log,
                    R.drawable.ease_chat_send_log, ITEM_SHOWLOG, extendMenuItemClickListener);
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the satisfaction screen refreshes the list. Other codes
        // and results are left to the base class.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EVAL) {
                messageList.refresh();
            }
        }
    }

    @Override
    public void onSetMessageAttributes(Message message) {
        // 设置消息userInfo
        setUserInfoAttribute(message);
        // 指定技能组
        if (!TextUtils.isEmpty(groupId)) {
            pointToSkillGroup(message, groupId);
        } else {
            pointToSkillGroup(message, "A");
        }
    }



    @Override
    public boolean onMessageBubbleClick(Message message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(Message message) {
        // A long press opens the context menu. A normal click returns false above without any
        // handling here.
        showMenuDialog(message);
    }

    /**
     * Picks a menu layout by message type. Every layout must contain a delete view, and only the
     * text layout has a copy view.
     */
    private void showMenuDialog(Message message) {
        // Skips the dialog when the activity is finishing, because showing one on a closing window
        // would fail.
        if (easeBaseActivity.isFinishing()) {
            return;
        }
        Message.Type messageType = message.getType();
        View view = null;
        if (messageType == Message.Type.TXT) {
            view = View.inflate(getActivity(), R.layout.em_context_menu_for_text, null);
            view.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copy();
                }
            });
        } else if (messageType == Message.Type.IMAGE) {
            view = View.inflate(getActivity(), R.layout.em_context_menu_for_image, null);
        } else if (messageType == Message.Type.VOICE) {
            view = View.inflate(getActivity(), R.layout.em_context_menu_for_voice, null);
        } else {
            view = View.inflate(getActivity(), R.layout.em_context_menu_default, null);
        }
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        // Only the latest dialog is kept in this field. copy() and delete() dismiss that one.
        dialog = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(true).create();
        dialog.show();
    }

    /**
     * copy message to paste
     */
    public void copy() {
        // Casting to a text body holds because copy is only wired up in the text-message layout.
        clipboard.setText(((EMTextMessageBody) contextMenuMessage.getBody()).getMessage());
        dialog.dismiss();
    }

    /**
     * delete message
     */
    public void delete() {
        // Removes the message from the conversation first, then refreshes the list so the row
        // disappears, and then closes the menu.
        conversation.removeMessage(contextMenuMessage.getMsgId());
        messageList.refresh();
        dialog.dismiss();
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Every item id returns false after its action. Ids that are not matched fall through to
        // default and do nothing.
        switch (itemId) {
            case ITEM_CHOOSE_ORDER:
                if (!TextUtils.isEmpty(orderUrl)) {
                    IntentUtil.openUrl(orderUrl);
                }
                break;

            case ITEM_DEVICEINFO:
                sendDeviceInfoMessage();
                break;

            //make a phone call
            case ITEM_MAKE_PHONECALL:
                makePhoneCall();
                break;

            case ITEM_SATISFACTION:
                toSatisfactionActivity();
                break;
            case ITEM_SHOWLOG:
                uploadLog();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Uploads the log file named in showLog and posts the saved path back into the chat. It is
     * guarded by the running flag and a 30-second throttle.
     */
    private void uploadLog() {
        if (isUploading) return;
        // The device-info report runs before the throttle check, so it is sent even when the click
        // is then rejected as too frequent.
        reportDNS();
        long cur = System.currentTimeMillis();
        // Example: the last accepted upload was at 0 s. A click at 20 s gives 20000 < 30000, so it
        // shows a toast and returns. A click at 31 s proceeds.
        if (cur - uploadTime < 30 * 1000) {
            easeBaseActivity.toast("请不要频繁发送日志");
            return;
        }
        uploadTime = System.currentTimeMillis();
        easeBaseActivity.toast("正在发送日志...");
        JsonObject logBean;
        // If showLog is not valid JSON, the method returns quietly, before isUploading is set.
        // uploadTime has already been updated at that point.
        try {
            JsonParser parser = new JsonParser();
            logBean = parser.parse(showLog).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        isUploading = true;
        String objectKey = logBean.get("objectKey").getAsString();
        final String filePath = logBean.get("filePath").getAsString();
        final String fileName = logBean.get("fileName").getAsString();
        // The token request runs on the io scheduler. The returned objectKey is used as a prefix
        // with fileName appended, and the local file is attached before the upload.
        ApiHandler.getBaseApi().getOssUtoken(objectKey)
                .subscribeOn(Schedulers.io())
                .map(new Function<OssToken, OssToken>() {
                    @Override
                    public OssToken apply(OssToken token) throws Exception {
                        token.objectKey = token.objectKey + fileName;
                        token.uploadFile = new File(filePath);
                        return token;
                    }
                })
                .flatMap(new Function<OssToken, Flowable<OssEvent>>() {
                    @Override
                    public Flowable<OssEvent> apply(OssToken token) throws Exception {
                        return OssUploader.upload(easeBaseActivity, token);
                    }
                })
                .flatMap(new Function<OssEvent, Flowable<JsonElement>>() {
                    @Override
                    public Flowable<JsonElement> apply(OssEvent event) throws Exception {
                        // Only the RESULT event of the upload triggers the save_log request. Every
                        // other event type is mapped to an empty Flowable, so progress produces
                        // nothing downstream.
                        if (event.type == OssEvent.OssEventType.RESULT) {
                            String url = ApiClient.getInstance().getBaseUrl() + "/vschool/save_log?image_dir=" + event.objectKey;
                            return ApiHandler.getBaseApi().commonRequest(url);
                        }
                        return Flowable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<JsonElement>() {
                    @Override
                    public void onNext(JsonElement result) {
                        easeBaseActivity.toast("发送日志完毕");
                        Logger2.debug("result:" + result);
                        if (result == null || !(result instanceof JsonObject)) {
                            return;
                        }
                        JsonObject obj = (JsonObject) result;
                        if (obj.has("file_path")) {
                            String filePath = obj.get("file_path").getAsString();
                            sendRobotMessage("日志上报成功:" + filePath);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        easeBaseActivity.toast("发送日志失败");
                        Logger2.debug("onError:" + t);
                        isUploading = false;
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        isUploading = false;
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void reportDNS() {
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                emitter.onNext(getDeviceInfo());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .map(new Function<String, JsonObject>() {
                    @Override
                    public JsonObject apply(String msg) throws Exception {
                        JsonObject json = new JsonObject();
                        try {
                            json.addProperty("deviceinfo", msg);
                            Logger2.debug("dev deviceinfo :"+msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .flatMap(new Function<JsonObject, Publisher<ReportResponse>>() {
                    @Override
                    public Publisher<ReportResponse> apply(JsonObject json) throws Exception {
                            return  ApiHandler.getBaseApi().reportHostIP(json);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // 指定Subscriber的回调发生在主线程
                .subscribe(new Consumer<ReportResponse>() {
                    @Override
                    public void accept(ReportResponse response) throws Exception {
                        Logger2.debug("dev onNext :" + response.retcode);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 满意度评论
     */
    private void toSatisfactionActivity(){
        // Opens the satisfaction screen as a visitor-started rating for the current chat, and
        // starts it from the hosting activity with REQUEST_CODE_EVAL.
        Intent intent = new Intent(easeBaseActivity, SatisfactionActivity.class);
        intent.putExtra("isInitiative", true);
        intent.putExtra("toChatUsername", toChatUsername);
        easeBaseActivity.startActivityForResult(intent, REQUEST_CODE_EVAL);
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    /**
     * Chooses custom rows for chat messages. The type count must cover the highest constant
     * returned, which is 10.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            return 10;
        }

        @Override
        public int getCustomChatRowType(Message message) {
            if (message.getType() == Message.Type.TXT) {
                if (message.getBooleanAttribute("hide_message", false)) {
                    return MESSAGE_TYPE_BLANK;
                } else if (KefuHelper.getInstance().isRepairMessage(message)) {
                    return MESSAGE_TYPE_REPAIR;
                } else if (KefuHelper.getInstance().isRobotMenuMessage(message)) {
                    return message.direct() == Message.Direct.RECEIVE ? MESSAGE_TYPE_RECV_ROBOT_MENU : MESSAGE_TYPE_SENT_ROBOT_MENU;
                } else if (KefuHelper.getInstance().isEvalMessage(message)) {
                    return message.direct() == Message.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EVAL : MESSAGE_TYPE_SENT_EVAL;
                } else if(KefuHelper.getInstance().isPictureTxtMessage(message)) {
                    return message.direct() == Message.Direct.RECEIVE ? MESSAGE_TYPE_RECV_PICTURE_TXT : MESSAGE_TYPE_SENT_PICTURE_TXT;
                } else if(KefuHelper.getInstance().isTransferToKefuMsg(message)) {
                    return message.direct() == Message.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TRANSFER_TO_KEFU : MESSAGE_TYPE_SENT_TRANSFER_TO_KEFU;
                }
            } else if (message.getType() == Message.Type.FILE){
                return MESSAGE_TYPE_BLANK;
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(Message message, int position, BaseAdapter adapter) {
            if (message.getType() == Message.Type.TXT) {
                if (message.getBooleanAttribute("hide_message", false)) {
                    return new EaseChatRowBlank(getActivity(), message, position, adapter);
                } else if (KefuHelper.getInstance().isRepairMessage(message)) {
                    return new ChatRowRepair(getActivity(), message, position, adapter);
                } else if (KefuHelper.getInstance().isRobotMenuMessage(message)) {
                    return new ChatRowRobotMenu(getActivity(), message, position, adapter);
                } else if (KefuHelper.getInstance().isEvalMessage(message)) {
                    return new ChatRowEvaluation(getActivity(), message, position, adapter);
                } else if (KefuHelper.getInstance().isPictureTxtMessage(message)) {
                    return new ChatRowPictureText(getActivity(), message, position, adapter);
                } else if(KefuHelper.getInstance().isTransferToKefuMsg(message)) {
                    return new ChatRowTransferToKefu(getActivity(), message, position, adapter);
                }
            } else if (message.getType() == Message.Type.FILE) {
                return new EaseChatRowBlank(getActivity(), message, position, adapter);
            }
            return null;
        }
    }

    /**
     * Caches the current user name as the nickname the first time it is needed, then stores it
     * under "visitor" inside the JSON attribute.
     */
    private void setUserInfoAttribute(Message message) {
        if(TextUtils.isEmpty(currentUserNick)){
            currentUserNick = ChatClient.getInstance().getCurrentUserName();
        }
        JSONObject weichatJSONObject = getWeichatJSONObject(message);
        try {
            JSONObject userInfoObject = new JSONObject();
            userInfoObject.put("userNickname", currentUserNick);
            weichatJSONObject.put("visitor", userInfoObject);
            message.setAttribute("weichat", weichatJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new empty object when the attribute is absent. Otherwise it parses the stored
     * string, so keys written earlier are kept.
     */
    private JSONObject getWeichatJSONObject(Message message) {
        JSONObject weichatJSONObject = null;
        try {
            String weichatStr = message.getStringAttribute("weichat", null);
            if (weichatStr == null) {
                weichatJSONObject = new JSONObject();
            } else {
                weichatJSONObject = new JSONObject(weichatStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weichatJSONObject;
    }

    // 指定技能组
    private void pointToSkillGroup(Message message, String queueName) {
        try {
            JSONObject weichatJSONObject = getWeichatJSONObject(message);
            weichatJSONObject.put("queueName", queueName);
            message.setAttribute("weichat", weichatJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送图文消息。
     */
    public void sendPictureTxtMessage() {
        // Sends the order from the launch arguments. It does nothing when no order was passed.
        if (order != null) {
            sendPictureTxtMessage(order);
        }
    }

    /**
     * The text body is a fixed label and the order JSON goes into msgtype. When getJSONObject
     * returns null, nothing is sent.
     */
    public void sendPictureTxtMessage(OrderMessageEntity order) {
        Message message = Message.createTxtSendMessage("订单", toChatUsername);
        message.setTo(toChatUsername);

        JSONObject orderMessageJSON = order.getJSONObject();
        if (orderMessageJSON != null) {
            message.setAttribute("msgtype", orderMessageJSON);
            sendMessage(message);
        }
    }

    /**
     * 发送机器人消息
     */
    public void sendRobotMessage(String content, String menuId) {
        Message message = Message.createTxtSendMessage(content, toChatUsername);
        if(!TextUtils.isEmpty(menuId)){
            JSONObject extObject = new JSONObject();
            try {
                JSONObject choiceObj = new JSONObject();
                choiceObj.put("menuid", menuId);
                extObject.put("choice", choiceObj);
            } catch (Exception e) {
            }
            message.setAttribute("msgtype", extObject);
        }
        sendMessage(message);
    }

    /**
     * 发送转人工消息
     */
    public void sendTransferToKefuMessage() {
        //单次会话锁
        if(isToKefuing) {
            if(easeBaseActivity != null && !easeBaseActivity.isFinishing()) {
                easeBaseActivity.toast("正在发送转人工消息...");
            }
            return;
        }
        Message message = Message.createTxtSendMessage("转人工", toChatUsername);
        message.setAttribute("hide_message", true);
        if (!TextUtils.isEmpty(groupId)) {
            pointToSkillGroup(message, groupId);
        } else {
            pointToSkillGroup(message, "A");
        }
        isToKefuing = true;
        // The status callback is attached right after this send call, and the lock set above stays
        // on until that callback runs.
        ChatClient.getInstance().chatManager().sendMessage(message);
        message.setMessageStatusCallback(new Callback() {
            @Override
            public void onSuccess() {
                if(easeBaseActivity == null || easeBaseActivity.isFinishing()){
                    return;
                }
                easeBaseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(easeBaseActivity == null || easeBaseActivity.isFinishing()){
                            return;
                        }
                        if(easeBaseActivity == null || easeBaseActivity.isFinishing()){
                            return;
                        }
                        // The success toast appears only when there is no error report. With an
                        // error report, the follow-up messages are sent without a toast.
                        if(errorMessage == null) {
                            easeBaseActivity.toast("发送成功！");
                        }
                        // 发消息到环信设备信息
                        sendDeviceInfoMessage(true);

                        // 发送订单消息和错误信息
                        sendPictureTxtMessage();
                        sendErrorMessage();

                        if(errorMessage != null) {
                            try {
                                JSONObject errJsonObject = new JSONObject(errorMessage);
                                // Crash files are sent only when the error JSON has a
                                // switchToNative key. A non-JSON errorMessage ends in the
                                // JSONException catch and sends no file.
                                if(errJsonObject.has("switchToNative")) {
                                    File crashFile = new File(easeBaseActivity.getExternalFilesDir(null), "crash.txt");
                                    File sslFile = new File(easeBaseActivity.getExternalFilesDir(null), "SSError.txt");
                                    File zipFile = new File(easeBaseActivity.getExternalFilesDir(null), "crash.zip");
                                    File file = crashFile;

                                    // Example: if SSError.txt exists, any old crash.zip is deleted
                                    // and a new one is built from crash.txt and SSError.txt, and
                                    // then the zip is sent. If only crash.txt exists, it is sent
                                    // as it is. If neither exists, nothing is sent. If zipping
                                    // throws, file stays crash.txt.
                                    if(sslFile.exists()) {
                                        if(zipFile.exists()) {
                                            zipFile.delete();
                                        }
                                        try {
                                            ZipFile zip4j = new ZipFile(zipFile);
                                            ZipParameters parameters = new ZipParameters();
                                            // deflate, normal level
                                            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                                            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                                            zip4j.addFile(crashFile, parameters);
                                            zip4j.addFile(sslFile, parameters);
                                            file = zipFile;
                                        } catch (ZipException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    if(file.exists()) {
                                        sendFileMessage(file.getAbsolutePath());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });
                // The lock is cleared as soon as the UI work has been posted, not after that work
                // has finished.
                isToKefuing = false;
            }

            @Override
            public void onError(int code, String error) {
                // On failure, a toast is shown only while the activity is alive, and the lock is
                // cleared in either case.
                if(easeBaseActivity == null || easeBaseActivity.isFinishing()){
                    return;
                }
                easeBaseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(easeBaseActivity == null || easeBaseActivity.isFinishing()){
                            return;
                        }
                        easeBaseActivity.toast("发送失败！");
                    }
                });
                isToKefuing = false;
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        // 删除该条消息
        conversation.removeMessage(message.getMsgId());
    }

    //机器人消息
    private void sendRobotMessage(String content) {
        Message message = Message.createTxtSendMessage(content, toChatUsername);
        message.setAttribute("hide_message", true);
        sendMessage(message);
        // 删除该条消息
        conversation.removeMessage(message.getMsgId());
    }

    /**
     * A menu tap sends visible device info. The event and transfer paths use the hidden variant.
     */
    private void sendDeviceInfoMessage() {
        sendDeviceInfoMessage(false);
    }

    private void sendDeviceInfoMessage(boolean isHide) {
        sendMessageAsync(isHide);
    }

    @SuppressLint("CheckResult")
    private void sendMessageAsync(final boolean isHide) {
        Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                        emitter.onNext(getDeviceInfo());
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()) // 指定Subscriber的回调发生在主线程
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        Message message = Message.createTxtSendMessage(result, toChatUsername);
                        message.setAttribute("hide_message", isHide);
                        sendMessage(message);
                        Logger2.info("dev result = " + result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Builds a multi-line report from several sources: the parsed device JSON, the device id, user
     * id, stored phone number, DNS servers, the last known public IP and the resolved address of
     * each listed host. It blocks while the hosts resolve.
     */
    private String getDeviceInfo() {
        EaseDeviceInfo info = new Gson().fromJson(AppUtils.getDeviceJson(easeBaseActivity), EaseDeviceInfo.class);
        //dns信息
        String dnsStr = "\nDNS:" + AppUtils.getDnsServers();
        //需要获取ip地址的域名
        String domains = new StringBuilder()
                .append("\n").append(getIP("ra"))
                .append("\n").append(getIP("r"))
                .append("\n").append(getIP("u"))
                .append("\n").append(getIP("f"))
                .append("\n").append(getIP("v"))
                .append("\n").append(getIP("ali"))
                .append("\n").append(getIP("tencent")).
                append("\n").append(getIP("wangsu"))
                .toString();

        StringBuilder builder = new StringBuilder();
        builder.append("设备品牌:" + info.getHardware().getBrand())
                .append("\n设备型号:" + info.getHardware().getModel())
                .append("\nUUID:" + new DeviceIdProvider(getActivity()).getDeviceId().toString())
                .append("\n用户id:" + AppUtils.getUserId(getActivity()))
                .append("\n注册手机号:" + PrefUtils.getString(getActivity(), "user_phone", ""))
                .append("\n设备分辨率:" + info.getHardware().getResolution())
                .append("\n存储空间:" + info.getHardware().getStorage())
                .append("\n内存:" + info.getHardware().getMemory())
                .append("\n已用缓存:" + info.getApp_env().getCache_size())
                .append("\n系统版本:" + info.getSys_env().getOs_name() + info.getSys_env().getOs_version())
                .append("\napp版本:" + info.getApp_env().getApp_version() + "(" + info.getApp_env().getApp_version_code() + ")")
                .append("\napp渠道:" + info.getApp_env().getApp_channel())
                .append("\n网络类型:" + info.getSys_env().getNetwork())
                .append("\nip地址:" + userIpInfo.ip)
                .append(dnsStr)
                .append(domains);
        // Starts a fresh IP lookup after the text has been built. The report just returned still
        // holds the previous userIpInfo.ip.
        getDeviceIp();
        return builder.toString();
    }

    private void preLoadRealIp() {
        // getUserIpInfo is enqueued, and the thread only starts that request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDeviceIp();
            }
        }).start();
    }

    private void getDeviceIp() {
        // userIpInfo is replaced only by a successful response with a body. Failures keep the
        // previous value.
        ApiHandler.getBaseApi().getUserIpInfo().enqueue(new retrofit2.Callback<UserIpInfo>() {
            @Override
            public void onResponse(Call<UserIpInfo> call, Response<UserIpInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    userIpInfo = response.body();
                }
            }

            @Override
            public void onFailure(Call<UserIpInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Resolves one host and returns the label followed by the address. For example, getIP("ra")
     * gives "ra" plus the label and then the first address found. If resolution fails, only the
     * label is returned. It blocks on the lookup.
     */
    private String getIP(String host) {
        String hint = "域名IP:";
        StringBuilder builder = new StringBuilder()
                .append(host)
                .append(hint);
        String urlStr = "http://" + host + ".service.example";
        try {
            URL url = new URL(urlStr);
            InetAddress ipAddr = InetAddress.getByName(url.getHost());
            builder.append(ipAddr.getHostAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    @NonNull
    private String getDnsString(String host) {
        String invalid = host + "域名IP:";
        List<String> ips = DnsResolver.getInstance().resolve(host + ".service.example");
        if (ips != null && ips.size() > 0) {
            return host + "域名IP:" + ips.get(0);
        }
        return invalid;
    }

    @Override
    protected void requestMicPermission() {
        // If the permission is already granted, recording starts at once. Otherwise permission is
        // requested, and the granted action is empty, so recording does not start by itself after
        // the user grants it.
        if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermission(getActivity(), new PermissionGrantedAction() {
                @Override
                public void action() {
                }
            }, Manifest.permission.RECORD_AUDIO);
        } else {
            voiceRecorderView.startRecording();
        }
    }

    /**
     * 发送留言
     */
    @Override
    public void sendLeaveMessage() {
        // Nothing is done without a chat target or an error report. Once past both checks,
        // errorMessage is always cleared at the end, so the report is filed at most once.
        if (TextUtils.isEmpty(toChatUsername)) {
            return;
        }
        if (errorMessage == null) {
            return;
        }
        // Only the JALRORIX app type files a leave-message ticket. Other types just fall through to
        // the reset below.
        if (KefuHelper.getInstance().getAppType() == AppType.JALRORIX) {
            // The ticket content is the Gson JSON of a leave message whose content is the error
            // text and whose creator is a new empty Creator.
            EaseLeaveMessage leaveMessage = new EaseLeaveMessage();
            leaveMessage.content = errorMessage;
            leaveMessage.creator = new EaseLeaveMessage.Creator();
            String content = new Gson().toJson(leaveMessage);
            TicketManager.getInstance().createLeaveMessage(content, EaseCommonUtils.getJalrorixProjectId(getActivity()), toChatUsername, new ValueCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    // The toast is posted to the UI thread only while the activity is alive. An
                    // error is only logged.
                    if(easeBaseActivity == null || easeBaseActivity.isFinishing()){
                        return;
                    }
                    easeBaseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            easeBaseActivity.toast("示例应用已经在您使用过程中收集到了必要的错误信息,但现在客服下班了无法及时回复您,我们会尽快解决问题");
                        }
                    });

                }

                @Override
                public void onError(int error, String errorMsg) {
                    Log.i("EaseChatFragment", "onError: " + error + "  " + errorMsg);
                }
            });
        }
        errorMessage = null;
    }

    /**
     * 发送错误信息
     */
    @Override
    public void sendErrorMessage() {
        // Sends the error text as a hidden message. It does nothing when there is no error report.
        if (errorMessage != null) {
            Message message = Message.createTxtSendMessage(errorMessage, toChatUsername);
            message.setAttribute("hide_message", true);
            sendMessage(message);
        }
    }

    @Override
    public void onAvatarClick(String username) {

    }

    @Override
    public void onEnterToChatDetails() {
    }
}
