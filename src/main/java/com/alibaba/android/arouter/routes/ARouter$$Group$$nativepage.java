/*
 * Registers the grade-choice and sign activities in the route atlas under group "nativepage", the
 * group name that ARouter$$Root$$app2 maps to this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.valletix.jalrorix.nativepage.GradeChooseActivity;
import com.valletix.jalrorix.nativepage.SignActivity;

import java.util.Map;

public class ARouter$$Group$$nativepage implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The last segment "GradeChoose" keeps its capital letters. The lowercase stored path
    // "/nativepage/gradechoose" is a different string and would not match as a key.
    atlas.put("/nativepage/GradeChoose", RouteMeta.build(RouteType.ACTIVITY, GradeChooseActivity.class, "/nativepage/gradechoose", "nativepage", null, -1, Integer.MIN_VALUE));
    atlas.put("/nativepage/Sign", RouteMeta.build(RouteType.ACTIVITY, SignActivity.class, "/nativepage/sign", "nativepage", null, -1, Integer.MIN_VALUE));
  }
}
