/*
 * Builds a black video view in code as three stacked layers: a texture view inside an aspect-ratio
 * frame, an image shutter over it, and a control bar along the bottom. setPlayer wires a player to
 * the texture and to this view's listeners and hands it to the control bar. The player's video
 * size and first-frame events then reshape the frame and hide the shutter. Taps toggle the control
 * bar and the end of playback turns it back on, with each change reported to an optional
 * visibility listener.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Shows a player's video, a shutter (the thumbnail) until the first frame and a {@link PlayControlView} that a
 * tap shows or hides.
 */
public class PlayerView extends FrameLayout implements Player.EventListener, VideoRendererEventListener {

    public interface VisibilityListener {
        void onVisibilityChange(boolean visible);
    }

    private final AspectRatioFrameLayout contentFrame;
    private final TextureView textureView;
    private final ImageView shutterView;
    private final PlayControlView controller;
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    /**
     * Holds what setControllerVisible last asked for and starts true; a tap reads it to decide
     * which way to toggle.
     */
    private boolean controllerVisible = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        contentFrame = new AspectRatioFrameLayout(context);
        textureView = new TextureView(context);
        contentFrame.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Views are added bottom to top, so the shutter covers the video and the control bar sits
        // above both.
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        shutterView = new ImageView(context);
        shutterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Stays hidden until a caller shows it through getShutterView; only the first rendered
        // frame hides it again.
        shutterView.setVisibility(GONE);
        addView(shutterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * The old player is detached from listener, texture and debug listener before the new one is
     * attached, so a replaced player stops drawing into this view and sending it events.
     */
    public void setPlayer(SimpleExoPlayer newPlayer) {
        if (player != null) {
            player.removeListener(this);
            player.clearVideoTextureView(textureView);
            player.setVideoDebugListener(null);
        }
        player = newPlayer;
        // This also runs with null, so the control bar drops the old player too.
        controller.setPlayer(newPlayer);
        if (player != null) {
            player.addListener(this);
            player.setVideoTextureView(textureView);
            player.setVideoDebugListener(this);
        }
    }

    public PlayControlView getController() {
        return controller;
    }

    public ImageView getShutterView() {
        return shutterView;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }

    public void setControllerVisible(boolean visible) {
        controllerVisible = visible;
        if (visible) controller.show();
        else controller.hide();
        // The listener hears every change, including those from taps and from playback ending.
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visible);
    }

    /** The frame the video shows now. */
    public Bitmap getBitmap() {
        return textureView.getBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release toggles, so one tap flips visibility once. Returning true for every
        // action, the down press included, is what lets the release reach this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setControllerVisible(!controllerVisible);
            // Sends the tap through the click path so click listeners and accessibility see it.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The frame ratio is display width over height. For 1280x720 with square pixels it is
        // about 1.78; for 720x576 with a pixel ratio of 16/15 it is 768/576, about 1.33. A height
        // of 0 falls back to 1 instead of dividing by zero.
        contentFrame.setAspectRatio(height == 0 ? 1 : width * pixelWidthHeightRatio / height);
    }

    @Override
    public void onRenderedFirstFrame(android.view.Surface surface) {
        // Keeps the thumbnail up until real video is on screen.
        shutterView.setVisibility(GONE);
    }

    /**
     * This callback and the empty ones below are required by the interfaces and do nothing here.
     */
    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the ended state changes anything: the controls come back on, whatever their state
        // before.
        if (playbackState == Player.STATE_ENDED) setControllerVisible(true);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }
}
