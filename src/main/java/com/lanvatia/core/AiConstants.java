/*
 * Shared constants: the SDK version string and the stop-type codes used when recording stops.
 */
package com.lanvatia.core;

public interface AiConstants {
    public static final String sdkVersion = "1.4.10";

    public static final int STOPTYPE_AUTO = 0;
    public static final int STOPTYPE_MANUAL = 1;
    public static final int STOPTYPE_RESET = 2;
}
