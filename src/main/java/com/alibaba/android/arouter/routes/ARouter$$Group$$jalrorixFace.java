package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.valtaro.library.ui.FaceRegisterActivity;

import java.util.Map;

public class ARouter$$Group$$jalrorixFace implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This is the only route in this group. ARouter$$Root$$FaceppDemoUI maps "jalrorixFace" to this
    // class.
    atlas.put("/jalrorixFace/faceRegister", RouteMeta.build(RouteType.ACTIVITY, FaceRegisterActivity.class, "/namiboxface/faceregister", "namiboxface", null, -1, Integer.MIN_VALUE));
  }
}
