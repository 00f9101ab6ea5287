/*
 * Wraps the Getui PushManager to bind and unbind a per-user alias and to set the tag list. Each
 * call passes the current time in milliseconds as the request's serial number string.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.Logger2;

import java.util.Set;

public class GetuiPushUtil {
    /**
     * 设置别名
     */
    public static void setAlias(Context context, String userId){
        // The alias is the user id passed through CacheKeyUtil.encode. deleteAlias applies the
        // same encoding to the stored user id, so unbinding targets the bound alias when the
        // stored id matches the one bound here.
        String alias = CacheKeyUtil.encode(String.valueOf(userId));
        PushManager.getInstance().bindAlias(context, alias, String.valueOf(System.currentTimeMillis()));
        Logger2.log("getui setAlias: "+alias);
    }

    /**
     * 删除别名
     */
    public static void deleteAlias(Context context){
        String alias = CacheKeyUtil.encode(AppUtils.getUserId(context));
        PushManager.getInstance().unBindAlias(context, alias, false, String.valueOf(System.currentTimeMillis()));
        Logger2.log("getui deleteAlias");
    }

    /**
     * 设置tag
     */
    public static void setTags(final Context context, final Set<String> tags){
        // Tags are copied into an array sized to the set, in the set's iteration order. An empty
        // set sends an empty array.
        Tag[] tagArray = new Tag[tags.size()];
        int i = 0;
        for (String tagName : tags) {
            Tag tag = new Tag();
            tag.setName(tagName);
            tagArray[i] = tag;
            i++;
        }
        PushManager.getInstance().setTag(context, tagArray, String.valueOf(System.currentTimeMillis()));
        Logger2.log("getui setTags");
    }
}
