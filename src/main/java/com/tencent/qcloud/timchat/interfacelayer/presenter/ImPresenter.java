package com.tencent.qcloud.timchat.interfacelayer.presenter;

import android.util.Log;

import com.valletix.jalrorix.event.FriendDeleteEvent;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendGroup;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.interfacelayer.model.JalrorixFriendProfile;
import com.tencent.qcloud.timchat.interfacelayer.util.NamiboxImUtil;
import com.tencent.qcloud.timchat.interfacelayer.view.ContactView;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.CustomMessage;
import com.tencent.qcloud.timchat.model.FriendGroup;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.MessageFactory;
import com.tencent.qcloud.timchat.model.NomalConversation;
import com.tencent.qcloud.timchat.presentation.event.FriendshipEvent;
import com.tencent.qcloud.timchat.presentation.event.ImMessageEvent;
import com.tencent.qcloud.timchat.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.InitView;
import com.tencent.qcloud.timchat.utils.PushUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton holder of friend groups and conversations that refreshes whichever views are attached
 * when IM events arrive. Any view may be null at any time.
 */
public class ImPresenter implements Observer {

    private static final String TAG = ImPresenter.class.getSimpleName();

    /**
     * volatile is required for the double-checked locking in getInstance.
     */
    private static volatile ImPresenter singleton;

    private ConversationView conversationView;
    private ChatView chatView;
    private ContactView contactView;
    private InitView initView;

    /**
     * Set only after the friend list loads. Until then, every initData call requests it again.
     */
    private boolean isInit = false;

