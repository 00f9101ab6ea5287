/*
 * Keeps a regenerating power value in the "bdc_power" shared preferences: the stored value, the
 * time it was stored, the maximum, and the seconds needed to regain one point. getCurrentPower
 * derives the live value from those keys and writes it back, so reading power can also change
 * storage. savePower stamps the current time, which restarts regain timing from the moment of
 * saving.
 */
package com.jalrorix.game;

import android.content.Context;
import android.content.SharedPreferences;

public class PowerStore {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("bdc_power", Context.MODE_PRIVATE);
    }

    public static void savePower(Context context, int power) {
        long time = System.currentTimeMillis();
        getPrefs(context).edit().putInt("sp", power).putLong("sp_time", time).apply();
    }

    public static void saveMaxPower(Context context, int maxPower) {
        getPrefs(context).edit().putInt("max_sp", maxPower).apply();
    }

    public static void saveRegainSeconds(Context context, int regainSeconds) {
        getPrefs(context).edit().putInt("sp_regain_seconds", regainSeconds).apply();
    }

    public static int getMaxPower(Context context) {
        return getPrefs(context).getInt("max_sp", 30);
    }

    public static int getRegainSeconds(Context context) {
        return getPrefs(context).getInt("sp_regain_seconds", 30);
    }

    /**
     * With no stored time yet, power is filled to the maximum and timing starts now; a stored time
     * later than the clock sets power to 0.
     */
    public static int getCurrentPower(Context context) {
        int storedPower = getPrefs(context).getInt("sp", 0);
        int maxPower = getMaxPower(context);
        long lastTime = getPrefs(context).getLong("sp_time", 0);
        long now = System.currentTimeMillis();
        if (lastTime == 0) {
            getPrefs(context).edit().putInt("sp", maxPower).putLong("sp_time", now).apply();
            return maxPower;
        }
        if (lastTime > now) {
            getPrefs(context).edit().putInt("sp", 0).apply();
            return 0;
        }

        int regainSeconds = getRegainSeconds(context);
        int regained = regainedPoints(now - lastTime, regainSeconds);
        int currentPower = storedPower + regained;
        // Moves the stored time forward only by whole regained intervals so the partial interval
        // carries over; e.g. 30 s per point and 75 s elapsed gives 2 points, the time advances 60
        // s and the remaining 15 s still count toward the next point.
        long newTime = lastTime + (long) regained * regainSeconds * 1000;
        if (currentPower > maxPower) {
            // cap at the maximum, never dropping below what was already stored
            currentPower = Math.max(maxPower, storedPower);
            // Once capped, the leftover time is dropped and regain timing restarts from now.
            newTime = now;
        }
        // Writes only when the value changed, so the stored time stays put while less than one
        // full interval has passed.
        if (currentPower != storedPower) {
            getPrefs(context).edit().putInt("sp", currentPower).putLong("sp_time", newTime).apply();
        }
        return currentPower;
    }

    private static int regainedPoints(long millisElapsed, int regainSeconds) {
        // Integer division keeps whole points only, e.g. 59 999 ms at 30 s per point gives 1.
        return (int) (millisElapsed / (regainSeconds * 1000));
    }

    /**
     * Only checks the live value; nothing is deducted here.
     */
    public static boolean hasEnoughPower(Context context, int requiredPower) {
        int currentPower = getCurrentPower(context);
        return currentPower - requiredPower >= 0;
    }
}
