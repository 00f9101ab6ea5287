/*
 * Lists the friend groups held by ImPresenter and lets the user add a group. onCreate builds the
 * list from the presenter's friend groups, and tapping the add row opens the create-group dialog
 * inherited from AbsFriendShipActivity. refreshData reloads the presenter's data and redraws the
 * list.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.common.R2;
import com.tencent.qcloud.timchat.adapters.FriendGroupAdapter;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;

public class FriendGroupManagerActivity extends AbsFriendShipActivity {

    private static final String TAG = "FriendGroupManagerActiv";
    private FriendGroupAdapter adapter;

    @BindView(R2.id.addGroupLayout)
    LinearLayout addGroupLayout;
    @BindView(R2.id.groupRecyclerView)
    RecyclerView groupRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tim_activity_friendgroup_manager);
        ButterKnife.bind(this);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FriendGroupAdapter(this, ImPresenter.getInstance().getFriendGroups());
        groupRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setTitle("分组管理");
    }


    /**
     * Bound to both views, but only the add row does anything. The annotation takes R2 ids, while
     * the runtime comparison uses R.id.
     */
    @OnClick({R2.id.addGroupLayout, R2.id.groupRecyclerView})
    public void onClick(View view) {
        if (view.getId() == R.id.addGroupLayout) {
            showCreateGroupDialog("添加分组");
        }
    }

    @Override
    protected void refreshData() {
        ImPresenter.getInstance().refreshData();
        adapter.notifyDataSetChanged();
    }

}
