/*
 * Shows the IM conversation list in a RecyclerView and keeps it in step with the ImPresenter
 * singleton, whose conversation list feeds the adapter. The fragment registers itself as the
 * presenter's ConversationView and on EventBus. refreshImData re-sorts the list, redraws it,
 * reports unread state to HomeActivity and clears push notifications. It runs on view creation, on
 * resume, on becoming visible and on each RefreshImEvent. Pull-to-refresh asks the presenter for
 * online data, and the search row opens SearchActivity; onDestroyView undoes the registrations.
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
import com.tencent.qcloud.timchat.adapters.ConversationRecyclerAdapter;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.timchat.presentation.viewfeatures.InitView;
import com.tencent.qcloud.timchat.timevent.FriendRequestEvent;
import com.tencent.qcloud.timchat.timevent.RefreshImEvent;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.PushUtil;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话界面
 */
public class ConversationFragment extends Fragment implements ConversationView {
	private final String TAG = "ConversationFragment";
	/**
	 * Root view inflated in onCreateView and returned to the framework.
	 */
	private View view;
	@BindView(R2.id.searchLayout)
	RelativeLayout searchLayout;
	@BindView(R2.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R2.id.swipyrefreshlayout)
	SwipyRefreshLayout swipyrefreshlayout;


	private ConversationRecyclerAdapter adapter;
	/**
	 * Passed to ConversationRecyclerAdapter; onCreate reads it and onSaveInstanceState writes it
	 * back under HEADER_IMAGE_TYPE.
	 */
	private int imageType;//重点 显示的头像样式

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over arguments, so the value written by onSaveInstanceState survives
		// recreation; on first creation the arguments set by HomeActivity.PageAdapter are used.
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
		// The default, HEADER_IMAGE_TYPE_ROUNDEDCORNER, is used only when the key is absent. It
		// matches the value HomeActivity.PageAdapter puts in the arguments.
		imageType = bundle.getInt("HEADER_IMAGE_TYPE", TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so the @Subscribe handlers only run
		// while the view exists.
		EventBus.getDefault().register(this);
		view = inflater.inflate(R.layout.tim_fragment_conversation, container, false);
		unbinder = ButterKnife.bind(this, view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		registerForContextMenu(recyclerView);//注册上下文菜单
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		swipyrefreshlayout.setColorSchemeResources(R.color.theme_color);
		swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Any swipe direction triggers the same online refresh; success and error both
				// just stop the spinner.
				ImPresenter.getInstance().refreshOnlineData(new InitView() {
					@Override
					public void success() {
						// The callback can arrive after onDestroyView, when unbind has set
						// swipyrefreshlayout to null, so it returns instead of throwing.
						if (swipyrefreshlayout==null){
							return;
						}
						swipyrefreshlayout.setRefreshing(false);
					}

					@Override
					public void error(int code, String msg) {
						if (swipyrefreshlayout==null){
							return;
						}
						swipyrefreshlayout.setRefreshing(false);
					}

				});

			}

		});

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter must exist before refreshImData runs, because refresh() returns early while
		// adapter is null.
		adapter = new ConversationRecyclerAdapter(ImPresenter.getInstance().getConversations(), getActivity(), imageType);
		recyclerView.setAdapter(adapter);
		refreshImData();
    }

	protected void initImUserProfilePresenter() {
		// Runs on every refreshImData, so the presenter can call refresh() back on this view;
		// removeConversationView in onDestroyView undoes it.
		ImPresenter.getInstance().addConversationView(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can be set before the view exists; refresh() then skips the redraw, but
		// registration and notification clearing still run.
		if (isVisibleToUser) {
			refreshImData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshImData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshImData(RefreshImEvent refreshImEvent){
		adapter.setConversations(ImPresenter.getInstance().getConversations());
		refreshImData();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshRedDot(FriendRequestEvent friendRequestEvent){
		// Only ever sets msgdot to 1; nothing here resets it, and the redraw lets the adapter show
		// the dot.
		if (friendRequestEvent.hasNewRequest){
			IMHelper.getInstance().msgdot = 1;
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Registers with the presenter first, then sorts and redraws, then cancels the offline push
	 * and all posted notifications.
	 */
	private void refreshImData(){
		initImUserProfilePresenter();
		refresh();
		PushUtil.getInstance().cancelOfflinePush();
		PushUtil.getInstance().cancelAll();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the header style after the fragment is recreated.
		outState.putInt("HEADER_IMAGE_TYPE", imageType);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the presenter and EventBus registrations before unbind nulls the bound views; a
		// second unbind would throw IllegalStateException.
		ImPresenter.getInstance().removeConversationView(this);
		EventBus.getDefault().unregister(this);
		unbinder.unbind();
	}

	/**
	 * 刷新会话列表
	 */
	@Override
	public void refresh() {
		if (adapter == null) return;
		// Sorts the presenter's list in place by the elements' natural order before the adapter
		// redraws.
		Collections.sort(ImPresenter.getInstance().getConversations());
		adapter.notifyDataSetChanged();
		int num = ImPresenter.getInstance().getTotalUnreadNum();
		// The count is forwarded only when the host is HomeActivity; under any other activity it
		// is read but not passed on.
		if (getActivity() instanceof HomeActivity) {
			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.setMsgUnread(num);
		}
	}
	/**
	 * Holds the binding made in onCreateView; unbind clears searchLayout, recyclerView and
	 * swipyrefreshlayout.
	 */
	Unbinder unbinder;

}
