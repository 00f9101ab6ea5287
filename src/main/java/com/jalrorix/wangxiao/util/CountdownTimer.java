/*
 * Runs RxJava timers that report to a TickListener on the Android main thread. startCountdown
 * fires onFinish once after a delay, and startTicking emits a seconds countdown and then onFinish.
 * Both methods store their subscription in the single disposable field. cancel therefore stops
 * only the most recently started stream, and a cancelled stream never reaches onFinish.
 */
package com.jalrorix.wangxiao.util;

import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class CountdownTimer {
    private Disposable disposable;

    public void startCountdown(long countDownInterval, final TickListener listener) {
        // One-shot timer: after countDownInterval ms it emits once, onFinish runs on the main
        // thread, and then onComplete disposes the subscription.
        Observable.timer(countDownInterval, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Skips the callback if cancel has already disposed the subscription
                        // before the value reached the main thread.
                        if (listener != null && !disposable.isDisposed()) {
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        cancel();
                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });
    }

    public void startTicking(long millisInFuture, final TickListener listener) {
        final long tickDuration = 20;
        final long countdown = millisInFuture;
        // Ticks every 20 ms, limited to millisInFuture/20 ticks. Under 20 ms the limit is zero, so
        // the stream completes at once and calls onFinish with no onTick.
        Observable.interval(tickDuration, TimeUnit.MILLISECONDS)
                .take(millisInFuture/tickDuration)
                .map(new Function() {
                    @Override
                    public Long apply(@NonNull Object aLong) throws Exception {
                        // Maps tick n to the whole seconds left, rounded up. For 3000 ms, ticks 0
                        // to 49 give 3, ticks 50 to 99 give 2 and ticks 100 to 149 give 1;
                        // distinct then passes 3, 2 and 1 once each.
                        return (countdown - (((Long)aLong)+1)*tickDuration)/1000 + 1;
                    }
                })
                .distinct()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (listener != null && !disposable.isDisposed()){
                            listener.onTick(aLong);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // onFinish fires only on normal completion; after cancel this is never
                        // reached.
                        if (listener != null){
                            listener.onFinish();
                        }
                    }
                });
    }

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public interface TickListener {
        void onTick(Long second);

        void onFinish();
    }
}
