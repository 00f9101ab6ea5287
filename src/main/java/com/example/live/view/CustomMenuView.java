/*
 * Gesture overlay for the live screen. A single tap goes to the registered listener. A long press
 * moves the camera's focus and metering areas to the touch point and draws a green square there
 * for about two seconds. A vertical drag on the left half changes music volume and on the right
 * half changes window brightness, with a panel showing each level. Touches pass through
 * onTouchEvent to the GestureDetector; up or cancel ends the drag and hides the panels. scrollAxis
 * and scrollCounter carry drag state between onScroll, handleScroll and endScroll.
 */
package com.example.live.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.live.R;
import com.example.live.LaunchLiveActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 直播界面手势菜单：单击、长按对焦、滑动调节音量和亮度
 */
public class CustomMenuView extends RelativeLayout implements Camera.AutoFocusCallback {
    /**
     * Fed every touch event from onTouchEvent; its callbacks are in gestureListener.
     */
    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    private ViewConfiguration viewConfig;

    private View volumePanel;
    private View brightnessPanel;
    private ProgressBar volumeBar;
    private ProgressBar brightnessBar;
    private TextView volumeTitle;
    private TextView brightnessTitle;

    /**
     * While true, onScroll consumes drags without changing volume or brightness.
     */
    private boolean gestureLocked;
    /**
     * Counts scroll events since beginScroll; handleScroll uses it to skip one event in every
     * eight.
     */
    private int scrollCounter;
    /**
     * 0 means no drag axis is chosen yet and 1 means a vertical drag; endScroll sets it back to 0.
     */
    private int scrollAxis;
    /**
     * -1 until the first brightness change, then kept within 0..255 as the level set on the
     * window.
     */
    private int screenBrightness;

    private LaunchLiveActivity activity;
    private Rect focusRect;
    private Paint focusPaint;
    /**
     * While true, onDraw draws focusRect; focusHandler clears it.
     */
    boolean focusing = false;
    /**
     * Called without a null check on every single tap, so it must be set through
     * setonSingleTabListener before the first tap.
     */
    OnSingleTapListener listener;

    public CustomMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollAxis = 0;
        screenBrightness = -1;
        // Long-press focus needs LaunchLiveActivity as the context, because it uses its camera and
        // its focusing flag.
        if (context instanceof LaunchLiveActivity) {
            // For any other context, activity stays null, and long presses are ignored.
            activity = (LaunchLiveActivity) context;
        }

        // The panels and bars are child views that do not exist yet in the constructor, so they
        // are looked up on the first global layout. The listener then removes itself, so the
        // lookup runs once.
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                volumePanel = findViewById(R.id.volume_layout);
                volumeBar = (ProgressBar) findViewById(R.id.volume);
                volumeTitle = (TextView) findViewById(R.id.volume_title);

                brightnessPanel = findViewById(R.id.brightness_layout);
                brightnessBar = (ProgressBar) findViewById(R.id.brightness);
                brightnessTitle = (TextView) findViewById(R.id.brightness_title);

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        viewConfig = ViewConfiguration.get(context);
        // In the layout editor construction stops here, before the audio service is requested.
        if (this.isInEditMode()) {
            return;
        }
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public CustomMenuView(Context context) {
        this(context, null);
    }

