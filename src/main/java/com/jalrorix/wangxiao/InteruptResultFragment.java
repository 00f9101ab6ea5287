/*
 * Shows the result of an interrupted head-to-head group quiz. Two PkResult entries are split into
 * the viewer's group and the opposing group, filled into two mirrored panels, and then revealed
 * with animation. refresh runs when the view is created and each time the fragment is un-hidden:
 * resetViews hides everything, the text and images are filled in, and then an instructor gets the
 * panels slid in directly. Other users get a spring-scaled verdict badge, then the star and the
 * spinning flash, and only after the star's horizontal spring ends do the panels slide in with the
 * "me" tag. onStageChanged2 keeps the elapsed-time text current while this result stage is active.
 */
package com.jalrorix.wangxiao;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.annotation.Nullable;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.view.VerticalCenterImageSpan;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.List;

/**
 * 中断后的分组结果公示
 */
public class InteruptResultFragment extends BaseWXFragment {
    /**
     * Controls the tips view on every refresh; it is set by newInstance or setData.
     */
    private boolean showTips;
    private ViewGroup rootLayout;
    private TextView timerText;
    private View tipsView;
    /**
     * Endless rotation of the flash image, held so it can be cancelled when the fragment is
     * hidden, when its view is destroyed, or before a replacement is started.
     */
    private ObjectAnimator rotationAnimator;
    //vs
    private ImageView vsImage;
    //flash
    private ImageView flashImage;
    //star
    private View starView;
    /**
     * refresh reads only indexes 0 and 1, so this list needs at least two entries; while it is
     * null, refresh only hides the views and sets the tips visibility.
     */
    private List<PkResult> results;

    //group1
    private View group1BgView;
    private TextView group1Title;
    private TextView group1ScoreTitle;
    private TextView group1Score;
    private ImageView group1Head;
    private TextView group1Info;

    //group2
    private View group2BgView;
    private TextView group2Title;
    private TextView group2ScoreTitle;
    private TextView group2Score;
    private ImageView group2Head;
    private TextView group2Info;

    //user info
    private TextView myInfo;
    private View meTag;

    /**
     * Sets only showTips, so results stays null until setData is called.
     */
    public static InteruptResultFragment newInstance(boolean showTips){
        InteruptResultFragment groupRankFragment = new InteruptResultFragment();
        groupRankFragment.showTips = showTips;
        return groupRankFragment;
    }

