package com.galveren.flippedjxb.sdk.config;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Config.DBManager;

/** The reader's database: the SDK's own (DBManager). */
public class DbConfig {
    public static com.iss.access.b.a_2 create(Context context) {
        return DBManager.getDaoConfig(context);
    }
}
