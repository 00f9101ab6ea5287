/*
 * Checks the help flow for phones with the security app installed. The shadow package manager is
 * given a launchable activity in that package, and ClockHelpActivity, opened with the miui extra,
 * must show the first entry and hide the second. Tapping that entry must start
 * ClockHelpDetailActivity. Its WebView must load the bundled help_miui.html asset, which must
 * exist, and its menu item must start an activity of that same package. The registration comes
 * first so the package is launchable before any screen is built.
 */
package com.valletix.jalrorix.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;

import com.valletix.jalrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockHelpActivityTest {

    @Test
    public void aSecurityAppsEntryOpensItsHelpPageWhoseMenuStartsTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName security = new ComponentName("com.miui.securitycenter", "com.miui.securitycenter.Main");
        // A fresh shadow package manager knows no third-party activities, so the component and its
        // MAIN/LAUNCHER filter are added here to give the package a launcher entry.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(security);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(security, launcher);

        Intent intent = new Intent(app, ClockHelpActivity.class).putExtra("miui", true);
        ClockHelpActivity help = Robolectric.buildActivity(ClockHelpActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, help.findViewById(R.id.item1).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.item2).getVisibility());

        help.findViewById(R.id.item1).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call returns the next
        // started one and this intent is taken only once.
        Intent detailIntent = shadowOf(help).getNextStartedActivity();
        assertEquals(ClockHelpDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        ClockHelpDetailActivity detail = Robolectric.buildActivity(ClockHelpDetailActivity.class, detailIntent).setup().get();
        // The WebView is taken to be the first child of the content frame; the cast fails if the
        // detail layout puts something else there.
        WebView webView = (WebView) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/alarm_help/demo/android/help_miui.html", url);
        assertNotNull(app.getAssets().open("alarm_help/demo/android/help_miui.html"));

        detail.findViewById(R.id.menu1).performClick();
        assertEquals("com.miui.securitycenter", shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());
    }
}
