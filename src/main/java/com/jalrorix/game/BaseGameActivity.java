/*
 * Base activity for the game screens: it plays short sound effects, shows the shared one- or
 * two-button dialog, and turns local broadcasts into overridable hook methods. onCreate builds the
 * SoundPool and loads the button click sound, creates the GameController, and registers
 * actionReceiver. onDestroy releases the pool and unregisters the receiver, so sounds, dialog
 * buttons and hooks work only between those two calls. Subclasses load more sounds with loadSound
 * and override the empty on* hooks they need.
 */
package com.jalrorix.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.game.api.GameController;
import com.jalrorix.game.api.GameControllerFactory;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;

import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

public abstract class BaseGameActivity extends AbsEvalActivity {
    private SoundPool soundPool;
    protected boolean soundEnabled = false;
    protected long startTime;
    /**
     * Maps a caller-chosen sound type key to the ID that SoundPool.load returned; type 7 is the
     * button click loaded by initSoundPool.
     */
    private SparseIntArray soundIds = new SparseIntArray();

    protected int playSoundDefault(int type){
        return playSound(type, 0);
    }

    /**
     * Returns -1 without playing when the "bdc_sound_on" preference is false; it counts as on when
     * unset. A type that was never loaded reads as ID 0 from soundIds, which SoundPool does not
     * play. A loop of 0 plays once and -1 repeats until stopped.
     */
    protected int playSound(int type, int loop){
        if (!PrefUtils.getBoolean(this, "bdc_sound_on", true))
            return -1;
        // Plays at half volume on both channels with priority 0 and normal rate; the returned
        // stream ID is what setVolume and any later stop need.
        int streamId = soundPool.play(soundIds.get(type), 0.5f, 0.5f, 0, loop, 1);
        soundPool.setVolume(streamId, 0.5f, 0.5f);
        return streamId;
    }

    protected void initSoundPool() {
        // Up to 20 sounds can play at once on the notification stream. Sound loading is
        // asynchronous, so a sound played right after loadSound may not be heard yet.
        soundPool = new SoundPool(20, AudioManager.STREAM_NOTIFICATION, 0);
        // 7: 按钮点击音效
        loadSound(7, R.raw.btn);
    }

    /**
     * Must run after initSoundPool, since it uses soundPool. Loading the same type twice keeps
     * only the newer ID for that key.
     */
    protected void loadSound(int type, int resId){
        int soundId = soundPool.load(this, resId, 1);
        soundIds.append(type, soundId);
    }

    /**
     * Asset URIs indexed from 0, so index 0 holds the first number clip.
     */
    protected static final String numberSoundPaths[] = new String[] {
            "file:///android_asset/num1.mp3",
            "file:///android_asset/num2.mp3",
            "file:///android_asset/num3.mp3",
            "file:///android_asset/num4.mp3"
    };

    protected static final String questionSoundPaths[] = new String[] {
            "file:///android_asset/第1题.mp3",
            "file:///android_asset/第2题.mp3",
            "file:///android_asset/第3题.mp3",
            "file:///android_asset/第4题.mp3",
    };

    /**
     * Single-action form: no second button text is passed, so the second action view keeps
     * whatever visibility the layout gives it.
     */
    public BaseNiceDialog showDialog(String title, String message, String btnText, View.OnClickListener clickListener) {
        return showDialogWithActions(title, message, btnText, null, clickListener, null);
    }

