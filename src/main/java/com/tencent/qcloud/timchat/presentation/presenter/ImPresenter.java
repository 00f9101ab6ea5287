/*
 * Keeps an app-wide in-memory copy of the IM friend groups, friends, joined groups and
 * conversations, and pushes refreshes to the registered chat, contact and conversation views. A
 * lazily built singleton subscribes to four event sources in its constructor, and update() routes
 * their notifications either to a full rebuild in refreshData or to a single-conversation update
 * in updateMessage. initImData must complete first, because it sets isInit and refreshData does
 * nothing until then. Its two Flowables only wait for the SDK to load the friend and group lists;
 * refreshData then reads from the SDK's local accessors. clear() empties everything, unregisters
 * the observers and drops the singleton, so the next getInstance builds a fresh presenter.
 */
package com.tencent.qcloud.timchat.presentation.presenter;

import android.util.Log;

import com.jalrorix.util.AppUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendGroup;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMGroupAssistant;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.FriendGroup;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.GroupProfile;
import com.tencent.qcloud.timchat.presentation.event.FriendshipEvent;
import com.tencent.qcloud.timchat.presentation.event.GroupEvent;
import com.tencent.qcloud.timchat.presentation.event.ImMessageEvent;
import com.tencent.qcloud.timchat.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ContactView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.InitView;
import com.tencent.qcloud.timchat.timevent.DelImFriendEvent;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.utils.PushImUnreadUtil;
import com.tencent.qcloud.timchat.utils.PushUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements java.util.Observer so the event singletons can deliver notifications through
 * update().
 */
public class ImPresenter implements Observer{

    private static final String TAG = ImPresenter.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private  static volatile ImPresenter singleton = null;
    private ChatView chatView;
    private ContactView contactView;
    /**
     * Gate for refreshData: until an initImData subscription completes, every rebuild returns at
     * once and leaves the lists empty.
     */
    private boolean isInit = false;
    /**
     * The four lists below are cleared and refilled in place by refreshData; the getters return
     * these same instances, so callers see later rebuilds and any change a caller makes lands in
     * the cache.
     */
    private List<FriendGroup> friendGroups = new ArrayList<>();
    private List<Conversation> conversations = new ArrayList<>();
    private List<FriendProfile> allFriends = new ArrayList<>();
    private List<GroupProfile> groupProfiles = new ArrayList<>();
    /**
     * Several conversation views may be registered at once, unlike the single chat and contact
     * view slots.
     */
    private List<ConversationView> conversationViewList = new ArrayList<>();
    /**
     * Both Flowables emit no items and only complete or fail; each subscription reruns the SDK
     * request inside subscribe.
     */
    private Flowable<Object> initFriendFlowable;
    private Flowable<Object> initGroupFlowable;

