package com.galveren.flippedjxb.sdk.Config;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Help.CacheHelp;
import com.iss.access.b;

/**
 * The SDK's own database (downloads, auth records, versions, speech counts) in the app's database folder.
 */
public class DBManager {
    public static final String DB_NAME = "flippedjxb.db";

    public static b.a_2 getDaoConfig(Context context) {
        CacheHelp.init(context);
        b.a_2 config = new b.a_2(context);
        config.a(DB_NAME);
        return config;
    }
}
