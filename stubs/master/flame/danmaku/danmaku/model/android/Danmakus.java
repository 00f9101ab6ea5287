// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): the danmakus of a screen, kept by time.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) i--;
        items.add(i, item);
        return true;
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized List<BaseDanmaku> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized void removeItem(BaseDanmaku item) {
        items.remove(item);
    }
}
