/*
 * Runs the red-packet rain screen. Once the activity's current stage is "抢红包中" and the stage
 * container has been measured, a ConfettiManager rains stars, raindrops and tappable red packets
 * over countDownLayout. When a permitted user taps a packet, an image of it moves to the bottom of
 * hongBaoContainer and flips, the split images slide in, and handler message 1 then shows the
 * amount last delivered by HongBaoContentEvent; the continue text resets the views for the next
 * grab. Users without permission get a dialog on tap and instead see danmaku announcing other
 * users' winnings from SendHongbaoEvent. EventBus handlers, the handler and view callbacks all
 * share fields such as grabbing, rewardAmount and allowedToHongBao.
 */
package com.jalrorix.wangxiao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.danmaku.CenteredImageSpan;
import com.jalrorix.wangxiao.danmaku.HongbaoDanmuStuffer;
import com.jalrorix.wangxiao.danmaku.JsonDanmakuParser;
import com.jalrorix.wangxiao.event.HongBaoContentEvent;
import com.jalrorix.wangxiao.event.SendHongbaoEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.view.FlipAnimation;
import com.jalrorix.wangxiao.view.VerticalCenterImageSpan;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own ConfettoGenerator, so the confetti it creates draw the bitmaps decoded in
 * startConfettiAnimation; as a click listener it reacts only to the continue text.
 */
public class HongBaoFragment extends BaseFragment implements View.OnClickListener, ConfettoGenerator {
    /**
     * Stage the confetti are drawn into; its measured width gates the start of the rain and its
     * null check tells whether views are bound yet.
     */
    private FrameLayout countDownLayout;
    private TextView countTimeText;
    private TextView titleText, continueText;
    private TextView moneyText;
    private View flashView;
    private ViewGroup rootLayout;
    private FrameLayout hongBaoContainer;
    private ImageView hongbaoImage, split1Image, split2Image, split3Image;
    private DanmakuView danmakuView;
    private OnConfettoTapListener confettoTapListener;
    /**
     * True from a successful tap until the continue text is pressed; while true, further packet
     * taps are ignored.
     */
    private boolean grabbing;
    /**
     * Stays 0 until a pre-draw pass reports a non-zero width for countDownLayout.
     */
    private int containerWidth;
    private Bitmap starBitmap; //五角星
    private Bitmap rainBitmap;    //雨滴
    private Bitmap hongbaoBitmap; //红包
    private DanmakuContext danmakuContext;
    private JsonDanmakuParser danmakuAdapter;
    /**
     * Keeps its last value when the room has no entry for the current user, so an unknown user is
     * treated as permitted.
     */
    private boolean allowedToHongBao = true; // 默认有权限
    private WangXiaoActivity activity;
    private long rewardAmount; //抢到红包的金额，单位：分
    /**
     * Makes tryStartConfetti start the rain once per fragment instance, however often it is
     * called.
     */
    private boolean confettiStarted;
    /**
     * Passed to openHongBao and incremented on every accepted grab: the first grab sends 1, the
     * second 2, and so on.
     */
    private int nextIndex = 1;

    public static HongBaoFragment newInstance() {
        return new HongBaoFragment();
    }

    /**
     * Only the "抢红包中" stage shows the countdown: an icon span followed by the remaining time,
     * formatted by FormatUtils and set in bold.
     */
    @Override
    public void onStageChanged2(Schedule.Stage stage, int remain) {
        if (stage.name.equals("抢红包中")) {
            if (countTimeText != null) {
                countTimeText.setVisibility(View.VISIBLE);
                SpanBuilder spanCountTime = new SpanBuilder("ICON", new VerticalCenterImageSpan(activity, R.drawable.wx_countdown_icon))
                        .append(FormatUtils.formatDuration(remain), new StyleSpan(Typeface.BOLD));
                countTimeText.setText(spanCountTime);
            }
        }
    }

