package com.galveren.flippedjxb.sdk;

import java.util.HashMap;

/**
 * Hands out the SDK's services by their interface, one instance each: the implementation of interface X of package
 * p is the class p.XImpl.
 */
public class SDKClient {
    private static final HashMap<Class<?>, Object> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = Class.forName(type.getName() + "Impl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no implementation of " + type.getName(), e);
            }
            services.put(type, service);
        }
        return (T) service;
    }
}
