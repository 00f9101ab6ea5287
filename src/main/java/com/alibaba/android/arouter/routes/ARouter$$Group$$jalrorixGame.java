/*
 * Registers the four activity destinations of the game group in the route atlas. Keys use the
 * "/jalrorixGame/" prefix, while each RouteMeta carries "namiboxgame" as its group and a lowercase
 * path under that name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.jalrorix.game.GameActivity;
import com.jalrorix.game.LevelLineActivity;
import com.jalrorix.game.LevelListActivity;
import com.jalrorix.game.RoomListActivity;

import java.util.Map;

/**
 * ARouter$$Root$$game registers this class under group "jalrorixGame"; every key here shares that
 * prefix.
 */
public class ARouter$$Group$$jalrorixGame implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/jalrorixGame/openGame", RouteMeta.build(RouteType.ACTIVITY, GameActivity.class, "/namiboxgame/opengame", "namiboxgame", null, -1, Integer.MIN_VALUE));
    // The key openLevelCard opens LevelListActivity, whose name does not echo the key, so trace
    // this route by its key.
    atlas.put("/jalrorixGame/openLevelCard", RouteMeta.build(RouteType.ACTIVITY, LevelListActivity.class, "/namiboxgame/openlevelcard", "namiboxgame", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorixGame/openLevelLine", RouteMeta.build(RouteType.ACTIVITY, LevelLineActivity.class, "/namiboxgame/openlevelline", "namiboxgame", null, -1, Integer.MIN_VALUE));
    // openPkRoom opens RoomListActivity.
    atlas.put("/jalrorixGame/openPkRoom", RouteMeta.build(RouteType.ACTIVITY, RoomListActivity.class, "/namiboxgame/openpkroom", "namiboxgame", null, -1, Integer.MIN_VALUE));
  }
}