    /**
     * Every stage change rereads the permission, which can also start the danmaku and the rain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        checkPermission();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 comes from the end of the split slide in showResultAfterOpen;
        // CHECK_CONFETTI_SIZE comes from tryStartConfetti while the stage width is still unknown.
        switch (msg.what) {
            case 1:
                //开红包之后显示结果
                showResult();
                continueText.setVisibility(View.VISIBLE);
                return true;
            case CHECK_CONFETTI_SIZE:
                //五角星和彩带动画
                tryStartConfetti();
                return true;
        }
        return super.handleMessage(msg);
    }

    private void showResult() {
        // Zero is the empty-packet case; any other amount is shown in yuan in orange, with the
        // number at size 40 and "元" at size 20.
        if (rewardAmount == 0) {
            //空红包
            titleText.setText("很遗憾抢红包环节抢到");
            SimplifySpanBuild spanBuilder = new SimplifySpanBuild(activity, moneyText);
            spanBuilder.append(new SpecialTextUnit("空红包").setTextSize(40));
            moneyText.setText(spanBuilder.build());
        } else {
            //抢到红包的标题和金额
            titleText.setText("恭喜抢红包环节抢到");
            SimplifySpanBuild spanBuilder = new SimplifySpanBuild(activity, moneyText);
            float money = toYuan(rewardAmount);
            spanBuilder.append(new SpecialTextUnit(money + "").setTextSize(40).setTextColor(0xffe94900))
                    .append(new SpecialTextUnit("元").setTextSize(20).setTextColor(0xffe94900));
            moneyText.setText(spanBuilder.build());
        }
        // The flash is shown only while a grab is in progress, which it normally is when this runs
        // after an opening.
        flashView.setVisibility(grabbing ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns an amount in fen into yuan, keeping only the decimals it needs: 500 gives 5.0f through
     * integer division, 250 has a zero tens digit and rounds to one place, giving 2.5f, and 1234
     * rounds to two places, giving 12.34f.
     */
    private float toYuan(long money) {
        Logger2.debug("红包", "红包金额：" + money);
        float yuan;
        if (money % 100 == 0) {
            //以元为单位，显示整数
            yuan = money / 100;
        } else if (money % 10 == 0) {
            //以元为单位，显示一位小数
            yuan = new BigDecimal(money / 100f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            yuan = new BigDecimal(money / 100f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return yuan;
    }

    /**
     * 任意操作检测是否是否有权限的时候调用该方法
     */
    private void checkPermission() {
        // 查询
        if (activity != null) {
            // Looks up the signed-in user in the activity's room; without a match the earlier
            // permission value stays in force.
            Room.User user = activity.getRoom().getUser(AppUtils.getUserId(activity));
            if (user != null) {
                allowedToHongBao = user.allowed_to_hong_bao;
            }
        }
        // The null check on danmakuContext sets up the danmaku view only on the first check that
        // finds no permission.
        if (!allowedToHongBao && danmakuContext == null) {
            initDanmaku();
        }
        // Runs whatever the permission, so users without permission also see the rain, and their
        // taps open the dialog instead.
        tryStartConfetti();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a WangXiaoActivity, or this cast throws.
        activity = (WangXiaoActivity) getActivity();
        // Registered from onCreate to onDestroy, so events can arrive before onViewCreated binds
        // the views.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_hong_bao, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before either callback below, since both read countDownLayout.
        bindViews(view);
        // 检测是否有权限抢红包，弹幕是否显示
        countDownLayout.post(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        });
        // 获取舞台的宽度待使用
        countDownLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                containerWidth = countDownLayout.getMeasuredWidth();
                if (containerWidth != 0) {
                    countDownLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (danmakuView != null) {
            // Frees the danmaku view's drawing resources when the fragment itself is destroyed.
            danmakuView.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetHongBaoContent(HongBaoContentEvent event) {
        // Only stores the amount in fen; it is read later when the opening finishes and when the
        // result is shown.
        rewardAmount = event.count;
        Logger2.debug("红包金额", "红包金额 = " + rewardAmount);
    }

    private void startOpenAnimation() {
        //翻开红包动画
        FlipAnimation animation = new FlipAnimation();
        // Plays the flip once; its end callback starts the split reveal.
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showResultAfterOpen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hongbaoImage.startAnimation(animation);
    }

    private void showResultAfterOpen() {
        // The sound and the bottom split image are chosen from rewardAmount as it stands when the
        // flip ends.
        if (rewardAmount == 0) {
            activity.playSound("05抢红包-抢到空红包.mp3");
        } else {
            activity.playSound("05抢红包-抢到有钱的红包.mp3");
        }
        titleText.setVisibility(View.VISIBLE);
        split3Image.setImageResource(rewardAmount == 0 ? R.drawable.wx_hongbao_split3 :
                R.drawable.wx_hongbao_split4);
        // The flipped packet is swapped for the split images: the first two appear at once, and
        // the third is made visible after the delayed transition so it slides up from the bottom.
        hongbaoImage.setVisibility(View.INVISIBLE);
        split1Image.setVisibility(View.VISIBLE);
        split2Image.setVisibility(View.VISIBLE);
        Transition transitionSplit = new Slide(Gravity.BOTTOM)
                .setDuration(500L)
                .addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The result text is filled in only after the 500 ms slide, through
                        // handler message 1.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onTransitionStart(Transition transition) {
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {
                    }

                    @Override
                    public void onTransitionResume(Transition transition) {
                    }
                });
        // Only view changes made after this call inside hongBaoContainer are animated, which is
        // why split3 becomes visible on the next line.
        TransitionManager.beginDelayedTransition(hongBaoContainer, transitionSplit);
        split3Image.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDanmuEvent(SendHongbaoEvent event) {
        // Only users without permission, whose danmaku view is set up, show other users' winnings.
        if (!allowedToHongBao && danmakuContext != null) {
            sendDanmu(event.user_id, event.count);
        }
    }

    private void initDanmaku() {
        // Makes the danmaku overlay visible, then configures it and, once the view reports itself
        // prepared, starts it.
        danmakuView.setVisibility(View.VISIBLE);
        danmakuContext = DanmakuContext.create();
        // Danmaku type 1, the type sendDanmu creates, is limited to 12 lines; types 1 and 5 have
        // overlap prevention turned on.
        HashMap<Integer, Integer> maxLines = new HashMap<>();
        maxLines.put(1, 12);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        // A cache proxy with no prepare or release work, required by setCacheStuffer.
        BaseCacheStuffer.Proxy createCache = new BaseCacheStuffer.Proxy() {
            @Override
            public void prepareDrawing(BaseDanmaku danmakus, boolean fromWorkerThread) {
            }
            @Override
            public void releaseResource(BaseDanmaku danmakus) {
            }
        };
        // Duplicate merging is off so repeated identical messages all show; scrolling speed and
        // text scale are both set to 0.8, and HongbaoDanmuStuffer draws each item.
        danmakuContext.setDanmakuStyle(0, new float[]{10}).setDuplicateMergingEnabled(false).setScrollSpeedFactor(0.8f).setScaleTextSize(0.8f)
                .setCacheStuffer(new HongbaoDanmuStuffer(activity), createCache)
                .setMaximumLines(maxLines).preventOverlapping(overlappingEnablePair);
        danmakuAdapter = new JsonDanmakuParser();
        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void drawingFinished() {
                }
                @Override
                public void prepared() {
                    // Playback starts only after the view has prepared with the parser and context
                    // below.
                    danmakuView.start();
                }
                @Override
                public void danmakuShown(BaseDanmaku drawItem) {

                }
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }
            });
            danmakuView.prepare(danmakuAdapter, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * 播放本地弹幕
     */
    private void sendDanmu(long user_id, long money) {
        // Drops events for users missing from the room and for zero amounts, so empty packets are
        // never announced.
        Room.User user = activity.getRoom().getUser(user_id);
        if (user == null) {
            return;
        }
        if (money == 0) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        Drawable drawable = getResources().getDrawable(R.drawable.wx_hongbao_danmu_img);
        // Sets the drawable's bounds to its intrinsic size, which the image span needs in order to
        // measure and draw it.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        String moneyStr = toYuan(money) + "元";
        SpannableStringBuilder text = buildDanmuText(drawable, user.name, moneyStr);
        danmaku.text = text;
        danmaku.priority = 0;
        danmaku.isLive = false;
        // Scheduled 1200 ahead of the view's current time, so the item enters shortly after the
        // event.
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        // Scales with screen density: a density of 2.0 gives (2.0 - 0.6) × 25 = 35.
        danmaku.textSize = (danmakuAdapter.getDisplayer().getDensity() - 0.6f) * 25.0f;
        // -0x10000 is the int 0xFFFF0000, fully opaque red.
        danmaku.textColor = -0x10000;
        danmaku.textShadowColor = 0;
        danmaku.underlineColor = 0;
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * 构建弹幕上的文字
     */
    private SpannableStringBuilder buildDanmuText(Drawable drawable, String name, String moneyStr) {
        // The six characters of "bitmap" only hold the place for the image span that covers them;
        // the word itself is never shown.
        SpannableStringBuilder spannable = new SpannableStringBuilder("bitmap");
        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable);
        spannable.setSpan(centeredImageSpan, 0, "bitmap".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.append("恭喜");
        // textSoFar mirrors the builder's text so each span's range can be worked out from its
        // length. For the name "AB" and "2.5元", the ranges are 恭喜 6–8, name 8–10, 抢到了 10–13,
        // amount 13–17 and 红包 17–19.
        String textSoFar = "bitmap" + "恭喜";
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), textSoFar.length() - 2, textSoFar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(name);
        textSoFar += name;
        // The name and the amount are red, and the fixed words are black.
        spannable.setSpan(new ForegroundColorSpan(0xffff0000), textSoFar.length() - name.length(), textSoFar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append("抢到了");
        textSoFar += "抢到了";
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), textSoFar.length() - 3, textSoFar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append(moneyStr);
        textSoFar += moneyStr;
        spannable.setSpan(new ForegroundColorSpan(0xffff0000), textSoFar.length() - moneyStr.length(), textSoFar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.append("红包");
        textSoFar += "红包";
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), textSoFar.length() - 2, textSoFar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * What value of the retry message, distinct from message 1 that shows the result.
     */
    private static final int CHECK_CONFETTI_SIZE = 200;

    private void tryStartConfetti() {
        // The rain is allowed only during the "抢红包中" stage.
        if (!activity.isCurrentStage("抢红包中")) {
            return;
        }
        // Views are not bound yet, for example when an event arrives before onViewCreated; the
        // posted check in onViewCreated will try again.
        if (countDownLayout == null) {
            return;
        }
        // Polls every 100 ms until the pre-draw listener has measured a width.
        if (containerWidth == 0) {
            handler.sendEmptyMessageDelayed(CHECK_CONFETTI_SIZE, 100);
            return;
        }
        if (confettiStarted) {
            return;
        }
        // Drops any retry that is still queued, once the rain is actually starting.
        handler.removeMessages(CHECK_CONFETTI_SIZE);
        confettiStarted = true;
        countDownLayout.setVisibility(View.VISIBLE);
        // A clickable root consumes touches that no child handles, so they do not reach views
        // behind this fragment.
        rootLayout.setClickable(true);
        rootLayout.setFocusable(true);
        startConfettiAnimation();
    }

    private void setGrabState(boolean hasHongBao) {
        // True marks a grab in progress and asks the activity to open packet nextIndex; false
        // clears every result view and the stored amount so the next tap starts fresh.
        grabbing = hasHongBao;
        if (hasHongBao) {
            // Title and money become visible now but keep their empty text until showResult fills
            // them in.
            titleText.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.VISIBLE);
            activity.openHongBao(nextIndex++);
        } else {
            titleText.setVisibility(View.GONE);
            continueText.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            flashView.setVisibility(View.GONE);
            split1Image.setVisibility(View.INVISIBLE);
            split2Image.setVisibility(View.INVISIBLE);
            split3Image.setVisibility(View.INVISIBLE);
            // Resetting the amount here means a grab that never receives a HongBaoContentEvent
            // shows as an empty packet.
            rewardAmount = 0;
            moneyText.setText("");
            titleText.setText("");
        }
    }

    private void startConfettiAnimation() {
        // These bitmaps must be decoded before animate(), because generateConfetto reads these
        // fields when each confetto is created.
        starBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.wx_hongbao_star);
        rainBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.wx_hongbao_rain);
        hongbaoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.wx_hongbao_img);
        int confettialSize = getActivity().getResources().getDimensionPixelSize(R.dimen.wx_hongbao_confetti_size);
        // Using the larger screen dimension lets the emission line cover the full width in either
        // orientation.
        int max = Math.max(activity.screenWidth, activity.screenHeight);
        // Confetti are emitted from a horizontal line one confetto size above the top edge, so
        // they enter the view from above.
        ConfettiSource confettialBounds = new ConfettiSource(0, -confettialSize, max, -confettialSize);
        Logger2.debug("测量 viewCountDownLayout", "width = " + countDownLayout.getWidth() + ", height = " + countDownLayout.getHeight());
        confettoTapListener = new OnConfettoTapListener() {
                    @Override
                    public void onConfettoTap(HongbaoConfetto confetto, int i, float x, float y) {
                        if (allowedToHongBao) {
                            // Taps during an ongoing grab do nothing until the continue text
                            // resets grabbing.
                            if (!grabbing) {
                                activity.playSound("05抢红包-点击红包.mp3");
                                float currentX = confetto.currentX;
                                float currentY = confetto.currentY;
                                float right = currentX + confetto.getWidth();
                                float bottom = currentY + confetto.getHeight();
                                // Places the image exactly over the tapped confetto's last drawn
                                // box, so the transition starts from where the packet was.
                                hongbaoImage.layout((int) currentX, (int) currentY, (int) right, (int) bottom);
                                hongbaoImage.setVisibility(View.VISIBLE);
                                Logger2.debug("点击", "currentX = " + currentX + ", currentY = " + currentY +
                                        ", x = " + x + ", y = " + y);
                                Transition transitionHongbao = new com.transitionseverywhere.TransitionSet()
                                        .addTransition(new com.transitionseverywhere.ChangeBounds())
                                        .addTransition(new com.transitionseverywhere.ChangeImageTransform())
                                        .setDuration(600L)
                                        .addListener(new Transition.TransitionListener() {
                                            @Override
                                            public void onTransitionEnd(Transition transition) {
                                                //红包缩小动画结束后，开始翻开动画
                                                startOpenAnimation();
                                            }
                                            @Override
                                            public void onTransitionStart(Transition transition) {
                                            }
                                            @Override
                                            public void onTransitionCancel(Transition transition) {
                                            }
                                            @Override
                                            public void onTransitionPause(Transition transition) {
                                            }
                                            @Override
                                            public void onTransitionResume(Transition transition) {
                                            }
                                        });
                                //红包缩小
                                TransitionManager.beginDelayedTransition(rootLayout, transitionHongbao);
                                //调整红包的宽高
                                ConstraintLayout.LayoutParams hongbaoLayoutParams = (ConstraintLayout.LayoutParams)hongbaoImage.getLayoutParams();
                                // Matches the split images' width so the opened packet lines up
                                // with split1, split2 and split3.
                                hongbaoLayoutParams.width = split1Image.getWidth();
                                // Centered horizontally on hongBaoContainer and pinned to its
                                // bottom; clearing topToTop removes the top constraint so the
                                // image sits against the bottom.
                                hongbaoLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                                hongbaoLayoutParams.leftToLeft = R.id.hongBaoContainer;
                                hongbaoLayoutParams.rightToRight = R.id.hongBaoContainer;
                                hongbaoLayoutParams.bottomToBottom = R.id.hongBaoContainer;
                                hongbaoLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                                hongbaoImage.setLayoutParams(hongbaoLayoutParams);
                                hongbaoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Hiding the tapped confetto stops it from being drawn and from
                                // taking taps, since its image now stands in for it.
                                confetto.hide();
                                // Must run with the transition under way; it also sets grabbing,
                                // which blocks further taps.
                                setGrabState(true);
                            }
                        } else {
                            //没有权限：播放点击音效并弹出提示
                            activity.playSound("05抢红包-点击红包.mp3");
                            activity.showDialog("",
                                    getResources().getString(R.string.hongbao_access_no_hint),
                                    "我知道了", null);
                        }
                    }
                };
        // Drift is leftward and downward with no deviation, and touch must be enabled for
        // HongbaoConfetto.onTouchDown to receive taps; emission lasts 50000 ms at a rate of 8.
        new ConfettiManager(getActivity(), this, confettialBounds, countDownLayout)
                .setVelocityX(-500f, 0f)
                .setVelocityY(600f, 0f)
                .setInitialRotation(30)
                .setTouchEnabled(true)
                .setNumInitialCount(8)
                .setEmissionDuration(50000L)
                .setEmissionRate(8f)
                .setConfettiAnimationListener(new ConfettiManager.ConfettiAnimationListener() {
                    @Override
                    public void onAnimationStart(ConfettiManager confettiiManager) {
                        Logger2.debug("onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(ConfettiManager confettiiManager) {
                        Logger2.debug("onAnimationEnd");
                        // Frees the confetti bitmaps once the whole rain animation ends.
                        recycleBitmaps();
                    }

                    @Override
                    public void onConfettoEnter(Confetto confetto) {
                        Logger2.debug("onConfettoEnter");
                    }

                    @Override
                    public void onConfettoExit(Confetto confetto) {
                        Logger2.debug("onConfettoExit");
                    }
                })
                .animate();
    }

    /**
     * Frees each bitmap and clears its field; the null checks make a repeated call do nothing.
     */
    private void recycleBitmaps() {
        if (rainBitmap != null) {
            rainBitmap.recycle();
            rainBitmap = null;
        }
        if (starBitmap != null) {
            starBitmap.recycle();
            starBitmap = null;
        }
        if (hongbaoBitmap != null) {
            hongbaoBitmap.recycle();
            hongbaoBitmap = null;
        }
    }

    private void bindViews(View rootView) {
        countDownLayout = rootView.findViewById(R.id.wx_hongbao_fl_count_down);
        titleText = rootView.findViewById(R.id.hongbao_content);
        continueText = rootView.findViewById(R.id.tv_continue_hongbao);
        flashView = rootView.findViewById(R.id.hongbao_flash);
        countTimeText = rootView.findViewById(R.id.tv_count_time);
        danmakuView = rootView.findViewById(R.id.wx_hongbao_danmakuView);
        moneyText = rootView.findViewById(R.id.hongbao_money);
        rootLayout = rootView.findViewById(R.id.clRoot);
        hongBaoContainer = rootView.findViewById(R.id.hongBaoContainer);
        hongbaoImage = rootView.findViewById(R.id.hongbao);
        split1Image = rootView.findViewById(R.id.wx_hongbao_split1);
        split2Image = rootView.findViewById(R.id.wx_hongbao_split2);
        split3Image = rootView.findViewById(R.id.wx_hongbao_split3);
        // Only the continue text gets a click listener, so onClick receives no other views.
        continueText.setOnClickListener(this);
    }

    /**
     * 按随机数生成五角星、雨滴或红包的彩屑
     */
    @Override
    public Confetto generateConfetto(Random random) {
        // A value from 0 to 9: 0–1 gives a star and 2–3 a raindrop, so each is about 20%, and 4–9,
        // about 60%, gives a tappable red packet of type 1.
        int type = random.nextInt(10); //得到bitmap的种类
        Logger2.debug("红包", "创建Bitmap");
        if (type < 2) {
            return new BitmapConfetto(starBitmap);
        } else if (type < 4) {
            return new BitmapConfetto(rainBitmap);
        } else {
            return new HongbaoConfetto(hongbaoBitmap, 1);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_continue_hongbao) {
            //继续抢红包流程
            setGrabState(false);
        }
    }


    /**
     * Called by a red-packet confetto that is hit, with its type and the touch coordinates.
     */
    interface OnConfettoTapListener {
        void onConfettoTap(HongbaoConfetto confetto, int type, float x, float y);
    }

    /**
     * A red packet of the rain that can be tapped: it tells the tap listener, where it is drawn, and stops being
     * drawn once hidden.
     */
    class HongbaoConfetto extends BitmapConfetto {
        private final int type;
        /**
         * Top-left corner where the confetto was last drawn, updated every frame and used by both
         * the hit test and the tap handler.
         */
        float currentX;
        float currentY;
        private boolean hidden;

        HongbaoConfetto(Bitmap bitmap, int type) {
            super(bitmap);
            this.type = type;
        }

        void hide() {
            hidden = true;
        }

        @Override
        public boolean onTouchDown(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // The hit test uses the unrotated bitmap box from the last drawn corner; touches that
            // miss it, or any touch on a hidden confetto, return false and are not consumed.
            if (hidden || x < currentX || x > currentX + getWidth() || y < currentY || y > currentY + getHeight()) {
                return false;
            }
            // A hit is consumed even when no listener is set.
            if (confettoTapListener != null) confettoTapListener.onConfettoTap(this, type, x, y);
            return true;
        }

        @Override
        public void onTouchMove(MotionEvent event) {
        }

        @Override
        public void onTouchUp(MotionEvent event) {
        }

        @Override
        protected void drawInternal(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float rotation,
                                    float percentageAnimated) {
            // The position is recorded before the hidden check, so a hidden confetto keeps a
            // current position while it is no longer drawn.
            currentX = x;
            currentY = y;
            if (!hidden) super.drawInternal(canvas, matrix, paint, x, y, rotation, percentageAnimated);
        }
    }
}
