/*
 * Registers two activity destinations of group "hfx" in the route atlas, each under a camel-case
 * key with a RouteMeta naming the activity class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.jalrorix.dub.DubVideoActivity;
import com.jalrorix.hfx.ui.HfxPlayAudioActivity;

import java.util.Map;

public class ARouter$$Group$$hfx implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps camel case while the stored path is lowercase, and lookups compare whole
    // keys, so callers use "/hfx/dubVideo" as written.
    atlas.put("/hfx/dubVideo", RouteMeta.build(RouteType.ACTIVITY, DubVideoActivity.class, "/hfx/dubvideo", "hfx", null, -1, Integer.MIN_VALUE));
    atlas.put("/hfx/hfxPlayAudio", RouteMeta.build(RouteType.ACTIVITY, HfxPlayAudioActivity.class, "/hfx/hfxplayaudio", "hfx", null, -1, Integer.MIN_VALUE));
  }
}
