/*
 * Shows the homework published for the current class stage: a title, tips, a numbered list of
 * exercises with their credit, and an optional image. After the view is created, bindViews finds
 * the widgets and showZuoye parses the stage content from the callback as JSON into a Zuoye. It
 * then builds one row per exercise, and the loaded flag stops a second build. After the build, a
 * delayed message 1 makes handleMessage ask the callback to play a sound. onStageChanged2 updates
 * the countdown text during the 布置作业 stage. Tapping an exercise opens its target and finishes the
 * host through the callback.
 */
package com.jalrorix.wangxiao;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Zuoye;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.view.VerticalCenterImageSpan;

/**
 * 作业公布
 */
public class ZuoYeFragment extends BaseFragment {
    private TextView timerText;
    private TextView titleView;
    private TextView tipsView;
    private View zuoYeFrame;
    private ImageView zuoYeImg;
    private LinearLayout exerciseList;

    private Zuoye zuoye;
    /**
     * Set once the rows are built, so later calls to showZuoye return at once.
     */
    private boolean loaded;

    public static ZuoYeFragment newInstance() {
        return new ZuoYeFragment();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // showZuoye posts message 1 100 ms after building the list. It plays the result sound only
        // when a callback is attached, and all other messages go to the base class.
        if (msg.what == 1) {
            if (callback != null) {
                callback.playSound("08公布结果-信息上浮呈现.mp3");
            }
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zuo_ye, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        showZuoye();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages so the delayed sound message cannot run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void bindViews(View view) {
        timerText = view.findViewById(R.id.timer_text);

        titleView = view.findViewById(R.id.title_view);
        tipsView = view.findViewById(R.id.tips_view);
        zuoYeImg = view.findViewById(R.id.zuo_ye_img);
        zuoYeFrame = view.findViewById(R.id.zuo_ye_frame);
        exerciseList = view.findViewById(R.id.zuo_ye_list);
    }

    private void showZuoye() {
        // Returns early if the views are not bound yet or the content is already shown.
        if (exerciseList == null || loaded) {
            return;
        }
        // Parsing happens only when the current stage is 布置作业 and has content. Otherwise zuoye
        // keeps its earlier value, which starts as null, and nothing is shown.
        if (callback.isCurrentStage("布置作业") && callback.getStage().content != null) {
            Logger2.info("布置作业", "content = " + callback.getStage().content);
            zuoye = new Gson().fromJson(callback.getStage().content, Zuoye.class);
        }
        if (zuoye == null) {
            return;
        }
        loaded = true;
        tipsView.setText(zuoye.tips);
        titleView.setText(zuoye.title);
        exerciseList.removeAllViews();
        for (int i = 0; i < zuoye.exercise.size(); i++) {
            final Zuoye.ExerciseBean exercise = zuoye.exercise.get(i);
            View itemView = getLayoutInflater().inflate(R.layout.layout_zuo_ye_item, exerciseList, false);
            TextView tv_title = itemView.findViewById(R.id.zuo_ye_title);
            TextView tv_score = itemView.findViewById(R.id.zuo_ye_score);
            View itemRoot = itemView.findViewById(R.id.itemRoot);
            // Numbering starts at 1, and each <br> in the title becomes a line break. For example,
            // a second exercise titled "A<br>B" shows "2.A" with "B" on the next line.
            tv_title.setText((i + 1) + "." + exercise.title.replaceAll("<br>", "\n"));
            // A score of 5 is shown as "+5学分".
            tv_score.setText("+" + exercise.score + "学分");
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the exercise's target first and then finishes the host.
                    callback.openView(exercise.target);
                    backToHome();
                }
            });
            exerciseList.addView(itemView);
        }
        // With an image URL, the frame's right edge is constrained to v_guideline3 and the image
        // is loaded. Without one, the edge is constrained to v_guideline2 and no image is
        // requested.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)zuoYeFrame.getLayoutParams();
        if (!TextUtils.isEmpty(zuoye.img_url)) {
            lp.rightToRight = R.id.v_guideline3;
            Glide.with(callback).load(zuoye.img_url).into(zuoYeImg);
        } else {
            lp.rightToRight = R.id.v_guideline2;
        }
        zuoYeFrame.setLayoutParams(lp);
        exerciseList.setVisibility(View.VISIBLE);
        handler.sendMessageDelayed(Message.obtain(handler, 1), 100);
    }

    private void backToHome() {
        callback.finish();
    }

    @Override
    public void onStageChanged2(Schedule.Stage stage, int count) {
        // The timer updates only for this stage and only after bindViews has set timerText. The
        // count goes through FormatUtils.formatDuration and is shown in bold after a countdown
        // icon span.
        if (stage.name.equals("布置作业") && timerText != null) {
            SpanBuilder builder = new SpanBuilder("ICON", new VerticalCenterImageSpan(callback,R.drawable.wx_countdown_icon))
                    .append(FormatUtils.formatDuration(count), new StyleSpan(Typeface.BOLD));
            timerText.setText(builder);
        }
    }
}
