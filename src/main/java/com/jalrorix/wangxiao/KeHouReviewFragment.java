/*
 * Adapts the after-class page for review. It adds a back button that calls the callback's
 * onBackPressed, hides the fifth tab background, the second tab row and the score-rate views, and
 * swaps in its own score adapter. If the ReviewActivity is still loading when the view is created,
 * a loading layout covers the content until a ReviewSubmitEvent arrives on the main thread.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalrorix.wangxiao.adapter.ScoreAdapter;
import com.jalrorix.wangxiao.event.ReviewSubmitEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KeHouReviewFragment extends KeHouFragment {
    View loadingLayout;
    View contentLayout;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = view.findViewById(R2.id.loading_layout);
        contentLayout = view.findViewById(R2.id.content_layout);
        View kehouBack = view.findViewById(R2.id.kehou_back);
        kehouBack.setVisibility(View.VISIBLE);
        kehouBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackPressed();
            }
        });
        // The callback must be a ReviewActivity for this cast to succeed.
        if (((ReviewActivity) callback).isLoading()) {
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void selectInitialTab() {
        selectTab(0);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Needs tabBgs to hold at least five entries.
        tabBgs[4].setVisibility(View.GONE);
        tabLayout2.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSubmit(ReviewSubmitEvent e) {
        loadingLayout.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showScoreRate(int rate) {
        rankRateText.setVisibility(View.GONE);
        scoreProgress.setVisibility(View.GONE);
    }

    @Override
    protected void setScoreAdapter(ScoreAdapter adapter) {
        // Replaces the passed adapter with one built from classScore.scoreDetails, with the flag
        // set to true.
        super.setScoreAdapter(new ScoreAdapter(callback, true, classScore.scoreDetails, callback.getRoom()));
    }
}
