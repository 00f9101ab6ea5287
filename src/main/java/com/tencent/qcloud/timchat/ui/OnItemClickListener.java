/*
 * Callback that adapters use to report a tapped item's view and its list position.
 */
package com.tencent.qcloud.timchat.ui;

import android.view.View;

/**
 * Item点击事件
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
