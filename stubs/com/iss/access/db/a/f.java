/* Stand-in for ColumnConverterFactory of the renamed xUtils-2 fork (com.iss.access): a(type, converter) registers the
   converter used for fields of that type. */
package com.iss.access.db.a;

import java.util.concurrent.ConcurrentHashMap;

public class f {
    private static final ConcurrentHashMap<Class<?>, e> converters = new ConcurrentHashMap<>();

    public static void a(Class<?> type, e converter) {
        converters.put(type, converter);
    }

    public static e get(Class<?> type) {
        return converters.get(type);
    }

    public static Object toColumnValue(Object value) {
        if (value == null) return null;
        e converter = converters.get(value.getClass());
        return converter == null ? value : converter.fieldValue2ColumnValue(value);
    }
}
