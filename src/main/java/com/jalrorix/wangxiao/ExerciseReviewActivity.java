/*
 * Loads an exercise-review document from the URL in the "exercises_review_url" extra and shows its
 * exercises in an ExerciseReviewFragment. The request runs on the io scheduler and delivers on the
 * main thread. A failure shows a toast and closes the screen. Player state changes from the base
 * activity are forwarded to the fragment, and the subscription is disposed in onDestroy.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalrorix.wangxiao.api.ServiceFactory;
import com.jalrorix.wangxiao.bean.ExerciseReview;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/jalrorixWangXiao/exerciseReview")
public class ExerciseReviewActivity extends BaseWangXiaoActivity {

    ExerciseReviewFragment reviewFragment;
    ExerciseReview exerciseReview;
    /**
     * Captured in onSubscribe so onDestroy can cancel a request that is still running.
     */
    Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_exercise_review);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadExerciseReview();
    }

    // 加载练习回顾数据
    private void loadExerciseReview() {
        String url = getIntent().getStringExtra("exercises_review_url");
        ServiceFactory.create().getExerciseReview(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ExerciseReview>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ExerciseReview value) {
                        exerciseReview = value;
                        showExerciseReview();
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast("获取数据失败");
                        finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 显示练习回顾页面
    private void showExerciseReview() {
        reviewFragment = new ExerciseReviewFragment();
        reviewFragment.setReviews(exerciseReview.exercises);
        // commitAllowingStateLoss lets the transaction proceed when the response arrives after the
        // activity has saved its state, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.exercise_analyse, reviewFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        // The fragment is null until data has loaded, so earlier player events are not passed on.
        if (reviewFragment != null) reviewFragment.onStatusChanged(playWhenReady, playbackState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
