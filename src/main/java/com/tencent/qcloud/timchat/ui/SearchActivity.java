/*
 * Searches contacts and groups by the typed text. When the box is empty, it shows up to ten
 * recently opened conversations from the stored search history. Typing passes the text to
 * PingyinSearchProfileHelper, whose callbacks switch the shared RecyclerView to the profile
 * results. A result with several matched messages opens an in-page message list, which Back leaves
 * again. Each opened conversation moves to the front of searchHistories; that list is rebuilt into
 * historyConversationList and saved to the database in onDestroy.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrorix.util.AppUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.SearchHistoryAdapter;
import com.tencent.qcloud.timchat.adapters.SearchMessageRecyclerAdapter;
import com.tencent.qcloud.timchat.adapters.SearchProfileAdapter;
import com.tencent.qcloud.timchat.greendao.SearchHistory;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.GroupProfile;
import com.tencent.qcloud.timchat.model.SearchMessageModel;
import com.tencent.qcloud.timchat.model.SearchProfileModel;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;
import com.tencent.qcloud.timchat.utils.PingyinSearchProfileHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchActivity extends BaseImActivity {
    private static final String TAG = "SearchContractActivity";

    private SearchProfileAdapter searchProfileAdapter;
    private PingyinSearchProfileHelper pingyinSearchProfileHelper;
    private SearchMessageRecyclerAdapter searchMessageRecyclerAdapter;
    private SearchHistoryAdapter historyAdapter;

    /**
     * Loaded from the database in onCreate and kept newest first after each update. It is written
     * back only in onDestroy.
     */
    private List<SearchHistory> searchHistories = new ArrayList<>();
    /**
     * Conversations resolved from searchHistories, at most ten, in history order. This list backs
     * historyAdapter.
     */
    private List<Conversation> historyConversationList = new ArrayList<>();
    /**
     * Profile results of the latest search. It is refilled in place, so searchProfileAdapter keeps
     * pointing at the same list.
     */
    private List<SearchProfileModel> mProfileModels = new ArrayList<>();
    /**
     * Matched messages of currentProfileModel while the message list is shown.
     */
    private List<SearchMessageModel> messageModelList = new ArrayList<>();

    /**
     * True while searchMessageRecyclerAdapter is in the RecyclerView. onBackPressed uses it to
     * return to the profile results instead of closing.
     */
    private boolean isInMessage = false;
    private SearchProfileModel currentProfileModel;

    @BindView(R.id.searchEditText)
    EditText searchEditText;

    @BindView(R.id.searchLayout)
    RelativeLayout searchLayout;

    @BindView(R.id.recyclerView)
    RecyclerView searchRecyclerView;

    @BindView(R.id.searchProgress)
    ProgressBar searchProgress;

    @BindView(R.id.emptyTip)
    TextView emptyTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tim_activity_search);
        ButterKnife.bind(this);

        // History must load before updateConversation below, which builds the visible history list
        // from it.
        searchHistories.addAll(GreenDaoHelper.getInstance().getSearchHistory());
        historyAdapter = new SearchHistoryAdapter(historyConversationList,this);//历史记录列表
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // NO_POSITION (-1) means the tapped item has no current adapter position, and
                // get(-1) would throw.
                if (position == RecyclerView.NO_POSITION) return;
                Conversation conversation = historyConversationList.get(position);
                if(conversation != null){
                    conversation.navToDetail(SearchActivity.this);//打开聊天
                    // Recording after navigating moves this conversation to the front of the
                    // history for the next visit.
                    updateSearchHistory(conversation.getIdentify(),conversation.getType());

                    finish();
                }
            }
        });
        updateConversation();

        searchProfileAdapter = new SearchProfileAdapter(mProfileModels,this);
        searchMessageRecyclerAdapter = new SearchMessageRecyclerAdapter(messageModelList,this);

        // The init callbacks cover the screen with a progress dialog, and an init failure shows an
        // error dialog. The search callbacks switch the list to the profile results.
        pingyinSearchProfileHelper = new PingyinSearchProfileHelper(new PingyinSearchProfileHelper.ViewListenner() {
            @Override
            public void startInit() {
                showProgress("初始化数据...");
            }

            @Override
            public void initSuccess() {
                hideProgress();
            }

            @Override
            public void initError() {
                hideProgress();
                showErrorDialog("初始化数据失败,请退出重试",true);
            }

            @Override
            public void startSearch() {
                showSearchProgress();
            }

            @Override
            public void searchSuccess(List<SearchProfileModel> result) {

                Log.i(TAG, "searchSuccess: " + result.size());

                // With zero results the empty tip is shown, and the profile adapter is still set
                // below, so the list under the tip is empty.
                if (result.size() <=0) {
                    emptyTip.setVisibility(View.VISIBLE);
                }else {
                    emptyTip.setVisibility(View.GONE);
                }

                // Cleared and refilled rather than replaced, because searchProfileAdapter was
                // built on this list object.
                mProfileModels.clear();
                mProfileModels.addAll(result);
                // Setting the adapter here switches away from the history or message list whenever
                // results arrive.
                searchRecyclerView.setAdapter(searchProfileAdapter);
                searchProfileAdapter.notifyDataSetChanged();
                hideSearchProgress();

            }

            @Override
            public void searchError() {
                hideSearchProgress();

            }
        },true);

        searchRecyclerView.setAdapter(historyAdapter);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        historyAdapter.notifyDataSetChanged();

        setTitle("搜索");

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box cancels any running search and returns to the history list.
                // Otherwise each keystroke starts a new search with the whole current text.
                if (s.length() <= 0) {
                    pingyinSearchProfileHelper.setCanceled(true);
                    searchRecyclerView.setAdapter(historyAdapter);
                    historyAdapter.notifyDataSetChanged();
                    emptyTip.setVisibility(View.GONE);
                    hideSearchProgress();
                }else {
                    pingyinSearchProfileHelper.search(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchProfileAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == RecyclerView.NO_POSITION) return;
                SearchProfileModel profileModel = mProfileModels.get(position);
                updateSearchHistory(profileModel.id, profileModel.type);
                // Three cases. One matched message opens the chat at that message. Several open
                // the in-page message list. None opens the plain chat. Only the last case finishes
                // this screen.
                if (profileModel.getMatchedMessagelList() != null && profileModel.getMatchedMessagelList().size() > 0 ) {
                    if (profileModel.getMatchedMessagelList().size() == 1) {
                        SearchMessageModel model = profileModel.getMatchedMessagelList().get(0);
                        ChatActivity.navToChat(SearchActivity.this, profileModel.id, profileModel.type,model.getMessageId());
                    }else {
                        intoMessageList(profileModel);
                    }
                }else {
                    ChatActivity.navToChat(SearchActivity.this, profileModel.id, profileModel.type);
                    finish();
                }
            }
        });

        searchMessageRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a tap that arrives after exitMessageList has cleared the current
                // profile.
                if (currentProfileModel == null) {
                    return;
                }
                if (position == RecyclerView.NO_POSITION) return;
                SearchMessageModel model = messageModelList.get(position);
                ChatActivity.navToChat(SearchActivity.this, currentProfileModel.id, currentProfileModel.type,model.getMessageId());
            }
        });
    }

    /**
     * Records an opened conversation in history, keyed by the logged-in app user and the IM id and
     * stamped with the current time. It then re-sorts newest first and rebuilds the visible list.
     * indexOf uses SearchHistory's equals to find an earlier entry; if one is found, it is removed
     * and the new entry is added instead.
     */
    private void updateSearchHistory(String imUserId, TIMConversationType timConversationType) {
        SearchHistory searchHistory = new SearchHistory();
        // The identifier joins the app user id and the IM id. For example, app user 7 and IM id
        // abc give "7_abc", so each app user's history entries stay apart.
        searchHistory.setIdentifier(AppUtils.getUserId(this)+"_"+imUserId);
        searchHistory.setImUserId(imUserId);
        searchHistory.setTimeStamp(System.currentTimeMillis());
        // Type 0 means C2C and 1 means Group, the same codes updateConversation reads back. Any
        // other conversation type sets no type here.
        if (timConversationType == TIMConversationType.C2C ) {
            searchHistory.setType(0);
        }else if (timConversationType == TIMConversationType.Group ){
            searchHistory.setType(1);
        }
        int index = searchHistories.indexOf(searchHistory);
        if (index == -1) {
            searchHistories.add(searchHistory);
        }else {
            searchHistories.remove(index);
            searchHistories.add(searchHistory);
        }
        // Sorts descending by timestamp so the newest entry comes first. Long.compare avoids the
        // overflow that subtracting two longs could cause.
        Collections.sort(searchHistories, new Comparator<SearchHistory>() {
            @Override
            public int compare(SearchHistory o1, SearchHistory o2) {
                return Long.compare(o2.getTimeStamp(), o1.getTimeStamp());
            }
        });
        updateConversation();
    }

    /**
     * Rebuilds historyConversationList from searchHistories in order. It prefers the presenter's
     * cached conversation; otherwise it gets one from TIMManager and attaches a friend or group
     * profile. Entries with no conversation or no profile are skipped and do not count toward the
     * limit of ten.
     */
    private void updateConversation(){
        historyConversationList.clear();
        int count = 0;

        for (SearchHistory searchHistory : searchHistories) {


            // A conversation already in the presenter's list needs no profile lookup.
            Conversation listed = ImPresenter.getInstance().getConversationById(searchHistory.getImUserId());
            if (listed != null){
                historyConversationList.add(listed);
                count++;
            }else { //本地会话列表中没有时,从TIMManager获取会话并补全资料
                TIMConversation conversation = null;
                if (searchHistory.getType() == 0){
                    conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C,searchHistory.getImUserId());
                }else if (searchHistory.getType() == 1){
                    conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group,searchHistory.getImUserId());
                }

                // A stored type other than 0 or 1 leaves conversation null, so the entry is
                // skipped.
                if (conversation == null){
                    continue;
                }

                Conversation item = new Conversation(conversation);

                if (item.getType() == TIMConversationType.C2C){
                    FriendProfile friendProfile = ImPresenter.getInstance().searchFriendProfile(item.getIdentify());
                    // Without a friend profile the entry is dropped, and it does not count toward
                    // the ten.
                    if (friendProfile == null){
                        continue;
                    }else {
                        item.setFriendProfile(friendProfile);
                    }

                    historyConversationList.add(item);
                    count++;



                }else if (item.getType() == TIMConversationType.Group){
                    GroupProfile groupProfile = ImPresenter.getInstance().getTimGroupProfile(item.getIdentify());
                    if (groupProfile == null){
                        continue;
                    }else {
                        item.setGroupProfile(groupProfile);
                    }
                    historyConversationList.add(item);
                    count++;
                }
            }


            // Checked after each entry, and count rises by at most one per entry, so the list
            // stops at exactly ten. For example, if entries 2, 5 and 9 fail to resolve, the loop
            // returns after entry 13.
            if (count == 10) { //最多只保留10条
                historyAdapter.notifyDataSetChanged();
                return;
            }
        }

        // Reached when fewer than ten entries resolve, including when the history is empty.
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one profile's matched messages in the same RecyclerView and hides the search bar and
     * keyboard. The header name and avatar come from that profile.
     */
    private void intoMessageList(SearchProfileModel profileModel) {
        isInMessage = true;
        currentProfileModel = profileModel;
        messageModelList.clear();
        // Copied in rather than assigned, because the adapter holds messageModelList itself.
        messageModelList.addAll(profileModel.getMatchedMessagelList());
        searchMessageRecyclerAdapter.setName(profileModel.getSearchName());
        searchMessageRecyclerAdapter.setFaceUrl(profileModel.imgUrl);
        searchRecyclerView.setAdapter(searchMessageRecyclerAdapter);
        searchMessageRecyclerAdapter.notifyDataSetChanged();
        searchLayout.setVisibility(View.GONE);
        hideInput();
    }

    /**
     * mProfileModels was left untouched while the messages showed, so the earlier profile results
     * reappear unchanged.
     */
    private void exitMessageList(){
        isInMessage = false;
        currentProfileModel = null;
        searchRecyclerView.setAdapter(searchProfileAdapter);
        searchLayout.setVisibility(View.VISIBLE);
        searchProfileAdapter.notifyDataSetChanged();
    }

    private void hideInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(searchRecyclerView.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {

        // Back first leaves the message list, and closes the screen only from the profile results
        // or history.
        if (isInMessage) {
            exitMessageList();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the list while a search runs. hideSearchProgress shows it again but leaves emptyTip as
     * the result callback set it.
     */
    private void showSearchProgress(){
        searchProgress.setVisibility(View.VISIBLE);
        searchRecyclerView.setVisibility(View.GONE);
        emptyTip.setVisibility(View.GONE);

    }

    private void hideSearchProgress(){
        searchProgress.setVisibility(View.GONE);
        searchRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is saved only here, so the changes from this screen reach the database when it
        // is destroyed.
        GreenDaoHelper.getInstance().updateHistory(searchHistories);
    }
}
