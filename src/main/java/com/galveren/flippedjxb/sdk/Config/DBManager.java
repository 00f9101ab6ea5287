package com.galveren.flippedjxb.sdk.Config;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Help.CacheHelp;
import com.iss.access.DbUtils;

/**
 * The SDK's own database (downloads, auth records, versions, speech counts) in the app's database folder.
 */
public class DBManager {
    public static final String DB_NAME = "flippedjxb.db";

    public static DbUtils.DaoConfig getDaoConfig(Context context) {
        CacheHelp.init(context);
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName(DB_NAME);
        return config;
    }
}
