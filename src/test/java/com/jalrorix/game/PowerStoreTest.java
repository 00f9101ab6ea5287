/*
 * Checks the stamina store against a faked last-regain time, with a maximum of 10 and one point
 * regained per 30 s. A fresh store reads full. After the time is moved back, each read adds one
 * point per whole interval that has passed. A later read also keeps the part of an interval that
 * was left over.
 */
package com.jalrorix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.valletix.jalrorix.ui.JalrorixApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerStoreTest {

    @Test
    public void staminaRegainsOnePointPerIntervalUpToTheMaximum() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JalrorixApp);
        PowerStore.saveMaxPower(app, 10);
        PowerStore.saveRegainSeconds(app, 30);
        assertEquals(10, PowerStore.getCurrentPower(app));

        PowerStore.savePower(app, 2);
        // Backdates the last regain by 95 s: 95 / 30 is 3 whole intervals, so the stored 2 reads
        // as 5.
        app.getSharedPreferences("bdc_power", Context.MODE_PRIVATE).edit()
                .putLong("sp_time", System.currentTimeMillis() - 95_000).apply();
        assertEquals(5, PowerStore.getCurrentPower(app));
        // The check uses the regained 5, not the stored 2, so a cost of 5 passes and 6 does not.
        assertTrue(PowerStore.hasEnoughPower(app, 5));
        assertFalse(PowerStore.hasEnoughPower(app, 6));
    }

    /** A read keeps the part of an interval already run: 95 s gave 3 points, 25 s more finish the fourth. */
    @Test
    public void aReadKeepsThePartOfAnIntervalAlreadyRun() {
        Context app = RuntimeEnvironment.getApplication();
        PowerStore.saveMaxPower(app, 10);
        PowerStore.saveRegainSeconds(app, 30);
        PowerStore.savePower(app, 2);
        SharedPreferences prefs = app.getSharedPreferences("bdc_power", Context.MODE_PRIVATE);
        prefs.edit().putLong("sp_time", System.currentTimeMillis() - 95_000).apply();
        assertEquals(5, PowerStore.getCurrentPower(app));
        // Moves the time, as the read left it, 25 s earlier: the 5 s left over from 95 s plus
        // these 25 s complete the fourth interval, which gives 6.
        prefs.edit().putLong("sp_time", prefs.getLong("sp_time", 0) - 25_000).apply();
        assertEquals(6, PowerStore.getCurrentPower(app));
    }
}