    @Override
    public void onStageChanged2(Schedule.Stage currentStage, int pastDuration) {
        super.onStageChanged2(currentStage, pastDuration);
        if (activity == null) {
            return;
        }
        // Acts only when the changed stage is the activity's current stage and that stage is the
        // interrupted-answer result stage; other stage changes are ignored here.
        if (currentStage.equals(activity.getStage()) && activity.isCurrentStage("中断答题结果公示")) {
            if (timerText != null) {
                // Builds an icon segment using VerticalCenterImageSpan, followed by pastDuration
                // formatted by FormatUtils in bold.
                SpanBuilder spanBuilder = new SpanBuilder("ICON", new VerticalCenterImageSpan(activity, R2.drawable.wx_countdown_icon))
                        .append(FormatUtils.formatDuration(pastDuration), new StyleSpan(Typeface.BOLD));
                timerText.setText(spanBuilder);
            }
            // Page entry is signalled only while the activity is at index 0.
            if (activity.getCurrentIndex() == 0) {
                activity.onPageEnter();
            }
            activity.setFullscreen(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels the infinite rotation before the view is torn down, and clears the field so the
        // next entrance animation creates its own animator.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate reads the activity field, so the base class must have set it by this point.
        if (activity.getCurrentIndex() == 0) {
            activity.onPageEnter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R2.layout.layout_wx_interupt_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = (ViewGroup) view;
        // A clickable root consumes touches, so taps on this result screen do not fall through to
        // views beneath it.
        view.setClickable(true);
        bindViews(view);
        // Binding must happen first because refresh and resetViews use every bound view.
        refresh();
    }

    /**
     * Only stores the values; they take effect on the next refresh, which runs when the view is
     * created or when the fragment is shown again.
     */
    public void setData(boolean showTips, List<PkResult> data){
        this.showTips = showTips;
        this.results = data;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again rebuilds the content and replays the whole animation; hiding
        // it only cancels the rotation, and the field is cleared of its old animator by the next
        // playEntranceAnimation.
        if(!hidden){
            refresh();
        } else if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    private void bindViews(View view){
        timerText = view.findViewById(R2.id.timer_text);
        tipsView = view.findViewById(R2.id.interupt_result_tips);
        vsImage = view.findViewById(R2.id.interupt_result_vs);
        flashImage = view.findViewById(R2.id.interupt_result_flash);
        starView = view.findViewById(R2.id.interupt_result_star);
        group1Head = view.findViewById(R2.id.group_head1);
        group1BgView = view.findViewById(R2.id.group_bg1);
        group1Title = view.findViewById(R2.id.group_title1);
        group1ScoreTitle = view.findViewById(R2.id.group_score_title1);
        group1Score = view.findViewById(R2.id.group_score1);
        group1Info = view.findViewById(R2.id.group_info1);

        group2Head = view.findViewById(R2.id.group_head2);
        group2BgView = view.findViewById(R2.id.group_bg2);
        group2Title = view.findViewById(R2.id.group_title2);
        group2ScoreTitle = view.findViewById(R2.id.group_score_title2);
        group2Score = view.findViewById(R2.id.group_score2);
        group2Info = view.findViewById(R2.id.group_info2);

        myInfo = view.findViewById(R2.id.my_info);
        meTag = view.findViewById(R2.id.me_tag);

    }

    /**
     * Returns every animated element to hidden and clears the info texts, so each refresh starts
     * from an empty screen and the transitions in slideIn have a hidden start state; tipsView is
     * handled separately in refresh.
     */
    private void resetViews(){
        vsImage.setVisibility(View.GONE);
        flashImage.setVisibility(View.GONE);
        starView.setVisibility(View.GONE);
        group1BgView.setVisibility(View.GONE);
        group2BgView.setVisibility(View.GONE);
        group1Head.setVisibility(View.GONE);
        group2Head.setVisibility(View.GONE);
        group1Title.setVisibility(View.GONE);
        group2Title.setVisibility(View.GONE);
        group1ScoreTitle.setVisibility(View.GONE);
        group2ScoreTitle.setVisibility(View.GONE);
        group1Score.setVisibility(View.GONE);
        group2Score.setVisibility(View.GONE);
        group1Info.setVisibility(View.GONE);
        group2Info.setVisibility(View.GONE);
        group1Info.setText("");
        group2Info.setText("");
        myInfo.setText("");
        myInfo.setVisibility(View.GONE);
        meTag.setVisibility(View.GONE);
    }

    private void refresh(){
        resetViews();
        tipsView.setVisibility(showTips ? View.VISIBLE : View.GONE);
        if (results == null) {
            Logger2.e("groups_results 为空");
            return;
        }
        // If the current uid is not a member of the room, refresh stops here and all panels stay
        // hidden.
        long myId = AppUtils.getUid(activity);
        Room.User user = activity.getRoom().getUser(myId);
        if (user == null) {
            Logger2.e("user 为空: " + myId);
            return;
        }
        PkResult myResult;
        PkResult otherResult;
        // Entry 1 is taken as the viewer's group only when its group_id equals the user's group;
        // in every other case entry 0 is used, including when the user matches neither. Example:
        // user group 7 and results with group ids [3, 7] gives myResult = results[1].
        if (user.group == results.get(1).group_id) {
            myResult = results.get(1);
            otherResult = results.get(0);
        } else {
            myResult = results.get(0);
            otherResult = results.get(1);
        }

        // The verdict is for participants only and compares average scores. Higher plays the win
        // sound with the success badge and the first flash; lower plays the lose sound with the
        // fail badge and the second flash; equal plays the draw sound with the draw badge and the
        // second flash. vsImage stays hidden until playEntranceAnimation shows it.
        if (!user.isInstructor()) {
            RequestOptions option = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
            vsImage.setVisibility(View.GONE);
            if (myResult.average_score > otherResult.average_score) {
                activity.playSound("5.PK结果赢.mp3");
                Glide.with(activity).load(R2.drawable.wx_pk_success)
                        .apply(option)
                        .into(vsImage);
                Glide.with(activity).load(R2.drawable.wx_interupt_result_flash)
                        .apply(option)
                        .into(flashImage);
            } else if (myResult.average_score < otherResult.average_score) {
                activity.playSound("5.PK结果输.mp3");
                Glide.with(activity).load(R2.drawable.wx_pk_fail)
                        .apply(option)
                        .into(vsImage);
                Glide.with(activity).load(R2.drawable.wx_interupt_result_flash2)
                        .apply(option)
                        .into(flashImage);
            } else {
                activity.playSound("5.PK结果平.mp3");
                Glide.with(activity).load(R2.drawable.wx_pk_draw)
                        .apply(option)
                        .into(vsImage);
                Glide.with(activity).load(R2.drawable.wx_interupt_result_flash2)
                        .apply(option)
                        .into(flashImage);
            }
        }

        // For non-instructors, the rank shown is the position in the rank list plus one, written
        // as a Chinese numeral; for example, index 2 shows third place. If rank is null or the
        // user is absent from it, myInfo stays empty from resetViews.
        if (user.isInstructor()) {
            myInfo.setText("我的得分：--       组内排名：--");
        } else if (myResult.rank != null) {
            for(PkResult.Rank rank : myResult.rank) {
                if (rank.user_id == myId) {
                    myInfo.setText(FormatUtils.format("我的得分：%d       组内排名：第%s", rank.score, FormatUtils.toChineseNumber(myResult.rank.indexOf(rank) + 1)));
                }
            }
        }
        // Group icons show the default icon while loading and cache the source data on disk.
        RequestOptions option = new RequestOptions().placeholder(R2.drawable.wx_default_icon).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate();
        // The left panel always holds the viewer's group and the right panel the opponent.
        Glide.with(this).load(myResult.img).apply(option).into(group1Head);
        group1Title.setText(myResult.name);
        group1Score.setText(String.valueOf(myResult.average_score));
        // The "first in group" line appears only when the rank list is non-empty, the average
        // score is above zero, the top-ranked member finished the exercise, and that member is
        // found in the room; otherwise the text stays empty.
        if (myResult.rank != null && !myResult.rank.isEmpty() && myResult.average_score > 0 && myResult.rank.get(0).finished_exercise) {
            Room.User rankUser = activity.getRoom().getUser(myResult.rank.get(0).user_id);
            if (rankUser != null) {
                group1Info.setText(FormatUtils.format("%s 获得本组第一", rankUser.name));
            }
        }

        Glide.with(this).load(otherResult.img).apply(option).into(group2Head);
        group2Title.setText(otherResult.name);
        group2Score.setText(String.valueOf(otherResult.average_score));
        if (otherResult.rank != null && !otherResult.rank.isEmpty() && otherResult.average_score > 0 && otherResult.rank.get(0).finished_exercise) {
            Room.User rankUser = activity.getRoom().getUser(otherResult.rank.get(0).user_id);
            if (rankUser != null) {
                group2Info.setText(FormatUtils.format("%s 获得本组第一", rankUser.name));
            }
        }

        // Instructors skip the verdict animation and get the panels without the "me" tag.
        if (user.isInstructor()) {
            slideIn(false);
        } else {
            playEntranceAnimation();
        }
    }

    /**
     * Chains three stages: the verdict badge springs from zero to full scale (stiffness 1200,
     * damping 0.2, so it bounces noticeably); when its X spring ends, the star springs in (2500,
     * 0.3) and the flash grows and starts spinning; when the star's X spring ends, slideIn(true)
     * runs. The end listeners do not check the canceled flag, so a cancelled spring also moves the
     * chain on.
     */
    private void playEntranceAnimation() {
        vsImage.setVisibility(View.VISIBLE);
        vsImage.setScaleX(0f);
        vsImage.setScaleY(0f);
        final SpringAnimation vsScaleX = new SpringAnimation(vsImage, SpringAnimation.SCALE_X, 1f);
        vsScaleX.getSpring().setStiffness(1200f);
        vsScaleX.getSpring().setDampingRatio(0.2f);
        vsScaleX.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                flashImage.setVisibility(View.VISIBLE);
                starView.setVisibility(View.VISIBLE);
                flashImage.setScaleX(0f);
                flashImage.setScaleY(0f);
                // Resets the angle so a replay starts upright rather than where the last rotation
                // stopped.
                flashImage.setRotation(0);
                starView.setScaleX(0f);
                starView.setScaleY(0f);
                final SpringAnimation starScaleX = new SpringAnimation(starView, SpringAnimation.SCALE_X, 1f);
                starScaleX.getSpring().setStiffness(2500f);
                starScaleX.getSpring().setDampingRatio(0.3f);
                starScaleX.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        slideIn(true);
                    }
                });

                final SpringAnimation starScaleY = new SpringAnimation(starView, SpringAnimation.SCALE_Y, 1f);
                starScaleY.getSpring().setStiffness(2500f);
                starScaleY.getSpring().setDampingRatio(0.3f);
                starScaleX.start();
                starScaleY.start();

                // Stops any earlier rotation so repeated refreshes never leave two animators
                // turning the same view.
                if (rotationAnimator != null) {
                    rotationAnimator.cancel();
                }
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator tmpAnimator1= ObjectAnimator.ofPropertyValuesHolder(flashImage,
                        PropertyValuesHolder.ofFloat(ImageView.SCALE_X, 1.0f),
                        PropertyValuesHolder.ofFloat(ImageView.SCALE_Y, 1.0f));
                tmpAnimator1.setDuration(200);
                ObjectAnimator animator = ObjectAnimator
                        .ofPropertyValuesHolder(flashImage, PropertyValuesHolder.ofFloat(ImageView.ROTATION, 360F));
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(10000);
                // Only the rotation is kept in the field; the 200 ms scale-up is left to finish on
                // its own.
                rotationAnimator = animator;
                // The rotation starts only after the scale-up finishes, giving one full turn every
                // 10 seconds at constant speed, repeated indefinitely.
                animatorSet.play(tmpAnimator1).before(animator);
                animatorSet.start();
            }
        });
        final SpringAnimation vsScaleY = new SpringAnimation(vsImage, SpringAnimation.SCALE_Y, 1f);
        vsScaleY.getSpring().setStiffness(1200f);
        vsScaleY.getSpring().setDampingRatio(0.2f);
        // Both axes start together with the same spring, so the badge grows evenly.
        vsScaleX.start();
        vsScaleY.start();
    }

    /**
     * beginDelayedTransition must run before the visibility changes so that the hidden views are
     * captured as the start state and animated to visible. Left-panel views slide in from the
     * left, right-panel views from the right, myInfo from the bottom, and the "me" tag scales in
     * only when withMeTag is true.
     */
    private void slideIn(boolean withMeTag) {

        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(group1BgView));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(group2BgView));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(group1Head));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(group2Head));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(group1Title));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(group2Title));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(group1ScoreTitle));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(group2ScoreTitle));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(group1Score));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(group2Score));
        transitionSet.addTransition(new Slide(Gravity.LEFT).addTarget(group1Info));
        transitionSet.addTransition(new Slide(Gravity.RIGHT).addTarget(group2Info));
        transitionSet.addTransition(new Slide(Gravity.BOTTOM).addTarget(myInfo));
        if(withMeTag){
            transitionSet.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(meTag));
        }

        TransitionManager.beginDelayedTransition(rootLayout, transitionSet);

        group1BgView.setVisibility(View.VISIBLE);
        group2BgView.setVisibility(View.VISIBLE);
        group1Head.setVisibility(View.VISIBLE);
        group2Head.setVisibility(View.VISIBLE);
        group1Title.setVisibility(View.VISIBLE);
        group2Title.setVisibility(View.VISIBLE);
        group1ScoreTitle.setVisibility(View.VISIBLE);
        group2ScoreTitle.setVisibility(View.VISIBLE);
        group1Score.setVisibility(View.VISIBLE);
        group2Score.setVisibility(View.VISIBLE);
        group1Info.setVisibility(View.VISIBLE);
        group2Info.setVisibility(View.VISIBLE);
        if (withMeTag){
            meTag.setVisibility(View.VISIBLE);
        }
        myInfo.setVisibility(View.VISIBLE);
    }
}
