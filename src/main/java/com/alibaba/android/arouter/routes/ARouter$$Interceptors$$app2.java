/*
 * Adds SignRouteInterceptor to ARouter's interceptor map under key 5, which serves as its
 * priority. Another interceptor using 5 would share the same key.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.valletix.jalrorix.ui.SignRouteInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$app2 implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(5, SignRouteInterceptor.class);
  }
}
