package com.jalrorix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID that names this device to customer service and the IM sign-in: made from the Android id
 * when there is one, else random, and kept.
 */
public class DeviceIdProvider {

    private static UUID uuid;

    public DeviceIdProvider(Context context) {
        synchronized (DeviceIdProvider.class) {
            if (uuid != null) return;
            SharedPreferences prefs = ServerConfig.prefs(context);
            String id = prefs.getString("device_uuid", null);
            if (id == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                        : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
                prefs.edit().putString("device_uuid", uuid.toString()).apply();
            } else {
                uuid = UUID.fromString(id);
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    public UUID getDeviceId() {
        return uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
