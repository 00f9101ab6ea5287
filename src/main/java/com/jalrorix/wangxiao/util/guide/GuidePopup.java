/*
 * Shows one-time tutorial bubbles over controls of a WangXiaoActivity lesson screen and chains
 * them one after another. showGuide asks selectGuide for the first guide not yet seen in the
 * current lesson, then maps that guide to an anchor view and a text. displayBubble places a single
 * shared PopupWindow next to that anchor, and animateBubble springs it into view. A three-second
 * RxJava timer then dismisses the bubble and calls showGuide again, so guides appear in turn until
 * selectGuide returns -1. canShowGuide stores seen lessons per guide key in preferences;
 * showGuideForView reuses the same popup for a guide the caller picks, and dismissGuide cancels
 * both the bubble and the pending timer.
 */
package com.jalrorix.wangxiao.util.guide;

import android.content.Context;
import android.support.animation.SpringAnimation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.wangxiao.CameraFragment;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.WangXiaoActivity;
import com.jalrorix.wangxiao.util.FormatUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * All state is static: one popup, its text view and the latest timer are shared by every caller,
 * so showing a new guide replaces whatever bubble was up.
 */
public class GuidePopup {
    private static PopupWindow popupWindow;
    private static TextView tipView;

    /**
     * Holds the pending auto-dismiss timer of the most recent bubble; disposing it stops a stale
     * timer from dismissing a newer bubble or starting another step of the chain.
     */
    public static Disposable timerDisposable;

