/*
 * Checks and asks for Android runtime permissions. A request whose permissions are all held runs
 * its granted action at once; otherwise a viewless RequestFragment is added to the activity,
 * carrying the actions and the permission list. That fragment asks the system in onCreate, runs
 * the granted action only when every permission came back granted and the denied one otherwise,
 * then removes itself. Notification requests on Android 13 and later take the same path; older
 * systems open the app's settings page instead.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: asks for them through a small fragment added to the activity, and runs
 * the granted or the denied action with the answer.
 */
public class PermissionUtils {

    public interface PermissionGrantedAction {
        void action();
    }

    public interface PermissionDeniedAction {
        void onDenied();
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Tag under which each RequestFragment is added; requests are not checked against one already
     * pending, so two calls add two fragments with this tag.
     */
    private static final String TAG = "permission_request";

    /**
     * Stops at the first permission not granted; with no permissions passed the loop is skipped
     * and the result is true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, PermissionGrantedAction granted, String... permissions) {
        requestPermissions(activity, granted, null, permissions);
    }

    public static void requestPermission(Activity activity, PermissionGrantedAction granted,
                                         PermissionDeniedAction denied, String... permissions) {
        requestPermissions(activity, granted, denied, permissions);
    }

    public static void requestPermissions(Activity activity, PermissionGrantedAction granted, String... permissions) {
        requestPermissions(activity, granted, null, permissions);
    }

    /** Runs granted at once when every permission is held; else asks for them. */
    public static void requestPermissions(Activity activity, PermissionGrantedAction granted,
                                          PermissionDeniedAction denied, String... permissions) {
        if (hasPermission(activity, permissions)) {
            if (granted != null) granted.action();
            return;
        }
        // A finishing activity gets no fragment, so neither action runs and the caller hears
        // nothing.
        if (activity == null || activity.isFinishing()) return;
        RequestFragment fragment = new RequestFragment();
        fragment.granted = granted;
        fragment.denied = denied;
        fragment.permissions = permissions;
        FragmentManager manager = activity.getFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the fragment has no view and only lives to receive the answer.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Notifications: asked for on Android 13 and later; before, the app's notification settings
     * open, where the user turns them on. The callback hears whether they are on.
     */
    public static void requestNotificationPermission(Activity activity, final PermissionCallback callback) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            if (callback != null) callback.onResult(true);
            return;
        }
        // TIRAMISU is API 33, where POST_NOTIFICATIONS became a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(activity, new PermissionGrantedAction() {
                @Override
                public void action() {
                    if (callback != null) callback.onResult(true);
                }
            }, new PermissionDeniedAction() {
                @Override
                public void onDenied() {
                    if (callback != null) callback.onResult(false);
                }
            }, "android.permission.POST_NOTIFICATIONS");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        // The settings page's outcome is not awaited, so the callback hears false right after it
        // opens, even if the user then turns notifications on.
        if (callback != null) callback.onResult(false);
    }

    /** The line that tells why a permission is asked for, e.g. for "相机" (camera). */
    public static String getPermissionTip(String permissionName) {
        return "请在系统设置中允许“" + permissionName + "”权限，以便使用此功能";
    }

    /** Asks once, answers, and removes itself. */
    public static class RequestFragment extends Fragment {
        /**
         * Set by requestPermissions before the add and never saved to the fragment's arguments or
         * state.
         */
        PermissionGrantedAction granted;
        PermissionDeniedAction denied;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated by the system comes back through its no-argument constructor
            // with these fields null, so it removes itself without asking and no action runs.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code 1 is not checked in onRequestPermissionsResult; the fragment only
            // ever makes this one request.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            // An empty results array, which the system hands back when the request is interrupted,
            // counts as denied; e.g. results {GRANTED, DENIED} leave all false and run denied.
            boolean all = results.length > 0;
            for (int result : results) all &= result == PackageManager.PERMISSION_GRANTED;
            if (all) {
                if (granted != null) granted.action();
            } else if (denied != null) {
                denied.onDenied();
            }
            // The fragment manager is null once the fragment is detached, so removal is skipped
            // then.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
