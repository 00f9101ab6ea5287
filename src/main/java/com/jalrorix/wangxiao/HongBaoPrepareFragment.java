/*
 * Shows the red-packet screen of a live classroom for three stages: a preparing view, the grab
 * itself, and a result view. Stage changes reach it through onStageChanged2 and a
 * StageChangeEvent; the grab result arrives as a HongBaoResultEvent, and other users' winnings
 * arrive as SendHongbaoEvent. refreshState reads the user's allowed_to_hong_bao flag from the
 * activity's Room, and that flag decides the images, the sounds and which result view is shown.
 * Users without permission get a scrolling danmaku feed of other users' winnings, but only after
 * showResult has set up the danmaku context. Money values pass through formatMoney, which converts
 * fen to yuan.
 */
package com.jalrorix.wangxiao;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.SpecialGravity;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.danmaku.CenteredImageSpan;
import com.jalrorix.wangxiao.danmaku.HongbaoDanmuStuffer;
import com.jalrorix.wangxiao.danmaku.JsonDanmakuParser;
import com.jalrorix.wangxiao.event.HongBaoResultEvent;
import com.jalrorix.wangxiao.event.SendHongbaoEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.view.VerticalCenterImageSpan;

import java.math.BigDecimal;
import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HongBaoPrepareFragment extends BaseWXFragment {


    /**
     * Holds the inner hongbao_root view, not the inflated view; while it is null, event handlers
     * treat the views as not ready.
     */
    private View rootView;
    private ImageView fullscreenBg, frameBg, fishSugarImage, headImage;

    private TextView countTimeText, stageText, totalText, allText, nameText, moneyText;
    private View totalLayout;
    private DanmakuView danmakuView;
    private ImageView prepareImage;
    /**
     * Makes sure the preparing prompt sound plays at most once per fragment instance, whichever
     * permission branch plays it.
     */
    private boolean promptPlayed;
    private boolean resultSoundPlayed;
    /**
     * Stays false unless refreshState finds the current user in the room, so an unknown user gets
     * the no-permission screens.
     */
    private boolean allowedToHongBao;
    /**
     * Stays null until showResult creates it for a user without permission; showDanmuHongBao drops
     * incoming danmaku while it is null.
     */
    private DanmakuContext danmakuContext;
    private JsonDanmakuParser danmuSource;

    public static HongBaoPrepareFragment newInstance() {
        return new HongBaoPrepareFragment();
    }

    /**
     * Shows a countdown only in the preparing and result stages: a placeholder "ICON" text
     * replaced by the countdown image span, followed by the formatted remaining time in bold.
     */
    @Override
    public void onStageChanged2(Schedule.Stage stage, int time) {
        if ((stage.name.equals("抢红包准备") || stage.name.equals("抢红包结果")) && countTimeText != null) {
            countTimeText.setVisibility(View.VISIBLE);
            SpanBuilder spanBuilder = new SpanBuilder("ICON", new VerticalCenterImageSpan(activity, R.drawable.wx_countdown_icon))
                    .append(FormatUtils.formatDuration(time), new StyleSpan(Typeface.BOLD));
            countTimeText.setText(spanBuilder);
        }
    }

    /**
     * The subscription starts in onCreate, before any view exists, so this returns early until
     * initViews has set rootView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        if (activity == null || rootView == null) {
            return;
        }
        if ("抢红包结果".equals(event.stage.name)) {
            showResult();
        }
        if (countTimeText != null) {
            // The countdown is hidden during the grab stage and shown in every other stage.
            if (activity.isCurrentStage("抢红包中")) {
                countTimeText.setVisibility(View.INVISIBLE);
            } else {
                countTimeText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists; each handler guards against that or catches the failure.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_hong_bao_prepare, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        refreshState();
    }

    @Override
    public void onDestroyView() {
        // Releasing the view and clearing the context means a recreated view builds a fresh
        // danmaku context the next time showResult runs.
        if (danmakuView != null) {
            danmakuView.release();
        }
        danmakuContext = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * The parameter shadows the field: the field gets the inner hongbao_root, while the click
     * listener goes on the whole inflated view.
     */
    private void initViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.hongbao_root);
        prepareImage = rootView.findViewById(R.id.wx_hongbao_prepare_img);
        fullscreenBg = rootView.findViewById(R.id.wx_hongbao_fullscreen_bg);
        countTimeText = rootView.findViewById(R.id.tv_count_time);
        frameBg = rootView.findViewById(R.id.wx_hongbao_frame_bg);
        fishSugarImage = rootView.findViewById(R.id.iv_fish_sugar);
        stageText = rootView.findViewById(R.id.wx_hongbao_tv_stage);
        totalText = rootView.findViewById(R.id.tv_hongbao_total);
        allText = rootView.findViewById(R.id.tv_hongbao_all);
        headImage = rootView.findViewById(R.id.iv_header);
        nameText = rootView.findViewById(R.id.tv_name);
        moneyText = rootView.findViewById(R.id.tv_money);
        totalLayout = rootView.findViewById(R.id.wx_hongbao_ll_total);
        danmakuView = rootView.findViewById(R.id.wx_hongbao_danmakuView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the inflated view leaves the page through the activity.
                activity.onPageExit();
            }
        });

    }


    /**
     * Must run after initViews: showByStage and the later handlers use the views it binds and the
     * permission flag it reads.
     */
    private void refreshState() {
        if (activity == null || rootView == null) {
            return;
        }
        long userId = AppUtils.getUid(activity);
        Room room = activity.getRoom();
        Room.User user = room.getUser(userId);
        if (user != null) {
            allowedToHongBao = user.allowed_to_hong_bao;
        }
        showByStage();
    }

    /**
     * In any stage other than the three red-packet stages, only the root is made visible and its
     * widgets keep their inflated state.
     */
    private void showByStage() {
        rootView.setVisibility(View.VISIBLE);
        if (activity.isCurrentStage("抢红包准备") || activity.isCurrentStage("抢红包中")) {
            showPreparing();
        } else if (activity.isCurrentStage("抢红包结果")) {
            showResult();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDanmuEvent(SendHongbaoEvent event) {
        // Only users without permission watch the danmaku feed, because only they get a danmaku
        // context in showResult.
        if (!allowedToHongBao) {
            showDanmuHongBao(event.user_id, event.count);
        }
    }

    /**
     * Finds the best user and the current user in one pass over the room and counts the winners.
     * Allowed users get a themed personal result, and every found user gets a header card. Any
     * exception, for example from views not yet bound, is logged and swallowed, which can leave
     * the screen partly updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetHongBaoResult(HongBaoResultEvent event) {
        try {
            long myId = AppUtils.getUid(activity);
            Room room = activity.getRoom();
            Room.User wangyou = null, me = null;//本期最佳的那个王友和自己。
            int gotHongbaoCount = 0;//整个本期教室内一共多少抢到了红包的王友。
            if (room != null && room.users != null) {
                int maxHongbaoCount = 0;
                for (Room.User user : room.users) {
                    // The strict comparison keeps the first user with the highest count on ties.
                    // If every count is 0, wangyou stays null and no one gets the best theme.
                    if (maxHongbaoCount < user.hong_bao_count) {
                        maxHongbaoCount = user.hong_bao_count;
                        wangyou = user;
                    }
                    if (myId == user.id) {
                        me = user;
                    }

                    // Counts users with a positive hong_bao_count.
                    if (user.hong_bao_count > 0) {
                        gotHongbaoCount++;
                    }
                }
            }

            if (me != null) {
                float myHongbao = formatMoney(me.hong_bao_count);
                // Users without permission skip the personal title, sound and amount, but still
                // get the avatar, name and total card below.
                if (allowedToHongBao) {
                    boolean tablet = FormatUtils.isTablet(activity);
                    // Text sizes are in SimplifySpan's units and switch as a set between tablet
                    // and phone.
                    int stageSize = tablet ? 40 : 18;
                    int countSize = tablet ? 22 : 12;
                    int moneySize = tablet ? 33 : 18;
                    stageText.setTextSize(stageSize);
                    stageText.setText(me.hong_bao_title);
                    // Identity comparison is enough, because both references come from the same
                    // room.users list.
                    if (me == wangyou) {
                        activity.playSound("05抢红包-运气很好.mp3");
                        frameBg.setBackgroundResource(R.drawable.wx_hongbao_result_best_bg);
                        fishSugarImage.setImageResource(R.drawable.wx_hongbao_fish_sugar);
                    } else {
                        // Counts of 0.5 or more, in the field's own unit, get the middling theme;
                        // smaller counts get the weak theme.
                        if (me.hong_bao_count >= 0.5) {
                            activity.playSound("05抢红包-手气平平.mp3");
                            frameBg.setBackgroundResource(R.drawable.wx_hongbao_result_strong_bg);
                            fishSugarImage.setImageResource(R.drawable.wx_hongbao_fish_favor);
                        } else {
                            activity.playSound("05抢红包-运气不好.mp3");
                            frameBg.setBackgroundResource(R.drawable.wx_hongbao_result_weak_bg);
                            fishSugarImage.setImageResource(R.drawable.wx_hongbao_fish_no_access);
                        }
                    }
                    // Builds a line such as "本次红包：1.5元", with the amount larger and in orange
                    // between the two bold grey labels.
                    SimplifySpanBuild builder = new SimplifySpanBuild(activity, totalText);
                    builder.append(new SpecialTextUnit("本次红包：").setTextSize(countSize).setGravity(SpecialGravity.CENTER).useTextBold().setTextColor(0xFF333333))
                            .append(new SpecialTextUnit(myHongbao + "").setTextColor(0xFFE94900).setTextSize(moneySize).useTextBold())
                            .append(new SpecialTextUnit("元").setTextSize(countSize).setGravity(SpecialGravity.CENTER).useTextBold().setTextColor(0xFF333333));
                    totalText.setText(builder.build());
                }
                totalLayout.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.default_error)
                        .placeholder(R.drawable.default_error);
                Glide.with(activity).load(me.head_img).apply(requestOptions).into(headImage);
                nameText.setText(me.name);
                // The running total is formatted like the round amount, so 1230 fen shows as
                // "累计红包：12.3元".
                float history = formatMoney(me.total_hong_bao_count);
                moneyText.setText("累计红包：" + history + "元");
            }

            // The winner summary is shown to every user, with or without permission, and with
            // sizes different from the personal block above.
            int countSize = 12;
            int moneySize = 16;
            if (FormatUtils.isTablet(activity)) {
                countSize = 20;
                moneySize = 24;
            }
            SimplifySpanBuild builder = new SimplifySpanBuild(activity, allText);
            builder.append(new SpecialTextUnit("本轮共").setTextSize(countSize).setTextColor(0xFF333333))
                    .append(new SpecialTextUnit(gotHongbaoCount + "").setTextColor(0xFFE94900).setTextSize(moneySize))
                    .append(new SpecialTextUnit("位小伙伴抢到了红包").setTextSize(countSize).setTextColor(0xFF333333));
            allText.setText(builder.build());
            Logger2.log("HongBaoPrepareFragment", "HongBaoPrepareFragment: 收到红包结果");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("HongBaoPrepareFragment", "HongBaoPrepareFragment: 异常 = " + e.getMessage());
        }
    }

    /**
     * Hides every result widget and shows only the preparing image over a background that depends
     * on permission.
     */
    private void showPreparing() {
        stageText.setVisibility(View.INVISIBLE);
        totalText.setVisibility(View.INVISIBLE);
        allText.setVisibility(View.INVISIBLE);
        totalLayout.setVisibility(View.INVISIBLE);
        prepareImage.setVisibility(View.VISIBLE);

        frameBg.setVisibility(View.INVISIBLE);
        fishSugarImage.setVisibility(View.INVISIBLE);

        if (allowedToHongBao) {
            if (!promptPlayed) {
                promptPlayed = true;
                activity.playSound("05抢红包-有权限抢红包提示.mp3");
            }
            fullscreenBg.setImageResource(R.drawable.wx_hongbao_access_bg);
            prepareImage.setImageResource(R.drawable.wx_hongbao_prepare_access_bg);
        } else {
            if (!promptPlayed) {
                promptPlayed = true;
                activity.playSound("05抢红包-无权限抢红包提示.mp3");
            }
            fullscreenBg.setImageResource(R.drawable.wx_hongbao_no_access_bg);
            prepareImage.setImageResource(R.drawable.wx_hongbao_prepare_no_access_bg);
        }
        // The countdown rule matches onStageChanged, so it stays hidden during the grab stage even
        // when this runs after a stage change.
        if (activity.isCurrentStage("抢红包中")) {
            countTimeText.setVisibility(View.INVISIBLE);
        } else {
            countTimeText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Turns on the result widgets; the personal amounts and counts are filled in separately by
     * onGetHongBaoResult.
     */
    private void showResult() {
        stageText.setVisibility(View.VISIBLE);
        prepareImage.setVisibility(View.GONE);
        countTimeText.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
        allText.setVisibility(View.VISIBLE);
        frameBg.setVisibility(View.VISIBLE);
        fishSugarImage.setVisibility(View.VISIBLE);

        // Allowed users only get the title colour and background here; their frame and fish images
        // depend on the result event.
        if (allowedToHongBao) {
            stageText.setTextColor(0xFFE34B03);
            fullscreenBg.setImageResource(R.drawable.wx_hongbao_access_bg);

        } else {
            // The result sound for users without permission plays once per fragment instance, even
            // if showResult runs again from a repeated stage event.
            if (!resultSoundPlayed) {
                resultSoundPlayed = true;
                activity.playSound("05抢红包-无权限抢红包的结果.mp3");
            }
            //展现弹幕
            if (danmakuContext == null) {
                // Created only once, so the danmaku feed survives repeated result-stage events
                // until the view is destroyed.
                initDanmaku();
            }
            frameBg.setBackgroundResource(R.drawable.wx_hongbao_result_no_access_bg);
            fullscreenBg.setImageResource(R.drawable.wx_hongbao_no_access_bg);
            if (!FormatUtils.isTablet(activity)) {
                stageText.setTextSize(14);
            }
            stageText.setText(getResources().getString(R.string.hongbao_stage_finish));
            fishSugarImage.setImageResource(R.drawable.wx_hongbao_fish_no_access);
        }
    }

    // 金额以分为单位，换算成元
    private float formatMoney(long hongbao) {
        // Drops trailing zeros by picking a scale. 300 gives 3.0, 150 gives 1.5 with one decimal,
        // and 123 gives 1.23 with two. The result is a float, so the printed form comes from
        // Float.toString.
        Logger2.log("红包", "红包金额：" + hongbao);
        float bd;
        if (hongbao % 100 == 0) {
            // The remainder is zero here, so the integer division is exact.
            bd = hongbao / 100;
        } else if (hongbao % 10 == 0) {
            // Divides as a float before rounding half-up to one decimal, since a multiple of 10
            // fen has at most one yuan decimal.
            bd = new BigDecimal(hongbao / 100f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            bd = new BigDecimal(hongbao / 100f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return bd;
    }

    /**
     * Sets up the danmaku context and the parser, then prepares the view. The view starts only
     * when the prepared callback fires.
     */
    private void initDanmaku() {
        danmakuView.setVisibility(View.VISIBLE);
        danmakuContext = DanmakuContext.create();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Key 1 is the type constant used for TYPE_SCROLL_RL, the only type showDanmuHongBao
        // creates; right-to-left scrolling gets at most 8 lines.
        maxLinesPair.put(1, 8);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        // This proxy does no work when a danmaku is prepared or released.
        BaseCacheStuffer.Proxy cacheStuffer = new BaseCacheStuffer.Proxy() {
            @Override
            public void releaseResource(BaseDanmaku danmaku) {

            }

            @Override
            public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

            }
        };
        // Text scales to 0.8 on phones and to 1.2 on tablets.
        float scale = 0.8f;
        if (FormatUtils.isTablet(activity)) {
            scale = 1.2f;
        }
        // HongbaoDanmuStuffer does the drawing of each danmaku, and duplicate merging is off so
        // identical winnings each get their own item.
        danmakuContext.setDanmakuStyle(0, new float[]{10f}).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(scale)
                .setCacheStuffer(new HongbaoDanmuStuffer(activity), cacheStuffer)
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        danmuSource = new JsonDanmakuParser();
        if (danmakuView != null) {
            // The callback must be set before prepare, so that the prepared event can start the
            // view.
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void drawingFinished() {
                }

                @Override
                public void prepared() {
                    danmakuView.start();
                }

                @Override
                public void updateTimer(DanmakuTimer frame) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                    Log.d("弹幕文本", "danmakuShown text=" + danmaku.text);
                }
            });
            danmakuView.prepare(danmuSource, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Adds one right-to-left scrolling item for another user's winnings. Nothing is added for an
     * unknown user, a zero amount, or before initDanmaku has run.
     */
    private void showDanmuHongBao(long userId, long danMuCount) {
        Room.User user = activity.getRoom().getUser(userId);
        if (user == null || danMuCount == 0L) {
            return;
        }
        if (danmakuContext == null) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // The drawable's bounds are set to its intrinsic size so the image span inside the text
        // has something to measure.
        Drawable drawable = getResources().getDrawable(R.drawable.wx_hongbao_danmu_img);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        String commonPart = "元";
        // For example, 150 fen becomes "1.5元".
        String result = formatMoney(danMuCount) + commonPart;
        danmaku.text = buildDanmuText(drawable, user.name, result);
        danmaku.priority = 1;
        danmaku.isLive = false;
        // Schedules the item 1200 ms after the view's current playback time.
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        // Size follows screen density; at density 2.0 this gives (2.0 - 0.6) * 25 = 35.
        danmaku.textSize = (danmuSource.getDisplayer().getDensity() - 0.6f) * 25;
        danmaku.textColor = 0xFFFF0000;
        danmaku.textShadowColor = 0;
        danmaku.underlineColor = 0;
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * Uses a six-character "bitmap" placeholder covered by an image span, then appends black and
     * red segments, tracking each segment's start as length minus segment length.
     */
    private SpannableStringBuilder buildDanmuText(Drawable drawable, String name, String result) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("bitmap");
        CenteredImageSpan imgSpan = new CenteredImageSpan(drawable);
        spannableStringBuilder.setSpan(imgSpan, 0, "bitmap".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String front = "恭喜";
        spannableStringBuilder.append(front);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
        // The fixed range 6 to 8 works because "恭喜" is two characters appended right after the
        // six-character placeholder.
        spannableStringBuilder.setSpan(colorSpan, 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(name);
        colorSpan = new ForegroundColorSpan(0xFFFF0000);
        // With a two-character name, the builder ends at length 10, and the red span covers 8 to
        // 10.
        spannableStringBuilder.setSpan(colorSpan, spannableStringBuilder.length() - name.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String middle = "抢到了";
        spannableStringBuilder.append(middle);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        spannableStringBuilder.setSpan(foregroundColorSpan, spannableStringBuilder.length() - middle.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The amount is also red, so the name and the money stand out against the black connecting
        // words.
        spannableStringBuilder.append(result);
        colorSpan = new ForegroundColorSpan(0xFFFF0000);
        spannableStringBuilder.setSpan(colorSpan, spannableStringBuilder.length() - result.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String after = "红包";
        spannableStringBuilder.append(after);
        colorSpan = new ForegroundColorSpan(Color.BLACK);
        spannableStringBuilder.setSpan(colorSpan, spannableStringBuilder.length() - after.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }
}
