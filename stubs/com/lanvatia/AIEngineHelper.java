// Stand-in for the set-up helper of the speech-evaluation SDK's older API (com.lanvatia.AIEngineHelper, not served
// by any registry): it copies the engine's asset files into the app's files once and registers the device. The
// scoring of the stand-in (com.lanvatia.core.AiSession) needs no resource, so a missing asset leaves an empty place.
package com.lanvatia;

import android.content.Context;

import com.lanvatia.core.AiSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AIEngineHelper {

    public static File getFilesDir(Context context) {
        File dir = new File(context.getFilesDir(), "aiengine");
        dir.mkdirs();
        return dir;
    }

    /** Copies the asset into the engine's folder unless it is there; returns its path (a folder when unzip). */
    public static String extractResourceOnce(Context context, String name, boolean unzip) {
        File target = new File(getFilesDir(context), unzip ? name.replace(".zip", "") : name);
        if (!target.exists()) {
            if (unzip) target.mkdirs();
            else copyAsset(context, name, target);
        }
        return target.getAbsolutePath();
    }

    private static void copyAsset(Context context, String name, File target) {
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            // no such asset: the stand-in needs none
        }
    }

    /** The device's serial number for the app key, kept in the engine's folder after the first registration. */
    public static String registerDeviceOnce(Context context, String appKey, String secretKey, long engine) {
        File file = new File(getFilesDir(context), "serial");
        if (file.exists()) {
            try (InputStream in = new java.io.FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int n = in.read(bytes);
                return new String(bytes, 0, Math.max(n, 0), "UTF-8");
            } catch (IOException e) {
                return "";
            }
        }
        String serial = Integer.toHexString((appKey + ":" + AiSession.getDeviceId(context)).hashCode());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(serial.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return serial;
    }
}
