/*
 * Host side of a live room: once the parent has created the room client, onCreate sets up the
 * preview surface, title, and chat and question tabs. The SurfaceHolder callbacks tie the camera's
 * life to the preview surface: surfaceCreated opens and starts the camera and surfaceDestroyed
 * releases it. getCamera hands out the current instance, which may be null.
 */
package com.example.live;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.example.live.ui.ChatFragment;
import com.example.live.ui.QaFragment;
import com.example.live.view.CustomMenuView;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The host's live screen: the camera preview (long press focuses, vertical swipes set volume and brightness), the
 * chat and the questions to answer. Opened by the web page's openLive command with "broadcast" permission.
 */
public class LaunchLiveActivity extends LiveRoomActivity implements SurfaceHolder.Callback {
    /** Set while the camera focuses, so that a second long press waits. */
    public boolean focusing;
    private Camera camera;

    @Override
    protected int getRole() {
        return UserInfo.ROLE_HOST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null client means the parent found no room and already called finish, so the rest of
        // setup is skipped.
        if (rtSdk == null) return;
        setContentView(R.layout.activity_launch_live);
        ((TextView) findViewById(R.id.live_title)).setText(getIntent().getStringExtra("presenter_nick"));
        ((SurfaceView) findViewById(R.id.live_preview)).getHolder().addCallback(this);
        final ViewPager pager = (ViewPager) findViewById(R.id.live_pager);
        ((CustomMenuView) findViewById(R.id.live_menu_view)).setonSingleTabListener(new CustomMenuView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                // The listener reads both fragment fields only on a tap, after onCreate has
                // assigned them below.
                chatFragment.clearInputFocus();
                qaFragment.clearInputFocus();
            }
        });
        chatFragment = ChatFragment.newInstance();
        qaFragment = QaFragment.newInstance();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(chatFragment);
        fragments.add(qaFragment);
        setTabs(pager, fragments, getResources().getStringArray(R.array.live_launch_tabs));
    }

    public RtSdk getRtSdk() {
        return rtSdk;
    }

    /** The open camera, or null while none is open. */
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null when there is no back camera; the NullPointerException that
            // follows is a RuntimeException and lands in the same catch.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            toast(getString(R.string.live_camera_error));
            // Releasing here closes a camera that opened but failed to preview; when the field is
            // null the call does nothing.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Stopping the preview before release, and nulling the field, let a later
            // surfaceCreated open the camera again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
