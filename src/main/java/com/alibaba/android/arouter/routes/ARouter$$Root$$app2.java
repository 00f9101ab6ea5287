/*
 * Maps the group names "jalrorix" and "nativepage" to their group classes. ARouter takes the first
 * path segment as the group name and loads the matching class on first use.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app2 implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("jalrorix", ARouter$$Group$$jalrorix.class);
    routes.put("nativepage", ARouter$$Group$$nativepage.class);
  }
}