    /**
     * 判断当前的课程是否需要显示新手引导
     */
    private static boolean canShowGuide(Context context, String key, long lessonId) {
        // Checking also records: the lesson id is added to the set stored under the guide's key,
        // so a guide is offered once per lesson and in at most three lessons. For example, with
        // {"101","102"} stored, lesson 103 returns true and saves three entries; after that,
        // lesson 104 hits the size limit and lesson 101 fails the add, and both return false.
        HashSet<String> sets = PrefUtils.getStringSet(context, key);
        if (sets == null) {
            sets = new HashSet<String>();
        }
        if(sets.size() >= 3){
            return false;
        }

        boolean result;

        // Preferences are written only when the id is new, so a repeated lesson leaves them
        // untouched.
        if (sets.add(String.valueOf(lessonId))) {
            PrefUtils.saveStringSet(context, key, sets); //将课程加进去
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 选择一个引导来展示
     */
    private static int selectGuide(Context context, long lessonId) {
        // The popup and its text view are created for the context passed in, and then reused by
        // every later call with that same context. That includes calls from showGuideForView,
        // which rely on this having run first.
        if (popupWindow == null || popupWindow.getContentView().getContext() != context) {
            // The layout is inflated without a parent; the popup is 210 dp wide and as tall as its
            // content.
            View guideView = LayoutInflater.from(context).inflate(R.layout.layout_pop_guide, null);
            tipView = (TextView) guideView.findViewById(R.id.tv_guide);
            popupWindow = new PopupWindow(guideView, AppUtils.dp2px(context, 210), WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            // Outside touches may dismiss the bubble, and the focusable window takes focus while
            // shown.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        // The cast needs a WangXiaoActivity, which showGuide checks before calling. Candidates are
        // tried in a fixed priority for screen index 0, 1 or 2 (and on index 0, the tab). The
        // first one canShowGuide accepts is returned and is already recorded as seen for this
        // lesson, so each call yields a guide not yet shown in it.
        WangXiaoActivity activity = (WangXiaoActivity) context;
        if (activity.getCurrentIndex() == 0) {
            if (canShowGuide(context, GuideInfo.SCREEN_SHOT_NOTE_PORTRAIT.getValue(), lessonId)) {
                return GuideInfo.SCREEN_SHOT_NOTE_PORTRAIT.getKey();
            }
            if (activity.getTabPosition() == 0) {
                if (canShowGuide(context, GuideInfo.SCHOOLMATE_WATCH.getValue(), lessonId)) {
                    return GuideInfo.SCHOOLMATE_WATCH.getKey();
                }
                if (canShowGuide(context, GuideInfo.SCORE_RULE.getValue(), lessonId)) {
                    return GuideInfo.SCORE_RULE.getKey();
                }
            } else if (activity.getTabPosition() == 1) {
                if (canShowGuide(context, GuideInfo.WATCH_TEACHER_INFO.getValue(), lessonId)) {
                    return GuideInfo.WATCH_TEACHER_INFO.getKey();
                }
            }
            // The tablet check picks either the split-screen or the full-screen variant of the
            // same hint, so only one of the pair is tried on each call.
            if (FormatUtils.isTablet(context)) {
                if (canShowGuide(context, GuideInfo.PORTRAIT_SPLIT_SCREEN_WATCH.getValue(), lessonId)) {
                    return GuideInfo.PORTRAIT_SPLIT_SCREEN_WATCH.getKey();
                }
            } else {
                if (canShowGuide(context, GuideInfo.PORTRAIT_FULL_SCREEN_WATCH.getValue(), lessonId)) {
                    return GuideInfo.PORTRAIT_FULL_SCREEN_WATCH.getKey();
                }
            }

        } else if (activity.getCurrentIndex() == 1) {
            if (canShowGuide(context, GuideInfo.SCREEN_SHOT_NOTE_SPLIT.getValue(), lessonId)) {
                return GuideInfo.SCREEN_SHOT_NOTE_SPLIT.getKey();
            }

            if (canShowGuide(context, GuideInfo.BULLET_SPLIT_SCREEN.getValue(), lessonId)) {
                return GuideInfo.BULLET_SPLIT_SCREEN.getKey();
            }
            if (canShowGuide(context, GuideInfo.SPLIT_FULL_SCREEN_WATCH.getValue(), lessonId)) {
                return GuideInfo.SPLIT_FULL_SCREEN_WATCH.getKey();
            }

        } else if (activity.getCurrentIndex() == 2) {
            // The same tablet choice decides which exit guide is tried first on the full-screen
            // index.
            if (FormatUtils.isTablet(activity)) {
                if (canShowGuide(context, GuideInfo.EXIT_FULL_WATCH_SPLIT.getValue(), lessonId)) {
                    return GuideInfo.EXIT_FULL_WATCH_SPLIT.getKey();
                }
            } else {
                if (canShowGuide(context, GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getValue(), lessonId)) {
                    return GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getKey();
                }
            }
            if (canShowGuide(context, GuideInfo.SCREEN_SHOT_NOTE_FULL.getValue(), lessonId)) {
                return GuideInfo.SCREEN_SHOT_NOTE_FULL.getKey();
            }
            if (canShowGuide(context, GuideInfo.BULLET_FULL_SCREEN.getValue(), lessonId)) {
                return GuideInfo.BULLET_FULL_SCREEN.getKey();
            }

            if (FormatUtils.isTablet(context)) {
                if (canShowGuide(context, GuideInfo.EXIT_FULL_WATCH_SPLIT.getValue(), lessonId)) {
                    return GuideInfo.EXIT_FULL_WATCH_SPLIT.getKey();
                }
            } else {
                if (canShowGuide(context, GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getValue(), lessonId)) {
                    return GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getKey();
                }
            }
        }
        //面部识别
        CameraFragment cameraFragment = activity.getCameraFragment();
        // The camera guide is tried last, after every screen-specific guide, and only while the
        // camera fragment reports a face-detecting state.
        if(cameraFragment != null && cameraFragment.isFaceDetectingState()){
            if(canShowGuide(context, GuideInfo.CAMERA_OPEN.getValue(), lessonId)){
                return GuideInfo.CAMERA_OPEN.getKey();
            }
        }
        // -1 means nothing is left to show for this lesson on this screen; showGuide stops there,
        // which ends the timer chain.
        return -1;
    }

    /**
     * 显示新手引导
     *
     * @param context  只能显示在 WangXiaoActivity 中
     * @param lessonId 根据不同的课程展示相应的新手引导
     */
    public static void showGuide(final Context context, final long lessonId) {
        // Other contexts are ignored, since selectGuide and displayBubble cast the context to
        // WangXiaoActivity.
        if (!(context instanceof WangXiaoActivity)) {
            return;
        }
        View anchorView = null;
        final WangXiaoActivity activity = (WangXiaoActivity) context;
        String guideInfo = "";
        final int guideType = selectGuide(context, lessonId);
        if (guideType == -1) {
            return;
        } else {
            // The previous bubble and its timer are cleared only after a guide is chosen; when
            // none is chosen, a bubble already showing stays up.
            dismissGuide();
        }
        // Each branch picks the control the bubble points at. Guides anchored to player controls
        // call onMentionInserted first, and the timeout below calls onInputShown for exactly those
        // same ten guides; the tab guides and the camera guide do neither.
        if (guideType == GuideInfo.SCREEN_SHOT_NOTE_PORTRAIT.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getPortCutButton();
            guideInfo = GuideInfo.SCREEN_SHOT_NOTE_PORTRAIT.getInfo();
        } else if (guideType == GuideInfo.PORTRAIT_FULL_SCREEN_WATCH.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getPortFullscreenButton();
            guideInfo = GuideInfo.PORTRAIT_FULL_SCREEN_WATCH.getInfo();
        } else if (guideType == GuideInfo.PORTRAIT_SPLIT_SCREEN_WATCH.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getPortFullscreenButton();
            guideInfo = GuideInfo.PORTRAIT_SPLIT_SCREEN_WATCH.getInfo();
        } else if (guideType == GuideInfo.BULLET_FULL_SCREEN.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getLandDanmuButton();
            guideInfo = GuideInfo.BULLET_FULL_SCREEN.getInfo();
        } else if (guideType == GuideInfo.BULLET_SPLIT_SCREEN.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getLandControlLayout();
            guideInfo = GuideInfo.BULLET_SPLIT_SCREEN.getInfo();
        } else if (guideType == GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getLiveBackView();
            guideInfo = GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getInfo();
        } else if (guideType == GuideInfo.EXIT_FULL_WATCH_SPLIT.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getSimpleBackView();
            guideInfo = GuideInfo.EXIT_FULL_WATCH_SPLIT.getInfo();
        } else if (guideType == GuideInfo.WATCH_TEACHER_INFO.getKey()) {
            anchorView = activity.getMainFragment().getTabLessonView();
            guideInfo = GuideInfo.WATCH_TEACHER_INFO.getInfo();
        } else if (guideType == GuideInfo.SCHOOLMATE_WATCH.getKey()) {
            anchorView = activity.getMainFragment().getTabPointControlView();
            guideInfo = GuideInfo.SCHOOLMATE_WATCH.getInfo();
        } else if (guideType == GuideInfo.SCORE_RULE.getKey()) {
            anchorView = activity.getMainFragment().getTabPointOtherView();
            guideInfo = GuideInfo.SCORE_RULE.getInfo();
        } else if (guideType == GuideInfo.SCREEN_SHOT_NOTE_FULL.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getLandCutButton();
            guideInfo = GuideInfo.SCREEN_SHOT_NOTE_FULL.getInfo();
        } else if (guideType == GuideInfo.SPLIT_FULL_SCREEN_WATCH.getKey()) {
            anchorView = activity.getMainFragment().getLandFullscreenButton();
            activity.getMainFragment().onMentionInserted();
            guideInfo = GuideInfo.SPLIT_FULL_SCREEN_WATCH.getInfo();
        } else if (guideType == GuideInfo.SCREEN_SHOT_NOTE_SPLIT.getKey()) {
            activity.getMainFragment().onMentionInserted();
            anchorView = activity.getMainFragment().getLandControlLayout();
            guideInfo = GuideInfo.SCREEN_SHOT_NOTE_SPLIT.getInfo();
        } else if (guideType == GuideInfo.CAMERA_OPEN.getKey()) {
            // Without a camera fragment the anchor stays null, so displayBubble draws nothing. The
            // timer below still runs and moves on to the next guide after three seconds.
            CameraFragment cameraFragment = activity.getCameraFragment();
            if (cameraFragment != null) {
                anchorView = cameraFragment.getCameraFrame();
            }
            guideInfo = GuideInfo.CAMERA_OPEN.getInfo();
        }
        // Empty text stops here before any timer starts, although selectGuide has already marked
        // the guide as seen.
        if (TextUtils.isEmpty(guideInfo)) return;
        displayBubble(context, anchorView, guideInfo, guideType);
        // 3 s 后自动消失，并尝试显示下一个引导
        timerDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long msg) throws Exception {
                        onTimeout(msg);
                    }

                    // Runs on the main thread three seconds after the bubble appears. It dismisses
                    // the bubble, then calls onInputShown for the guides that called
                    // onMentionInserted before display, then asks for the next guide.
                    public void onTimeout(Long msg) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (guideType == GuideInfo.SCREEN_SHOT_NOTE_PORTRAIT.getKey() || guideType == GuideInfo.SCREEN_SHOT_NOTE_SPLIT.getKey()
                                || guideType == GuideInfo.SCREEN_SHOT_NOTE_FULL.getKey() || guideType == GuideInfo.PORTRAIT_SPLIT_SCREEN_WATCH.getKey()
                                || guideType == GuideInfo.PORTRAIT_FULL_SCREEN_WATCH.getKey() || guideType == GuideInfo.BULLET_FULL_SCREEN.getKey()
                                || guideType == GuideInfo.BULLET_SPLIT_SCREEN.getKey() || guideType == GuideInfo.SPLIT_FULL_SCREEN_WATCH.getKey()
                                || guideType == GuideInfo.EXIT_FULL_WATCH_SPLIT.getKey() || guideType == GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getKey()) {
                            activity.getMainFragment().onInputShown();
                        }
                        // The repeat goes through the timer, not the call stack. Each step records
                        // its guide for this lesson, so with a fixed set of guides selectGuide
                        // eventually returns -1 and the chain stops.
                        showGuide(context, lessonId);
                    }
                });
    }

