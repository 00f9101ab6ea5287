package com.valletix.jalrorix.utils;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

/** Builds the new APK of a diff update from the installed one and the downloaded bsdiff patch. */
public class PatchUtils {

    /** Writes newApk = oldApk + patch; 1 when done, -1 when the patch does not apply. */
    public static int applyPatch(String oldApk, String newApk, String patch) {
        File out = new File(newApk);
        try {
            FileUI.patch(new File(oldApk), out, new File(patch));
            return 1;
        } catch (Exception e) {
            out.delete();
            return -1;
        }
    }
}
