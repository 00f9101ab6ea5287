/*
 * Event that carries one JSON element in a public, reassignable field.
 */
package com.jalrorix.commonlib.event;

import com.google.gson.JsonElement;

public class NativeRefreshEvent {
    public JsonElement jsonElement;

    public NativeRefreshEvent(JsonElement json) {
        jsonElement = json;
    }
}
