/*
 * Receives the emoji menu's taps: either the chosen expression or the delete key.
 */
package com.jalrorix.commonlib.view.emojicon.listener;

import com.jalrorix.commonlib.view.emojicon.domain.TimEmojicon;

public interface EmojiconMenuListener {
    void onExpressionClicked(TimEmojicon emojicon);

    void onDeleteImageClicked();
}
