/*
 * Maps the group name "jalrorixFace" to its group class, which is loaded when a path with that
 * first segment is first resolved.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$FaceppDemoUI implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("jalrorixFace", ARouter$$Group$$jalrorixFace.class);
  }
}
