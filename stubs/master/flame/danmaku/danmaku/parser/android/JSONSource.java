// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): a JSON array of danmakus.
package master.flame.danmaku.danmaku.parser.android;

import master.flame.danmaku.danmaku.parser.IDataSource;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONSource implements IDataSource<JSONArray> {
    private JSONArray array;

    public JSONSource(String json) throws JSONException {
        array = new JSONArray(json);
    }

    public JSONSource(JSONArray array) {
        this.array = array;
    }

    @Override
    public JSONArray data() {
        return array;
    }

    @Override
    public void release() {
        array = null;
    }
}
