/*
 * Decides, for each call on the proxied interfaces, which of three implementation classes receives
 * it. The choice is made from the method name, the return type and, in one case, the type of the
 * third argument. The method is then invoked on a fresh instance, and any exception it throws
 * reaches the caller unwrapped.
 */
package com.galveren.ienglish.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Routes proxied interface calls: login calls go to {@link UserSession}, the selected
 * calls go to {@link ModuleLauncher}, everything else goes to {@link DefaultService}.
 */
public class ServiceProxyHandler implements InvocationHandler {

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        Class<?> returnType=method.getReturnType();


        boolean bCode =Boolean.FALSE;
        // void counts as primitive, so void methods are routed here. For example, syncBookInfo has
        // two arguments and no "open" or "Delete" in its name, so the final "sync" check sends it
        // to ModuleLauncher.
        if (returnType.isPrimitive()) {//返回基本类型的方法
            if (method.getName().contains("open")) {
                bCode = Boolean.TRUE;
            } else if (method.getName().contains("Delete")) {
                bCode = Boolean.TRUE;
            } else if (objects != null && objects.length >= 3) {
                bCode = objects[2] instanceof Integer;
            } else {
                bCode = method.getName().contains("sync");
            }
        } else if (method.getName().contains("BookState") || method.getName().equals("getAllBooks")) {//返回对象的方法
            bCode = Boolean.TRUE;
        }
        try {
            // A name match on "login" takes priority over bCode and also catches loginOut. A new
            // instance is created on every call, so nothing is kept between calls.
            return method.invoke(method.getName().contains("login")?UserSession.class.newInstance():
                    ((bCode) ? ModuleLauncher.class.newInstance() : DefaultService.class.newInstance()),objects);
        } catch (InvocationTargetException e) {
            // Unwrapping makes the caller see, for example, the original IllegalArgumentException
            // rather than InvocationTargetException.
            throw e.getCause();
        }
    }

}