    protected BaseNiceDialog showDialogWithActions(String title, final String message, final String btnText, final String btnText2, final View.OnClickListener clickListener, final View.OnClickListener clickListener2) {
        return JalrorixNiceDialog.newInstance()
                .setLayoutId(R.layout.bdc_layout_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(com.othershe.nicedialog.ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView textView = (TextView) holder.getView(R.id.text);
                        TextView confirmView = (TextView) holder.getView(R.id.action1);
                        TextView cancelView = (TextView) holder.getView(R.id.action2);

                        textView.setText(message);
                        confirmView.setText(btnText);
                        confirmView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each button plays the click sound and closes the dialog before
                                // running its listener, so the dialog is gone when the listener
                                // runs. dismissAllowingStateLoss avoids the exception a plain
                                // dismiss throws after the activity state is saved.
                                playSoundDefault(7);
                                dialog.dismissAllowingStateLoss();
                                if (clickListener != null) {
                                    clickListener.onClick(v);
                                }
                            }
                        });
                        // The second action is shown and wired only when it has text; a null
                        // clickListener2 still lets it close the dialog.
                        if (btnText2 != null) {
                            cancelView.setVisibility(View.VISIBLE);
                            cancelView.setText(btnText2);
                            cancelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playSoundDefault(7);
                                    dialog.dismissAllowingStateLoss();
                                    if (clickListener2 != null) {
                                        clickListener2.onClick(v);
                                    }
                                }
                            });
                        }



                    }
                })
                .setWidth(300)
                .setOutCancel(false)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }

    /**
     * Dispatches each local broadcast to its hook on the main thread. The filter built in onCreate
     * admits only these five actions, so each delivered intent takes one branch.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jalrorix.action.virtualRole")) {
                String virtualRole = intent.getStringExtra("virtualRole");
                onVirtualRole(virtualRole);
            } else if (action.equals("jalrorix.action.updatePkData")) {
                onUpdatePkData();
            } else if (action.equals("jalrorix.action.Challenge")) {
                // The "Challenge" extra reaches onChallenge as its first argument and "tasksBean"
                // as its second, both as raw strings.
                String praiseStatus = intent.getStringExtra("Challenge");
                String tasksBean = intent.getStringExtra("tasksBean");
                onChallenge(praiseStatus, tasksBean);
            } else if (action.equals("jalrorix.action.pay_result")) {
                String product_id = intent.getStringExtra("product_id");
                onPayResult(product_id);
            } else if (action.equals("jalrorix.action.GameSuccess")) {
                onGameSuccess();
            }
        }
    };
    protected GameController gameController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSoundPool();
        // The controller is built once per activity from the shared API client options and is left
        // to subclasses through the protected field.
        gameController = GameControllerFactory.create(ServerConfig.ApiClient.getInstance().setOptions(true, false).build());
        IntentFilter filter = new IntentFilter("jalrorix.action.virtualRole");
        filter.addAction("jalrorix.action.updatePkData");
        filter.addAction("jalrorix.action.pay_result");
        filter.addAction("jalrorix.action.GameSuccess");
        filter.addAction("jalrorix.action.Challenge");
        // Registered with LocalBroadcastManager, so only broadcasts sent in-process through the
        // same manager arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);

    }

    protected String randomTip(){
        // Picks one of GameUtils.winTips uniformly at random and puts the tip prefix in front.
        int index = new Random().nextInt(GameUtils.winTips.length);
        return "小提示：" + GameUtils.winTips[index];
    }



    /**
     * Tries to show the resource as an animated GIF; if GifDrawable cannot decode it, it falls
     * back to setting it as a plain image resource.
     */
    protected void showGif(ImageView view, int res) {
        try {
            GifDrawable gif = new GifDrawable(getResources(), res);
            view.setImageDrawable(gif);
            gif.start();
        } catch (Exception e){
            e.printStackTrace();
            view.setImageResource(res);
        }
    }

    protected String staminaRecoveryTip(){
        int second = PowerStore.getRegainSeconds(getApplicationContext());
        // Up to 60 seconds the interval is shown in seconds. Above that it is shown in whole
        // minutes with integer division, so 90 seconds shows as 1 minute and 179 as 2.
        if(second<=60) {
            return "每" + second + "秒钟恢复1点体力，超过上限后不再自动恢复";
        } else {
            int minute = second / 60;
            return "每" + minute + "分钟恢复1点体力，超过上限后不再自动恢复";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where soundPool was never created.
        if (soundPool != null)
            soundPool.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    /**
     * Empty default hooks called from actionReceiver; subclasses override only the ones whose
     * broadcasts they care about.
     */
    protected void onVirtualRole(String obj) {
    }

    protected void onChallenge(String obj, String tasksBean) {
    }

    protected void onUpdatePkData() {

    }

    protected void onReset() {
    }

    protected void onPayResult(String product_id) {

    }

    protected void onGameSuccess() {
    }
}