    private ImPresenter() {
        // isInit is still false here, so this call returns without loading anything.
        refreshData();
        ImMessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        FriendshipEvent.getInstance().addObserver(this);
        GroupEvent.getInstance().addObserver(this);


        // The group list passed to onSuccess is discarded; refreshData later reads groups through
        // TIMGroupAssistant instead.
        initGroupFlowable = Flowable.create(new FlowableOnSubscribe() {
            @Override
            public void subscribe(@NonNull final FlowableEmitter emitter) throws Exception {
                TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
                    @Override
                    public void onError(int i, String s) {
                        // Skips onError once the subscriber has cancelled, since RxJava routes an
                        // error from a cancelled emitter to its global error handler.
                        if (!emitter.isCancelled()) {
                            emitter.onError(new Exception("初始化群组失败"));
                        }
                    }

                    @Override
                    public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                        emitter.onComplete();
                    }
                });
            }
        }, BackpressureStrategy.LATEST);

        initFriendFlowable = Flowable.create(new FlowableOnSubscribe() {
            @Override
            public void subscribe(@NonNull final FlowableEmitter emitter) throws Exception {
                TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int i, String s) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new Exception("初始化好友失败"));
                        }
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                        emitter.onComplete();
                    }
                });
            }
        }, BackpressureStrategy.LATEST);

    }

    public void refreshOnlineData(InitView initView) {
        // merge completes only after both requests succeed and fails on the first error. This path
        // leaves isInit unchanged, so the refreshData in onComplete rebuilds only if an earlier
        // initImData already succeeded.
        Flowable.merge(initFriendFlowable, initGroupFlowable).subscribeWith(new DisposableSubscriber<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                if (initView != null) {
                    initView.error(400, "初始化IM数据失败");
                }
            }

            @Override
            public void onComplete() {
                refreshData();
                if (initView != null) {
                    initView.success();
                }
            }
        });
    }

    /**
     * Once initialized, success is reported immediately with no SDK requests; otherwise the friend
     * and group loads run in parallel via merge.
     */
    public void initImData(final InitView initView) {
        if (isInit) {
            initView.success();
            return;
        }
        Flowable.merge(initFriendFlowable, initGroupFlowable).subscribeWith(new DisposableSubscriber<Object>() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // clear() here also unregisters this instance and nulls the singleton, so a retry
                // through getInstance starts from a new presenter.
                isInit = false;
                clear();
                if (initView != null) {
                    initView.error(400, "初始化IM数据失败");
                }
            }

            @Override
            public void onComplete() {
                // isInit must be set before refreshData, which would otherwise return without
                // loading anything.
                isInit = true;
                refreshData();
                if (initView != null) {
                    initView.success();
                }
            }
        });
    }


    /**
     * Linear scan of the cached group profiles, returning the first match or null. groupId must be
     * non-null because equals is called on it.
     */
    public GroupProfile getTimGroupProfile(String groupId) {
        for (GroupProfile groupProfile : groupProfiles) {
            if (groupId.equals(groupProfile.getIdentify())) {
                return groupProfile;
            }
        }
        return null;
    }

    public List<GroupProfile> getGroupProfiles() {
        return groupProfiles;
    }

    /**
     * 获取单例对象
     */
    public static ImPresenter getInstance(){
        // The outer check avoids locking on every call; the inner check stops two threads that
        // both saw null from each building an instance.
        if (singleton == null){
            synchronized (ImPresenter.class){
                if (singleton == null){
                    singleton = new ImPresenter();
                }
            }
        }
        return singleton;
    }

    public void addConversationView(ConversationView view) {
        if (conversationViewList == null) return;
        // The contains check keeps a view from being registered twice and refreshed twice per
        // change.
        if (view != null && !conversationViewList.contains(view)) {
            conversationViewList.add(view);
        }
    }

    public void removeConversationView(ConversationView view) {
        if (conversationViewList == null) return;
        if (view != null && conversationViewList.contains(view)) {
            conversationViewList.remove(view);
        }
    }

    public void setChatView(ChatView view){
        chatView = view;
    }

    public void setContactView(ContactView view){
        contactView = view;
    }

    public void clearChatView(){
        chatView = null;
    }

    public void clearContactView(){
        contactView = null;
    }

    public void clearConversationView() {
        conversationViewList.clear();
    }

    /**
     * Returns the first cached conversation whose identify equals id, or null; unfiltered
     * conversations, such as C2C peers who are not friends, are never found.
     */
    public Conversation getConversationById(String id) {
        for (Conversation conversation : conversations) {
            if (conversation.getIdentify().equals(id)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Calls refresh() on every registered conversation view, skipping null entries.
     */
    private void refreshConversationView(){
        if (conversationViewList == null) return;
        for (ConversationView view : conversationViewList) {
            if (view != null) {
                view.refresh();
            }
        }
    }

    private void refreshContactView(){
        if (contactView != null) contactView.refresh();
    }

    private void refreshChatView(){
        if (chatView != null) chatView.refreshProfile();
    }

    public List<FriendGroup> getFriendGroups() {
        return friendGroups;
    }

    public List<FriendProfile> getAllFriends() {
        return allFriends;
    }

    /**
     * Answers from the cached allFriends list, so the result is false before initialization or
     * after clear().
     */
    public boolean isFriend(String identify) {
        for (FriendProfile profile : allFriends) {
            if (identify.equals(profile.getIdentify())) {
                return true;
            }
        }
        return false;
    }

    public FriendProfile getFriendProfile(String identify) {
        for (FriendProfile profile : allFriends) {
            if (identify.equals(profile.getIdentify())) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Unlike getFriendProfile, this asks TIMFriendshipProxy directly and wraps the first hit in a
     * new FriendProfile each call; it returns null when the proxy gives null or an empty list.
     */
    public FriendProfile searchFriendProfile(String identify) {
        List<String> ids = new ArrayList<>();
        ids.add(identify);
        List<TIMUserProfile> profiles = TIMFriendshipProxy.getInstance().getFriendsById(ids);
        if (profiles != null && profiles.size() > 0) {
            return new FriendProfile(profiles.get(0));
        }
        return null;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    /**
     * Does nothing once the singleton is already null. Otherwise it empties this instance's lists,
     * detaches all views and event observers, and drops the singleton reference.
     */
    public void clear() {
        if (singleton == null) {
            return;
        }
        friendGroups.clear();
        conversations.clear();
        allFriends.clear();
        groupProfiles.clear();
        clearChatView();
        clearContactView();
        clearConversationView();

        ImMessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        FriendshipEvent.getInstance().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
        singleton = null;
    }

    /**
     * Rebuilds all four lists from the SDK's local accessors and then refreshes every attached
     * view. Groups are filled before conversations because the group-conversation filter looks
     * them up in groupProfiles.
     */
    public void refreshData(){
        if (!isInit) {
            return;
        }
        // The lists are emptied before the null check below, so a null friend-group result leaves
        // all caches empty and no view is refreshed.
        friendGroups.clear();
        conversations.clear();
        allFriends.clear();
        groupProfiles.clear();

        //更新联系人
        List<TIMFriendGroup> timFriendGroups = TIMFriendshipProxy.getInstance().getFriendsByGroups(null);
        if (timFriendGroups == null) {
            return;
        }
        // Groups start expanded only when there is exactly one: with one group it is shown open,
        // with two or more all start collapsed.
        boolean expand = false;
        if (timFriendGroups.size() == 1) {
            expand = true;
        }

        for (TIMFriendGroup timFriendGroup : timFriendGroups) {
            FriendGroup group = new FriendGroup();
            group.isInitiallyExpanded = expand;
            group.name = timFriendGroup.getGroupName();
            List<FriendProfile> profiles = new ArrayList<>();
            // Each profile goes both into its group's list and into the flat allFriends list used
            // by isFriend and getFriendProfile.
            for (TIMUserProfile timUserProfile : timFriendGroup.getProfiles()) {
                FriendProfile friendProfile = new FriendProfile(timUserProfile);
                profiles.add(friendProfile);
                allFriends.add(friendProfile);
            }
            group.friendProfileList = profiles;
            friendGroups.add(group);
        }
        List<TIMGroupCacheInfo> groupCacheInfoList = TIMGroupAssistant.getInstance().getGroups(null);
        if (groupCacheInfoList != null) {
            for (TIMGroupCacheInfo timGroupCacheInfo : groupCacheInfoList) {
                groupProfiles.add(new GroupProfile(timGroupCacheInfo));
            }
        }

        //更新消息
        List<TIMConversation> timConversations = TIMManager.getInstance().getConversionList();
        // Collects every non-system conversation, including C2C peers who are not friends and
        // unknown groups, so the last-message fetch below covers them even though they are not put
        // in conversations.
        List<TIMConversation> pureTimConversations = new ArrayList<>();
        for (TIMConversation conversation : timConversations) {
            if (conversation.getType() == TIMConversationType.System) {
                continue;//过滤掉系统会话
            }
            pureTimConversations.add(conversation);

            if (conversation.getType() == TIMConversationType.C2C) {
                Conversation item = new Conversation(conversation);
                // A C2C conversation is kept only when the friendship proxy knows the peer as a
                // friend; a group conversation only when the group is in groupProfiles.
                FriendProfile friendProfile = searchFriendProfile(item.getIdentify());
                if (friendProfile != null) {
                    item.setFriendProfile(friendProfile);
                    conversations.add(item);
                }
            } else if (conversation.getType() == TIMConversationType.Group) {
                Conversation item = new Conversation(conversation);
                GroupProfile groupProfile = getTimGroupProfile(item.getIdentify());
                if (groupProfile != null) {
                    item.setGroupProfile(groupProfile);
                    conversations.add(item);
                }
            }
        }
        for (TIMConversation conversation : pureTimConversations) {
            // Fetches the single latest message per conversation asynchronously. Each successful
            // callback runs updateMessage, which refreshes the conversation views again after the
            // refresh at the end of this method.
            conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "get message error" + s);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    if (timMessages.size() > 0) {
                        updateMessage(MessageFactory.getMessage(timMessages.get(0)));
                    }

                }
            });
        }

        // At this point the conversation views may show entries whose last message has not arrived
        // yet; the callbacks above fill those in.
        refreshConversationView();
        refreshContactView();
        refreshChatView();
    }

    /**
     * Removes the conversation, rebuilds the contacts, then posts DelImFriendEvent on the default
     * EventBus for other listeners.
     */
    public void delImById(String identify) {
        delConversation(identify);
        delContact(identify);
        EventBus.getDefault().post(new DelImFriendEvent(identify));
    }

    public void delConversation(String identify) {
        Conversation conversation = getConversationById(identify);
        if (conversation != null) {
            // The entry leaves the local list only when the SDK reports that the conversation and
            // its local messages were deleted.
            boolean rem = TIMManager.getInstance().deleteConversationAndLocalMsgs(conversation.getType(), conversation.getIdentify());
            if (rem) {
                conversations.remove(conversation);
            }
        }
        refreshConversationView();
    }

    /**
     * identify is not used: the contact list is rebuilt in full from the SDK rather than edited by
     * id.
     */
    public void delContact(String identify) {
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
                        // A DEL notification carries its removed ids as a List<String> in
                        // cmd.data; this unchecked cast relies on that.
                        List<String> ids = (List<String>) cmd.data;
                        if (ids != null && ids.size() > 0) {
                            for (String id : ids) {
                                delImById(id);
                                //取消对应的推送
                                PushUtil.getInstance().cancelByTag(id);
                                // The history key joins the current user id and the peer id with
                                // an underscore, e.g. user "u1" and friend "f9" give "u1_f9".
                                GreenDaoHelper.getInstance().deleteHistory(AppUtils.getUserId(IMHelper.getInstance().getApplication())+"_"+id);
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
                }
            }
        } else if (observable instanceof GroupEvent) {
            if (data instanceof GroupEvent.NotifyCmd) {
                GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
                Log.d(TAG, "get notify type:" + cmd.type);
                switch (cmd.type) {
                    case UPDATE:
                    case DEL:
                    case ADD:
                    case REFRESH:
                        refreshData();
                        break;
                }
            }
        } else if (observable instanceof ImMessageEvent) {
            if (data instanceof NTimMessage) {
                updateMessage((NTimMessage) data);
            }
        }
    }

    /**
     * Attaches an incoming message to its cached conversation, or adds a new one if it passes the
     * same friend or group filter as refreshData. It then pushes unread counts and refreshes the
     * conversation views.
     */
    private void updateMessage(NTimMessage message) {
        if (message == null){
            return;
        }
        if (message.getConversation().getType() == TIMConversationType.System) {
            return;
        }
        // This wrapper first serves as the indexOf key, so matching depends on
        // Conversation.equals. When a match exists, the cached entry keeps its profile and only
        // its last message changes.
        Conversation conversation = new Conversation(message.getConversation());
        int index = conversations.indexOf(conversation);
        if (index == -1) {
            if (conversation.getType() == TIMConversationType.C2C){
                FriendProfile friendProfile = searchFriendProfile(conversation.getIdentify());
                if (friendProfile != null) {
                    conversation.setFriendProfile(friendProfile);
                    conversation.setLastMessage(message);
                    conversations.add(conversation);
                }
            } else if (conversation.getType() == TIMConversationType.Group) {
                GroupProfile groupProfile = getTimGroupProfile(conversation.getIdentify());
                if (groupProfile != null) {
                    conversation.setGroupProfile(groupProfile);
                    conversation.setLastMessage(message);
                    conversations.add(conversation);
                }
            }
        } else {
            conversations.get(index).setLastMessage(message);
        }

        /** 更新message unread 数量 */
        if(!IMHelper.getInstance().getConversationId().equals(message.getConversation().getPeer())){
            PushImUnreadUtil.pushImUnread();
        }

        // Group messages also push the group's own unread count, under the same not-currently-open
        // condition.
        if (conversation.getType()==TIMConversationType.Group){
            String gId = conversation.getIdentify();
            if (!IMHelper.getInstance().getConversationId().equals(message.getConversation().getPeer())){
                PushImUnreadUtil.pushGroupUnread(gId);
            }
        }


        refreshConversationView();
    }

    /**
     * Sums unread counts over the cached conversations only, so conversations dropped by the
     * friend or group filter are not counted.
     */
    public int getTotalUnreadNum() {
        int num = 0;
        for (Conversation conversation : conversations) {
            num += (int) conversation.getUnreadNum();
        }
        return num;
    }

    /**
     * Returns 0 both when no cached conversation has this id and when it has no unread messages.
     */
    public int getGroupUnreadNum(String groupId) {
        Conversation conversation = getConversationById(groupId);
        if (conversation != null) {
            return (int) conversation.getUnreadNum();
        }
        return 0;
    }

}
