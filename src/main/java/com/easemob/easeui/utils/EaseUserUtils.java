package com.easemob.easeui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.easemob.easeui.R;

public class EaseUserUtils {

    /** A user with no avatar of his own shows the default one. */
    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        imageView.setImageResource(R.drawable.ease_default_avatar);
    }
}
