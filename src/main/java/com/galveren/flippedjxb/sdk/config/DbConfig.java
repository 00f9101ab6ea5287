package com.galveren.flippedjxb.sdk.config;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Config.DBManager;

/** The reader's database: the SDK's own (DBManager). */
public class DbConfig {
    public static com.iss.access.DbUtils.DaoConfig create(Context context) {
        return DBManager.getDaoConfig(context);
    }
}
