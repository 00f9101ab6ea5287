/*
 * Registers fourteen activity destinations for group "jalrorix" in the atlas that
 * ARouter$$Root$$app2 points to. Each entry pairs a camel-case key with a RouteMeta that holds the
 * activity class, a lowercase copy of the path, the group name, a null parameter-type map, and the
 * fixed values -1 and Integer.MIN_VALUE for the priority and extra arguments. The method only adds
 * entries and keeps no state, so a repeated call puts new metadata with the same values under the
 * same keys.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.valletix.jalrorix.book.BookRepairActivity;
import com.valletix.jalrorix.ui.ConnectKefuActivity;
import com.valletix.jalrorix.ui.DubShareActivity;
import com.valletix.jalrorix.ui.MainActivity;
import com.valletix.jalrorix.ui.ShareDialogActivity;
import com.valletix.jalrorix.ui.VideoPlayerActivity;
import com.valletix.jalrorix.ui.WkCompanyScreenShareActivity;
import com.valletix.jalrorix.ui.WxPortScreenShareDialogActivity;
import com.valletix.jalrorix.ui.WxScreenShareDialogActivity;
import com.valletix.jalrorix.web.AudioWebViewActivity;
import com.valletix.jalrorix.web.BaseWebViewActivity;
import com.valletix.jalrorix.web.BookWebActivity;
import com.valletix.jalrorix.web.HideWebViewActivity;
import com.valletix.jalrorix.web.VideoWebViewActivity;

import java.util.Map;

/**
 * Fills the shared atlas with every destination of group "jalrorix". Map keys match exactly, so
 * "/jalrorix/openMain" and "/jalrorix/openmain" are different keys.
 */
public class ARouter$$Group$$jalrorix implements IRouteGroup {
  /**
   * Writes into the atlas it is given. Map.put replaces any earlier value under the same key, so
   * another group class that used one of these keys would overwrite, or be overwritten by,
   * whichever loads last.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/jalrorix/bookRepair", RouteMeta.build(RouteType.ACTIVITY, BookRepairActivity.class, "/jalrorix/bookrepair", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/connectKefu", RouteMeta.build(RouteType.ACTIVITY, ConnectKefuActivity.class, "/jalrorix/connectkefu", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/dubShare", RouteMeta.build(RouteType.ACTIVITY, DubShareActivity.class, "/jalrorix/dubshare", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/openAudioWebView", RouteMeta.build(RouteType.ACTIVITY, AudioWebViewActivity.class, "/jalrorix/openaudiowebview", "jalrorix", null, -1, Integer.MIN_VALUE));
    // BaseWebViewActivity and the three other web-view activities each get their own key, so
    // choosing a web view means choosing the key.
    atlas.put("/jalrorix/openBaseWebView", RouteMeta.build(RouteType.ACTIVITY, BaseWebViewActivity.class, "/jalrorix/openbasewebview", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/openBookWebView", RouteMeta.build(RouteType.ACTIVITY, BookWebActivity.class, "/jalrorix/openbookwebview", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/openHideWebView", RouteMeta.build(RouteType.ACTIVITY, HideWebViewActivity.class, "/jalrorix/openhidewebview", "jalrorix", null, -1, Integer.MIN_VALUE));
    // The stored path "/jalrorix/openmain" differs from this key in case, so using it as a lookup
    // key would not find this entry.
    atlas.put("/jalrorix/openMain", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/jalrorix/openmain", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/openVideoPlayer", RouteMeta.build(RouteType.ACTIVITY, VideoPlayerActivity.class, "/jalrorix/openvideoplayer", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/openVideoWebView", RouteMeta.build(RouteType.ACTIVITY, VideoWebViewActivity.class, "/jalrorix/openvideowebview", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/showShare", RouteMeta.build(RouteType.ACTIVITY, ShareDialogActivity.class, "/jalrorix/showshare", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/showWkCompanyShare", RouteMeta.build(RouteType.ACTIVITY, WkCompanyScreenShareActivity.class, "/jalrorix/showwkcompanyshare", "jalrorix", null, -1, Integer.MIN_VALUE));
    // showWxShare and showWxSharePort lead to two different dialog activities. Because the atlas
    // compares whole keys, the longer key never matches the shorter one.
    atlas.put("/jalrorix/showWxShare", RouteMeta.build(RouteType.ACTIVITY, WxScreenShareDialogActivity.class, "/jalrorix/showwxshare", "jalrorix", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorix/showWxSharePort", RouteMeta.build(RouteType.ACTIVITY, WxPortScreenShareDialogActivity.class, "/jalrorix/showwxshareport", "jalrorix", null, -1, Integer.MIN_VALUE));
  }
}
