/* Stand-in for ColumnConverterFactory of the renamed xUtils-2 fork (com.iss.access): registerColumnConverter(type, converter)
   registers the converter used for fields of that type. */
package com.iss.access.db.converter;

import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {
    private static final ConcurrentHashMap<Class<?>, ColumnConverter> converters = new ConcurrentHashMap<>();

    public static void registerColumnConverter(Class<?> type, ColumnConverter converter) {
        converters.put(type, converter);
    }

    public static ColumnConverter get(Class<?> type) {
        return converters.get(type);
    }

    public static Object toColumnValue(Object value) {
        if (value == null) return null;
        ColumnConverter converter = converters.get(value.getClass());
        return converter == null ? value : converter.fieldValue2ColumnValue(value);
    }
}