    /**
     * Before the first success, each call fetches the friend list. After that, only needRefresh
     * triggers a rebuild from local data.
     */
    public void initData(boolean needRefresh) {
        if (isInit) {
            if (needRefresh) refreshData();
        } else {
            showInitProgress();
            TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                    isInit = false;
                    showInitError();
                    // clear() drops the singleton and unregisters its observers, so the next
                    // getInstance builds a fresh presenter and retries the load.
                    ImPresenter.this.clear();
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    isInit = true;
                    hideInitProgress();
                    refreshData();
                }
            });
        }
    }

    private void hideInitProgress() {
        Log.i(TAG, "hideInitProgress: " + initView);
        if (initView != null) initView.hideProgress();
    }

    private void showInitError() {
        Log.i(TAG, "showInitError: " + initView);
        if (initView != null) initView.showInitErroe();
    }

    private void showInitProgress() {
        Log.i(TAG, "showInitProgress: " + initView);
        if (initView != null) initView.showInitProgress();
    }

    public TIMUserProfile getTimuserProfile(String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);

        // Only friends are looked up. Returns null for non-friends or an empty result.
        List<TIMUserProfile> profiles = TIMFriendshipProxy.getInstance().getFriendsById(ids);
        if (profiles != null && profiles.size() > 0) {
            return profiles.get(0);
        } else {
            return null;
        }
    }

    private List<FriendGroup> groups = new ArrayList<>();
    private List<Conversation> conversations = new ArrayList<>();

    public static ImPresenter getInstance() {
        if (singleton == null) {
            synchronized (ImPresenter.class) {
                if (singleton == null) {
                    singleton = new ImPresenter();
                }
            }
        }
        return singleton;
    }

    /**
     * Starts loading at once and subscribes to three event sources; clear() must undo all three
     * subscriptions.
     */
    private ImPresenter() {
        initData(true);
        ImMessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        FriendshipEvent.getInstance().addObserver(this);
    }

    public void setConversationView(ConversationView conversationView) {
        this.conversationView = conversationView;
    }

    public void setInitView(InitView initView) {
        this.initView = initView;
        // Passing false means attaching a view never forces a rebuild; it only starts the first
        // load while that is still pending.
        initData(false);
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public void setContactView(ContactView contactView) {
        this.contactView = contactView;
    }

    public void clearInitView() {
        initView = null;
    }

    public void clearChatView() {
        this.chatView = null;
    }

    public void clearContactView() {
        this.contactView = null;
    }

    public void clearConversationView() {
        this.conversationView = null;
    }

    public Conversation getConversationById(String id) {
        for (Conversation conversation : conversations) {
            if (conversation.getIdentify().equals(id))
                return conversation;
        }
        return null;
    }

    private void refreshConversationView() {
        if (conversationView != null) conversationView.refresh();
    }

    private void refreshContactView() {
        if (contactView != null) contactView.refresh();
    }

    private void refreshChatView() {
        if (chatView != null) chatView.refreshProfile();
    }

    /**
     * Returns the live list, which refreshData clears and refills in place.
     */
    public List<FriendGroup> getGroups() {
        return groups;
    }

    public boolean isFriend(String id) {
        for (FriendGroup group : groups) {
            for (FriendProfile profile : group.getChildList()) {
                // id must not be null.
                if (id.equals(profile.getIdentify())) {
                    return true;
                }
            }
        }
        return false;
    }

    public FriendProfile getProfile(String identyfy) {
        for (FriendGroup group : groups) {
            for (FriendProfile profile : group.getChildList()) {
                if (identyfy.equals(profile.getIdentify())) {
                    return profile;
                }
            }
        }
        return null;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void clear() {
        // A second call does nothing because singleton is already null.
        if (singleton != null) {
            groups.clear();
            conversations.clear();
            clearChatView();
            clearContactView();
            clearConversationView();
            clearInitView();
            ImMessageEvent.getInstance().deleteObserver(this);
            RefreshEvent.getInstance().deleteObserver(this);
            FriendshipEvent.getInstance().deleteObserver(this);
            singleton = null;
        }
    }

    private void refreshData() {
        // Both lists are rebuilt from scratch. If the group list is null, they stay empty and no
        // view is refreshed.
        groups.clear();
        conversations.clear();

        List<TIMFriendGroup> profiles = TIMFriendshipProxy.getInstance().getFriendsByGroups(null);
        if (profiles == null) return;
        for (TIMFriendGroup group : profiles) {
            FriendGroup friendGroup = new FriendGroup();
            friendGroup.name = group.getGroupName();
            List<FriendProfile> friends = new ArrayList<>();
            for (TIMUserProfile item : group.getProfiles()) {
                friends.add(new JalrorixFriendProfile(item));
            }
            friendGroup.friendProfileList = (friends);
            groups.add(friendGroup);
        }

        List<TIMConversation> timConversations = TIMManager.getInstance().getConversionList();
        List<TIMConversation> list = new ArrayList<>();
        List<String> filters = new ArrayList<>();
        for (TIMConversation item : timConversations) {
            // System conversations are skipped. Only C2C ones are added here, but the latest
            // message is fetched for every non-system type.
            if (item.getType() == TIMConversationType.System) continue;
            list.add(item);
            if (item.getType() == TIMConversationType.C2C) {
                NomalConversation nomalConversation = new NomalConversation(item);
                nomalConversation.setProfile(getTimuserProfile(nomalConversation.getIdentify()));
                conversations.add(nomalConversation);
                filters.add(item.getIdentifer());
            }
        }

        for (TIMConversation item : list) {
            // Callbacks may arrive after the views are refreshed below. Non-C2C conversations
            // enter the list only through updateMessage, once their latest message arrives.
            item.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "get message error" + s);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    if (timMessages.size() > 0) {
                        updateMessage(timMessages.get(0));
                    }
                }
            });
        }

        refreshConversationView();
        refreshContactView();
        refreshChatView();
    }

    /**
     * 同时删除联系人和会话
     */
    public void delImFriend(String id) {
        // Order: drop the conversation, rebuild the contacts, then post the EventBus notice.
        delConversation(id);
        delContact(id);
        //发布删除通知
        EventBus.getDefault().post(new FriendDeleteEvent(id));
    }

    public void delConversation(String id) {
        NomalConversation conversation = (NomalConversation) getConversationById(id);
        if (conversation != null) {
            if (TIMManager.getInstance().deleteConversationAndLocalMsgs(conversation.getType(), conversation.getIdentify()))
                conversations.remove(conversation);
        }
        // Refreshes even when nothing was deleted.
        refreshConversationView();
    }

    public void delContact(String id) {
        // id is not used; the whole list is rebuilt from the SDK's current friend data.
        refreshData();
        refreshContactView();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof FriendshipEvent) {
            if (data instanceof FriendshipEvent.NotifyCmd) {
                FriendshipEvent.NotifyCmd cmd = (FriendshipEvent.NotifyCmd) data;
                Log.d(TAG, "get notify type:" + cmd.type);
                switch (cmd.type) {
                    case DEL:
                        // Unchecked cast: a DEL command must carry a List<String> of identifiers.
                        List<String> ids = (List<String>) cmd.data;
                        if (ids != null && ids.size() > 0) {
                            for (String id : ids) {
                                delImFriend(id);
                                // Also cancels pending notifications tagged with that friend's id.
                                PushUtil.getInstance().cancelByTag(id);
                            }
                        }
                        break;
                    case ADD_REQ:
                    case ADD:
                    case REFRESH:
                    case PROFILE_UPDATE:
                    case GROUP_UPDATE:
                        refreshData();
                        break;
                    default:
                        break;
                }
            }
        } else if (observable instanceof ImMessageEvent) {
            if (data instanceof TIMMessage) {
                TIMMessage msg = (TIMMessage) data;
                updateMessage(msg);
            }
        }
    }

    private void updateMessage(TIMMessage msg) {
        if (msg.getConversation().getType() == TIMConversationType.System) return;
        // Custom messages never change a conversation's last message or the unread count push.
        if (MessageFactory.getMessage(msg) instanceof CustomMessage) return;
        NomalConversation conversation = new NomalConversation(msg.getConversation());
        // indexOf relies on Conversation equality to find the existing entry. A new wrapper is
        // added only when none matches.
        int index = conversations.indexOf(conversation);
        if (index == -1) {
            conversation.setProfile(getTimuserProfile(conversation.getIdentify()));
            conversation.setLastMessage(MessageFactory.getMessage(msg));
            conversations.add(conversation);
        } else {
            conversation = (NomalConversation) conversations.get(index);
            conversation.setLastMessage(MessageFactory.getMessage(msg));
        }
        NamiboxImUtil.pushImUnread();
        refreshConversationView();
    }

    /**
     * Sums only the conversations currently in the list.
     */
    public int getTotalUnreadNum() {
        int sum = 0;
        for (Conversation conversation : conversations) {
            sum += conversation.getUnreadNum();
        }
        return sum;
    }
}
