/*
 * Shows the chat message list in one of three states (loading, retry or messages), chosen from the
 * host activity's IM status. onViewCreated binds views into this class and into inherited input
 * fields, sets viewReady, builds the adapter over the activity's message list and calls
 * refreshView. Later, EventBus handlers on the main thread re-read the status, refresh the list,
 * or jump to the bottom. When a new message arrives, the scroll position decides whether the list
 * scrolls down or shows a tip. Avatar taps resolve sender and viewer from the activity's Room and
 * open a role-dependent menu on the activity.
 */
package com.jalrorix.wangxiao;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.wangxiao.adapter.ChatMessageAdapter;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.ImRefreshEvent;
import com.jalrorix.wangxiao.event.ImStatusEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.view.WxChatInput;
import com.tencent.qcloud.timchat.adapters.ChatContextInterface;
import com.tencent.qcloud.timchat.message.Msg;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.utils.BubbleUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseImFragment extends InputFragment implements ChatInputListener, ChatContextInterface {

    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;
    private ProgressBar progressBar;
    private TextView retryView;
    private TextView newMessageTip;
    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;
    private long lastClickTime = 0;

    private boolean viewReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BubbleUtils is called statically before inflation, so the bubble is set before any
        // message row can be bound.
        BubbleUtils.setFriendBubbleDefault(R.drawable.tim_bubble_friend_wx);
        return inflater.inflate(R.layout.fragment_tab_im, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.messageList);

        // Fills the inherited chat-input and flower-panel view fields from this layout, ahead of
        // the setupInput and onInputHidden calls below.
        animateFlowerFrom(view);

        setupInput();
        onInputHidden();

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        retryView = (TextView) view.findViewById(R.id.retry);
        // refreshView, handleNewMessage and onScreenModeChanged return early while this is false,
        // so they never touch the list or state views before they are found.
        viewReady = true;
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WangXiaoActivity) getActivity()).startIm();
            }
        });
        newMessageTip = (TextView) view.findViewById(R.id.newMessageTip);
        newMessageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard prevents scrolling to position -1 when the list is empty; the posted
                // ImRefreshEvent is handled by refresh() below.
                if (adapter.getItemCount() > 0) {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
                EventBus.getDefault().post(new ImRefreshEvent(true, false));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the user has scrolled so the last item is visible, the tip is redundant.
                // With 10 items, a last visible position of 9 hides it.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisiblePosition == adapter.getItemCount() - 1) {
                    hideNewMessageTip();
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // user selection is hidden.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.hideUserSelect();
                }
                return false;
            }
        });
        // The adapter is created here. When the status is ready, refreshView calls initAdapter
        // again, but that call only notifies the adapter, because the adapter already exists.
        initAdapter();
        refreshView();
    }

    public void animateFlowerFrom(View fromView) {
        chatInput = (WxChatInput) fromView.findViewById(R.id.chatInput);
        inputLayout = (ConstraintLayout) fromView.findViewById(R.id.flowerLayout);
        teacherView = (RelativeLayout) fromView.findViewById(R.id.sendToTeacher);
        instructorView = (RelativeLayout) fromView.findViewById(R.id.sendToAssistant);
        instructorDivider = fromView.findViewById(R.id.assistant_view);
        aiInstructorView = (RelativeLayout) fromView.findViewById(R.id.sendToAI);
        teacherHeadView = (ImageView) fromView.findViewById(R.id.role1);
        instructorHeadView = (ImageView) fromView.findViewById(R.id.role2);
        aiInstructorHeadView = (ImageView) fromView.findViewById(R.id.role3);
        teacherNameView = (TextView) fromView.findViewById(R.id.roleTip1);
        instructorNameView = (TextView) fromView.findViewById(R.id.roleTip2);
        aiInstructorNameView = (TextView) fromView.findViewById(R.id.roleTip3);
        flowerCountView = (TextView) fromView.findViewById(R.id.flowerNum);
        fabView = (ImageView) fromView.findViewById(R.id.iv_send_flower);
        petalContainer = (ViewGroup) fromView.findViewById(R.id.im_container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUi(ImStatusEvent event) {
        refreshView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onScreenModeChanged(ScreenChangedEvent onScreenChangeEvent) {
        super.onScreenModeChanged(onScreenChangeEvent);
        if (!viewReady) {
            return;
        }
        refreshView();
        // Cancelling any pending task first collapses several screen-mode events within 50 ms into
        // a single scroll to the bottom.
        recyclerView.removeCallbacks(scrollToBottomTask);
        recyclerView.postDelayed(scrollToBottomTask, 50);
    }

    /**
     * Shared by onScreenModeChanged and handleNewMessage. It jumps without animation, unlike the
     * smooth scroll in refresh, and does nothing on an empty list, which leaves the tip as it was.
     */
    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if (adapter.getItemCount() > 0) {
                Log.i("BaseImFragment", "run: " + adapter.getItemCount());
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                hideNewMessageTip();
            }
        }
    };

    public void refreshView() {
        if (!viewReady) {
            return;
        }
        // getActivity is null once the fragment is detached, so late events stop here.
        WangXiaoActivity activity = (WangXiaoActivity) getActivity();
        if (activity == null) {
            return;
        }
        int imStatus = activity.getImStatus();
        // 0 and 1 show the progress bar, 3 shows the retry button, any other status shows the messages
        if (imStatus == ImStatusEvent.IMINITING || imStatus == ImStatusEvent.IMUNINIT) {
            retryView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            hideChatInput();
            hideNewMessageTip();
            // Both non-ready states hide the list, input, tip and panel; only the visible
            // indicator differs.
            hideInputPanel();
        } else if (imStatus == ImStatusEvent.IMERROR) {
            retryView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            hideChatInput();
            hideNewMessageTip();
            hideInputPanel();
        } else {
            retryView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            showChatInput();
            // Only the ready state shows the list, and initAdapter here creates the adapter on
            // first reach or just notifies it.
            initAdapter();
        }
    }

    /**
     * The adapter is built once with activity.getMessages() and reused afterwards; each call ends
     * in a full notify.
     */
    public void initAdapter() {
        WangXiaoActivity activity = (WangXiaoActivity) getActivity();
        if (adapter == null) {
            adapter = new ChatMessageAdapter(this, activity.getMessages());
            recyclerView.setAdapter(adapter);
        }
        notifyDataSetChanged();
    }

    /**
     * The pending scroll is cancelled first, because scrollToBottomTask hides the tip and would
     * otherwise undo a tip shown just now.
     */
    public void handleNewMessage(boolean atme) {
        if (!viewReady) {
            return;
        }
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        recyclerView.removeCallbacks(scrollToBottomTask);
        // The tip appears only when the user is more than two rows from the end. With 20 items,
        // position 15 shows the tip, while 18 or 19 scrolls. A value of -1 (nothing laid out) also
        // scrolls.
        if (lastVisiblePosition > -1 && lastVisiblePosition < (adapter.getItemCount() - 2)) {
            showNewMessageTip(atme);
        } else {
            recyclerView.postDelayed(scrollToBottomTask, 50);
        }
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(ImRefreshEvent event) {
        if (adapter == null) {
            return;
        }
        if (event.forceToBottom) {
            if (adapter.getItemCount() > 0) {
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
            hideNewMessageTip();
            notifyDataSetChanged();
        } else {
            if (event.showNewMessage) {
                handleNewMessage(event.hasAtMe);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The null check lets callers notify before initAdapter has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAvatarClick(int position, View view) {
        // Taps less than 1000 ms after the last accepted one are ignored. lastClickTime only
        // advances once the activity check passes, so taps at 0 and 600 ms handle the first only,
        // and a tap at 1200 is handled again.
        long l = System.currentTimeMillis();
        if (l - lastClickTime < 1000) {
            return;
        }
        if (activity == null) {
            return;
        }
        lastClickTime = l;
        List<Msg> msgs = adapter.getMessages();
        // Only in-range NTimMessage rows qualify, and both the sender and the current user must
        // resolve in the room; messages from an AI instructor open nothing.
        if (position < msgs.size()) {
            Msg msg = msgs.get(position);
            if (msg instanceof NTimMessage) {
                NTimMessage tmsg = (NTimMessage) msg;
                Room room = activity.getRoom();
                if (room == null) {
                    return;
                }
                Room.User fromUser = room.getUser(tmsg.getSender());
                Room.User currentUser = room.getUser(AppUtils.getUserId(getActivity()));
                if (fromUser == null || currentUser == null) {
                    return;
                }
                if (fromUser.isAIInstructor()) {
                    return;
                }
                if (!tmsg.isSelf()) {
                    // Friend lookup uses the room user id with the "nmb_" prefix.
                    boolean isFriend = ImPresenter.getInstance().isFriend("nmb_" + fromUser.id);
                    // On another user's message, students get the message menu; other roles get
                    // the user menu, which also receives the message's delete flag.
                    if (currentUser.isStudent()) {
                        activity.showMessageMenu(tmsg.getMsgId(), tmsg.getSummary(), fromUser, isFriend);
                    } else {
                        activity.showUserMenu(tmsg.getMsgId(), tmsg.getSummary(), fromUser, isFriend, tmsg.hasDelete);
                    }
                } else {
                    // On one's own message, only instructors get a menu, and only for messages not
                    // already deleted.
                    if (currentUser.isInstructor()) {
                        if (tmsg.hasDelete) {
                            return;
                        }
                        activity.showRetractMenu(tmsg.getMsgId(), fromUser);
                    }
                }
            }
        }
    }

    /**
     * The remaining ChatContextInterface callbacks do nothing in this list: long press, resend,
     * image view and shake.
     */
    @Override
    public void onMessageLayoutLongClick(int position, View v) {

    }

    @Override
    public void resendMessage(int position, View v) {

    }

    @Override
    public boolean getIsDeleteMode() {
        // This list never reports delete mode, and its check-status callbacks are empty.
        return false;
    }

    @Override
    public void checkStatusChangeInDelMode(int position, boolean isChecked, View view) {

    }

    @Override
    public void changeCheckStatus(int position, View v) {

    }

    @Override
    public void navToImageview(NTimMessage message) {

    }

    @Override
    public void shakeImmediately() {

    }

    private void hideNewMessageTip() {
        // Called on scroll-to-bottom and in the non-ready states, so the tip never outlives the
        // condition that raised it.
        newMessageTip.setVisibility(View.GONE);
    }

    private void showNewMessageTip(boolean atme) {
        newMessageTip.setVisibility(View.VISIBLE);
        // A mention shows its own text and icon; otherwise the generic new-message text and icon
        // are used.
        if (atme) {
            newMessageTip.setText("有人@我");
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.wx_ic_new_message_tip);
            // setCompoundDrawables draws with the drawable's current bounds, so without setBounds
            // the icon would have no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            newMessageTip.setCompoundDrawables(drawable, null, null, null);
        } else {
            newMessageTip.setText("你有新消息");
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.tim_ic_new_message_tip);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            newMessageTip.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
