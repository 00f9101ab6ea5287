/*
 * Shows the signed-in user's own status, a grid of per-question scores, and either a join-progress
 * grid or a two-group score comparison, all redrawn from the room held by the inherited callback.
 * EventBus events, delivered on the main thread, call update methods that read the room's users,
 * groups and scores and write them into views bound once in onViewCreated. The visible stage
 * decides which right-hand panel shows: the join grid in the 课前预习 stage, the group comparison in
 * every other stage. updateMyStatus stores the user's exercise results in a field that
 * AnswerAdapter reads directly, so the grid only needs a data-changed notice to redraw.
 * updateGroupPk orders each group's members with sortGroupUsers, and always places the user's own
 * group in the first container and the first bottom slot.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.commonlib.view.CircleImageView;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.view.HeaderViewContainer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabPointFragment extends BaseFragment {

    /**
     * Takes no arguments and sets no Bundle; all displayed state comes later from events and the
     * callback's room.
     */
    public static TabPointFragment newInstance() {
        return new TabPointFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so events can arrive while the view fields
        // are still null; the null checks on groupGridContainer, rightGroupLayout and pkLayout in
        // the handlers exist for that window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the fragment stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R2.layout.fragment_wx_tab_point, container, false);
    }

    /**
     * Used only by scrollToTop.
     */
    private ScrollView scrollView;
    private ImageView userHeadView;
    private TextView userNameView;
    private TextView userGroupView;
    private TextView userScoreView;
    /**
     * Package-visible and also exposed through getScoreTitleView; it is null until onViewCreated
     * has run.
     */
    TextView scoreTitleView;
    private TextView scoreDetailView;
    /**
     * divider2 and divider3 may be missing from the inflated layout, so updateMyStatus touches
     * them only when divider2 is non-null.
     */
    private View divider1;
    private View divider2;
    private View divider3;
    /**
     * Receives its AnswerAdapter lazily in updateMyStatus, not here.
     */
    private GridView gridAnswerList;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before refreshAll, which writes to these fields; refreshAll itself
        // returns at once when callback is still null.
        bindViews(view);
        refreshAll();
    }

    private void bindViews(View root) {
        scrollView = root.findViewById(R2.id.sl);
        userHeadView = root.findViewById(R2.id.user_head);
        userNameView = root.findViewById(R2.id.user_name);
        userGroupView = root.findViewById(R2.id.user_group);
        userScoreView = root.findViewById(R2.id.user_score);
        scoreDetailView = root.findViewById(R2.id.tvScoreDetail);
        scoreTitleView = root.findViewById(R2.id.user_score_title);
        scoreTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless the callback is a WangXiaoActivity, since only
                // that type offers the score explanation.
                if (callback instanceof WangXiaoActivity) {
                    ((WangXiaoActivity) callback).showScoreExplain();
                }
            }
        });
        divider1 = root.findViewById(R2.id.divider1);
        divider2 = root.findViewById(R2.id.divider2);
        divider3 = root.findViewById(R2.id.divider3);
        gridAnswerList = root.findViewById(R2.id.answerList);

        // setSelected(true) is what lets a TextView scroll as a marquee when its layout asks for
        // marquee ellipsizing; the same is done for the bottom group names and slogans.
        userGroupView.setSelected(true);

        rightGroupLayout = root.findViewById(R2.id.wx_fenzu_right_layout);
        joinNumView = root.findViewById(R2.id.wx_fenzu_join_num);
        groupGridContainer = root.findViewById(R2.id.wx_fenzu_group_grid);
        // The join grid and both group containers route every avatar tap through onHeaderClicked.
        groupGridContainer.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
            @Override
            public void onClick(Room.User user) {
                onHeaderClicked(user);
            }
        });
        groupContainer1 = root.findViewById(R2.id.group_header_container1);
        groupContainer2 = root.findViewById(R2.id.group_header_container2);
        groupContainer1.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
            @Override
            public void onClick(Room.User user) {
                onHeaderClicked(user);
            }
        });
        groupContainer2.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
            @Override
            public void onClick(Room.User user) {
                onHeaderClicked(user);
            }
        });

        pkLayout = root.findViewById(R2.id.wx_fenzu_right_pk_layout);
        bottomGroupHeader1 = root.findViewById(R2.id.wx_fenzu_bottom_group_header1);
        pkResult1View = root.findViewById(R2.id.wx_fenzu_iv_pk_result1);
        bottomGroupName1 = root.findViewById(R2.id.wx_fenzu_bottom_group_name1);
        bottomGroupName1.setSelected(true);
        bottomGroupSlogan1 = root.findViewById(R2.id.wx_fenzu_bottom_group_slogan1);
        // Slogan views are optional in the layout, unlike the name views, which are used without a
        // null check.
        if (bottomGroupSlogan1 != null) {
            bottomGroupSlogan1.setSelected(true);
        }
        bottomGroupScore1 = root.findViewById(R2.id.wx_fenzu_bottom_group_score1);
        bottomGroupHeader2 = root.findViewById(R2.id.wx_fenzu_bottom_group_header2);
        pkResult2View = root.findViewById(R2.id.wx_fenzu_iv_pk_result2);
        bottomGroupName2 = root.findViewById(R2.id.wx_fenzu_bottom_group_name2);
        bottomGroupName2.setSelected(true);
        bottomGroupSlogan2 = root.findViewById(R2.id.wx_fenzu_bottom_group_slogan2);
        if (bottomGroupSlogan2 != null) {
            bottomGroupSlogan2.setSelected(true);
        }
        bottomGroupScore2 = root.findViewById(R2.id.wx_fenzu_bottom_group_score2);

        // These markers show the final winner and are toggled only in the ending stages handled by
        // updateGroupPk.
        pkFinish1View = root.findViewById(R2.id.wx_tab_pk_finish1);
        pkFinish2View = root.findViewById(R2.id.wx_tab_pk_finish2);
    }

    /**
     * Set once, on the first RoomEvent that reports a nonzero student count; container sizes stay
     * fixed after that even if the count later changes.
     */
    private boolean groupsInitialized;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        if (!groupsInitialized && groupGridContainer != null) {
            int count = callback.countStudents();
            // A count of 0 leaves the flag false, so sizing is retried on the next RoomEvent.
            if (count != 0) {
                // Clamps the count to 10..18, and each group container gets half, rounded up: 7
                // students gives a grid of 10 and groups of 5; 13 gives 13 and groups of 7; 25
                // gives 18 and groups of 9.
                if (count < 10) {
                    count = 10;
                }
                if (count > 18) {
                    count = 18;
                }
                groupsInitialized = true;
                groupGridContainer.setSize(count);
                groupContainer1.setSize((count + 1) / 2);
                groupContainer2.setSize((count + 1) / 2);
            }
        }
        // Runs on every RoomEvent, whether or not sizing happened above.
        refreshAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        // With no stage set, the panel visibility is left untouched.
        if (callback.stage != null) {
            if (callback.isCurrentStage("课前预习")) {
                // Both layouts are checked because this event may arrive before onViewCreated has
                // bound them.
                if (rightGroupLayout != null && pkLayout != null) {
                    rightGroupLayout.setVisibility(View.VISIBLE);
                    pkLayout.setVisibility(View.GONE);
                    updateJoinCount();
                }
            } else if (callback.isCurrentStage("学员翻牌中") || callback.isCurrentStage("学员翻牌结果")
                       || callback.isCurrentStage("分组结果公示")) {
                // In the card-flip and group-announcement stages the comparison panel is shown
                // without recomputing scores; only the remaining stages call updateGroupPk.
                if (rightGroupLayout != null && pkLayout != null) {
                    rightGroupLayout.setVisibility(View.GONE);
                    pkLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (rightGroupLayout != null && pkLayout != null) {
                    rightGroupLayout.setVisibility(View.GONE);
                    pkLayout.setVisibility(View.VISIBLE);
                    updateGroupPk();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAssignGroup(AsignGroupEvent event) {
        // Assignment changes both the user's own team label and the comparison panel, so both are
        // redrawn.
        updateMyStatus();
        updateGroupPk();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserJoin(NewEnterEvent event) {
        // The join count is refreshed and the entry sound played only in the 课前预习 stage, while the
        // group panel refresh applies in any stage.
        if (callback.isCurrentStage("课前预习")) {
            updateJoinCount();
        }
        refreshUserGroup(event.user);
        if (callback.isCurrentStage("课前预习")) {
            callback.playSound("01课前预习-学员进入.mp3");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        if (callback.isCurrentStage("课前预习")) {
            updateJoinCount();
        } else {
            // Outside 课前预习 the leaving user is looked up again in the room; if the room no longer
            // holds that id, nothing is refreshed.
            Room.User user = callback.getRoom().getUser(event.id);
            if (user != null) {
                refreshUserGroup(user);
            }
        }
    }

    private LinearLayout rightGroupLayout;
    private TextView joinNumView;
    private HeaderViewContainer groupGridContainer;

    /**
     * Returns early unless the count view is bound, the stage is 课前预习 and the room and its user
     * list exist; it casts the host activity to WangXiaoActivity to reach the room.
     */
    private void updateJoinCount() {
        if (joinNumView != null && callback.isCurrentStage("课前预习")) {
            WangXiaoActivity activity = (WangXiaoActivity) getActivity();
            Room room = activity.getRoom();
            if (room == null
                || room.users == null) {
                return;
            }
            List<Room.User> users = new ArrayList<>();
            Room.User user;
            // Clearing first keeps users who have left from staying in their old slots when the
            // grid is filled again.
            groupGridContainer.reset();
            long myId = AppUtils.getUid(activity);
            int total = 0;
            // Every student counts toward total, but only students with living set are listed, and
            // only the first 18 of those get slots 0..17, matching the 18-slot maximum from
            // handleEvent. For example, 20 students of whom 19 are living fill slots 0..17 and
            // show 19/20.
            for (int i = 0; i < room.users.size(); i++) {
                user = room.users.get(i);
                if (user.isStudent()) {
                    if (user.living) {
                        users.add(user);
                        if (users.size() <= 18) {
                            groupGridContainer.setHeaderUser(users.size() - 1, user);
                            // The current user's slot gets the "me" badge and a stroke animation.
                            if (user.id == myId) {
                                groupGridContainer.setBadgeRes(users.size() - 1, R2.drawable.wx_rank_me);
                                groupGridContainer.startStrokeAnim(users.size() - 1);
                            }
                        }
                    }
                    total++;
                }
            }
            // The entered count keeps the view's default colour, while the "/total" part is drawn
            // in grey 0xff999999.
            SimplifySpanBuild builder = new SimplifySpanBuild(activity, joinNumView);
            builder.append(String.valueOf(users.size()))
                    .append(new SpecialTextUnit("/" + total + "人已进入教室").setTextColor(0xff999999));
            joinNumView.setText(builder.build());
        }
    }

    /**
     * The order is own status, then join count, then group panel; each step does its own stage and
     * null checks.
     */
    private void refreshAll() {
        if (callback == null) {
            return;
        }
        updateMyStatus();
        updateJoinCount();
        updateGroupPk();
        // This only hides the join grid outside 课前预习; showing it for that stage is left to
        // onStageChanged.
        if (callback.stage != null) {
            if (!callback.isCurrentStage("课前预习")) {
                rightGroupLayout.setVisibility(View.GONE);
                pkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the current user's result list as taken from the room user; an entry of -2 ends the
     * answered part, and AnswerAdapter reads this field on every layout pass.
     */
    private List<Long> exerciseResults;

    private void updateMyStatus() {
        Room room = callback.getRoom();
        if (room == null) {
            return;
        }
        // Same image options as updateGroupPk: placeholder while loading, source data cached on
        // disk, no crossfade, cropped to a circle.
        RequestOptions options = new RequestOptions()
                .placeholder(R2.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .circleCrop();
        long myId = AppUtils.getUid(getActivity());
        Room.User user = room.getUser(myId);
        if (user != null) {
            exerciseResults = user.exercises_results;
            // The adapter is created once; after that only a change notice is needed, because it
            // reads exerciseResults directly.
            if (answerAdapter == null) {
                answerAdapter = new AnswerAdapter();
                gridAnswerList.setAdapter(answerAdapter);
            } else {
                answerAdapter.notifyDataSetChanged();
            }
            // The score views are shown only when the list is non-empty and its first entry is not
            // -2; this method only ever shows them and never hides them.
            if (exerciseResults != null && exerciseResults.size() > 0
                && exerciseResults.get(0) != -2) {
                scoreDetailView.setVisibility(View.VISIBLE);
                gridAnswerList.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
                // divider3 is touched only when divider2 exists.
                if (divider2 != null) {
                    divider2.setVisibility(View.VISIBLE);
                    divider3.setVisibility(View.VISIBLE);
                }
            }
            boolean isInstructor = user.isInstructor();
            Glide.with(this).load(user.head_img).apply(options).into(userHeadView);
            userNameView.setText(user.name);
            StringBuilder sb = new StringBuilder();
            // Instructors get "--" placeholders for team, rank and score.
            if (isInstructor) {
                sb.append("所属战队：").append("--")
                        .append("    ")
                        .append("组内排名：").append("--");
                userGroupView.setText(sb);
                sb.setLength(0);
                sb.append("：").append("--");
                userScoreView.setText(sb);
            } else {
                // The team name is resolved by the user's group id first, then by scanning every
                // group's member list for the user's id, and is "--" when neither matches or there
                // are no groups.
                Room.Group myGroup = room.getGroup(user.group);
                String groupText = "";
                if (myGroup == null) {
                    if (room.groups != null) {
                        boolean notFound = true;
                        for (Room.Group group: room.groups) {
                            if (group.user_id_list != null
                                && group.user_id_list.contains(myId)) {
                                groupText = "所属战队：" + group.name;
                                notFound = false;
                                break;
                            }
                        }
                        if (notFound) {
                            groupText = "所属战队：" + "--";
                        }
                    } else {
                        groupText = "所属战队：" + "--";
                    }
                } else {
                    groupText = "所属战队：" + myGroup.name;
                }
                sb.append(groupText)
                        .append("    ")
                        .append("组内排名：").append(user.rank_in_group == -1 ? "--" : user.rank_in_group + 1);
                userGroupView.setText(sb);

                sb.setLength(0);
                // The score is shown only for a ranked user: rank 2 with current_score 85 shows
                // "：85分".
                sb.append("：").append(user.rank_in_group == -1 ? "--" : user.current_score + "分");
                userScoreView.setText(sb);
            }
        }
    }

    /**
     * Only a student whose group is not 0 triggers a redraw of the group panel.
     */
    private void refreshUserGroup(Room.User user) {
        if (user.isStudent()) {
            if (user.group != 0) {
                updateGroupPk();
            }
        }
    }

    private ConstraintLayout pkLayout;
    private CircleImageView bottomGroupHeader1;
    private ImageView pkResult1View;
    private TextView bottomGroupName1;
    private TextView bottomGroupSlogan1;
    private TextView bottomGroupScore1;
    private CircleImageView bottomGroupHeader2;
    private ImageView pkResult2View;
    private TextView bottomGroupName2;
    private TextView bottomGroupSlogan2;
    private TextView bottomGroupScore2;
    private ImageView pkFinish1View;
    private ImageView pkFinish2View;
    private HeaderViewContainer groupContainer1;
    private HeaderViewContainer groupContainer2;

    /**
     * Returns early unless the callback, the bound panel, the room and exactly two groups exist,
     * and the current user is found in the room.
     */
    private void updateGroupPk() {
        if (callback == null) {
            return;
        }
        if (pkLayout == null) {
            return;
        }
        Room room = callback.getRoom();
        if (room == null
                || room.groups == null
                || room.groups.size() != 2) {
            return;
        }
        Room.User myUser = room.getUser(AppUtils.getUserId(callback));
        if (myUser == null) {
            return;
        }
        // The second group is taken as the user's own unless their group id differs from it, in
        // which case the two are swapped; a user in neither group therefore sees the first group
        // as their own.
        Room.Group otherGroup = room.groups.get(0);
        Room.Group myGroup = room.groups.get(1);
        if (myUser.group != myGroup.id) {
            Room.Group tempGroup = otherGroup;
            otherGroup = myGroup;
            myGroup = tempGroup;
        }

        long myScroe = 0;
        long otherScore = 0;
        RequestOptions options = new RequestOptions()
                .placeholder(R2.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .circleCrop();
        // A group with a null or empty member list is scored as 0, whatever its score field holds.
        if (myGroup.user_id_list != null
                && myGroup.user_id_list.size() != 0) {
            myScroe = myGroup.score;
        }
        if (otherGroup.user_id_list != null
                && otherGroup.user_id_list.size() != 0) {
            otherScore = otherGroup.score;
        }

        // Both containers are cleared so that slots left over from a larger earlier roster do not
        // persist.
        groupContainer1.reset();
        groupContainer2.reset();
        Room.User[] myGroupUsers = sortGroupUsers(myGroup);
        // Slots follow sortGroupUsers order, and null slots are skipped. In slots 0..2 a ranked
        // user gets the first, second or third medal; an unranked current user gets the "me" badge
        // and stroke instead. A ranked current user in those slots shows the medal, not "me". From
        // slot 3 on, only the current user is marked. The mask follows each user's living flag.
        for (int i = 0; i < myGroupUsers.length; i++) {
            Room.User user = myGroupUsers[i];
            if (user == null) {
                continue;
            }
            groupContainer1.setMaskVisible(i, user.living);
            if (i == 0) {
                groupContainer1.setHeaderUser(0, user);
                if (user.rank_in_group != -1) {
                    groupContainer1.setBadgeRes(0, R2.drawable.wx_rank_first);
                } else if (user.id == myUser.id) {
                    groupContainer1.setBadgeRes(0, R2.drawable.wx_rank_me);
                    groupContainer1.startStrokeAnim(0);
                }
            } else if (i == 1) {
                groupContainer1.setHeaderUser(1, user);
                if (user.rank_in_group != -1) {
                    groupContainer1.setBadgeRes(1, R2.drawable.wx_rank_second);
                } else if (user.id == myUser.id) {
                    groupContainer1.setBadgeRes(1, R2.drawable.wx_rank_me);
                    groupContainer1.startStrokeAnim(1);
                }
            } else if (i == 2) {
                groupContainer1.setHeaderUser(2, user);
                if (user.rank_in_group != -1) {
                    groupContainer1.setBadgeRes(2, R2.drawable.wx_rank_third);
                } else if (user.id == myUser.id) {
                    groupContainer1.setBadgeRes(2, R2.drawable.wx_rank_me);
                    groupContainer1.startStrokeAnim(2);
                }
            } else {
                groupContainer1.setHeaderUser(i, user);
                if (user.id == myUser.id) {
                    groupContainer1.setBadgeRes(i, R2.drawable.wx_rank_me);
                    groupContainer1.startStrokeAnim(i);
                }
            }
        }

        // Same slot rules as above, applied to the other group in the second container.
        Room.User[] otherGroupUsers = sortGroupUsers(otherGroup);
        for (int i = 0; i < otherGroupUsers.length; i++) {
            Room.User user = otherGroupUsers[i];
            if (user == null) {
                continue;
            }
            groupContainer2.setMaskVisible(i, user.living);
            if (i == 0) {
                groupContainer2.setHeaderUser(0, user);
                if (user.rank_in_group != -1) {
                    groupContainer2.setBadgeRes(0, R2.drawable.wx_rank_first);
                } else if (user.id == myUser.id) {
                    groupContainer2.setBadgeRes(0, R2.drawable.wx_rank_me);
                    groupContainer2.startStrokeAnim(0);
                }
            } else if (i == 1) {
                groupContainer2.setHeaderUser(1, user);
                if (user.rank_in_group != -1) {
                    groupContainer2.setBadgeRes(1, R2.drawable.wx_rank_second);
                } else if (user.id == myUser.id) {
                    groupContainer2.setBadgeRes(1, R2.drawable.wx_rank_me);
                    groupContainer2.startStrokeAnim(1);
                }
            } else if (i == 2) {
                groupContainer2.setHeaderUser(2, user);
                if (user.rank_in_group != -1) {
                    groupContainer2.setBadgeRes(2, R2.drawable.wx_rank_third);
                } else if (user.id == myUser.id) {
                    groupContainer2.setBadgeRes(2, R2.drawable.wx_rank_me);
                    groupContainer2.startStrokeAnim(2);
                }
            } else {
                groupContainer2.setHeaderUser(i, user);
                if (user.id == myUser.id) {
                    groupContainer2.setBadgeRes(i, R2.drawable.wx_rank_me);
                    groupContainer2.startStrokeAnim(i);
                }
            }
        }

        Glide.with(callback).load(myGroup.img).apply(options).into(bottomGroupHeader1);
        // Without a separate score view, score and name share one line, so 120 points with name N
        // shows "120分  N".
        if (bottomGroupScore1 == null) {
            bottomGroupName1.setText(FormatUtils.format("%d分  %s", myScroe, myGroup.name));
        } else {
            bottomGroupName1.setText(myGroup.name);
            bottomGroupScore1.setText(FormatUtils.format("%d分", myScroe));
        }
        if (bottomGroupSlogan1 != null) {
            bottomGroupSlogan1.setText(myGroup.slogan);
        }

        Glide.with(callback).load(otherGroup.img).apply(options).into(bottomGroupHeader2);
        if (bottomGroupSlogan2 != null) {
            bottomGroupSlogan2.setText(otherGroup.slogan);
        }
        if (bottomGroupScore2 == null) {
            bottomGroupName2.setText(FormatUtils.format("%d分  %s", otherScore, otherGroup.name));
        } else {
            bottomGroupName2.setText(otherGroup.name);
            bottomGroupScore2.setText(FormatUtils.format("%d分", otherScore));
        }

        // In the listed ending stages the leader markers are hidden and the finish markers mark
        // the winner; in other stages the leader markers mark the current leader. A tie hides
        // both. For example, 30 against 25 shows only the first marker.
        if (callback.isCurrentStage("回放制作中") || callback.isCurrentStage("抢红包准备")
                || callback.isCurrentStage("抢红包中") || callback.isCurrentStage("抢红包结果")
                || callback.isCurrentStage("数据保存中")) {
            pkResult1View.setVisibility(View.INVISIBLE);
            pkResult2View.setVisibility(View.INVISIBLE);
            if (myScroe > otherScore) {
                pkFinish1View.setVisibility(View.VISIBLE);
                pkFinish2View.setVisibility(View.INVISIBLE);
            } else if (myScroe < otherScore) {
                pkFinish1View.setVisibility(View.INVISIBLE);
                pkFinish2View.setVisibility(View.VISIBLE);
            } else {
                pkFinish1View.setVisibility(View.INVISIBLE);
                pkFinish2View.setVisibility(View.INVISIBLE);
            }
        } else {
            if (myScroe > otherScore) {
                pkResult1View.setVisibility(View.VISIBLE);
                pkResult2View.setVisibility(View.INVISIBLE);
            } else if (myScroe < otherScore) {
                pkResult1View.setVisibility(View.INVISIBLE);
                pkResult2View.setVisibility(View.VISIBLE);
            } else {
                pkResult1View.setVisibility(View.INVISIBLE);
                pkResult2View.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Ranked users take the slot of their rank, unranked users fill the slots after them.
    private Room.User[] sortGroupUsers(Room.Group group) {
        // Users with rank -1 are collected here and placed after the ranked ones.
        List<Room.User> needVote = new ArrayList<>();
        // This null check only guards the log line; the lines below read group.user_id_list
        // directly.
        if (group != null && group.user_id_list != null) {
            Logger2.log("TabPointFragment", "GroupName = " + group.name + ", user_id_list = " + group.user_id_list);
        }
        // One slot per listed id; an id not found in the room leaves a null slot at the end, which
        // the callers skip.
        Room.User[] sortUsers = new Room.User[group.user_id_list.size()];
        StringBuilder sb = new StringBuilder();
        int index = 0;
        sb.append("GroupName = ").append(group.name);
        sb.append(", users = {");
        for (int i = 0; i < group.user_id_list.size(); i++) {
            long uid = group.user_id_list.get(i);
            Room.User user = callback.getRoom().getUser(uid);
            // Every listed id is logged, and missing users appear as [null].
            sb.append("[").append(user == null ? null : user.toString()).append("]");
            if (i != group.user_id_list.size() - 1) {
                sb.append(", ");
            } else {
                sb.append("}");
            }
            if (user == null) {
                continue;
            }
            if (user.rank_in_group == -1) {
                needVote.add(user);
            } else {
                sortUsers[user.rank_in_group] = user;
                // index counts ranked users, so unranked users start right after them. With ids a,
                // b, c where a has rank 1, b is unranked and c has rank 0, the result is [c, a,
                // b].
                index++;
            }
        }
        for (int i = 0; i < needVote.size(); i++) {
            sortUsers[index + i] = needVote.get(i);
        }
        Logger2.log("TabPointFragment", "TabPointFragment " + sb.toString());
        return sortUsers;
    }

    /**
     * Returns null until onViewCreated has bound the view.
     */
    public View getScoreTitleView() {
        return scoreTitleView;
    }

    private void onHeaderClicked(Room.User user) {
        // Assumes the callback is a WangXiaoActivity; the click sound plays every time, but the
        // detail is shown only when the room exists.
        WangXiaoActivity activity = (WangXiaoActivity) callback;
        activity.playSound("07-点击按钮.mp3");
        if (callback.getRoom() != null) {
            activity.showUserDetail(user);
        }
    }

    /**
     * Caches a row's two text views on the row's tag so recycled rows skip the findViewById calls.
     */
    class AnswerViewHolder {
        TextView answerText;
        TextView scoreText;
    }

    /**
     * Created on the first updateMyStatus call that finds the current user.
     */
    private AnswerAdapter answerAdapter;

    class AnswerAdapter extends BaseAdapter {
        // Counts the results before the first -2 entry.
        int getAnswerCount() {
            // A null list gives an empty grid; for [10, -1, -2, 5] the count is 2, and entries
            // after the first -2 are never shown.
            if (exerciseResults == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < exerciseResults.size(); i++) {
                if (exerciseResults.get(i) == -2) {
                    return count;
                }
                count++;
            }
            return count;
        }

        @Override
        public int getCount() {
            return getAnswerCount();
        }

        @Override
        public Object getItem(int position) {
            // The grid needs neither real items nor stable ids, so getItem returns the position
            // and getItemId returns 0.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnswerViewHolder holder = null;
            View root = null;
            // A null convertView means a fresh row: it is inflated and its holder is stored as the
            // tag; otherwise the recycled row's holder is reused.
            if (convertView == null) {
                holder = new AnswerViewHolder();
                root = getLayoutInflater().inflate(R2.layout.layout_wx_answer_item, parent, false);
                holder.answerText = root.findViewById(R2.id.tvAnswer);
                holder.scoreText = root.findViewById(R2.id.tvScore);
                root.setTag(holder);
            } else {
                holder = (AnswerViewHolder) convertView.getTag();
                root = convertView;
            }
            long result = exerciseResults.get(position);
            // Question titles are 1-based and use toChineseNumber, so position 0 becomes the first
            // question.
            holder.answerText.setText(FormatUtils.format("第%s题", FormatUtils.toChineseNumber(position + 1)));
            // A result of -1 is shown as 0, giving "0分".
            if (result == -1) {
                result = 0;
            }
            holder.scoreText.setText(FormatUtils.format("%d分", result));
            return root;
        }
    }

    /**
     * Returns the join grid's second child, or null when it has fewer than two.
     */
    public View getGridSecondChild() {
        if (groupGridContainer.getChildCount() > 1) {
            return groupGridContainer.getChildAt(1);
        }
        return null;
    }

    /**
     * Resets the scroll position to the top-left corner.
     */
    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }
}
