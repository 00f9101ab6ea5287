/*
 * Abstract fragment base that connects a chat input box and a flower-gifting panel to the current
 * room. setupInput sets the length limit and hint from the user's role and the ban state, and
 * registers listeners. Sending then routes the edited text to a private message, an @-mention
 * custom message or a plain text message. Flower clicks are throttled, sent through the activity,
 * and shown as a flying flower followed by a burst of petals. The view fields must be assigned
 * before setupInput runs. The EventBus subscribers only receive events between onCreate and
 * onDestroy.
 */
package com.jalrorix.wangxiao;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.event.ForceFullScreenEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.TriggerPrivateMessageEvent;
import com.jalrorix.wangxiao.event.UserSelectedEvent;
import com.jalrorix.wangxiao.util.animation.PathData;
import com.jalrorix.wangxiao.util.animation.PathEvaluator;
import com.jalrorix.wangxiao.util.animation.PathPoint;
import com.jalrorix.wangxiao.view.WxChatInput;
import com.tencent.TIMCustomElem;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.view.SpEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class InputFragment extends BaseWXFragment implements TextWatcher, ChatInputListener {
    protected WxChatInput chatInput;
    protected ConstraintLayout inputLayout;
    protected RelativeLayout teacherView, instructorView;
    /**
     * Null-checked before every use here, so a layout may leave this divider out.
     */
    protected View instructorDivider;
    protected RelativeLayout aiInstructorView;
    protected TextView teacherNameView, instructorNameView, aiInstructorNameView;
    protected ImageView teacherHeadView, instructorHeadView, aiInstructorHeadView;
    protected TextView flowerCountView;
    /**
     * 送花到老师教师之前，有一个飞行的flower动画，就是这个view
     */
    protected ImageView fabView;

    /**
     * 送花的动画就是直接显示在这上面
     */
    protected ViewGroup petalContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @Subscribe methods below; it must stay paired with the unregister in
        // onDestroy, or events keep reaching a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing at all when the fragment has no activity.
     */
    public void stopChat() {
        if (activity != null) {
            activity.hideUserSelect();
            chatInput.resetInputMode();
        }
    }

    /**
     * 初始化输入box
     */
    public void setupInput() {
        // When there is no room yet, the input limit is left as it was.
        Room room = activity.getRoom();
        if (room != null) {
            Room.User mySelf = room.getUser(AppUtils.getUserId(activity));
            if (mySelf != null && mySelf.isInstructor()) {
                // Only instructors get the longer limit; any other role, or a user missing from
                // the room, gets 150.
                chatInput.setLimit(800);//助教最多只能输入800个字符
            } else {
                chatInput.setLimit(150);//老师或者学生最多只能输入150个字符
            }
        }

        // A ban is shown both in the hint and through showBan.
        if (activity.imBanned()) {
            chatInput.setHint("全员禁言中~");
            chatInput.showBan();
        } else {
            chatInput.setHint("发个弹幕呗~");
        }

        //输入框发送弹幕
        chatInput.setInputListener(this);

        //送花列表
        chatInput.setFlowerInputListener(new WxChatInput.FlowerInputListener() {
            @Override
            public void onFlowerStateChanged(boolean shown) {
                // Showing the flower list does not make it visible directly: refreshFlowerPanel
                // may refuse and hide the input panel instead.
                if (shown) {
                    refreshFlowerPanel();
                } else {
                    inputLayout.setVisibility(View.GONE);
                }
            }
        });
        //送给老师鲜花
        teacherView.setOnClickListener(new FlowerClickListener("teacher"));

        //送给讲师鲜花
        instructorView.setOnClickListener(new FlowerClickListener("instructor"));

        //送给AI讲师鲜花
        aiInstructorView.setOnClickListener(new FlowerClickListener("AI_instructor"));

        //输入框留言输入
        chatInput.getEditText().addTextChangedListener(this);
    }

    /**
     * 从被点击的角色头像处飞出一朵花到容器中央，结束后撒花瓣
     */
    private void animateFlowerFrom(View srcView) {
        // Any failure while building the path is printed and swallowed, so no flower or petals
        // appear and the click is otherwise unaffected.
        try {
            fabView.setVisibility(View.VISIBLE);
            PathData pathData = new PathData();
            int[] startLocation = new int[2];
            srcView.getLocationOnScreen(startLocation);
            int[] endLocation = new int[2];
            petalContainer.getLocationOnScreen(endLocation);
            // Starts the path at the centre of the clicked view, in coordinates relative to the
            // petal container. For example, a view at screen (100,900) of size 80x80, with the
            // container at (0,200), gives a start point of (140,740).
            pathData.lineTo(startLocation[0] + srcView.getWidth() / 2 - endLocation[0], startLocation[1] + srcView.getHeight() / 2 - endLocation[1]);
            // Curves to a point at the container's horizontal centre and one third of its height,
            // using a control point level with the start. A 720x1200 container ends at (360,400).
            pathData.quadTo(petalContainer.getWidth() / 2, startLocation[1] + srcView.getHeight() / 2 - endLocation[1],
                    petalContainer.getWidth() / 2, petalContainer.getHeight() / 3);
            // The property name "Fab" makes the animator call setFab by reflection, with the
            // PathPoint values produced by PathEvaluator.
            ObjectAnimator animator = ObjectAnimator.ofObject(this, "Fab", new PathEvaluator(), pathData.getPoints().toArray());
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            // The listener is attached after start. Its end callback still fires once the 500 ms
            // run finishes.
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fabView.setVisibility(View.GONE);
                    // Petals are emitted from the same point where the flower path ends, so the
                    // burst appears to come from the flower.
                    showPetals(petalContainer.getWidth() / 2, petalContainer.getHeight() / 3);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public void setFab(PathPoint newLoc) {
        fabView.setTranslationX(newLoc.endX);
        fabView.setTranslationY(newLoc.endY);
    }

    private void showPetals(int x, int y) {
        // Both petal bitmaps are decoded again on every burst; the generator picks one of the two
        // at random for each confetto.
        Bitmap[] petals = new Bitmap[2];
        petals[0] = BitmapFactory.decodeResource(getResources(), R2.drawable.wx_ic_petal_1);
        petals[1] = BitmapFactory.decodeResource(getResources(), R2.drawable.wx_ic_petal_2);
        int velocity = getResources().getDimensionPixelOffset(com.github.jinatonic.confetti.R.dimen.default_velocity_fast);
        // Each burst starts with 10 petals and emits 80 per second for one second. Each petal
        // lives 2000 ms and fades out. The velocity on both axes is centred on zero with a spread
        // of the library's fast default, so petals scatter in all directions.
        new ConfettiManager(activity, new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                int i = random.nextInt(2);
                return new BitmapConfetto(petals[i]);
            }
        }, new ConfettiSource(x, y), petalContainer).setTTL(2000L).setVelocityX(0f, velocity)
                .setVelocityY(0f, velocity).enableFadeOut(Utils.getDefaultAlphaInterpolator())
                .setInitialRotation(180, 180).setRotationalAcceleration(360f, 180f).setTargetRotationalVelocity(360f)
                .setNumInitialCount(10).setEmissionDuration(1000L).setEmissionRate(80f)
                .animate();
    }

    public void hideInputPanel() {
        // Hides the flower list as well as the chat panel, unlike clearInput, which only hides the
        // chat panel.
        inputLayout.setVisibility(View.GONE);
        chatInput.hideInputPanel();
    }

    public void showChatInput() {
        chatInput.setVisibility(View.VISIBLE);
    }

    public void hideChatInput() {
        chatInput.setVisibility(View.GONE);
    }

    public void clearInput() {
        chatInput.hideInputPanel();//只隐藏输入面板
    }

    @Override
    public void sendMessage() {
        // Checks run in this order: empty text is rejected first, then a private span takes
        // priority over any @-spans.
        Editable editable = chatInput.getText();
        if (TextUtils.isEmpty(editable)) {
            AppUtils.showToast(getActivity(), "请不要发送空白内容");
            return;
        }

        SpEditText.PrivateSpan[] privateSpans = editable.getSpans(0, editable.length(), SpEditText.PrivateSpan.class);
        if (privateSpans != null && privateSpans.length > 0) {
            // Only the first private span is used, and the message body is the text after it. For
            // example, with a span over the first 5 characters of "@Ann hi", the text sent is
            // "hi".
            int end = editable.getSpanEnd(privateSpans[0]);
            String text = editable.toString().substring(end, editable.length());
            Log.i("InputFragment", "sendText: " + text);
            sendPrivateMessage(privateSpans[0].getId(), text);
            chatInput.setText("");
            return;
        }

        //做@功能的处理,从聊天输入框中获取@信息
        SpEditText.AtSpan[] atSpans = editable.getSpans(0, editable.toString().length(), SpEditText.AtSpan.class);
        if (atSpans != null && atSpans.length > 0) {
            //按在字符串中出现位置排序
            SpEditText.sortSpans(editable, atSpans, 0, atSpans.length - 1);
            sendAtMessage(editable, atSpans);
        } else {
            // With no spans, the raw text goes through the whitespace check in sendTextMessage.
            sendTextMessage(editable.toString());
        }
    }

    /**
     * Assumes the host activity is a WangXiaoActivity; any other host would fail on the cast.
     */
    public void sendPrivateMessage(long userId, String text) {
        ((WangXiaoActivity) getActivity()).sendMessageToUser(userId, text);
    }

    public void sendAtMessage(Editable content, SpEditText.AtSpan[] spans) {

        List<AtInfo> infoList = new ArrayList<>();
        String text = content.toString();
        int index = 0;
        for (SpEditText.AtSpan span : spans) {
            int start = content.getSpanStart(span);
            int end = content.getSpanEnd(span);
            // A span that has been removed from the text reports -1 and is skipped, so no segment
            // is built from it.
            if (start == -1 || end == -1) {
                continue;
            }
            //添加@span,根据span在原始字符串中的位置，截取文本内容生成AtInfo实体（纯文本），@昵称加入列表
            if (start > index) {
                String normal = text.substring(index, start);
                infoList.add(new AtInfo(normal));
            }
            infoList.add(new AtInfo(span.getId(), span.getInsertContent()));
            index = end;
        }
        //如果有内容在所有@之后（结尾），再添加一条纯文本
        if (text.length() > index) {
            String normal = text.substring(index, text.length());
            infoList.add(new AtInfo(normal));
        }

        //将自定义消息结构体转为json，保存在TIMCustomElem
        TimCustomInfo customInfo = new TimCustomInfo();
        // Type 4 marks the payload as an @-message. remind_message keeps the full flat text
        // alongside the segments.
        customInfo.customeType = 4;
        customInfo.at_content = infoList;
        customInfo.remind_message = text;
        Gson gson = new Gson();
        String s = gson.toJson(customInfo);
        TIMCustomElem elem = new TIMCustomElem();
        // getBytes uses the platform default charset, which on Android is UTF-8.
        elem.setData(s.getBytes());
        // The input is cleared before the message is handed to the activity.
        chatInput.setText("");

        ((WangXiaoActivity) getActivity()).sendMessage(elem);
    }

    public void sendTextMessage(String text) {
        // Only spaces and newlines are stripped for this check, so other whitespace still counts
        // as content.
        if (text.replace(" ", "").replace("\n", "").length() == 0) {
            activity.toast("请不要发送空白消息");
            return;
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        chatInput.setText("");
        ((WangXiaoActivity) getActivity()).sendMessage(elem);
    }

    /**
     * The user picker is hidden even when the event carries no user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAtMotion(UserSelectedEvent event) {
        ((WangXiaoActivity) getActivity()).hideUserSelect();
        Room.User user = event.user;
        if (user != null) {
            onUserSelected(user);
        }
    }

    public void onUserSelected(Room.User user) {
        //do nothing，需要子类覆盖
    }

    public void mentionUser(Room.User user) {
        // Builds the id-based token that is inserted along with the user's display name; the input
        // then switches to text mode so the user can keep typing.
        String specialStr = "nmb_" + user.id;
        chatInput.insertSpecialString(specialStr, user.name, true);
        onMentionInserted();
        chatInput.setInputMode(WxChatInput.InputMode.TEXT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivateMessage(TriggerPrivateMessageEvent event) {
        Room.User user = event.user;
        if (user != null) {
            // Inserts a private-message marker for the chosen user, which sendMessage later
            // detects as a PrivateSpan.
            chatInput.insertPrivateMessage(user.id, user.name);
        }
    }

    public void onMentionInserted() {
        //and do nothing;
    }

    public void onInputShown() {
        //do nothing
    }

    public void onInputHidden() {
        //and do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit forwards the activity's current screen index to onScreenStateChanged, which
        // does nothing unless a subclass overrides it.
        Log.i("InputFragment", "afterTextChanged: " + activity.getCurrentIndex());
        onScreenStateChanged(activity.getCurrentIndex());
    }

    protected void onScreenStateChanged(int index) {

    }

    @Override
    public void onInputModeChanged(WxChatInput.InputMode mode) {

    }

    @Override
    public void onInputReset() {

    }

    public void setInputHint(String text) {
        chatInput.setHint(text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
        // Any screen mode change closes the panel through the overridable closeInputPanel.
        closeInputPanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForceFullScreen(ForceFullScreenEvent event) {
        // Reacts only when the current index is 2. The result of closeInputPanel is not used here.
        if (activity.getCurrentIndex() == 2) {
            closeInputPanel();
        }
    }

    public boolean closeInputPanel() {
        // Returns false by default, meaning nothing was closed; subclasses that own a panel
        // override this.
        return false;
    }

    @Override
    public boolean isSendEnabled() {
        // Sending is always allowed unless a subclass overrides this.
        return true;
    }

    public void setInputEnabled(boolean enable) {
        chatInput.setInputEnable(enable);
    }

    /**
     * Stored on the fragment, so one throttle is shared by all three flower targets.
     */
    private long lastFlowerTime;

    public class FlowerClickListener implements View.OnClickListener {
        String flowerType;

        public FlowerClickListener(String type) {
            this.flowerType = type;
        }

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // A click within 1000 ms of the last accepted one is rejected without updating the
            // time. Clicks at 10,000 and 10,600 ms: the second is refused, and a third at 11,000
            // ms is accepted.
            if (now - lastFlowerTime < 1000) {
                activity.toast("送花太快了，请考虑清楚哦");
                return;
            }
            lastFlowerTime = now;
            // Each accepted click sends exactly one flower.
            int num = 1;
            WangXiaoActivity activity = (WangXiaoActivity) getActivity();
            Room room = activity.getRoom();
            // A type that matches no case sends nothing and plays no animation, but the panel
            // below is still hidden.
            switch (flowerType) {
                case "teacher":
                    activity.sendFlower(num, room.lesson.teacher_id);
                    animateFlowerFrom(teacherView);
                    break;
                case "instructor":
                    activity.sendFlower(num, room.lesson.instructor_id);
                    animateFlowerFrom(instructorView);
                    break;
                case "AI_instructor":
                    activity.sendFlower(num, room.lesson.AI_instructor_id);
                    animateFlowerFrom(aiInstructorView);
                    break;
            }
            // Closes the flower list after every click that passes the throttle.
            hideInputPanel();
        }
    }

    /**
     * Shows the panel only when a room exists, the current user is in it, is a student and has at
     * least one flower; each failed check hides the chat panel and returns.
     */
    public void refreshFlowerPanel() {
        Room room = activity.getRoom();
        if (room == null) {
            clearInput();
            return;
        }
        Room.User mySelf = room.getUser(AppUtils.getUserId(activity));
        if (mySelf == null) {
            clearInput();
            return;
        }
        if (!mySelf.isStudent()) {
            activity.toast("助教不能送花");
            clearInput();
            return;
        }
        if (mySelf.flower_count < 1) {
            activity.toast("您没有鲜花可以赠送了");
            clearInput();
            return;
        }

        String colorNum = String.valueOf(mySelf.flower_count);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The receiver chain runs before the arguments, so builder.length() already includes the
        // count. For example, a count of 12 colours the last two characters.
        builder.append("剩余花朵数量").append(":").append(colorNum).setSpan(new ForegroundColorSpan(0xFF00B9FF), builder.length() - colorNum.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        flowerCountView.setText(builder);
        teacherNameView.setText(buildGiftText(room.lesson.teacher_name));
        // The instructor entry and its divider are hidden when the lesson has no instructor name.
        if (TextUtils.isEmpty(room.lesson.instructor_name)) {
            instructorView.setVisibility(View.GONE);
            if (instructorDivider != null) {
                instructorDivider.setVisibility(View.GONE);
            }
        } else {
            instructorView.setVisibility(View.VISIBLE);
            if (instructorDivider != null) {
                instructorDivider.setVisibility(View.VISIBLE);
            }
            instructorNameView.setText(buildGiftText(room.lesson.instructor_name));
            ImageLoader.with(instructorHeadView)
                    .load(room.lesson.instructor_head_img)
                    .transform(new CircleCrop())
                    .placeholder(R2.drawable.wx_default_icon)
                    .into(instructorHeadView);
        }

        // The AI instructor entry has no name check and is always filled in.
        aiInstructorNameView.setText(buildGiftText(room.lesson.AI_instructor_name));

        ImageLoader.with(teacherHeadView)
                .load(room.lesson.teacher_head_img)
                .transform(new CircleCrop())
                .placeholder(R2.drawable.wx_default_icon)
                .into(teacherHeadView);
        ImageLoader.with(aiInstructorHeadView)
                .load(room.lesson.AI_instructor_head_img)
                .transform(new CircleCrop())
                .placeholder(R2.drawable.wx_default_icon)
                .into(aiInstructorHeadView);
        // Becomes visible only after every check above has passed.
        inputLayout.setVisibility(View.VISIBLE);
    }

    public static CharSequence buildGiftText(String name) {
        // Null becomes empty, so the colour span then covers zero characters.
        if (name == null) name = "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Colours only the name. For example, "AB" yields 赠送AB鲜花 with "AB" coloured, because the
        // span is set before the suffix is appended.
        builder.append("赠送").append(name).setSpan(new ForegroundColorSpan(0xFF00B9FF), builder.length() - name.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("鲜花");
        return builder;
    }
}
