/*
 * Fills the lesson tab with the room's lesson card: teacher avatar and name, class and lesson
 * names, lesson id, flower counts, optional instructor and AI instructor rows, and the number of
 * students present. refreshLesson rebuilds all of it from the activity's room on view creation,
 * RoomEvent and ReceiveFlowerEvent. Join and leave events only recount the students. The customer
 * service, device check and change line buttons share one click handler, debounced by clickLocked
 * and a delayed message on the handler.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.detect.DetectionActivity;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.ReceiveFlowerEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabLessonFragment extends BaseWXFragment implements View.OnClickListener {

    private ImageView liveHead;
    private TextView liveTitle;
    private TextView liveTeacher, liveFlower, liveNumber, liveInfo, liveId;
    private TextView zhujiaoTitle, zhujiaoFlower;
    private TextView aiZhujiaoTitle, aiZhujiaoFlower;
    private ImageView zhujiaoHead, aiZhujiaoHead;
    private View zhujiaoRoot, zhujiaoAiLayout, zhujiaoLayout;
    /**
     * Set on each accepted click and cleared when message 123 arrives about one second later;
     * clicks in between are ignored.
     */
    private boolean clickLocked;

    public static TabLessonFragment newInstance() {
        return new TabLessonFragment();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 123 is the one onClick schedules; any other message goes to the base handler.
        if (msg.what == 123) {
            clickLocked = false;
            return true;
        }
        return super.handleMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        refreshLesson();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, outside the view's own lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_tab_lesson, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Fills the card at once from whatever room the activity already holds.
        refreshLesson();
    }

    private void initViews(View view) {
        liveHead = (ImageView) view.findViewById(R.id.live_head);
        liveTitle = (TextView) view.findViewById(R.id.live_title);
        // The selected state is set on the title, which a TextView needs for marquee scrolling if
        // the layout enables it.
        liveTitle.setSelected(true);
        liveNumber = (TextView) view.findViewById(R.id.live_number);
        liveInfo = (TextView) view.findViewById(R.id.live_info);
        liveTeacher = (TextView) view.findViewById(R.id.live_teacher);
        liveFlower = (TextView) view.findViewById(R.id.live_flower);
        liveId = (TextView) view.findViewById(R.id.live_id);
        zhujiaoRoot = view.findViewById(R.id.zhujiaoRootLayout);
        zhujiaoLayout = view.findViewById(R.id.zhujiao_layout);
        zhujiaoAiLayout = view.findViewById(R.id.zhujiao_ai_layout);
        zhujiaoHead = (ImageView) view.findViewById(R.id.live_zhujiao_head);
        zhujiaoTitle = (TextView) view.findViewById(R.id.live_zhujiao_title);
        zhujiaoFlower = (TextView) view.findViewById(R.id.live_zhujiao_flower);
        aiZhujiaoHead = (ImageView) view.findViewById(R.id.live_aizhujiao_head);
        aiZhujiaoTitle = (TextView) view.findViewById(R.id.live_aizhujiao_title);
        aiZhujiaoFlower = (TextView) view.findViewById(R.id.live_aizhujiao_flower);
        View kefu = view.findViewById(R.id.wx_lesson_kefu);
        View device = view.findViewById(R.id.wx_lesson_device);
        kefu.setOnClickListener(this);
        device.setOnClickListener(this);
        view.findViewById(R.id.wx_change_line).setOnClickListener(this);
        liveHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teacher head opens card 3; the instructor and AI instructor rows open cards
                // 1 and 0.
                activity.showInstructorCard(3);
            }
        });
    }

    private void refreshLesson() {
        Room room = activity.getRoom();
        // Without a room or lesson the method returns early and the views keep their last values.
        if (room == null || room.lesson == null) return;
        // One set of options serves all three avatars: a placeholder while loading, disk caching
        // of the fetched source data, no fade and a circular crop.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .circleCrop();
        Glide.with(this).load(room.lesson.teacher_head_img).apply(options).into(liveHead);
        liveInfo.setText(room.cls.class_name);
        liveTitle.setText(room.lesson.lesson_name);
        liveId.setText(FormatUtils.format("课堂ID：%d", room.lesson.id));
        liveTeacher.setText(FormatUtils.format("授课老师：%s", room.lesson.teacher_name));
        Room.User teacher = room.getUser(room.lesson.teacher_id);
        // A teacher not found among the room users shows 0 flowers.
        int flowerCount = teacher != null ? teacher.flower_count : 0;
        liveFlower.setText(FormatUtils.format("鲜花：%d朵", flowerCount));
        Room.User instructor = room.getUser(room.lesson.instructor_id);
        // The instructor row shows only when instructor_id resolves to a user in the room; the AI
        // row below follows the same rule with AI_instructor_id.
        zhujiaoLayout.setVisibility(instructor != null ? View.VISIBLE : View.GONE);
        if (instructor != null) {
            Glide.with(this).load(room.lesson.instructor_head_img).apply(options).into(zhujiaoHead);
            zhujiaoTitle.setText(FormatUtils.format("%s", room.lesson.instructor_name));
            int flower = instructor != null ? instructor.flower_count : 0;
            zhujiaoFlower.setText("鲜花：" + AppUtils.formatCount(activity, flower) + "朵");
            zhujiaoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showInstructorCard(1);
                }
            });
        }
        Room.User aiTeacher = room.getUser(room.lesson.AI_instructor_id);
        zhujiaoAiLayout.setVisibility(aiTeacher != null ? View.VISIBLE : View.GONE);
        if (aiTeacher != null) {
            Glide.with(this).load(room.lesson.AI_instructor_head_img).apply(options).into(aiZhujiaoHead);
            aiZhujiaoTitle.setText(FormatUtils.format("%s", room.lesson.AI_instructor_name));
            int flower = aiTeacher != null ? aiTeacher.flower_count : 0;
            aiZhujiaoFlower.setText("鲜花：" + AppUtils.formatCount(activity, flower) + "朵");
            zhujiaoAiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showInstructorCard(0);
                }
            });
        }
        // The shared container is hidden only when neither row is shown.
        if (instructor == null && aiTeacher == null) {
            zhujiaoRoot.setVisibility(View.GONE);
        } else {
            zhujiaoRoot.setVisibility(View.VISIBLE);
        }
        // Counts only students marked living; with a teacher and three students of whom two are
        // living, the label shows 2.
        List<Room.User> students = new ArrayList<>();
        for (Room.User user: room.users) {
            if (user.isStudent()) {
                if (user.living) {
                    students.add(user);
                }
            }
        }
        liveNumber.setText(FormatUtils.format("上课人数：%d", students.size()));
    }

    @Override
    public void onClick(View v) {
        if (activity == null) return;
        // The lock is taken before dispatch, so a second tap within 1000 ms is dropped whatever
        // the first tap did.
        if (clickLocked) return;
        clickLocked = true;
        handler.sendEmptyMessageDelayed(123, 1000);
        if (v.getId() == R.id.wx_lesson_kefu) {
            activity.contactCustomerService();
        } else if (v.getId() == R.id.wx_lesson_device) {
            // The camera is stopped before the detection screen opens.
            activity.stopCamera();
            startActivity(new Intent(getActivity(), DetectionActivity.class));
        } else if (v.getId() == R.id.wx_change_line) {
            // Line switching is allowed only in the two named stages; in any other stage a toast
            // is shown and nothing switches.
            if (!activity.isCurrentStage("视频授课") && !activity.isCurrentStage("课间休息")) {
                activity.toast("仅在课程直播中可切换线路");
            } else {
                activity.switchLine();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserJoin(NewEnterEvent event) {
        // Join and leave only recount the present students instead of calling refreshLesson, so
        // the other card fields stay as they were.
        Room room = activity.getRoom();
        if (room == null) return;
        List<Room.User> students = new ArrayList<>();
        for (Room.User user: room.users) {
            if (user.isStudent()) {
                if (user.living) {
                    students.add(user);
                }
            }
        }
        liveNumber.setText(FormatUtils.format("上课人数：%d", students.size()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        Room room = activity.getRoom();
        if (room == null) return;
        List<Room.User> students = new ArrayList<>();
        for (Room.User user: room.users) {
            if (user.isStudent()) {
                if (user.living) {
                    students.add(user);
                }
            }
        }
        liveNumber.setText(FormatUtils.format("上课人数：%d", students.size()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveFlower(ReceiveFlowerEvent event) {
        // Flower counts are read from the room users, so the whole card is rebuilt to show the new
        // counts.
        refreshLesson();
    }

    /**
     * Null until initViews has run from onViewCreated.
     */
    public View getLiveHead() {
        return liveHead;
    }
}