    public CustomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw while focusing also schedules the clear message 2000 ms later; that message
        // sets focusing to false and redraws, which removes the square.
        if (focusing) {
            if (focusPaint == null) {
                focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                focusPaint.setColor(0xff00FF00);
                focusPaint.setStyle(Paint.Style.STROKE);
                focusPaint.setStrokeWidth(3);
            }
            canvas.drawRect(focusRect, focusPaint);
            focusHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector keep the gesture, so scroll, long-press and
            // tap callbacks can follow.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            listener.onSingleTap();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Acts only in the launching activity, and only while that activity's own focusing
            // flag is false.
            if (activity != null && !activity.focusing) {
                final Camera mCamera = activity.getCamera();
                if (mCamera != null) {
                    //聚焦过程中，不接受聚焦
                    mCamera.cancelAutoFocus();
                    focusing = true;
                    int x = (int) e.getX();
                    int y = (int) e.getY();
                    // Drops any pending clear, so the new square stays up for the full two
                    // seconds.
                    focusHandler.removeMessages(0);
                    // The drawn square uses view coordinates, 200 px a side, centred on the touch.
                    // The camera areas below use raw screen coordinates instead.
                    focusRect = new Rect(x - 100, y - 100, x + 100, y + 100);
                    invalidate();
                    // Focus area side 300 and metering area side 1.5 × 300 = 450, both in the
                    // camera's -1000..1000 space.
                    Rect focusArea = focusRectAt(e.getRawX(), e.getRawY(), 1.0f);
                    Rect meteringArea = focusRectAt(e.getRawX(), e.getRawY(), 1.5f);
                    Camera.Parameters parameters = mCamera.getParameters();
                    Log.i("TAG", "CustomMenuView SupportedFocusModes：" + Arrays.toString(parameters.getSupportedFocusModes().toArray()));
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    // Each area is set only if the camera reports support for at least one such
                    // area, and is given weight 1000.
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                        mylist.add(new Camera.Area(focusArea, 1000));
                        parameters.setFocusAreas(mylist);
                    }

                    if (parameters.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                        mylist.add(new Camera.Area(meteringArea, 1000));
                        parameters.setMeteringAreas(mylist);
                    }

                    // A rejected parameter set is only logged, and autofocus still starts with the
                    // camera's current parameters.
                    try {
                        mCamera.setParameters(parameters);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mCamera.autoFocus(CustomMenuView.this);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureLocked) {
                return true;
            }
            // The first scroll event only picks the axis: vertical when |dx| <= |dy|. beginScroll
            // resets the counter either way. After a horizontal start the axis stays 0, so every
            // later event repeats this check and nothing is adjusted.
            if (scrollAxis == 0) {
                if (Math.abs(distanceX) <= Math.abs(distanceY)) {
                    scrollAxis = 1;
                }
                beginScroll();
            } else if (scrollAxis == 1) {
                handleScroll(e1, distanceY);
            }
            return true;
        }
    };

