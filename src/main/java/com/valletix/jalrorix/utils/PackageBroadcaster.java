/*
 * Sends copies of one intent to companion app packages, each copy limited to a single package.
 * Also builds the user info JSON from stored preferences.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;
import android.content.Intent;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;

import java.util.Set;

public class PackageBroadcaster {

    public static final String[] packageNames = {
            "com.xuexue.lms.english.android.jalrorix",
            "com.xuexue.lms.math.android.jalrorix",
            "com.xuexue.lms.zhstory.android.jalrorix",
            "com.xuexue.lms.assessment.android.jalrorix",
            "com.xuexue.babywrite.jalrorix",
            "com.xuexue.lms.zhzombie.android.jalrorix",
            "com.xuexue.lms.zhcourse.android.jalrorix",
            "com.xuexue.lms.matown.android.jalrorix",
            "com.xuexue.lms.enpirate.android.jalrorix",
            "com.xuexue.lms.ccjump.android.jalrorix",
            "com.xuexue.lms.ccmountain.android.jalrorix",
    };

    /**
     * Concatenates the current user id, that user's head image and the stored phone number (empty
     * if absent). user_name is always the same fixed literal.
     */
    public static String getUserInfoJson(Context context) {
        String userid = AppUtils.getUserId(context);
        String headImage = PrefUtils.getHeadImage(context, userid);
        return "{\"userid\":\"" + userid + "\",\"phone_number\":\"" + PrefUtils.getString(context, "user_phone", "") + "\",\"user_name\":\"匿名\",\"head_image\":\"" + headImage + "\"}";
    }

    public static void broadcastToPackages(Context context, Intent intent) {
        Set<String> packages = PrefUtils.getStringSet(context, "package_list", null);
        for (String packageName: packageNames) {
            // Listed packages already in the stored set are skipped here because the loop below
            // sends to them. With no stored set, every listed package receives a copy.
            if (packages == null || !packages.contains(packageName)) {
                Logger2.log("通知包："+ packageName);
                Intent ix = new Intent(intent);
                ix.setPackage(packageName);
                context.sendBroadcast(ix);
            }
        }
        if (packages != null) {
            // Every stored package receives a copy whether listed or not, so a package in both
            // places gets exactly one. For example, stored {math package, an unlisted one} sends
            // to the ten other listed packages, then to those two.
            for (String packageName : packages) {
                Logger2.log("通知包："+packageName);
                Intent ix = new Intent(intent);
                ix.setPackage(packageName);
                context.sendBroadcast(ix);
            }
        }
    }
}
