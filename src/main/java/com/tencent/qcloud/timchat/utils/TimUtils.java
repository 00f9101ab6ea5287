/*
 * Helpers for the chat module that read the signed-in user's id, head image and server base URL
 * through app-wide helpers. They also load a group's members with their profiles as a one-shot
 * reactive stream, and show a dialog for choosing a report reason. The member loader chains two
 * asynchronous SDK calls: first it gets the group's member list, then it gets the profiles for
 * those member ids. It merges each profile with the member's group name card before emitting. The
 * dialog passes the chosen reason to AbuseListener and then closes itself.
 */
package com.tencent.qcloud.timchat.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.ReasonAdapter;
import com.tencent.qcloud.timchat.bean.GroupMemberInfo;
import com.tencent.qcloud.timchat.model.FriendProfile;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class TimUtils {
    private static final String TAG = "TimUtils";

    public static final String PREF_IM_USAR = "im_user";

    /**
     * Returns an empty string when nothing is stored under PREF_IM_USAR.
     */
    public static String getImUser(Context context) {
        return PrefUtils.getString(context, PREF_IM_USAR, "");
    }

    public static String getBaseUrl() {
        return ApiClient.getInstance().getBaseUrl();
    }

    public static String getLoginUserId(Context context) {
        return AppUtils.getUserId(context);
    }

    /**
     * Head images are stored per logged-in user id, so a different account reads a different
     * entry.
     */
    public static String getHeadImage(Context context) {
        return PrefUtils.getHeadImage(context, getLoginUserId(context));
    }

    public static void saveHeadImage(Context context, String headImage) {
        // Empty or null input is ignored, so a blank value never replaces a stored head image.
        if (TextUtils.isEmpty(headImage)) return;
        PrefUtils.saveHeadImage(context, getLoginUserId(context), headImage);
    }

    /**
     * 获取群成员列表
     *
     * @return 返回群成员信息
     */
    public static Flowable<List<GroupMemberInfo>> getGroupUserFlowable(Context context, String groupId) {
        // Nothing runs until something subscribes, and each subscriber triggers its own pair of
        // SDK calls. On success the stream emits one list and then completes. BUFFER keeps that
        // list until the subscriber requests it.
        return Flowable
                .create(new FlowableOnSubscribe<List<GroupMemberInfo>>() {
                    @Override
                    public void subscribe(final FlowableEmitter<List<GroupMemberInfo>> emitter) throws Exception {
                        TIMGroupManager.getInstance()
                                .getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                                    @Override
                                    public void onError(int i, String s) {
                                        // Only the SDK's message is passed on; the numeric error
                                        // code is dropped.
                                        emitter.onError(new Exception(s));
                                    }

                                    @Override
                                    public void onSuccess(final List<TIMGroupMemberInfo> members) {
                                        // Collects the member ids whose profiles will be fetched.
                                        // The members list stays captured so the profile callback
                                        // can look up each member's name card.
                                        List<String> userIds = new ArrayList<>();
                                        for (TIMGroupMemberInfo member : members) {
                                            userIds.add(member.getUser());
                                        }
                                        TIMFriendshipManager.getInstance()
                                                .getUsersProfile(userIds, new TIMValueCallBack<List<TIMUserProfile>>() {
                                                    @Override
                                                    public void onError(int i, String s) {
                                                        emitter.onError(new Exception(s));
                                                    }

                                                    @Override
                                                    public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                                        List<GroupMemberInfo> infoList = new ArrayList<>();
                                                        // Profiles are matched to members by identifier in
                                                        // getName, not by position, so the order of the
                                                        // returned profile list does not matter.
                                                        for (int i = 0; i < timUserProfiles.size(); i++) {
                                                            TIMUserProfile profile = timUserProfiles.get(i);
                                                            GroupMemberInfo info = new GroupMemberInfo();
                                                            info.head_img = profile.getFaceUrl();
                                                            info.nick = getName(profile.getNickName(), profile.getIdentifier(), members);
                                                            info.friendProfile = new FriendProfile(profile);
                                                            // Keeps the identifier from its fifth character
                                                            // onward. An identifier must therefore have at least
                                                            // four characters, or substring throws.
                                                            info.user_id = profile.getIdentifier().substring(4);
                                                            infoList.add(info);
                                                        }
                                                        // An error from either SDK call ends the stream
                                                        // before this point, so a subscriber sees either one
                                                        // list or one error.
                                                        emitter.onNext(infoList);
                                                        emitter.onComplete();
                                                    }
                                                });
                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
    }

    /**
     * Picks a member's display name by scanning the member list linearly for the matching
     * identifier. It uses the group name card when one is set and the profile nickname otherwise.
     * For example, card "cardB" with nickname "nickA" shows "cardB", and an empty card shows
     * "nickA". Returns an empty string when no member has the identifier.
     */
    private static String getName(String profileName, String profileIdentify, List<TIMGroupMemberInfo> infoList) {
        for (TIMGroupMemberInfo memberInfo : infoList) {
            if (profileIdentify.equals(memberInfo.getUser())) {
                return !TextUtils.isEmpty(memberInfo.getNameCard()) ? memberInfo.getNameCard()
                        : profileName;
            }
        }
        return "";
    }

    /**
     * Builds the report-reason dialog, shows it on the activity's fragment manager and returns it
     * so the caller can dismiss it. Touching outside the dialog does not close it; only cancel,
     * close or a confirmed choice does.
     */
    public static BaseNiceDialog showChooseAbuseReasonDialog(final AbsEvalActivity activity,
                                                             final AbuseListener abuseListener) {
        return JalrorixNiceDialog
                .newInstance()
                .setLayoutId(R.layout.layout_dialog_abuse_reason)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        // A new adapter is created on each view conversion and read when the user
                        // confirms, so the selected reason lives in this adapter instance.
                        final ReasonAdapter reasonAdapter = new ReasonAdapter(dialog.getActivity());
                        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.reasonRecyclerView);
                        recyclerView.setAdapter(reasonAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getActivity(),
                                LinearLayoutManager.VERTICAL, false));
                        TextView cancelTextView = (TextView) holder.getView(R.id.cancel);
                        TextView commitTextView = (TextView) holder.getView(R.id.confirm);
                        ImageView closeImageView = (ImageView) holder.getView(R.id.close);
                        commitTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String reason = reasonAdapter.getReason();
                                // Confirming with no reason selected shows a toast and leaves the
                                // dialog open.
                                if (TextUtils.isEmpty(reason)) {
                                    activity.toast("请选择举报原因");
                                    return;
                                }
                                // The listener is optional; when it is null, confirm only closes
                                // the dialog.
                                if (abuseListener != null) {
                                    abuseListener.onReportAbuse(reason);
                                }
                                // dismissAllowingStateLoss avoids the IllegalStateException that a
                                // plain dismiss throws after the activity has saved its state.
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        cancelTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        closeImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(290)
                .show(activity.getSupportFragmentManager());
    }
}
