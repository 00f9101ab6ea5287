/*
 * Sends JPush alias and tag requests, each numbered from a shared counter that increments per
 * request. The public operating flag is set before each request, and every method returns early
 * while it is true.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;

import java.util.Set;

public class JPushUtil {
    private static int sequenceNumber = 1;
    public static boolean operating = false;   //标识是否更新tag alias 等中

    public static void setAlias(Context context, String userId){
        String oldAlias = PrefUtils.getString(context, "alias_operator_result", null);
        final String alias = CacheKeyUtil.encode(String.valueOf(userId));
        // Also skips when the encoded alias equals the one saved under alias_operator_result,
        // which avoids rebinding the same alias.
        if(operating || alias.equals(oldAlias)) return;
        operating = true;
        JPushInterface.setAlias(context, sequenceNumber++, alias);
        Logger2.log("setAlias: "+alias);
    }

    public static void deleteAlias(Context context){
        if(operating) return;
        operating = true;
        JPushInterface.deleteAlias(context, sequenceNumber++);
        Logger2.log("deleteAlias");
    }

    public static void setTags(Context context, Set<String> tags){
        if(operating) return;
        operating = true;
        JPushInterface.setTags(context, sequenceNumber++, tags);
        Logger2.log("setTags");
    }
}
