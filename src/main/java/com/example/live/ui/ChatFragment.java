/*
 * Shows a room's public chat in a RecyclerView and sends the user's own messages through the room
 * SDK, which it takes from the host activity. Incoming chat callbacks and join notices become
 * UserInfo items posted to messageHandler. The handler appends them to the shared messages list,
 * trims it, and either auto-scrolls or shows the new-message hint. The scroll listener keeps
 * isUserScrolling and isNotAtBottom current for that choice. ChatAdapter reads the same list,
 * picks one of three row layouts, and builds each chat row as an HTML string with a colored sender
 * name.
 */
package com.example.live.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.live.R;
import com.example.live.ExpressionPagerAdapter;
import com.example.live.LaunchLiveActivity;
import com.example.live.LiveHelper;
import com.example.live.WatchLiveActivity;
import com.example.live.model.UserInfo;
import com.gensee.callback.IChatCallBack;
import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.ChatMsg;
import com.gensee.room.RtSdk;
import com.gensee.view.ChatEditText;
import com.gensee.view.MyTextViewEx;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.valletix.jalrorix.view.PageIndicator;

import java.util.ArrayList;
import java.util.UUID;

public class ChatFragment extends Fragment implements View.OnClickListener, IChatCallBack {

    private RecyclerView messageList;
    private RtSdk rtSdk;
    private ChatAdapter chatAdapter;
    private BaseActivity hostActivity;
    /**
     * Backing list for ChatAdapter, shared by the handler, the send path and binding. It is capped
     * at 300 entries when items arrive through handler code 0 or a local send.
     */
    private ArrayList<UserInfo> messages;
    private Button sendButton;
    private ChatEditText inputEdit;
    /**
     * Read once from preferences in onCreateView; when true, onClick refuses to send and shows the
     * muted notice instead.
     */
    private boolean isMuted;
    public LinearLayout expressionPanel;
    private TextView newMessageView;
    /**
     * True only while the list is being dragged by touch; auto-scroll is skipped then, so arriving
     * messages do not move the list during a drag.
     */
    private boolean isUserScrolling;
    /**
     * Set by onScrolled and by the jump-to-bottom actions. It is true when the last row is not
     * visible, which makes new messages show the hint instead of scrolling.
     */
    private boolean isNotAtBottom;
    private ViewPager expressionPager;
    private PageIndicator expressionIndicator;
    private ExpressionPagerAdapter expressionAdapter;
    /**
     * Counts dropped code-0 messages. Once it reaches 30, either by dropping 30 items or because
     * message 2 forces it, later messages are kept.
     */
    private int historySkipCount;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * fragment; every list change happens here or in onClick. Codes: 0 queued item, 1 scroll
     * check, 2 end skipping, 3 append without trimming or scrolling, 4 redraw only.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0: {
                    // 丢弃最先收到的 30 条消息，onResume 3 秒后不再丢弃
                    if (historySkipCount < 30) {
                        historySkipCount++;
                        break;
                    }

                    UserInfo userInfo = (UserInfo) msg.obj;
                    messages.add(userInfo);
                    // Keeps the 300 newest entries: adding a 301st entry removes index 0 once,
                    // leaving 300.
                    while (messages.size() > 300) {
                        messages.remove(0);
                    }
                    if (isNotAtBottom) {
                        // 显示未读消息的提示
                        newMessageView.setVisibility(View.VISIBLE);
                    } else {
                        newMessageView.setVisibility(View.GONE);
                        // 自动滚动
                        if (!isUserScrolling) {
                            // Scrolls to the new last index; for example, 300 entries after
                            // trimming scroll to position 299.
                            messageList.scrollToPosition(messages.size() - 1);
                        }
                    }
                    // Uses a full refresh rather than an insert notification, since the trim may
                    // also have removed rows from the front.
                    chatAdapter.notifyDataSetChanged();
                    break;
                }

                // Sent on every onScrolled call, after isNotAtBottom has been recomputed.
                case 1:
                    //如果滑倒底部，撤销提示
                    if (!isNotAtBottom) newMessageView.setVisibility(View.GONE);
                    break;

