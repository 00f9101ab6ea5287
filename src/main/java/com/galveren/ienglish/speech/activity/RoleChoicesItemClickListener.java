/*
 * Rewrites the shared role preview when a role column is tapped. It puts that role's name into
 * roleNameView and loads its image into roleImage, building the URL the same way
 * RoleChoicesHandler does and reaching the activity through the handler.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

import java.io.File;

class RoleChoicesItemClickListener implements View.OnClickListener {

    private final RoleChoicesHandler handler;
    /**
     * Position in voiceEntity.getRoles() when the column was built; the role list must not be
     * replaced afterwards.
     */
    private final int index;

    RoleChoicesItemClickListener(RoleChoicesHandler handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        handler.activity.roleNameView.setText(handler.activity.voiceEntity.getRoles().get(index).getName());
        handler.activity.bitmapUtils.display(handler.activity.roleImage, handler.activity.averUrl + SDKClient.getService(SdkApi.class).d16(handler.activity.moduleName)
                + File.separator + SDKClient.getService(SdkApi.class).d32("data/" + handler.activity.moduleName + "/voice/"
                + handler.activity.module + "/image/" + handler.activity.voiceEntity.getRoles().get(index).getImage()));
    }
}
