/*
 * Registers four activity destinations for the WangXiao group in the route atlas. Keys start with
 * "/jalrorixWangXiao/", and a root class must map that first segment to this group class for them
 * to be found. Each RouteMeta records its group as "namiboxwangxiao", with a matching lowercase
 * path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.jalrorix.wangxiao.ExerciseReviewActivity;
import com.jalrorix.wangxiao.ReviewActivity;
import com.jalrorix.wangxiao.VerifyExerciseActivity;
import com.jalrorix.wangxiao.WangXiaoActivity;

import java.util.Map;

public class ARouter$$Group$$jalrorixWangXiao implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // ExerciseReviewActivity is a separate target from ReviewActivity, which is under
    // "/jalrorixWangXiao/reviewClass". Keep the two keys distinct.
    atlas.put("/jalrorixWangXiao/exerciseReview", RouteMeta.build(RouteType.ACTIVITY, ExerciseReviewActivity.class, "/namiboxwangxiao/exercisereview", "namiboxwangxiao", null, -1, Integer.MIN_VALUE));
    // openClass launches WangXiaoActivity, so search for the key rather than the class name when
    // tracing this route.
    atlas.put("/jalrorixWangXiao/openClass", RouteMeta.build(RouteType.ACTIVITY, WangXiaoActivity.class, "/namiboxwangxiao/openclass", "namiboxwangxiao", null, -1, Integer.MIN_VALUE));
    atlas.put("/jalrorixWangXiao/reviewClass", RouteMeta.build(RouteType.ACTIVITY, ReviewActivity.class, "/namiboxwangxiao/reviewclass", "namiboxwangxiao", null, -1, Integer.MIN_VALUE));
    // verifyExercise and exerciseReview lead to separate activities with separate keys.
    atlas.put("/jalrorixWangXiao/verifyExercise", RouteMeta.build(RouteType.ACTIVITY, VerifyExerciseActivity.class, "/namiboxwangxiao/verifyexercise", "namiboxwangxiao", null, -1, Integer.MIN_VALUE));
  }
}
