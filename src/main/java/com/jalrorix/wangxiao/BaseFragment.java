/*
 * Abstract base fragment: onCreate builds a Handler that delivers to this fragment's own
 * handleMessage and casts the host to BaseWangXiaoActivity. onDestroy disposes any stored Rx
 * subscription, drops the host reference and clears the handler queue. Subclasses receive
 * progress, stage and playback changes through the empty hook methods, which they override as
 * needed.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.jalrorix.wangxiao.bean.Schedule;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment implements Handler.Callback {
    protected BaseWangXiaoActivity callback;
    protected Handler handler;
    protected Disposable disposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        callback = (BaseWangXiaoActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        callback = null;
        // A null token removes every pending message and runnable, so nothing reaches
        // handleMessage after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void onProgress(long progress, long min, long max) {
    }

    public void onStageChanged2(Schedule.Stage stage, int room_status) {

    }

    public void onStatusChanged(boolean playWhenReady, int playbackState) {
    }
}
