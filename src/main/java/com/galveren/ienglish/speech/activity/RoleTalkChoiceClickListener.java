/*
 * Handles a tap on one role tile: it stores the tile's index as the activity's selected role,
 * shows the role name and loads that role's picture into the large role image.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.ienglish.speech.model.TalkLesson;

class RoleTalkChoiceClickListener implements View.OnClickListener {
    final RoleTalkChoicesHandler parent;
    final int index;
    final String roleName;
    final String basePath;
    final TalkLesson lesson;

    RoleTalkChoiceClickListener(RoleTalkChoicesHandler parent, int index, String roleName, String basePath, TalkLesson lesson) {
        this.parent = parent;
        this.index = index;
        this.roleName = roleName;
        this.basePath = basePath;
        this.lesson = lesson;
    }

    @Override
    public void onClick(View v) {
        parent.activity.selectedRole = index;
        parent.activity.roleNameView.setText(roleName);
        // The image path is built the same way as the tile avatar in RoleTalkChoicesHandler
        // ("data/<bookId>/mp4/captions/roleimg/<video without .mp4>/<role>.jpg", passed through
        // c32, prefixed with basePath), so the large image shows the same file as the tapped tile.
        parent.activity.imageLoader.display(parent.activity.roleImageView,
                basePath + SDKClient.getService(SdkApi.class).c32("data/"
                        + lesson.getBookId() + "/mp4/captions/roleimg/"
                        + lesson.getVideoFile().replace(".mp4", "") + "/" + roleName
                        + ".jpg"));
    }
}
