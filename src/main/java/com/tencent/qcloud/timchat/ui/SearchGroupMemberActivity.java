/*
 * Lets the user choose a group member to mention. A caller starts it through openSearchGroupMember
 * with a group id and a member list, and that list shows in full until text is typed. Typed text
 * goes to PingyinSearchGroupMemberInfoHelper, built with the group id, whose callbacks show
 * progress and swap in the matches. Both adapters share one RecyclerView and read lists owned by
 * the activity that are refilled in place. Choosing a row posts an AtGroupMemberEvent on the
 * default EventBus and finishes the activity.
 */
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;
import android.content.Intent;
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

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.DefaultGroupMemberAdapter;
import com.tencent.qcloud.timchat.adapters.SearchGroupMemberAdapter;
import com.tencent.qcloud.timchat.bean.GroupMemberInfo;
import com.tencent.qcloud.timchat.model.SearchGroupInfoModel;
import com.tencent.qcloud.timchat.timevent.AtGroupMemberEvent;
import com.tencent.qcloud.timchat.utils.PingyinSearchGroupMemberInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchGroupMemberActivity extends BaseImActivity {

    /**
     * Intent extra keys used both by openSearchGroupMember when writing and by onCreate when
     * reading; the two must match for the data to arrive.
     */
    public final static String GROUP_ID = "group_id";
    public final static String DEFAULT_GROUP_MEMBER_INFOS = "default_group_member_infos";

    @BindView(R.id.searchEditText)
    EditText searchEditText;
    @BindView(R.id.contractRecyclerView)
    RecyclerView groupMemberRecyclerView;
    @BindView(R.id.emptyTip)
    TextView emptyTip;
    @BindView(R.id.searchProgress)
    ProgressBar searchProgress;

    /**
     * Members passed in by the caller; the default adapter shows this list and the default click
     * handler indexes it.
     */
    private List<GroupMemberInfo> groupMemberInfos = new ArrayList<>();
    private DefaultGroupMemberAdapter defaultGroupMemberAdapter;
    private SearchGroupMemberAdapter searchGroupMemberAdapter;
    /**
     * Backing list for searchGroupMemberAdapter, cleared and refilled in searchSuccess rather than
     * replaced.
     */
    private List<SearchGroupInfoModel> searchGroupInfoModels = new ArrayList<>();
    private PingyinSearchGroupMemberInfoHelper searchGroupMemberInfoHelper;
    private String groupId;

    /**
     * The members travel as a Parcelable array list extra, and the group id as a string extra, to
     * the new activity.
     */
    public static void openSearchGroupMember(Activity activity, String groupId, ArrayList<GroupMemberInfo> groupMemberInfos) {
        Intent intent = new Intent(activity, SearchGroupMemberActivity.class);
        intent.putParcelableArrayListExtra(DEFAULT_GROUP_MEMBER_INFOS, groupMemberInfos);
        intent.putExtra(GROUP_ID, groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tim_activity_search_basic);
        ButterKnife.bind(this);
        // Both extras are read before the helper is built, because groupId goes into its
        // constructor below.
        ArrayList<GroupMemberInfo> defaultGroupMemberInfos = getIntent().getParcelableArrayListExtra(DEFAULT_GROUP_MEMBER_INFOS);
        groupId = getIntent().getStringExtra(GROUP_ID);
        // If the extra is absent, the default list stays empty instead of failing.
        if (defaultGroupMemberInfos != null) {
            groupMemberInfos.addAll(defaultGroupMemberInfos);
        }
        searchGroupMemberAdapter = new SearchGroupMemberAdapter(searchGroupInfoModels, this);
        defaultGroupMemberAdapter = new DefaultGroupMemberAdapter(groupMemberInfos, this);
        groupMemberRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        groupMemberRecyclerView.setAdapter(defaultGroupMemberAdapter);
        searchEditText.setHint("请输入要@的人的昵称");
        // Callbacks come in two phases: data setup (startInit, then initSuccess or initError,
        // which shows an error dialog) and each query (startSearch, then searchSuccess or
        // searchError).
        searchGroupMemberInfoHelper = new PingyinSearchGroupMemberInfoHelper(this, new PingyinSearchGroupMemberInfoHelper.ViewListenner() {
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
            public void searchSuccess(List<SearchGroupInfoModel> infos) {
                if (infos.size() <= 0) {
                    emptyTip.setVisibility(View.VISIBLE);
                } else {
                    emptyTip.setVisibility(View.GONE);
                }
                searchGroupInfoModels.clear();
                // Results are copied without any type filter.
                searchGroupInfoModels.addAll(infos);
                groupMemberRecyclerView.setAdapter(searchGroupMemberAdapter);
                searchGroupMemberAdapter.notifyDataSetChanged();
                // This makes the list visible again after startSearch hid it.
                hideSearchProgress();
            }

            @Override
            public void searchError() {
                hideSearchProgress();
            }
        }, groupId);
        setTitle("选择好友");
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text cancels the helper, brings back the caller's full member list and
                // shows the RecyclerView again, which startSearch may have hidden.
                if (s.length() <= 0) {
                    searchGroupMemberInfoHelper.setCanceled(true);
                    groupMemberRecyclerView.setAdapter(defaultGroupMemberAdapter);
                    defaultGroupMemberAdapter.notifyDataSetChanged();
                    emptyTip.setVisibility(View.GONE);
                    hideSearchProgress();
                } else {
                    // Each non-empty change searches the full current text.
                    searchGroupMemberInfoHelper.search(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        defaultGroupMemberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects -1 and any index past the end; e.g. position 5 with 5 members is ignored
                // and the activity stays open.
                if (groupMemberInfos.size() > position && position >= 0) {
                    AtGroupMemberEvent atGroupMemberEvent = new AtGroupMemberEvent();
                    // The member object from the caller's list is posted as it is, with all its
                    // fields.
                    atGroupMemberEvent.groupMemberInfo = groupMemberInfos.get(position);
                    EventBus.getDefault().post(atGroupMemberEvent);
                    finish();
                }

            }
        });
        searchGroupMemberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (searchGroupInfoModels.size() > position && position >= 0) {
                    SearchGroupInfoModel profileModel = searchGroupInfoModels.get(position);
                    // A search result is a SearchGroupInfoModel, so a new GroupMemberInfo is built
                    // with only user_id and nick copied over; its other fields keep their
                    // defaults.
                    GroupMemberInfo memberInfo = new GroupMemberInfo();
                    memberInfo.user_id = profileModel.id;
                    memberInfo.nick = profileModel.nickName;
                    AtGroupMemberEvent atGroupMemberEvent = new AtGroupMemberEvent();
                    atGroupMemberEvent.groupMemberInfo = memberInfo;
                    EventBus.getDefault().post(atGroupMemberEvent);
                    finish();
                }
            }
        });
    }

    /**
     * Shows the spinner in place of the list and the empty tip during a query.
     */
    private void showSearchProgress() {
        searchProgress.setVisibility(View.VISIBLE);
        groupMemberRecyclerView.setVisibility(View.GONE);
        emptyTip.setVisibility(View.GONE);
    }

    /**
     * emptyTip is not changed here, so the tip set in searchSuccess survives.
     */
    private void hideSearchProgress() {
        searchProgress.setVisibility(View.GONE);
        groupMemberRecyclerView.setVisibility(View.VISIBLE);
    }


}
