/*
 * Shows one friend's profile, taken from the IM presenter's cached friend list, and lets the user
 * edit the remark, open the group picker, open the friend's zone page or delete the friend. The
 * remark and delete paths call the IM friendship manager asynchronously behind a progress dialog.
 * Their callbacks first update the presenter, then return early if the activity is finishing, so
 * closed screens are never touched. A group change arrives as a main-thread ChangeGroupEvent
 * rather than through the presenter.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.tools.IntentUtil;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.timevent.ChangeGroupEvent;
import com.tencent.qcloud.timchat.utils.TimUtils;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 好友资料界面：头像、昵称、备注、分组，查看主页，删除好友
 */
public class ProfileActivity extends BaseImActivity {

    /**
     * Intent extra key for the friend's identifier; navToProfile writes it and onCreate reads it
     * back.
     */
    private static final String IDENTIFY = "identify";

    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.remarkLayout)
    LinearLayout remarkLayout;
    @BindView(R.id.remarkText)
    TextView remarkText;
    @BindView(R.id.groupText)
    TextView groupText;

    private String identify;

    public static void navToProfile(Context context, String identify) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(IDENTIFY, identify);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identify = getIntent().getStringExtra(IDENTIFY);
        // A user missing from the presenter's friends is rejected before setContentView, so no
        // views are bound and showProfile never runs for a stranger.
        if (ImPresenter.getInstance().getFriendProfile(identify) == null) {
            toast("该用户不是您的好友");
            finish();
            return;
        }
        setContentView(R.layout.tim_activity_profile);
        // Binding must follow setContentView, since the annotated ids are looked up in the content
        // view.
        ButterKnife.bind(this);
        setTitle("详细资料");
        showProfile();
    }

    private void showProfile() {
        // The profile is re-read on every call, so after refreshData a new remark shows up. If the
        // friend has vanished meanwhile, the old texts are simply left in place.
        FriendProfile profile = ImPresenter.getInstance().getFriendProfile(identify);
        if (profile == null) {
            return;
        }
        name.setText(profile.getNickName());
        remarkText.setText(profile.getRemark());
        groupText.setText(profile.getGroupName());
        // The avatar resource serves as both placeholder and error image, so an empty or failing
        // URL still shows a default picture.
        RequestOptions options = new RequestOptions().placeholder(profile.getAvatarRes()).error(profile.getAvatarRes());
        Glide.with(this).load(profile.getAvatarUrl()).apply(options).into(avatar);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.remarkLayout) {
            showRemarkDialog();
        } else if (id == R.id.groupLayout) {
            Intent intent = new Intent(this, ChangeGroupsActivity.class);
            intent.putExtra(ChangeGroupsActivity.FRIEND_ID, identify);
            startActivity(intent);
        } else if (id == R.id.infoLayout) {
            FriendProfile profile = ImPresenter.getInstance().getFriendProfile(identify);
            if (profile != null && !TextUtils.isEmpty(profile.getTransId())) {
                // The zone link needs a transId; transId "42" opens the base URL followed by
                // /zone/my_zone?uid=42.
                IntentUtil.openWebPage(TimUtils.getBaseUrl() + "/zone/my_zone?uid=" + profile.getTransId(), "fullscreen", 0f);
            }
        } else if (id == R.id.btnDel) {
            // Deletion runs only from the confirm button; the cancel button is passed no listener.
            showDialog("删除好友", "确定删除该好友吗？", "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delFriend();
                }
            }, "取消", null);
        }
    }

    private void showRemarkDialog() {
        DialogUtil.showInputDialog(this, "修改备注", "请输入备注", remarkText.getText().toString(), "取消", null, "确定",
                new DialogUtil.InputCallback() {
                    @Override
                    public boolean onTextAccept(final CharSequence text) {
                        // The limit is checked on the untrimmed text while the trimmed text is
                        // sent, so "abcdefghij" with a trailing space counts 11 and is rejected. A
                        // rejected text sends no request.
                        if (text.length() > 10) {
                            toast("备注最长10个字符");
                            return false;
                        }
                        showProgress("修改备注...");
                        TIMFriendshipManager.getInstance().setFriendRemark(identify, text.toString().trim(), new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                if (isFinishing()) return;
                                hideProgress();
                                toast("修改备注失败");
                            }

                            @Override
                            public void onSuccess() {
                                // The presenter is refreshed before the finishing check, so its
                                // cache gets the new remark even if the screen has closed.
                                ImPresenter.getInstance().refreshData();
                                if (isFinishing()) return;
                                hideProgress();
                                showProfile();
                            }
                        });
                        return true;
                    }
                });
    }

    private void delFriend() {
        showProgress("删除好友...");
        // TIM_FRIEND_DEL_BOTH is requested for a single-element list holding only this friend.
        TIMFriendshipManager.getInstance().delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH,
                Collections.singletonList(new TIMAddFriendRequest(identify)), new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int i, String s) {
                        if (isFinishing()) return;
                        hideProgress();
                        toast("删除好友失败");
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> timFriendResults) {
                        // The friend is dropped from the presenter before the finishing check, so
                        // the local list stays in step with the server even after the screen is
                        // gone.
                        ImPresenter.getInstance().delImById(identify);
                        if (isFinishing()) return;
                        hideProgress();
                        finish();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeGroup(ChangeGroupEvent event) {
        // Posted before the presenter reloads its friends, so the new group is taken from the event.
        if (identify.equals(event.id)) {
            // An empty group name falls back to the default group's label.
            groupText.setText(TextUtils.isEmpty(event.groupName) ? getString(R.string.default_group_name) : event.groupName);
        }
    }
}
