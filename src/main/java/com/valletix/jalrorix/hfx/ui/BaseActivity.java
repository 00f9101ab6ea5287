/*
 * Adds a helper that locks the screen to portrait or landscape for the AbsActivity subclasses
 * below it.
 */
package com.valletix.jalrorix.hfx.ui;

import android.content.pm.ActivityInfo;

import com.valletix.jalrorix.common.app.AbsActivity;

public abstract class BaseActivity extends AbsActivity{

    protected void setOrientation(boolean isPortrait) {
        setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