    /**
     * 为课堂的特定view显示新手引导
     */
    public static void showGuideForView(final Context context, View anchorView, final GuideInfo info) {
        // Shows one guide the caller names instead of one picked by selectGuide, keyed to the
        // lesson id the activity reports.
        if (!(context instanceof WangXiaoActivity)) {
            return;
        }
        final WangXiaoActivity activity = (WangXiaoActivity) context;
        final long lessonId = activity.getLessonId();
        // canShowGuide is evaluated before the null check, so the lesson is recorded for this
        // guide even when anchorView is null and nothing appears.
        if (canShowGuide(context, info.getValue(), lessonId) && anchorView != null) {
            dismissGuide();
            displayBubble(context, anchorView, info.getInfo(), info.getKey());
            // 3 s 后自动消失
            timerDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long msg) throws Exception {
                            onTimeout(msg);
                        }

                        public void onTimeout(Long msg) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            // Only the teacher-info guide continues into the showGuide chain;
                            // every other guide shown here just disappears.
                            if (info.getKey() == GuideInfo.WATCH_TEACHER_INFO.getKey()) {
                                showGuide(context, lessonId);
                            }
                        }
                    });
        }
    }

    /**
     * 展示引导信息
     *
     * @param anchorView 要显示在其Anchor View 下围
     * @param info       引导信息
     * @param guideType  引导的类型
     */
    private static void displayBubble(Context context, View anchorView, String info, int guideType) {
        // A null anchor shows nothing, while callers still start their timers.
        if (anchorView != null) {
            try {
                // screenHeight holds the status bar height, taken as 0 on screen index 2 where
                // there is no bar. It is subtracted so vertical ratios are measured within the
                // area below the bar.
                int rootViewIndex = ((WangXiaoActivity) context).getCurrentIndex();
                int screenHeight;
                if (rootViewIndex != 2) {
                    screenHeight = AppUtils.getStatusBarHeight(context);
                } else {
                    // 全屏状态下，无状态栏
                    screenHeight = 0;
                }
                int[] location = new int[2];
                // location starts as the anchor's top-left corner in screen pixels; with w and h
                // it describes the target rectangle the bubble points at.
                anchorView.getLocationOnScreen(location);
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int w = anchorView.getWidth();
                int h = anchorView.getHeight();
                int guideWidth = AppUtils.dp2px(context, 197);
                int guideHeight = AppUtils.dp2px(context, 85);
                // For several guides the target is replaced by a fixed-size region at a known
                // spot, such as a 47 dp square 53 dp from the left, instead of the anchor's own
                // bounds.
                if (guideType == GuideInfo.WATCH_TEACHER_INFO.getKey()) {
                    location[0] = AppUtils.dp2px(context, 35);
                } else if (guideType == GuideInfo.BULLET_SPLIT_SCREEN.getKey()) {
                    location[0] = AppUtils.dp2px(context, 53);
                    location[1] = location[1] + h - AppUtils.dp2px(context, 47);
                    w = AppUtils.dp2px(context, 47);
                    h = AppUtils.dp2px(context, 47);
                } else if (guideType == GuideInfo.BULLET_FULL_SCREEN.getKey()) {
                    w = AppUtils.dp2px(context, 47);
                    h = AppUtils.dp2px(context, 47);
                    // Moves the 47 dp target down to the bottom edge of the screen.
                    location[1] = displayMetrics.heightPixels - h;
                    location[0] = AppUtils.dp2px(context, 53);
                } else if (guideType == GuideInfo.SCREEN_SHOT_NOTE_SPLIT.getKey()) {
                    location[0] = AppUtils.dp2px(context, 6);
                    location[1] = location[1] + h - AppUtils.dp2px(context, 47);
                    w = AppUtils.dp2px(context, 47);
                    h = AppUtils.dp2px(context, 47);
                } else if (guideType == GuideInfo.EXIT_FULL_WATCH_PORTRAIT.getKey() || guideType == GuideInfo.EXIT_FULL_WATCH_SPLIT.getKey()) {
                    location[0] = AppUtils.dp2px(context, 6);
                    w = AppUtils.dp2px(context, 47);
                    h = AppUtils.dp2px(context, 47);
                } else if (guideType == GuideInfo.PORTRAIT_FULL_SCREEN_WATCH.getKey() || guideType == GuideInfo.PORTRAIT_SPLIT_SCREEN_WATCH.getKey()) {
                    // Puts the target at the right edge, bottom-aligned with a 16:9 area under the
                    // status bar. For example, a 1080 px wide screen, a 50 px bar and h of 100
                    // give 1080*9/16 = 607, plus 50, minus 100, which is 557.
                    location[0] = displayMetrics.widthPixels - w - AppUtils.dp2px(context, 6);
                    location[1] = displayMetrics.widthPixels * 9 / 16 + screenHeight - h ;
                } else if (guideType == GuideInfo.SCORE_RULE.getKey()) {
                    w = AppUtils.dp2px(context, 15);
                    // Narrows the target to the last 15 dp of the anchor's width; the height stays
                    // the anchor's.
                    location[0] = location[0] + anchorView.getWidth() - AppUtils.dp2px(context, 15);
                } else if (guideType == GuideInfo.SCHOOLMATE_WATCH.getKey()) {
                    w = AppUtils.dp2px(context, 100);
                    h = AppUtils.dp2px(context, 100);
                    location[0] = location[0] + AppUtils.dp2px(context, 35);
                } else if (guideType == GuideInfo.SEND_FLOWER.getKey()) {
                    location[0] = displayMetrics.widthPixels - AppUtils.dp2px(context, 30);
                    w = AppUtils.dp2px(context, 35);
                    h = AppUtils.dp2px(context, 35);
                }
                int currentX;
                int currentY;
                //获取左上角控件位置的偏移量
                float pxOffsetX = location[0] + w / 2;
                float pxOffsetY = location[1] + h / 2 - screenHeight;
                //位置计算
                float ratioX = pxOffsetX / displayMetrics.widthPixels;
                float ratioY = pxOffsetY / (displayMetrics.heightPixels - screenHeight);
                if (ratioX <= 0.5 && ratioY <= 0.5) {
                    currentX = location[0] + w / 2 - guideWidth / 6;
                    currentY = location[1] + h - guideHeight / 6;
                    tipView.setBackgroundResource(R.drawable.guide_left_up);
                    // Left and right padding swap between 30 dp and 53 dp: left-arrow bubbles get
                    // 30 dp on the left and right-arrow bubbles get 30 dp on the right.
                    tipView.setPadding(AppUtils.dp2px(context, 30), tipView.getPaddingTop(), AppUtils.dp2px(context, 53), tipView.getPaddingBottom());
                } else if (ratioX > 0.5 && ratioY <= 0.5) {
                    // Example: take a 1080x1920 screen, a 50 px bar, guideWidth 600, guideHeight
                    // 255 and a 100x100 target at (900, 300). The offsets are 950 and 300 and the
                    // ratios about 0.88 and 0.16, so this branch sets x to 950 - 500 = 450 and y
                    // to 400 - 42 = 358.
                    currentX = location[0] + w / 2 - guideWidth * 5 / 6;
                    currentY = location[1] + h - guideHeight / 6;
                    tipView.setBackgroundResource(R.drawable.guide_right_up);
                    tipView.setPadding(AppUtils.dp2px(context, 53), tipView.getPaddingTop(), AppUtils.dp2px(context, 30), tipView.getPaddingBottom());
                } else if (ratioX >= 0.5 && ratioY > 0.5) {
                    currentX = location[0] + w / 2 - guideWidth * 5 / 6;
                    currentY = location[1] - guideHeight + guideHeight / 6;
                    tipView.setBackgroundResource(R.drawable.guide_right_down);
                    tipView.setPadding(AppUtils.dp2px(context, 53), tipView.getPaddingTop(), AppUtils.dp2px(context, 30), tipView.getPaddingBottom());
                } else if (ratioX < 0.5 && ratioY > 0.5) {
                    currentX = location[0] + w / 2 - guideWidth / 6;
                    currentY = location[1] - guideHeight + guideHeight / 6;
                    tipView.setBackgroundResource(R.drawable.guide_left_down);
                    tipView.setPadding(AppUtils.dp2px(context, 30), tipView.getPaddingTop(), AppUtils.dp2px(context, 53), tipView.getPaddingBottom());
                } else {
                    currentX = 0;
                    currentY = 0;
                }

                // Clamping keeps the whole bubble on screen; in the example above x = 450 stays,
                // because the limit is 1080 - 600 = 480.
                if (currentX < 0) {
                    currentX = 0;
                } else if (currentX > displayMetrics.widthPixels - guideWidth) {
                    currentX = displayMetrics.widthPixels - guideWidth;
                }
                if (currentY < 0) {
                    currentY = 0;
                } else if (currentY > displayMetrics.heightPixels - guideHeight) {
                    currentY = displayMetrics.heightPixels - guideHeight;
                }
                tipView.setText(info);
                // The content is hidden while the window is placed, and animateBubble makes it
                // visible again once it is scaled down.
                popupWindow.getContentView().setVisibility(View.INVISIBLE);
                popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, currentX, currentY);
                animateBubble();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 关闭新手引导
     */
    public static void dismissGuide() {
        // Disposing a finished or already disposed timer has no effect, so this can run at any
        // time; the field keeps its old reference.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns false until selectGuide has created the popup.
     */
    public static boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Needs popupWindow to exist; displayBubble calls this right after showAtLocation. Each axis
     * springs from 0.2 to full size with stiffness 1500 and damping ratio 0.5. A ratio below 1 is
     * underdamped, so the bubble overshoots past full size before it settles.
     */
    public static void animateBubble() {
        popupWindow.getContentView().setScaleX(0.2f);
        popupWindow.getContentView().setScaleY(0.2f);
        popupWindow.getContentView().setVisibility(View.VISIBLE);
        SpringAnimation animX = new SpringAnimation(popupWindow.getContentView(), SpringAnimation.SCALE_X, 1.0f);
        animX.getSpring().setStiffness(1500f);
        animX.getSpring().setDampingRatio(0.5f);
        animX.start();
        SpringAnimation animY = new SpringAnimation(popupWindow.getContentView(), SpringAnimation.SCALE_Y, 1.0f);
        animY.getSpring().setStiffness(1500f);
        animY.getSpring().setDampingRatio(0.5f);
        animY.start();
    }
}
