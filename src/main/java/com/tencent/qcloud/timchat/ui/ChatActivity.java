package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.ChatContextInterface;
import com.tencent.qcloud.timchat.adapters.ChatRecyclerAdapter;
import com.tencent.qcloud.timchat.bean.GroupMemberInfo;
import com.tencent.qcloud.timchat.message.AbuseMessage;
import com.tencent.qcloud.timchat.message.AtMessage;
import com.tencent.qcloud.timchat.message.DeleteMessage;
import com.tencent.qcloud.timchat.message.ImageMessage;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.message.TextMessage;
import com.tencent.qcloud.timchat.message.VibrateMessage;
import com.tencent.qcloud.timchat.message.VideoMessage;
import com.tencent.qcloud.timchat.message.VoiceMessage;
import com.tencent.qcloud.timchat.model.GroupProfile;
import com.tencent.qcloud.timchat.model.ProfileSummary;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.presentation.presenter.ChatPresenter;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.timchat.timevent.AtGroupMemberEvent;
import com.tencent.qcloud.timchat.utils.ChatBgUtils;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.tencent.qcloud.timchat.utils.TimFileUtil;
import com.tencent.qcloud.timchat.utils.TimUtils;
import com.tencent.qcloud.timchat.view.ChatInput;
import com.tencent.qcloud.timchat.view.SpEditText;
import com.tencent.qcloud.timchat.view.VoiceSendingView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 聊天详情页面: one conversation (a friend or a group) through ChatPresenter. Shows the history and new
 * messages, sends text, pictures, voice, shakes and name cards, and deletes chosen messages.
 */
public class ChatActivity extends BaseImActivity implements ChatView, ChatContextInterface {

    private static final int REQUEST_IMAGE = 100;

    ChatInput input;
    TextView newMessageTip;
    TextView allSelectText;
    TextView deleteText;
    RelativeLayout deleteModeBar;
    RecyclerView chatRecyclerView;
    VoiceSendingView voiceSendingView;
    ImageView allSelectImage;
    LinearLayout allSelectLayout;
    LinearLayout deleteLayout;
    TextView selectedMsgNum;
    ImageView bgImg;

    private final List<NTimMessage> messageList = new ArrayList<>();
    private ChatRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ChatPresenter presenter;
    private String identify;
    private TIMConversationType type;
    private long messageId;
    private boolean deleteMode;
    private MediaRecorder recorder;
    private String voicePath;
    private long voiceStart;

    public static void navToChat(Context context, String identify, TIMConversationType type) {
        navToChat(context, identify, type, 0);
    }

