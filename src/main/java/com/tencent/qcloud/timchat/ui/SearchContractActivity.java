/*
 * Lets the user pick a one-to-one contact. The full friend list shows first, and typed text goes
 * to PingyinSearchProfileHelper, whose callbacks show progress and swap in a filtered result list.
 * Two adapters share one RecyclerView and are switched with setAdapter. Each adapter reads a list
 * owned by the activity, and those lists are refilled in place so the adapter sees the change.
 * Clicking a row in either list posts a SearchContractEvent on the default EventBus and finishes
 * the activity.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tencent.TIMConversationType;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.DefaultContractAdapter;
import com.tencent.qcloud.timchat.adapters.SearchProfileAdapter;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.SearchProfileModel;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.timevent.SearchContractEvent;
import com.tencent.qcloud.timchat.utils.PingyinSearchProfileHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchContractActivity extends BaseImActivity {

    @BindView(R.id.searchEditText)
    EditText searchEditText;
    @BindView(R.id.contractRecyclerView)
    RecyclerView contractRecyclerView;
    @BindView(R.id.emptyTip)
    TextView emptyTip;
    @BindView(R.id.searchProgress)
    ProgressBar searchProgress;

    /**
     * Snapshot of the friends, taken once in onCreate. defaultContractAdapter shows this same list
     * and the click handler indexes it, so row position N maps to element N.
     */
    List<FriendProfile> friendProfiles = new ArrayList<>();
    private DefaultContractAdapter defaultContractAdapter;
    private SearchProfileAdapter searchProfileAdapter;
    /**
     * Backing list for searchProfileAdapter; it is cleared and refilled, never replaced, because
     * the adapter holds this instance.
     */
    private List<SearchProfileModel> mProfileModels = new ArrayList<>();
    private PingyinSearchProfileHelper pingyinSearchProfileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tim_activity_search_basic);
        // Binding must run before any view field below is used, or those fields are still null.
        ButterKnife.bind(this);

        friendProfiles.addAll(ImPresenter.getInstance().getAllFriends());
        defaultContractAdapter = new DefaultContractAdapter(friendProfiles, this);
        searchProfileAdapter = new SearchProfileAdapter(mProfileModels, this);
        contractRecyclerView.setAdapter(defaultContractAdapter);
        contractRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        defaultContractAdapter.notifyDataSetChanged();
        searchEditText.setHint("请输入好友昵称、备注名或ID");
        // The helper reports two phases through these callbacks: data setup (startInit, then
        // initSuccess or initError, where an error dialog is shown) and each query (startSearch,
        // then searchSuccess or searchError).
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
                showErrorDialog("初始化数据失败,请退出重试", true);
            }

            @Override
            public void startSearch() {
                showSearchProgress();
            }

            @Override
            public void searchSuccess(List<SearchProfileModel> friendProfileSearchModels) {
                if (friendProfileSearchModels.size() <= 0) {
                    emptyTip.setVisibility(View.VISIBLE);
                } else {
                    emptyTip.setVisibility(View.GONE);
                }
                mProfileModels.clear();
                // only one-to-one contacts can be picked here
                for (SearchProfileModel profileModel : friendProfileSearchModels) {
                    if (profileModel.type == TIMConversationType.C2C) {
                        mProfileModels.add(profileModel);
                    }
                }
                // Setting the search adapter on each success moves the view off the full friend
                // list; it stays there until the text is cleared.
                contractRecyclerView.setAdapter(searchProfileAdapter);
                searchProfileAdapter.notifyDataSetChanged();
                // This makes the list visible again after startSearch hid it.
                hideSearchProgress();
            }

            @Override
            public void searchError() {
                hideSearchProgress();
            }
        }, false);

        setTitle("选择好友");
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the text (length 0) brings back the full friend list instead of
                // searching. The helper is marked canceled first, and hideSearchProgress shows the
                // RecyclerView again that startSearch may have hidden.
                if (s.length() <= 0) {
                    pingyinSearchProfileHelper.setCanceled(true);
                    contractRecyclerView.setAdapter(defaultContractAdapter);
                    defaultContractAdapter.notifyDataSetChanged();
                    emptyTip.setVisibility(View.GONE);
                    hideSearchProgress();
                } else {
                    // Each non-empty edit searches the whole current text, e.g. typing "ab"
                    // searches "a" and then "ab".
                    pingyinSearchProfileHelper.search(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        defaultContractAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // NO_POSITION (-1) means the row has no adapter position; indexing the list with
                // it would throw.
                if (position == RecyclerView.NO_POSITION) return;
                FriendProfile friendProfile = friendProfiles.get(position);
                // Rows from the default list are always posted as C2C, the same type the search
                // results are filtered to.
                EventBus.getDefault().post(new SearchContractEvent(friendProfile.getIdentify(), TIMConversationType.C2C));
                finish();
            }
        });
        searchProfileAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == RecyclerView.NO_POSITION) return;
                SearchProfileModel profileModel = mProfileModels.get(position);
                // After the filter in searchSuccess, every model in this list has type C2C, so the
                // posted type is C2C too.
                EventBus.getDefault().post(new SearchContractEvent(profileModel.id, profileModel.type));
                finish();
            }
        });
    }

    /**
     * Shows the spinner in place of both the list and the empty tip while a query runs.
     */
    private void showSearchProgress() {
        searchProgress.setVisibility(View.VISIBLE);
        contractRecyclerView.setVisibility(View.GONE);
        emptyTip.setVisibility(View.GONE);
    }

    /**
     * emptyTip is left as it is, so the tip chosen in searchSuccess stays visible once the list
     * returns.
     */
    private void hideSearchProgress() {
        searchProgress.setVisibility(View.GONE);
        contractRecyclerView.setVisibility(View.VISIBLE);
    }


}
