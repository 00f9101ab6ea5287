/*
 * Narrows the base host reference to WangXiaoActivity: it is cast in onCreate and cleared after
 * the base teardown in onDestroy, so subclasses call its methods without casting.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class BaseWXFragment extends BaseFragment {
    protected WangXiaoActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (WangXiaoActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