    /** Opens the chat scrolled to the message with this unique id (0: the newest). */
    public static void navToChat(Context context, String identify, TIMConversationType type, long messageId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra("message_id", messageId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens a group chat; the group's name is kept as this user's name for it when given. */
    public static void navToGroup(Context context, String groupId, TIMConversationType type, String groupName, String membersUrl) {
        if (!TextUtils.isEmpty(groupName)) {
            com.tencent.qcloud.timchat.utils.TimPreferenceUtil.setImGroupName(context, groupId, groupName);
        }
        navToChat(context, groupId, type);
    }

    /** Closes an open chat screen (one started only for this closes at once). */
    public static void finishIm(Context context) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("FINISH", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("FINISH", false) || TextUtils.isEmpty(getIntent().getStringExtra("identify"))) {
            finish();
            return;
        }
        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        if (type == null) type = TIMConversationType.C2C;
        messageId = getIntent().getLongExtra("message_id", 0);
        setContentView(R.layout.tim_activity_chat);
        ButterKnife.bind(this);
        bgImg.setImageResource(ChatBgUtils.getChatBgRes());

        ProfileSummary profile = type == TIMConversationType.Group
                ? ImPresenter.getInstance().getTimGroupProfile(identify)
                : ImPresenter.getInstance().getFriendProfile(identify);
        setTitle(profile == null ? identify : profile.getName());
        if (type == TIMConversationType.C2C && profile != null) {
            setImgMenu(R.drawable.tim_default_head, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileActivity.navToProfile(ChatActivity.this, identify);
                }
            });
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        chatRecyclerView.setLayoutManager(layoutManager);
        adapter = new ChatRecyclerAdapter(this, messageList, profile);
        chatRecyclerView.setAdapter(adapter);
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (layoutManager.findLastVisibleItemPosition() == messageList.size() - 1) {
                    newMessageTip.setVisibility(View.GONE);
                }
            }
        });
        input.setChatView(this);

        IMHelper.getInstance().setConversationId(identify);
        PushUtil.getInstance().cancelByTag(identify);
        presenter = new ChatPresenter();
        presenter.init(this, identify, type);
        presenter.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("FINISH", false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.saveDraft(TextUtils.isEmpty(input.getText()) ? null : new TextMessage(input.getText()).getMessage());
            presenter.readMessages();
            presenter.stop();
            IMHelper.getInstance().setConversationId("");
        }
    }

    void onClick(View v) {
        int id = v.getId();
        if (id == R.id.newMessageTip) {
            scrollToBottom();
        } else if (id == R.id.allSelectLayout) {
            boolean all = countChecked() < messageList.size();
            for (NTimMessage message : messageList) message.setCheck(all);
            onCheckChanged();
        } else if (id == R.id.deleteLayout) {
            List<NTimMessage> removed = new ArrayList<>();
            for (NTimMessage message : messageList) {
                if (message.isCheck()) {
                    message.remove();
                    removed.add(message);
                }
            }
            messageList.removeAll(removed);
            setDeleteMode(false);
        }
    }

    private int countChecked() {
        int n = 0;
        for (NTimMessage message : messageList) if (message.isCheck()) n++;
        return n;
    }

    private void onCheckChanged() {
        int n = countChecked();
        selectedMsgNum.setText(String.valueOf(n));
        allSelectText.setText(n == messageList.size() ? "取消全选" : "全选");
        adapter.notifyDataSetChanged();
    }

    private void setDeleteMode(boolean mode) {
        deleteMode = mode;
        if (!mode) for (NTimMessage message : messageList) message.setCheck(false);
        deleteModeBar.setVisibility(mode ? View.VISIBLE : View.GONE);
        input.setVisibility(mode ? View.GONE : View.VISIBLE);
        onCheckChanged();
    }

    @Override
    public void onBackPressed() {
        if (deleteMode) {
            setDeleteMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void scrollToBottom() {
        if (!messageList.isEmpty()) chatRecyclerView.scrollToPosition(messageList.size() - 1);
        newMessageTip.setVisibility(View.GONE);
    }

    // ---- ChatView ----

    /**
     * Whether a message takes a row: an abuse report shows nothing in the chat, and a delete message
     * marks the message it names (among those shown) as deleted, and removes both, as the classroom does.
     */
    private boolean takesRow(NTimMessage message, List<NTimMessage> shown) {
        if (message instanceof DeleteMessage) {
            for (NTimMessage target : shown) {
                if (target.getMsgId().equals(((DeleteMessage) message).getDeleteMsgId())) {
                    target.setDelete(true);
                    target.remove();
                    message.remove();
                }
            }
            return false;
        }
        return !(message instanceof AbuseMessage);
    }

    /** A message already in the list (the history and the new-message feed may both bring it). */
    private boolean isListed(NTimMessage message) {
        for (NTimMessage listed : messageList) {
            if (listed.getMsgId().equals(message.getMsgId())) return true;
        }
        return false;
    }

    @Override
    public void showMessage(NTimMessage message) {
        if (message == null || isListed(message) || !takesRow(message, messageList)) {
            adapter.notifyDataSetChanged();
            return;
        }
        boolean atBottom = messageList.isEmpty() || layoutManager.findLastVisibleItemPosition() >= messageList.size() - 2;
        message.setHasTime(messageList.isEmpty() ? null : messageList.get(messageList.size() - 1));
        messageList.add(message);
        adapter.notifyDataSetChanged();
        if (atBottom || message.isSelf()) {
            scrollToBottom();
        } else {
            newMessageTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initMessage(List<NTimMessage> messages) {
        List<NTimMessage> older = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            NTimMessage message = messages.get(i);
            if (message == null || isListed(message) || !takesRow(message, older)) continue;
            message.setHasTime(older.isEmpty() ? null : older.get(older.size() - 1));
            older.add(message);
        }
        messageList.addAll(0, older);
        adapter.notifyDataSetChanged();
        int position = messageList.size() - 1;
        for (int i = 0; messageId != 0 && i < messageList.size(); i++) {
            if (messageList.get(i).getMsgUniqueId() == messageId) position = i;
        }
        if (position >= 0) chatRecyclerView.scrollToPosition(position);
    }

    @Override
    public void onSendMessageFail(int code, String errMsg, TIMMessage message) {
        toast("发送失败: " + errMsg);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSendVoice(String time) {
        voiceSendingView.setTime(time);
    }

    @Override
    public void startSendVoice() {
        voicePath = TimFileUtil.getCacheFilePath("voice_" + System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            if (recorder != null) recorder.release();
            recorder = null;
            toast("无法录音");
            return;
        }
        voiceStart = System.currentTimeMillis();
        voiceSendingView.showRecording();
    }

    @Override
    public void endSendVoice(boolean isSendSuccess) {
        voiceSendingView.release();
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            isSendSuccess = false;
        }
        recorder.release();
        recorder = null;
        long seconds = (System.currentTimeMillis() - voiceStart) / 1000;
        if (!isSendSuccess) return;
        if (seconds < 1) {
            toast("说话时间太短");
            return;
        }
        presenter.sendMessage(new VoiceMessage(seconds, voicePath).getMessage().getElement(0), getSenderName());
    }

    @Override
    public void updateSendVoiceTime(String timeStr) {
        voiceSendingView.setTime(timeStr);
    }

    @Override
    public void clearAllMessage() {
        messageList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshProfile() {
        ProfileSummary profile = type == TIMConversationType.Group
                ? ImPresenter.getInstance().getTimGroupProfile(identify)
                : ImPresenter.getInstance().getFriendProfile(identify);
        if (profile != null) setTitle(profile.getName());
    }

    @Override
    public void refreshWhenSendMsg() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        input.setText(new TextMessage(draft).getSummary());
    }

    @Override
    public void sendImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void sendVideo(String videoPath) {
        presenter.sendMessage(new VideoMessage(videoPath, this).getMessage().getElement(0), getSenderName());
    }

    @Override
    public void sendShake() {
        TimCustomInfo info = new TimCustomInfo();
        info.customeType = TimCustomInfo.TYPE_VIBRATE;
        info.from_user_id = AppUtils.getUserId(this);
        info.target_user_id = identify;
        presenter.sendMessage(new VibrateMessage(info).getMessage().getElement(0), getSenderName());
    }

    /** Sends the text; with members chosen for @ it goes out as an @ message. */
    @Override
    public void sendText() {
        Editable text = input.getText();
        if (TextUtils.isEmpty(text.toString().trim())) return;
        SpEditText.AtSpan[] atSpans = text.getSpans(0, text.length(), SpEditText.AtSpan.class);
        if (atSpans.length > 0) {
            presenter.sendMessage(new AtMessage(text, atSpans).getMessage().getElement(0), getSenderName());
        } else {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text.toString());
            presenter.sendMessage(elem, getSenderName());
        }
        input.setText("");
    }

    /** "@" typed in a group chat: the picker opens with the group's other members. */
    @Override
    public void atMotion() {
        if (type == TIMConversationType.Group) {
            TimUtils.getGroupUserFlowable(this, identify)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(members -> {
                        ArrayList<GroupMemberInfo> others = new ArrayList<>();
                        for (GroupMemberInfo member : members) {
                            if (!member.user_id.equals(AppUtils.getUserId(this))) others.add(member);
                        }
                        SearchGroupMemberActivity.openSearchGroupMember(this, identify, others);
                    }, error -> toast("获取群成员失败"));
        }
    }

    /** The member chosen in the picker takes the place of the "@" typed, as a mention of the IM user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAtGroupMember(AtGroupMemberEvent event) {
        if (event.groupMemberInfo != null) {
            input.insertAt("nmb_" + event.groupMemberInfo.user_id, event.groupMemberInfo.getNickName());
        }
    }

    /** Sends this user's own name card. */
    @Override
    public void nameCardClick() {
        TimCustomInfo info = new TimCustomInfo();
        info.customeType = TimCustomInfo.TYPE_NAME_CARD;
        info.friend_id = AppUtils.getUserId(this);
        info.from_user_id = info.friend_id;
        info.nickname = getSenderName();
        info.face = TimUtils.getHeadImage(this);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(new Gson().toJson(info).getBytes());
        presenter.sendMessage(elem, getSenderName());
    }

    @Override
    public void onGroupInfoUpdate(TIMGroupCacheInfo info) {
        GroupProfile profile = ImPresenter.getInstance().getTimGroupProfile(identify);
        if (profile != null) {
            profile.setProfile(info);
            setTitle(profile.getName());
        }
    }

    private String getSenderName() {
        return PrefUtils.getUserName(this, AppUtils.getUserId(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getPath(data.getData());
            if (path != null) {
                presenter.sendMessage(new ImageMessage(path, false).getMessage().getElement(0), getSenderName());
            }
        }
    }

    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    // ---- ChatContextInterface ----

    @Override
    public boolean getIsDeleteMode() {
        return deleteMode;
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeCheckStatus(int position, View view) {
        if (position < 0 || position >= messageList.size()) return;
        messageList.get(position).triggerCheck();
        onCheckChanged();
    }

    @Override
    public void shakeImmediately() {
        View root = findViewById(android.R.id.content);
        root.animate().translationX(20).setDuration(50).withEndAction(new Runnable() {
            @Override
            public void run() {
                root.animate().translationX(0).setDuration(50);
            }
        });
    }

    @Override
    public void navToImageview(NTimMessage message) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void checkStatusChangeInDelMode(int position, boolean isChecked, View view) {
        if (position < 0 || position >= messageList.size()) return;
        messageList.get(position).setCheck(isChecked);
        onCheckChanged();
    }

    @Override
    public void onAvatarClick(int position, View view) {
    }

    @Override
    public void onMessageLayoutLongClick(int position, View view) {
        if (position < 0 || position >= messageList.size()) return;
        setDeleteMode(true);
        messageList.get(position).setCheck(true);
        onCheckChanged();
    }

    @Override
    public void resendMessage(int position, View view) {
        if (position < 0 || position >= messageList.size()) return;
        NTimMessage message = messageList.get(position);
        if (!message.isSendFail()) return;
        messageList.remove(position);
        message.remove();
        presenter.sendMessage(com.tencent.qcloud.timchat.utils.MessageFactory.getContentElem(message.getMessage()), getSenderName());
    }

    @Override
    public Context getContext() {
        return this;
    }
}
