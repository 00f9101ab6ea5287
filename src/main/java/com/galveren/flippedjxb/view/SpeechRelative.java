/*
 * A compound view holding a row of image buttons that control read-aloud playback: play/pause,
 * three reading modes of which at most one is shown as selected, a translate toggle, and a
 * settings dialog. On first attach it inflates its layout and routes every button click to its own
 * onClick; on each attach it loads the SpeechConfig stored in DataCache under "speech", creating a
 * default one if absent. onClick changes that shared config, swaps button images, drives the
 * AudioPlayer singleton, and in most branches writes the config back and notifies the
 * ModeChangeListener. setListener must be called before any mode or translate button is clicked,
 * because those branches call the listener directly.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galveren.flippedjxb.dialog.SettingsDialog;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.model.SpeechConfig;
import com.galveren.flippedjxb.sdk.player.AudioPlayer;
import com.galveren.flippedjxb.sdk.data.SpeechReadMode;
import com.galveren.flippedjxb.sdk.util.DataCache;
import com.galveren.flippedjxb.sdk.util.UiUtils;

public class SpeechRelative extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private View contentView;
    private ImageView playButton, repeatButton, singButton, serialReadButton, translateButton, setButton;
    /**
     * True while the play button shows the pause image; play clicks flip it, and mode changes set
     * it directly.
     */
    private boolean playing;
    private SpeechConfig speechConfig;
    private DataCache dataCache;
    private SettingsDialog settingsDialog;
    /**
     * Called after a mode or translate change so the host can reload or replay with the new
     * config.
     */
    ModeChangeListener listener;

    public interface ModeChangeListener {
        void onModeChanged();
    }

    public void setListener(ModeChangeListener listener) {
        this.listener = listener;
    }

    public SpeechRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SpeechRelative(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching to a window calls this again; the null check keeps the layout from being
        // inflated and added a second time.
        if (contentView == null) {
            contentView = inflate(context, R.layout.ienglish_speech_relative, null);
            playButton = (ImageView) contentView.findViewById(R.id.speech_read_play);
            repeatButton = (ImageView) contentView.findViewById(R.id.speech_read_repeat);
            singButton = (ImageView) contentView.findViewById(R.id.speech_read_sing);
            serialReadButton = (ImageView) contentView.findViewById(R.id.speech_read_serialread);
            translateButton = (ImageView) contentView.findViewById(R.id.speech_read_translate);
            setButton = (ImageView) contentView.findViewById(R.id.speech_read_set);
            playButton.setOnClickListener(this);
            repeatButton.setOnClickListener(this);
            singButton.setOnClickListener(this);
            serialReadButton.setOnClickListener(this);
            translateButton.setOnClickListener(this);
            setButton.setOnClickListener(this);
            addView(contentView);
        }


        // The config is read again on every attach, so this view picks up whatever the cache holds
        // under "speech" at that moment.
        dataCache = DataCache.getInstance(context);
        speechConfig = (SpeechConfig) dataCache.get("speech");
        // A missing config gets speed 0 and rate 1 and is cached at once, so later clicks always
        // have an object to change.
        if (speechConfig == null) {
            speechConfig = new SpeechConfig();
            speechConfig.setSpeed(0);
            speechConfig.setRate(1);
            dataCache.put("speech", speechConfig);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles the shared AudioPlayer between pause and start; while playing the button shows
        // the pause image, otherwise the play image.
        if (id == R.id.speech_read_play) {
            if (playing) {
                AudioPlayer.getInstance().pause();
                playButton.setImageResource(R.drawable.ienglish_speech_play);

                playing = false;

            } else {
                AudioPlayer.getInstance().start();
                playButton.setImageResource(R.drawable.ienglish_speech_pause);
                playing = true;

            }
        } else if (id == R.id.speech_read_repeat) {
            // All three mode icons are cleared first, so after the branch sets its own icon at
            // most one mode looks selected.
            resetModeIcons();
            // Clicking the active mode turns it off: mode becomes UNNORMAL, the play button is
            // hidden, playback stops and the config is saved. Otherwise repeat mode is selected
            // and the listener is told, with no toast, play-button change or cache write.
            if (speechConfig.getMode() == SpeechReadMode.REPEAT.value()) {
                repeatButton.setImageResource(R.drawable.ienglish_speech_repeat_unclick);
                speechConfig.setMode(SpeechReadMode.UNNORMAL.value());
                UiUtils.showToast(context, "关闭复读模式", Toast.LENGTH_SHORT);
                playButton.setVisibility(GONE);
                playing = false;
                stopSpeech();
                dataCache.put("speech", speechConfig);
            } else {
                repeatButton.setImageResource(R.drawable.ienglish_speech_repeat_click);
                speechConfig.setMode(SpeechReadMode.REPEAT.value());
                listener.onModeChanged();
            }
        } else if (id == R.id.speech_read_sing) {
            resetModeIcons();
            // Turning single mode on shows the play button with the pause image and marks it
            // playing before saving and notifying, so the UI matches playback the listener starts.
            if (speechConfig.getMode() == SpeechReadMode.SINGLE.value()) {
                singButton.setImageResource(R.drawable.ienglish_speech_sing_unclick);
                speechConfig.setMode(SpeechReadMode.UNNORMAL.value());
                UiUtils.showToast(context, "关闭单句模式", Toast.LENGTH_SHORT);
                playButton.setVisibility(GONE);
                playing = false;
                stopSpeech();
                dataCache.put("speech", speechConfig);
            } else {
                singButton.setImageResource(R.drawable.ienglish_speech_sing_click);
                speechConfig.setMode(SpeechReadMode.SINGLE.value());
                UiUtils.showToast(context, "开启单句模式", Toast.LENGTH_SHORT);
                playButton.setVisibility(VISIBLE);
                playing = true;
                playButton.setImageResource(R.drawable.ienglish_speech_pause);
                dataCache.put("speech", speechConfig);
                listener.onModeChanged();
            }
        } else if (id == R.id.speech_read_serialread) {
            resetModeIcons();
            if (speechConfig.getMode() == SpeechReadMode.SERIALREAD.value()) {
                serialReadButton.setImageResource(R.drawable.ienglish_speech_serialread_unclick);
                speechConfig.setMode(SpeechReadMode.UNNORMAL.value());
                UiUtils.showToast(context, "关闭连读模式", Toast.LENGTH_SHORT);
                playButton.setVisibility(GONE);
                playing = false;
                // Unlike the other off branches, this one also resets the play image, so a later
                // return to a mode shows the right icon.
                playButton.setImageResource(R.drawable.ienglish_speech_play);
                stopSpeech();
                dataCache.put("speech", speechConfig);
            } else {
                serialReadButton.setImageResource(R.drawable.ienglish_speech_serialread_click);
                speechConfig.setMode(SpeechReadMode.SERIALREAD.value());
                UiUtils.showToast(context, "开启连读模式", Toast.LENGTH_SHORT);
                playButton.setVisibility(VISIBLE);
                playing = true;
                playButton.setImageResource(R.drawable.ienglish_speech_pause);
                dataCache.put("speech", speechConfig);
                listener.onModeChanged();
            }
        } else if (id == R.id.speech_read_translate) {
            // Translate is independent of the reading mode; either way the new flag is saved and
            // the listener notified.
            if (speechConfig.isTranslate()) {
                speechConfig.setTranslate(false);
                translateButton.setImageResource(R.drawable.ienglish_speech_translate_unclick);
            } else {
                speechConfig.setTranslate(true);
                translateButton.setImageResource(R.drawable.ienglish_speech_translate_click);
            }

            dataCache.put("speech", speechConfig);
            listener.onModeChanged();
        } else {
            settingsDialog = new SettingsDialog(context, R.style.dialog);
            settingsDialog.setActionListener(new DialogActionListener(SpeechRelative.this));
            settingsDialog.show();
        }
    }


    /**
     * 停止播放
     */
    private void stopSpeech() {
        AudioPlayer.getInstance().stop();
    }

    /**
     * Only the icons change here; the stored mode is left to the caller.
     */
    private void resetModeIcons() {
        repeatButton.setImageResource(R.drawable.ienglish_speech_repeat_unclick);
        singButton.setImageResource(R.drawable.ienglish_speech_sing_unclick);
        serialReadButton.setImageResource(R.drawable.ienglish_speech_serialread_unclick);
    }
}