    /**
     * Maps a screen point to the camera's -1000..1000 area space. For example, with a width of
     * 1080, x = 540 gives centerX 0, and a qualifier of 1 gives left -150 and right 150. At x =
     * 1080, centerX is 1000, left is 850 and right clamps to 1000, so the area shrinks to 150
     * wide.
     */
    private Rect focusRectAt(float x, float y, float qualifier) {
        int focusSize = Float.valueOf(300 * qualifier).intValue();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int centerX = (int) ((x / display.getWidth()) * 2000 - 1000);
        int centerY = (int) ((y / display.getHeight()) * 2000 - 1000);
        int left = clamp(centerX - focusSize / 2, -1000, 1000);
        int right = clamp(left + focusSize, -1000, 1000);
        int top = clamp(centerY - focusSize / 2, -1000, 1000);
        int bottom = clamp(top + focusSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns x limited to the range min..max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    private void beginScroll() {
        Log.e("onScroll", "start scroll: " + scrollAxis);
        this.scrollCounter = 0;
    }

    private void handleScroll(MotionEvent event, float dY) {
        // The remainder is taken before the increment, so events at counts 0, 8, 16 and so on are
        // skipped, including the first event after the axis is set.
        int r = this.scrollCounter % 8;
        this.scrollCounter += 1;
        if (r == 0) {
            return;
        }
        float dYAbs = Math.abs(dY);
        // Ignores moves shorter than a quarter of the touch slop, using integer division: a slop
        // of 16 gives a 4 px threshold.
        int touchSlop = this.viewConfig.getScaledTouchSlop();
        if (dYAbs < touchSlop / 4) {
            return;
        }
        if (this.scrollAxis == 1) {
            // Uses the x of the drag's starting event, so the side is fixed for the whole drag.
            // distanceY is the previous y minus the current y, so moving the finger up is positive
            // and raises the level.
            if (event.getX() < this.getWidth() / 2) {
                this.adjustVolume(dY > 0);
            } else {
                this.adjustBrightness(dY > 0);
            }
        }
    }

    //调节音量
    private void adjustVolume(boolean up) {
        // Flag 0 changes the music stream without the system volume UI; the bar then reads back
        // the actual new level and maximum.
        this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        if (!this.volumePanel.isShown()) {
            this.volumePanel.setVisibility(VISIBLE);
        }
        int max = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.volumeBar.setMax(max);
        int current = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.volumeBar.setProgress(current);
        // Shows the muted icon at level 0 and the speaker icon above it.
        int icon = current <= 0 ? com.google.android.exoplayer.lib.R.drawable.ic_volume_off
                : com.google.android.exoplayer.lib.R.drawable.ic_volume_up;
        this.volumeTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    //调节亮度
    private void adjustBrightness(boolean up) {
        if (!this.brightnessPanel.isShown()) {
            this.brightnessPanel.setVisibility(VISIBLE);
        }
        // The level is read from the system setting when it has not been set yet (-1) or is out of
        // range.
        if (this.screenBrightness < 0 || this.screenBrightness > 255) {
            this.screenBrightness = this.getSystemBrightness();
        }
        // Steps of 10, clamped to 0..255. For example, 250 raised gives 260, which is clamped to
        // 255.
        this.screenBrightness += up ? 10 : -10;
        if (this.screenBrightness < 0) {
            this.screenBrightness = 0;
        }
        if (this.screenBrightness > 255) {
            this.screenBrightness = 255;
        }
        // 设置屏幕亮度
        this.setScreenBrightness(this.screenBrightness);
        // 设置进度
        this.brightnessBar.setMax(255);
        this.brightnessBar.setProgress(this.screenBrightness);
        // 设置图标
        int brightness = this.screenBrightness;
        // Splits 0..255 into thirds: below 85 low, below 170 medium, otherwise high.
        int icon = brightness < 85 ? com.google.android.exoplayer.lib.R.drawable.ic_brightness_low
                : (brightness < 170 ? com.google.android.exoplayer.lib.R.drawable.ic_brightness_medium
                : com.google.android.exoplayer.lib.R.drawable.ic_brightness_high);
        this.brightnessTitle.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    // 设置屏幕亮度，brightness 0~255
    private void setScreenBrightness(int brightness) {
        // A value of 0 is not applied, so the window keeps its previous brightness while the bar
        // shows 0.
        if (brightness < 1) {
            return;
        }
        Context context = this.getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Converts to the window's 0..1 scale; for example, 128 becomes about 0.502.
            lp.screenBrightness = brightness / 255f;
            window.setAttributes(lp);
        }
    }

    // 获取系统当前屏幕亮度
    private int getSystemBrightness() {
        // Returns 0 if the setting cannot be read, in which case adjustBrightness starts from 0.
        int brightness = 0;
        ContentResolver contentResolver = this.getContext().getContentResolver();
        try {
            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Message 0, posted from onDraw, ends the focus square.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                focusing = false;
                invalidate();
            }
        }
    };

    /**
     * The autofocus result is not used; the square is cleared by the timer instead.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    // hide volume and brightness panel
    private void endScroll() {
        Log.e("onScroll", "stop scroll: " + this.scrollAxis);
        // Resetting the axis makes the next drag choose its direction again in onScroll.
        this.scrollAxis = 0;
        if (this.volumePanel.isShown()) {
            this.volumePanel.setVisibility(GONE);
        }
        if (this.brightnessPanel.isShown()) {
            this.brightnessPanel.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 多点触屏判断是否是ACTION_UP
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The mask keeps the pointer bits out of the action. The drag ends before the event
        // reaches the detector, which still gets the up event to report a tap.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.endScroll();
        }
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Replaces any earlier listener; there is only one.
     */
    public void setonSingleTabListener(OnSingleTapListener listener) {
        this.listener = listener;
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }
}
