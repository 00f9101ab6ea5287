package com.jalrorix.wangxiao.danmaku;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSON数据源的弹幕
 */
public class JsonDanmakuParser extends master.flame.danmaku.danmaku.parser.BaseDanmakuParser {

    @Override
    public IDanmakus b() {
        return parseDanmakus();
    }

    /**
     * Returns an empty e unless field a holds a master.flame.danmaku.danmaku.parser.android.JSONSource instance. It
     * never returns null.
     */
    public Danmakus parseDanmakus() {
        if (a!=null && a  instanceof master.flame.danmaku.danmaku.parser.android.JSONSource) {
            master.flame.danmaku.danmaku.parser.android.JSONSource jsonDanmakus = (master.flame.danmaku.danmaku.parser.android.JSONSource)a;
            return parseArray(jsonDanmakus.b());
        } else {
            return new Danmakus();
        }
    }

    private Danmakus parseArray(JSONArray array) {
        Danmakus danmakus = new Danmakus();

        // A null or empty array gives an empty collection rather than null.
        if (array==null || array.length()==0) {
            return danmakus;
        }
        for(int i=0;i<array.length();++i) {
            // A bad element is logged and skipped, and later elements are still parsed.
            try {
                JSONObject object = array.getJSONObject(i);
                if (object != null) {
                    danmakus = parseItem(object, danmakus);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return danmakus;
    }

    private Danmakus parseItem(JSONObject object, Danmakus danmakus) {
        if (danmakus == null)
            danmakus = new Danmakus();

        if (object == null || object.length() == 0)
            return danmakus;
        for (int i = 0; i < object.length(); i++) {
            try {
                // Field "c" is a comma list: index 0 is the time in seconds, 1 the RGB colour, 2
                // the type and 3 the size.
                String[] strings = object.getString("c").split(",");
                if (strings != null && strings.length > 0) {
                    int type = Integer.parseInt(strings[2]);
                    // Items of type 7 are left out of the result.
                    if (type == 7)
                        continue;
                    // Converts seconds to milliseconds, so "12.5" becomes 12500.
                    long showtime = (long) (Float.parseFloat(strings[0]) * 1000);
                    int color = Integer.parseInt(strings[1]);
                    // Forces full alpha, so 0xFF0000 becomes 0xFFFF0000.
                    color = color | 0xff000000;
                    float float_size = Float.parseFloat(strings[3]);
                    BaseDanmaku danmaku = h.t.a(type, h);
                    if (danmaku != null) {
                        danmaku.d(showtime);
                        danmaku.k = float_size * (Danmakus - 0.6F);
                        danmaku.f = color;
                        // Field i is opaque white (-1) for opaque-black items and opaque black
                        // otherwise.
                        danmaku.i = (color == -0x1000000) ? -1 : -0x1000000;
                        master.flame.danmaku.danmaku.util.DanmakuUtils.fillText(danmaku, object.optString("m", "...."));
                        danmaku.r = i;
                        danmaku.a(b);
                        danmakus.a(danmaku);
                    }
                }
            } catch (JSONException | NumberFormatException e) {

            }

        }

        return danmakus;
    }
}
