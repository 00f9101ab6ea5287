package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.example.evaluation.ChineseEvalActivity;
import com.example.evaluation.EvaluationActivity;

import java.util.Map;

public class ARouter$$Group$$jalrorixEvaluation implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group string is "namiboxevaluation" in lowercase while the key prefix is
    // "/jalrorixEvaluation"; both spellings are kept as given.
    atlas.put("/jalrorixEvaluation/openChineseTest", RouteMeta.build(RouteType.ACTIVITY, ChineseEvalActivity.class, "/namiboxevaluation/openchinesetest", "namiboxevaluation", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorixEvaluation/openEvaluation", RouteMeta.build(RouteType.ACTIVITY, EvaluationActivity.class, "/namiboxevaluation/openevaluation", "namiboxevaluation", null, -1, Integer.MIN_VALUE));
  }
}
