/*
 * Shows a searchable list of the room's other users and reports the one picked. After the view is
 * built in onViewCreated, each change to the search text reruns filterUsers. filterUsers rebuilds
 * the shared users list from the activity's room, matches each name by pinyin and puts
 * non-students ahead of students. Tapping a row hides the selector through the activity and posts
 * a UserSelectedEvent on the default EventBus, while the close button only hides it. setFullScreen
 * switches the content's constraints between the whole parent and the dialog guidelines.
 */
package com.jalrorix.wangxiao;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pinyin.model.PinyinSearchUnit;
import com.pinyin.util.PinyinHelper;
import com.pinyin.util.PinyinMatcher;
import com.jalrorix.util.AppUtils;
import com.jalrorix.wangxiao.adapter.SelectUserAdapter;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.UserSelectedEvent;
import com.tencent.qcloud.timchat.model.BaseSearchModel;
import com.tencent.qcloud.timchat.utils.PingyinUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectUserFragment extends BaseFragment {

    private RecyclerView userList;
    private TextView emptyTip;
    private EditText searchEdit;
    private RelativeLayout contentLayout;
    private ImageView closeButton;

    /**
     * Backing list for the adapter, which gets this same instance in initViews; filterUsers clears
     * and refills it in place, so the positions passed to click callbacks index into it.
     */
    private List<UserItem> users = new ArrayList<>();
    private SelectUserAdapter adapter;

    public static SelectUserFragment newInstance() {
        return new SelectUserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, which is longer than the view's own life, so
        // subscribers can run while the view fields are still null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_select_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs a first filter pass with an empty query so the list is filled before any typing,
        // then applies the layout for the activity's current index.
        filterUsers("");
        setFullScreen(callback.getCurrentIndex());
    }

    private void initViews(View view) {
        searchEdit = (EditText) view.findViewById(R.id.searchEditText);
        userList = (RecyclerView) view.findViewById(R.id.userList);
        emptyTip = (TextView) view.findViewById(R.id.emptyTip);
        closeButton = (ImageView) view.findViewById(R.id.close);
        contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        adapter = new SelectUserAdapter(users, getActivity());
        adapter.setItemClickListener(new SelectUserAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects positions outside the current list, since filterUsers may have shrunk it
                // after the row was bound.
                if (users.size() <= position || position < 0) {
                    return;
                }
                UserItem item = users.get(position);
                UserSelectedEvent e1 = new UserSelectedEvent();
                Room.User user = item.user;
                e1.user = user;
                ((WangXiaoActivity)getActivity()).hideUserSelect();
                EventBus.getDefault().post(e1);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WangXiaoActivity)getActivity()).hideUserSelect();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change rebuilds the whole list from the room, so clearing the text
                // restores the empty-query pass.
                filterUsers(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard, on both its down and its up event; returning true
                // consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        userList.setAdapter(adapter);
        userList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    public void resetSearch() {
        // Clearing the text goes through the TextWatcher, which reruns filterUsers.
        searchEdit.setText("");
        // The layout change is posted so it runs after the edit text's pending UI work, not inside
        // this call.
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                setFullScreen(callback.getCurrentIndex());
            }
        });
    }

    public void filterUsers(String text) {
        WangXiaoActivity wangXiaoActivity = (WangXiaoActivity) getActivity();
        // getActivity is null when the fragment is not attached, and the list is then left as it
        // was.
        if (wangXiaoActivity == null) return;
        Room room = wangXiaoActivity.getRoom();
        // Without a room there is no one to pick, so the selector is closed instead of showing an
        // empty list.
        if (room == null) {
            wangXiaoActivity.hideUserSelect();
            return;
        }
        List<Room.User> rawUsers = room.users;
        // Cleared and refilled in place rather than replaced, because the adapter was built with
        // this instance.
        users.clear();
        for (Room.User user: rawUsers) {
            if (user.id == AppUtils.getUid(getActivity())) continue;   //exclude myself
            UserItem item = new UserItem(user);
            PinyinSearchUnit pinyinSearchUnit = item.getLabelPinyinSearchUnit();
            // parse the name's pinyin and derive the sort key from it
            PinyinHelper.prepare(item.getLabelPinyinSearchUnit());
            String charget = PinyinHelper.getFullPinyin(item.getLabelPinyinSearchUnit());
            // An empty full pinyin leaves the sort key unset.
            if (!TextUtils.isEmpty(charget)) {
                item.setSortKey(PingyinUtil.praseSortKey(charget.toUpperCase()));
            }
            // Only matched items are added; the others are reset and left out of the list.
            if (PinyinMatcher.match(pinyinSearchUnit, text)) {
                item.setMatchKeywords(pinyinSearchUnit.getMatchedKeywords().toString());
                // The start index is the first literal position of the matched keywords in the
                // name, or -1 when they do not appear there as written, since indexOf returns -1.
                item.setMatchStartIndex(item.user.name.indexOf(item.getMatchKeywords().toString()));
                // Students are appended and everyone else is inserted at the front, so
                // non-students come first in reverse room order; matched users T, A, B, C with A
                // and C students end up as B, T, A, C.
                if (user.isStudent()) {
                    users.add(item);
                } else {
                    users.add(0, item);
                }
            } else {
                item.resetMatched();
            }
        }
        // One full refresh after the loop, since any number of rows may have been added or
        // dropped.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
        if (contentLayout == null) return;
    }

    // mode 0 binds the content to the parent, any other mode to the dialog guidelines
    public void setFullScreen(int mode) {
        if (mode == 0) {
            // Both branches edit the current params and hand them back through setLayoutParams,
            // which lays the view out again with the new constraints.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            contentLayout.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.bottomToBottom = R.id.bottom_guideline_for_dialog;
            layoutParams.topToTop = R.id.top_guideline_for_dialog;
            layoutParams.rightToRight = R.id.right_guideline_for_dialog;
            layoutParams.leftToLeft = R.id.left_guideline_for_dialog;
            contentLayout.setLayoutParams(layoutParams);
        }
    }

    public void hideKeyboard() {
        // Each lookup may give null (no activity, no focused view, no input service), and any of
        // them ends the call without hiding anything.
        if (getActivity() == null) return;
        View view = getActivity().getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // The keyboard is hidden through the focused view's window token, then the search box
        // drops focus so the cursor goes too.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        searchEdit.clearFocus();
    }

    /**
     * Search model for one user: the user's name is the text matched by pinyin, and the match
     * fields start empty, with start index -1 and length 0 meaning no match yet.
     */
    public class UserItem extends BaseSearchModel {
        private Room.User user;

        public UserItem(Room.User user) {
            this.user = user;
            this.searchName = user.name;
            this.mLabelPinyinSearchUnit = new PinyinSearchUnit(searchName);
            setMatchKeywords(new StringBuffer());
            getMatchKeywords().delete(0, getMatchKeywords().length());
            setMatchStartIndex(-1);
            setMatchLength(0);
        }

        public Room.User getUser() {
            return user;
        }
    }
}
