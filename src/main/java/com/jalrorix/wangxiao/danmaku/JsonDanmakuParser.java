/*
 * Builds a Danmakus list from a JSONArray data source, one entry per array element. parse
 * delegates to parseDanmakus, which checks the source type and hands the array to parseArray,
 * which loops over the objects and feeds each to parseItem. parseItem decodes the comma-separated
 * "c" attributes and the "m" text into a BaseDanmaku from the context's factory. Malformed items
 * are logged and skipped, so the result may hold fewer items than the array.
 */
package com.jalrorix.wangxiao.danmaku;

import android.graphics.Color;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.JSONSource;
import master.flame.danmaku.danmaku.util.DanmakuUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON数据源的弹幕
 */
public class JsonDanmakuParser extends BaseDanmakuParser {

    /**
     * Delegates so callers get the same result through the library interface.
     */
    @Override
    public IDanmakus parse() {
        return parseDanmakus();
    }

    /**
     * Returns an empty Danmakus unless the data source is a JSONSource. It
     * never returns null.
     */
    public Danmakus parseDanmakus() {
        if (mDataSource!=null && mDataSource  instanceof JSONSource) {
            JSONSource jsonDanmakus = (JSONSource)mDataSource;
            return parseArray(jsonDanmakus.data());
        } else {
            return new Danmakus();
        }
    }

    /**
     * A null or empty array yields an empty list instead of null.
     */
    private Danmakus parseArray(JSONArray array) {
        Danmakus danmakus = new Danmakus();

        if (array==null || array.length()==0) {
            return danmakus;
        }
        // A JSONException on one element is caught inside the loop, so later elements are still
        // parsed.
        for(int i=0;i<array.length();++i) {
            try {
                JSONObject object = array.getJSONObject(i);
                if (object != null) {
                    danmakus = parseItem(object, danmakus, i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return danmakus;
    }

    /**
     * Adds at most one item to the given list and returns it. The "c" string must have more than
     * three comma-separated fields: time in seconds, colour, type and text size, in that order.
     */
    private Danmakus parseItem(JSONObject object, Danmakus danmakus, int i) {
        if (danmakus == null)
            danmakus = new Danmakus();

        if (object == null || object.length() == 0)
            return danmakus;
        try {
            // A missing "c" key throws JSONException, which the catch below turns into a skipped
            // item.
            String[] strings = object.getString("c").split(",");
            if (strings != null && strings.length > 3) {
                int type = Integer.parseInt(strings[2]);
                // Special items are left out of the result.
                if (type == BaseDanmaku.TYPE_SPECIAL)
                    return danmakus;
                // Seconds become milliseconds and fractions are truncated, so "12.5" gives 12500.
                long showtime = (long) (Float.parseFloat(strings[0]) * 1000);
                int color = Integer.parseInt(strings[1]);
                // The top byte is forced to fully opaque, so 16777215 becomes 0xFFFFFFFF (opaque
                // white).
                color = color | 0xff000000;
                float float_size = Float.parseFloat(strings[3]);
                // The factory may return null for a type it does not handle; the item is then
                // dropped.
                BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(type, mContext);
                if (danmaku != null) {
                    danmaku.setTime(showtime);
                    // Size is scaled by display density less 0.6, so size 25 at density 2.0
                    // becomes 35.
                    danmaku.textSize = float_size * (mDispDensity - 0.6F);
                    danmaku.textColor = color;
                    // The shadow is white for opaque-black items and black otherwise.
                    danmaku.textShadowColor = (color == Color.BLACK) ? Color.WHITE : Color.BLACK;
                    // Falls back to "...." when "m" is absent.
                    DanmakuUtils.fillText(danmaku, object.optString("m", "...."));
                    // The index records the item's position in the source array, including skipped
                    // positions.
                    danmaku.index = i;
                    danmaku.setTimer(mTimer);
                    danmakus.addItem(danmaku);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return danmakus;
    }
}
