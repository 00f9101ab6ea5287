package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$game implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Group "jalrorixGame" is loaded by ARouter$$Group$$jalrorixGame; the key must match exactly.
    routes.put("jalrorixGame", ARouter$$Group$$jalrorixGame.class);
  }
}
