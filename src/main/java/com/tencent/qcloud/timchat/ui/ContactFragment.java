/*
 * Shows the friend groups held by the shared ImPresenter as an expandable list, with a search
 * entry and pull-to-refresh. The root view is inflated, bound and wired only on the first
 * onCreateView and returned as is afterwards. EventBus registration follows each
 * onCreateView/onDestroyView pair. The fragment registers again as the presenter's contact view
 * when it resumes, becomes visible or receives a RefreshImEvent. Each refresh copies the
 * presenter's groups into the list the adapter holds. The header image type comes from saved state
 * or arguments and is passed to the adapter.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.common.R2;
import com.tencent.qcloud.timchat.TimConstant;
import com.tencent.qcloud.timchat.adapters.ExpandGroupRecyclerAdapter;
import com.tencent.qcloud.timchat.model.FriendGroup;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ContactView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.InitView;
import com.tencent.qcloud.timchat.timevent.RefreshImEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人界面
 */
public class ContactFragment extends Fragment implements View.OnClickListener, ContactView {
    private static final String TAG = "ContactFragment";

    /**
     * Cached root view: later onCreateView calls return it without inflating or binding again.
     */
    private View view;
    @BindView(R2.id.searchLayout)
    RelativeLayout searchLayout;
    @BindView(R2.id.groupList)
    RecyclerView groupListView;

    private ExpandGroupRecyclerAdapter adapter;
    Unbinder unbinder;
    /**
     * The adapter holds this list, and refresh clears and refills it in place so the adapter sees
     * new data without being replaced.
     */
    private List<FriendGroup> groupList = new ArrayList<>();
    @BindView(R2.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;

    private int imageType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the saved value first, otherwise read it from the arguments. With neither there
        // is no bundle, so the fragment must be created with arguments. If the key is absent,
        // HEADER_IMAGE_TYPE_ROUNDEDCORNER is used.
        Bundle bundle = savedInstanceState;
        if(bundle == null){
            bundle = getArguments();
        }
        imageType = bundle.getInt("HEADER_IMAGE_TYPE", TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate restores it ahead of the arguments after recreation.
        outState.putInt("HEADER_IMAGE_TYPE", imageType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null){
            view = inflater.inflate(R.layout.tim_fragment_contact, container, false);
            unbinder = ButterKnife.bind(this, view);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            groupListView.setLayoutManager(llm);
            adapter = new ExpandGroupRecyclerAdapter(groupList, getActivity(), imageType);
            groupListView.setAdapter(adapter);
            //设置搜索事件
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            });
            //设置下拉刷新
            swipyrefreshlayout.setColorSchemeResources(R.color.theme_color);
            final SwipyRefreshLayout refreshLayout = swipyrefreshlayout;
            swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {

                    // Both success and error stop the spinner, so a failed online refresh does not
                    // leave it spinning.
                    ImPresenter.getInstance().refreshOnlineData(new InitView() {
                        @Override
                        public void success() {
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void error(int errorId, String errorMsg) {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            });

            // Fills the list once, right after the adapter is attached.
            refresh();

        }
        // Runs on every onCreateView, even when the cached view is returned, to match the
        // unregister in each onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The presenter drops this contact view so it stops calling refresh while the view is
        // gone. onResume, setUserVisibleHint or a RefreshImEvent sets it again.
        ImPresenter.getInstance().clearContactView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager a page can become visible without onResume, so the fragment takes the contact
        // view slot here as well.
        if (isVisibleToUser) {
            ImPresenter.getInstance().setContactView(this);
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImPresenter.getInstance().setContactView(this);
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshImData(RefreshImEvent event) {
        ImPresenter.getInstance().setContactView(this);
        refresh();
    }

    @Override
    public void refresh() {
        // setUserVisibleHint can arrive before onCreateView has created the adapter, and such a
        // call does nothing.
        if (adapter == null) {
            return;
        }
        groupList.clear();
        groupList.addAll(ImPresenter.getInstance().getFriendGroups());
        adapter.notifyParentDataSetChanged(true);
    }
}
