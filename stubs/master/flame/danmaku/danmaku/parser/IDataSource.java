// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): where a parser reads its danmakus.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();

    void release();
}
