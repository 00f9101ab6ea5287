/*
 * Reuses InteruptFragment's screen to replay one interrupted question's group results in review
 * mode. showGroups takes the first two groups from the ReviewActivity's review data, pairs each
 * with its answer list from groupAnswers by group id, and loads each group's icon and name. It
 * then gives every member an avatar slot and a status badge and counts correct answers per group.
 * setGroupAnswers must be called before showGroups runs, and the hosting activity must be a
 * ReviewActivity, because both showGroups and showFinishPage cast to it.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.wangxiao.bean.ReviewData;
import com.jalrorix.wangxiao.util.FormatUtils;

import java.util.List;

/**
 * 用于回顾中断答题的分组结果
 */

public class InteruptReviewFragment extends InteruptFragment {
    /**
     * Must be set before showGroups runs. It is expected to hold two groups' answers.
     */
    List<ReviewData.GroupAnswer> groupAnswers;
    public void setGroupAnswers(List<ReviewData.GroupAnswer> groupAnswers) {
        this.groupAnswers = groupAnswers;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the root background with the interrupt background drawable.
        View v = view.findViewById(R2.id.interupt_root_layout);
        v.setBackgroundResource(R2.drawable.wx_interupt_bg);
    }

    @Override
    protected void showGroups () {
        // Review mode always uses the gray VS image, even before the data checks below.
        vsImage.setImageResource(R2.drawable.wx_interupt_vs_gray);
        ReviewActivity activity = (ReviewActivity) getActivity();
        if (activity == null) {
            return;
        }
        List<ReviewData.GroupInfo> group_info = activity.getReviewData().group_info;
        // Stops when there are no groups; otherwise both index 0 and index 1 are read, so two
        // entries are needed.
        if (group_info == null || group_info.isEmpty()) {
            return;
        }

        ReviewData.GroupInfo groupInfo1 = group_info.get(0);
        ReviewData.GroupInfo groupInfo2 = group_info.get(1);
        List<ReviewData.UserAnswer> answers1, answers2;
        // Keeps the order when the first group's id matches the first answer set, and swaps
        // otherwise. Example: group ids [5, 9] with answer group ids [9, 5] gives answers1 =
        // groupAnswers[1].
        if (groupInfo1.id == groupAnswers.get(0).group_id) {
            answers1 = groupAnswers.get(0).user_answer;
            answers2 = groupAnswers.get(1).user_answer;
        } else {
            answers1 = groupAnswers.get(1).user_answer;
            answers2 = groupAnswers.get(0).user_answer;
        }

        // The default icon covers both loading and failed loads.
        RequestOptions option =
                new RequestOptions().placeholder(R2.drawable.wx_default_icon)
                        .error(R2.drawable.wx_default_icon);
        Glide.with(activity)
                .load(groupInfo1.img)
                .apply(option)
                .into(group1Header);
        group1Title.setText(groupInfo1.name);
        Glide.with(activity)
                .load(groupInfo2.img)
                .apply(option)
                .into(group2Header);
        group2Title.setText(groupInfo2.name);
        // Names and icons are already shown; only the member rows and counts are skipped when
        // either id list is missing.
        if (groupInfo1.user_id_list == null || groupInfo2.user_id_list == null) {
            return;
        }
        List<ReviewData.UserInfo> userInfos = activity.getReviewData().users;
        // 遍历左组成员
        int count1 = 0;
        // If the user list is null, the loop is skipped and the label reads zero correct out of
        // the list length.
        if (userInfos != null) {
            int i = 0;
            // Slot i follows the member's position in user_id_list, so each member's avatar and
            // badge share a slot.
            for (int uid : groupInfo1.user_id_list) {
                ReviewData.UserInfo userInfo = findUserInfo(userInfos, uid);
                // 添加成员头像
                if (userInfo != null) {
                    group1Container.setHeaderUrl(i, userInfo.head_img);
                }
                // 添加成员答题状态图标
                ReviewData.UserAnswer answer = findUserAnswer(answers1, uid);
                // Any status above zero counts as correct, so a member at 0.5 is counted but gets
                // the half-wrong badge.
                if (answer != null && answer.correct_status > 0) {
                    count1++;
                }
                // A member without an answer gets resource 0 as the badge.
                group1Container.setBadgeRes(i, getStatusIcon(answer));
                i++;
            }
        }
        // For example, 3 correct out of 5 members fills "正确：3/5人".
        group1Number.setText(FormatUtils.format("正确：%d/%d人", count1, groupInfo1.user_id_list.length));
        // 遍历右组成员
        int count2 = 0;
        if (userInfos != null) {
            int i = 0;
            for (int uid : groupInfo2.user_id_list) {
                ReviewData.UserInfo userInfo = findUserInfo(userInfos, uid);
                // 添加成员头像
                if (userInfo != null) {
                    group2Container.setHeaderUrl(i, userInfo.head_img);
                }
                // 添加成员答题状态图标
                ReviewData.UserAnswer answer = findUserAnswer(answers2, uid);
                if (answer != null && answer.correct_status > 0) {
                    count2++;
                }
                group2Container.setBadgeRes(i, getStatusIcon(answer));
                i++;
            }
        }
        group2Number.setText(FormatUtils.format("正确：%d/%d人", count2, groupInfo2.user_id_list.length));
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null when there is none.
     */
    private ReviewData.UserInfo findUserInfo(List<ReviewData.UserInfo> userInfos, int uid) {
        for (ReviewData.UserInfo userInfo : userInfos) {
            if (userInfo.user_id == uid) {
                return userInfo;
            }
        }
        return null;
    }

    /**
     * Needs a non-null list; returns the first answer by this user, or null.
     */
    private ReviewData.UserAnswer findUserAnswer(List<ReviewData.UserAnswer> answers, int user_id) {
        for (ReviewData.UserAnswer userAnswer : answers) {
            if (userAnswer.user_id == user_id) {
                return userAnswer;
            }
        }
        return null;
    }

    /**
     * Maps status to an icon: a missing answer gives 0, 1 or more gives right, 0 or less gives
     * wrong, and values in between give half wrong.
     */
    private int getStatusIcon(ReviewData.UserAnswer answer) {
        if (answer == null) {
            return 0;
        }
        if (answer.correct_status >= 1f) {
            return R2.drawable.wx_interupt_right;
        } else if (answer.correct_status <= 0f) {
            return R2.drawable.wx_interupt_wrong;
        } else {
            return R2.drawable.wx_interupt_half_wrong;
        }
    }

    @Override
    protected void showFinishPage() {
        ReviewActivity activity = (ReviewActivity) getActivity();
        activity.submitReview();
    }
}