                case 2:
                    // Posted 3 seconds after onResume; forcing the count to 30 stops case 0 from
                    // dropping anything more.
                    historySkipCount = 30;
                    break;
                case 3:
                    // Used for the user's own welcome row: it bypasses the 30-message skip and the
                    // 300 cap, and does not move the scroll position.
                    UserInfo userInfo = (UserInfo) msg.obj;
                    messages.add(userInfo);
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    // Redraws the list without changing it.
                    chatAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The host must be a BaseActivity and either LaunchLiveActivity or WatchLiveActivity; any
        // other host fails one of these casts.
        hostActivity = (BaseActivity) getContext();
        if (getContext() instanceof LaunchLiveActivity) {
            rtSdk = ((LaunchLiveActivity) getContext()).getRtSdk();
        } else {
            rtSdk = ((WatchLiveActivity) getContext()).getRtSdk();
        }
        messages = new ArrayList<UserInfo>();
        chatAdapter = new ChatAdapter();
        // Registers for chat callbacks only after messages and chatAdapter exist, since
        // onChatMessage feeds the handler that uses both.
        rtSdk.setChatCallback(this);
        LiveHelper.init(hostActivity);

        View view = inflater.inflate(R.layout.fragment_chat, null);
        messageList = (RecyclerView) view.findViewById(R.id.chatRV);
        inputEdit = (ChatEditText) view.findViewById(R.id.et_chat_msg);
        sendButton = (Button) view.findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(this);
        // Hides the soft keyboard whenever the input loses focus, which clearInputFocus triggers
        // after sending or after tapping a row.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("ChatFragment : ", hasFocus + ", View = " + v);
                InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!hasFocus) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
            }
        });
        messageList.setAdapter(chatAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(llm);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the dragging state counts; a settle after a fling sets the flag back to
                // false.
                isUserScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemPosition = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                // With 50 rows and row 47 as the last visible, 47 < 49, so the list counts as not
                // at bottom; zero laid-out children also counts as not at bottom.
                isNotAtBottom = visibleItemCount <= 0 || (itemPosition < itemCount - 1);
                // Lets the handler hide the hint once the user reaches the end.
                messageHandler.sendEmptyMessage(1);
            }
        });
        expressionPanel = (LinearLayout) view.findViewById(R.id.viewpagerexpressionlinear);
        expressionPager = (ViewPager) view.findViewById(R.id.expression_viewpager);
        expressionIndicator = (PageIndicator) view.findViewById(R.id.viewpager_indicator);
        ImageButton expressionButton = (ImageButton) view.findViewById(R.id.expressionbuttton);
        expressionButton.setOnClickListener(this);
        // Must follow the lookups of expressionPager and expressionIndicator above, since it wires
        // the adapter into both.
        initExpressionPanel();
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only restyles the button; onClick checks emptiness again, and there
                // whitespace-only text is also rejected.
                if (!TextUtils.isEmpty(s)) {
                    sendButton.setBackgroundResource(R.drawable.btn_send_ennabled);
                    sendButton.setTextColor(Color.WHITE);
                } else {
                    sendButton.setBackgroundResource(R.drawable.btn_send_disabled);
                    sendButton.setTextColor(Color.parseColor("#999999"));
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newMessageView = (TextView) view.findViewById(R.id.tv_new_message);
        newMessageView.setOnClickListener(this);
        // Cached for this view's lifetime; a later change to the stored flag is not seen until the
        // view is recreated.
        isMuted = PrefUtils.getBoolean(hostActivity, "user_mute_key", false);
        return view;
    }

    @Override
    public void onResume() {
        // Starts the 3-second window in which case 0 drops up to 30 messages. A later resume
        // re-posts message 2 but never resets the counter, so the skip happens once per fragment.
        messageHandler.sendEmptyMessageDelayed(2, 3000);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending messages keeps delayed chat items and the message-2 timer from
        // reaching views after destruction.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendBtn) {
            // The rich text is what gets sent and shown locally; the plain text is used only for
            // the blank and length checks.
            String richText = inputEdit.getRichText();
            String text = inputEdit.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                Toast.makeText(hostActivity.getApplicationContext(), "不能发送空白消息", Toast.LENGTH_SHORT).show();
                inputEdit.setText("");
                clearInputFocus();
                return;
            }
            if (!isMuted) {
                // Each match of the emoticon pattern counts as one character: 20 letters plus 3
                // emoticons count as 23 and pass, while 26 letters fail.
                if (text.replaceAll(SpanResource.matchString, "a").length() > 25) {
                    Toast.makeText(hostActivity.getApplicationContext(), "最多输入25个汉字", Toast.LENGTH_SHORT).show();
                    return;
                }
                com.gensee.routine.UserInfo selfInfo = rtSdk.getSelfUserInfo();

                // The converted string replaces richText, so both the local row and the sent
                // ChatMsg carry the span-converted form.
                richText = SpanResource.convetToSpan(richText, hostActivity).toString();

                // Without self info nothing is added or sent and the input keeps its text, but the
                // panel still closes and focus is still cleared below.
                if (selfInfo != null) {
                    // The local echo uses chat id 0 and is added straight to the list rather than
                    // through the handler, so the 30-message skip never drops it.
                    UserInfo msg = new UserInfo(selfInfo.getId(), selfInfo.getName(), selfInfo.getRole(), 0, richText);
                    messages.add(msg);
                    while (messages.size() > 300) {
                        messages.remove(0);
                    }
                    // A fresh random id is generated for each sent message.
                    String groupId = UUID.randomUUID().toString();
                    ChatMsg info = new ChatMsg(text, richText, 0, groupId);
                    rtSdk.chatWithPublic(info, null);
                    inputEdit.setText("");

                    chatAdapter.notifyDataSetChanged();
                    // Sending always jumps to the newest row and clears the hint, wherever the
                    // user was scrolled.
                    messageList.scrollToPosition(messages.size() - 1);
                    isNotAtBottom = false;
                    newMessageView.setVisibility(View.GONE);
                }
                if (expressionPanel.getVisibility() == View.VISIBLE) {
                    expressionPanel.setVisibility(View.GONE);
                }

            } else {
                Toast.makeText(hostActivity.getApplicationContext(), "您已被禁言", Toast.LENGTH_SHORT).show();
            }
            // Runs on both the sent and muted paths, but not after the length rejection, which
            // returns early and keeps focus.
            clearInputFocus();

        } else if (id == R.id.expressionbuttton) {
            // Toggles the panel; the keyboard is hidden only when the panel opens.
            if (expressionPanel.getVisibility() == View.VISIBLE) {
                expressionPanel.setVisibility(View.GONE);
            } else {
                expressionPanel.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } else if (id == R.id.tv_new_message) {
            // Jumps to the last row; with 300 rows that is position 299.
            messageList.scrollToPosition(messages.size() - 1);
            isNotAtBottom = false;
            newMessageView.setVisibility(View.GONE);
        }
    }

    private void initExpressionPanel() {
        // Builds the adapter and wires the pager and indicator only on the first call.
        if (expressionAdapter == null) {
            expressionAdapter = new ExpressionPagerAdapter(hostActivity, new ExpressionPagerAdapter.OnExpressionClickListener() {
                @Override
                public void onExpressionClick(String str) {
                    // Inserts the chosen expression at the cursor as a span, converted by the same
                    // routine used when sending.
                    inputEdit.getText().insert(inputEdit.getSelectionStart(), SpanResource.convetToSpan(str, hostActivity));
                }
            });
            expressionPager.setAdapter(expressionAdapter);
            expressionIndicator.setViewPager(expressionPager);
        }
    }

    @Override
    public void onChatCensor(long userId, String chatId) {

    }

    @Override
    public void onChatMessage(ChatMsg chatMsg) {
        // Keeps the sender id, name, role, chat id and rich text; the callback only builds the
        // item and leaves list changes to the handler.
        UserInfo userInfo = new UserInfo(chatMsg.getSenderId(), chatMsg.getSender(), chatMsg.getSenderRole(), chatMsg.getChatId(), chatMsg.getRichText());
        Message msg = Message.obtain();
        msg.obj = userInfo;
        msg.what = 0;
        // Posted with a 100 ms delay under code 0, so it is subject to the initial skip, the 300
        // cap and the scroll logic.
        messageHandler.sendMessageDelayed(msg, 100);
    }

    @Override
    public void onChatEnable(boolean enabled) {

    }

    @Override
    public void onChatJoinConfirm(boolean joined) {

    }

    /**
     * The null check covers calls made before onCreateView has found the input.
     */
    public void clearInputFocus() {
        if (inputEdit != null) inputEdit.clearFocus();
    }

    /**
     * Welcome rows use the user's name as their text. The current user's own entry is appended at
     * once through code 3. Anyone else's goes through queueChatItem like a chat message, so it can
     * be dropped during the initial skip.
     */
    public void onUserEnter(com.gensee.routine.UserInfo userInfo) {
        if (userInfo != null) {
            UserInfo item = new UserInfo();
            item.setUserId(userInfo.getId());
            item.setName(userInfo.getName());
            item.setWelcomeHint(true);
            item.setText(item.getName());
            if (userInfo.getId() == rtSdk.getSelfUserInfo().getId()) {
                Message msg = Message.obtain();
                msg.obj = item;
                msg.what = 3;
                messageHandler.sendMessage(msg);

            } else queueChatItem(item);
        }
    }

    /**
     * Same as the self branch of onUserEnter, but it reads self info from the SDK and has no null
     * check, so the SDK must already hold self info.
     */
    public void showSelfWelcome() {
        UserInfo item = new UserInfo();
        com.gensee.routine.UserInfo userInfo = rtSdk.getSelfUserInfo();
        item.setUserId(userInfo.getId());
        item.setName(userInfo.getName());
        item.setWelcomeHint(true);
        item.setText(item.getName());
        Message msg = Message.obtain();
        msg.obj = item;
        msg.what = 3;
        messageHandler.sendMessage(msg);
    }

    /**
     * Same delayed path as onChatMessage: code 0 after 100 ms.
     */
    private void queueChatItem(UserInfo userInfo) {
        Message msg = Message.obtain();
        msg.obj = userInfo;
        msg.what = 0;
        messageHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Only the view for its own type is looked up; the other two fields stay null, so binding must
     * use the matching type.
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView welcomeHintView;
        TextView systemNoticeView;
        MyTextViewEx chatMessageView;

        public ChatViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) welcomeHintView = (TextView) itemView.findViewById(R.id.tv_welcome_hint);
            else if (viewType == 1) systemNoticeView = (TextView) itemView.findViewById(R.id.tv_system_notification);
            else
                chatMessageView = (MyTextViewEx) itemView.findViewById(R.id.tv_chat_msg);
        }
    }

    /**
     * Adapter over the shared messages list; each row's type comes from the item's flags.
     */
    private class ChatAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ChatViewHolder holder = (ChatViewHolder) viewHolder;
            bindChatItem(holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        public ChatViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v;
            if (viewType == 0)
                v = inflater.inflate(R.layout.item_welcome_hint, parent, false);
            else if (viewType == 1)
                v = inflater.inflate(R.layout.item_system_notification, parent, false);
            else
                v = inflater.inflate(R.layout.item_chat_msg, parent, false);
            // Tapping any row closes the expression panel and drops input focus, which also hides
            // the keyboard via the focus listener.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expressionPanel.setVisibility(View.GONE);
                    clearInputFocus();
                }
            });
            return new ChatViewHolder(v, viewType);
        }

        public void bindChatItem(ChatViewHolder holder, int i) {
            UserInfo itemInfo = messages.get(i);
            int viewType = getItemViewType(i);
            if (viewType == 0) holder.welcomeHintView.setText(itemInfo.getText());
            else if (viewType == 1) holder.systemNoticeView.setText(itemInfo.getText());
            else {
                String color_prefix = "<font color='";
                String color_suffix = "'>";
                String color_username;
                String iconUrl = "";

                // Role 16, or the user's own message in the watch screen, gets #ffa54f with no
                // icon. The next branch handles the launch screen's own messages and the watch
                // screen's current speaker, and everything else gets #00b9ff.
                if (itemInfo.getRole() == 16 || (hostActivity instanceof WatchLiveActivity && rtSdk.getSelfUserInfo().getId() == itemInfo.getUserId())) {
                    color_username = "#ffa54f";
                } else if (hostActivity instanceof LaunchLiveActivity && rtSdk.getSelfUserInfo().getId() == itemInfo.getUserId() ||
                        hostActivity instanceof WatchLiveActivity && ((WatchLiveActivity) hostActivity).currentSpeakerId == itemInfo.getUserId()) {

                    // The condition above groups as (launch and own) or (watch and current
                    // speaker), because && binds tighter than ||. The launch case gets #ffa54f,
                    // the speaker #00b9ff, and both get the icon prefix.
                    if (hostActivity instanceof LaunchLiveActivity) {
                        color_username = "#ffa54f";
                    } else {
                        color_username = "#00b9ff";
                    }
                    iconUrl = "<IMG src=\"emotion\\gensee.admin.png\" custom=\"false\"> ";

                } else {
                    color_username = "#00b9ff";
                }
                // Only the name is HTML-escaped, for example A&B becomes A&amp;B; the message text
                // is appended as is, so its image tags still render.
                String msg = iconUrl + color_prefix + color_username + color_suffix + TextUtils.htmlEncode(String.valueOf(itemInfo.getName())) + "：</font>" + itemInfo.getText();

                holder.chatMessageView.setRichText(msg);
            }
        }


        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public long getItemId(int i) {
            // Ids are simply positions.
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            UserInfo item = messages.get(position);
            // The welcome flag is checked first, so an item flagged both ways renders as a welcome
            // row.
            if (item.isWelcomeHint()) return 0;
            if (item.isSystemNotification()) return 1;
            return 2;
        }


    }
}
