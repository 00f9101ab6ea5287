/*
 * Drives MainActivity through its start-up paths against the local ApiServer: the first run with
 * guide and grade choice, later runs that use a cached splash ad or theme, the scheduled sysconfig
 * job, the eye-care rest screen, the push card and the cache-download broadcast. Before each test
 * a new server starts, its base URL goes into a system property before the app reads it, and Glide
 * is set up. Other test classes use the static helpers: startWithTabs answers each screen the
 * launch opens until the grade choice, and it relies on nextStarted to wait for each start.
 */
package com.valletix.jalrorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.Phone;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.job.SysConfigJob;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.nativepage.GradeChooseActivity;
import com.valletix.jalrorix.nativepage.PSchoolFragment;
import com.valletix.jalrorix.nativepage.PUserFragment;
import com.valletix.jalrorix.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Holds the edited copy of the server's data for the push-card test, and JUnit deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private Context app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        // The base URL is set before any screen is built, so the app's requests go to this
        // server's port.
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // Glide is made while the app's package is installed: a screen of an earlier test that loads a picture between
        // two tests finds no package, and Glide 4.9 stays unusable for the rest of the run after a failed start
        Glide.get(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherFetchesTheConfigThenGuideAndGradeChoiceThenTheFiveTabs() throws Exception {
        // Asserts that the launcher entry is MainActivity, so the test starts the app the way the
        // launcher does.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // the splash waits for /app/sysconfig; then the first run opens the guide
        Intent guide = nextStarted(main);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // SysConfigTask caches the fetched config, and the later steps read the grade list from
        // it.
        AppConfig config = SysConfigTask.getCachedConfig(app);
        assertNotNull(config);

        // back from the guide, no grade is stored yet: the grade choice opens
        shadowOf(main).receiveResult(guide, Activity.RESULT_OK, null);
        Intent gradeChoice = nextStarted(main);
        assertEquals(GradeChooseActivity.class.getName(), gradeChoice.getComponent().getClassName());

        // Stores the first grade of the first section of the first grade-list entry before the
        // result arrives, so MainActivity finds a grade when it handles the result.
        PrefsUtil.setSelectedGrade(app, config.grade_list_data.get(0).section.get(0).grade.get(0));
        shadowOf(main).receiveResult(gradeChoice, Activity.RESULT_OK, null);
        // Idling lets the tabs be built on the main looper before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        HackyViewPager pager = main.findViewById(R.id.pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(5, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof PSchoolFragment);
        // The first tab's fragment has a URL that ends in the native pschool page path.
        assertTrue(((AbsFragment) tabs.getItem(0)).getUrl().endsWith("/appnative/pschool"));
        assertTrue(tabs.getItem(4) instanceof PUserFragment);
    }

    @Test
    public void sysconfigJobIsScheduledUnderItsTagAndFetchesTheConfig() {
        // The test starts with no cached config, so the config checked at the end comes from the
        // job's run.
        assertNull(SysConfigTask.getCachedConfig(app));
        SysConfigJob.scheduleSysConfigJob(true);
        // Takes the first request under the tag, and next throws if scheduleSysConfigJob made
        // none.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("sysconfig").iterator().next();
        // 120 * 60 * 1000 = 7,200,000 ms, an interval of two hours.
        assertEquals(120 * 60 * 1000L, request.getIntervalMs());

        // run the way the platform's job service runs it: the job comes from the app's job creator
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // executeJobRequest returns the job's result, which means the job has finished, so the
        // cached config can be checked right after.
        Job.Result result = new JobProxy.Common(service, new JobCat("test"), request.getJobId())
                .executeJobRequest(request, null);
        assertEquals(Job.Result.SUCCESS, result);
        assertNotNull(SysConfigTask.getCachedConfig(app).grade_list_data);
    }

    @Test
    public void userTabShowsTheUnreadNumberItsPageSends() throws Exception {
        MainActivity main = startWithTabs();
        // what the me tab's page sends when its messages are counted (PUserFragment.postFootNumber)
        JsonObject foot = new JsonObject();
        foot.addProperty("command", "message");
        foot.addProperty("message", "lightdigit");
        foot.addProperty("which", "puc");
        // The count travels as a string, and which=puc picks the me tab's badge, which is the
        // fifth.
        foot.addProperty("number", "7");
        EventBus.getDefault().post(new MessageEvent("foot", foot.toString(), ""));
        TextView badge = main.findViewById(R.id.tab_item_tips_number5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        // Only the badge named by which is shown, and the first tab's badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tab_item_tips_number1).getVisibility());
    }

    @Test
    public void nextStartShowsTheSplashAdThatTheConfigSaved() throws Exception {
        startWithTabs();
        AppConfig config = SysConfigTask.getCachedConfig(app);
        // The ad picture is saved in the background after the config arrives, and the loop waits
        // up to 100 × 50 ms, five seconds, for its local file.
        File ad = FileUtils.resolveFile(app, config.ads.get(0).img);
        for (int i = 0; i < 100 && !ad.exists(); i++) Thread.sleep(50);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The second launch finds the guide already seen, the config cached and the picture saved,
        // so the splash now opens AdActivity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent adScreen = nextStarted(again);
        assertEquals(AdActivity.class.getName(), adScreen.getComponent().getClassName());
        AdActivity shown = Robolectric.buildActivity(AdActivity.class, adScreen).setup().visible().get();
        ImageView picture = shown.findViewById(R.id.ad_img);
        // The picture is set asynchronously, so up to 100 rounds of idling and 20 ms sleeps, about
        // two seconds, pass before the drawable must be there.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void nextStartShowsTheFiveTabsOfTheCachedTheme() throws Exception {
        startWithTabs();
        AppConfig.Theme theme = SysConfigTask.getCachedConfig(app).theme.get(0);
        for (AppConfig.Tab tab : theme.tabs) {
            // Waits, up to five seconds per icon, until every tab's selected icon in the first
            // theme is saved, so that the next start can build the themed tabs.
            File icon = FileUtils.resolveFile(app, tab.select_icon);
            for (int i = 0; i < 100 && !icon.exists(); i++) Thread.sleep(50);
        }

        // started again with the grade stored: the tabs are the theme's
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] tabs = {R.id.tab_item_1, R.id.tab_item_2, R.id.tab_item_3, R.id.tab_item_4, R.id.tab_item_5};
        for (int tab : tabs) assertEquals(View.VISIBLE, again.findViewById(tab).getVisibility());
        // The third label is compared with a fixed string from the test server's theme data.
        assertEquals("我的", ((TextView) again.findViewById(R.id.tab_item_lable3)).getText().toString());
    }

    @Test
    public void twentyMinutesOfUseBringTheEyeCareRestScreen() throws Exception {
        // the phone's brightness is set by hand at half, inside the safe range: the rest comes after the settings' 20 minutes
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        MainActivity main = startWithTabs();
        // idleFor moves the main looper's clock 20 minutes ahead and runs the delayed tasks due in
        // that span, which brings up the rest screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        Intent rest = nextStarted(main);
        assertEquals(ScreenSaveActivity.class.getName(), rest.getComponent().getClassName());
        ScreenSaveActivity screen = Robolectric.buildActivity(ScreenSaveActivity.class, rest).setup().visible().get();
        assertTrue(((TextView) screen.findViewById(R.id.tips_text)).getText().toString().contains("20分钟"));
        TextView close = screen.findViewById(R.id.close_btn);
        // The close button starts disabled; after 16 more seconds of looper time its label reads
        // close and a click finishes the screen.
        assertFalse(close.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    /** A push without a big picture shows as the small card on top: its background covers the card, the tabs stay in sight. */
    @Test
    public void smallPushCardLeavesTheTabsVisible() throws Exception {
        // the server's data, its config's push with no big picture
        File data = folder.newFolder("data");
        // Reuses the copy helper of UpdateDialogActivityTest to put the default server data into
        // the temporary folder before editing it.
        UpdateDialogActivityTest.copy(ApiServer.defaultDataDir(), data);
        Path sysconfig = data.toPath().resolve("sysconfig.json");
        JsonObject config = new JsonParser().parse(new String(Files.readAllBytes(sysconfig), StandardCharsets.UTF_8)).getAsJsonObject();
        // Removing b_image from apppush turns the push into the small card.
        config.getAsJsonObject("apppush").remove("b_image");
        Files.write(sysconfig, config.toString().getBytes(StandardCharsets.UTF_8));
        // The server is restarted on the edited copy, and the property is set again because the
        // new server has a new port.
        server.stop();
        server = ApiServer.start(0, data);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());

        MainActivity main = startWithTabs();
        View card = main.findViewById(R.id.push_card);
        // it shows once the config and its files are fetched (the screens of earlier tests may still be fetching theirs)
        for (long end = System.currentTimeMillis() + 30000; (card == null || !card.isShown()) && System.currentTimeMillis() < end; ) {
            // Each round looks the card up again, because it may not exist until the push arrives;
            // the wait is capped at 30 seconds of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            card = main.findViewById(R.id.push_card);
        }
        // One more idle lets layout settle, so the heights and positions read below are final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View shown = (View) card.getParent();
        assertTrue(card.isShown());
        // The background view must be as tall as the card, so it covers it completely.
        assertEquals(card.getHeight(), main.findViewById(R.id.push_image_bg).getHeight());
        int[] push = new int[2], tabs = new int[2];
        shown.getLocationInWindow(push);
        main.findViewById(R.id.sliding_tabs).getLocationInWindow(tabs);
        // Index 1 holds the y position in the window. The card's container must end at or above
        // the top of the tabs: a container at y=200 that is 300 high needs the tabs at y=500 or
        // lower down.
        assertTrue(push[1] + shown.getHeight() <= tabs[1]);
    }

    /** The weike cache's progress reaches the app's service from the app's own broadcast; the same action from another app does not. */
    @Test
    public void cacheDownloadActionReachesTheServiceOnlyFromTheAppItself() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        Intent download = new Intent("com.valletix.jalrorix.action_cache_download");
        download.putExtra("type", "progress");
        // A global broadcast is the route another app could use, and the receiver must not start
        // any service for it.
        app.sendBroadcast(download);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The same intent sent through LocalBroadcastManager stays within the app. It must start
        // the service with the WEIKE_EVENT action and pass the type extra on.
        LocalBroadcastManager.getInstance(app).sendBroadcast(download);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.valletix.jalrorix.action.WEIKE_EVENT", started.getAction());
        assertEquals("progress", started.getStringExtra("type"));
    }

    /** The app started as a returning user (guide seen) who picks the first grade: its five tabs up. */
    public static MainActivity startWithTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone.setUp();
        // The stored guide version and time make the launch skip the guide, as for a returning
        // user.
        PrefUtils.setInt(app, "guide_version", 18174);
        PrefUtils.setLong(app, "guide_time", System.currentTimeMillis());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // a splash ad is skipped, the grade choice answered with the first grade
        for (Intent started = nextStarted(main); ; started = nextStarted(main)) {
            if (started.getComponent().getClassName().equals(GradeChooseActivity.class.getName())) {
                AppConfig config = SysConfigTask.getCachedConfig(app);
                PrefsUtil.setSelectedGrade(app, config.grade_list_data.get(0).section.get(0).grade.get(0));
                // The grade is stored before the result is delivered, so MainActivity builds the
                // tabs for it.
                shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
                break;
            }
            // Any other screen, such as the splash ad, is answered with a cancel, and the loop
            // waits for the next start. If the grade choice never opens, nextStarted fails after
            // its wait.
            shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        }
        // Idling runs the work the result posted, so callers get the tabs already built.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The page (the last web or native page fragment) that a screen shows, to which its page posts commands. */
    public static AbsFragment pageOf(android.support.v4.app.FragmentActivity screen) {
        AbsFragment page = null;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Keeps overwriting page, so the last added AbsFragment in the manager's list wins;
            // the method returns null when none is added.
            if (f instanceof AbsFragment && f.isAdded()) page = (AbsFragment) f;
        }
        return page;
    }

    /** The Intent the Activity started last, waiting for work on other threads (config fetch, ARouter). */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round so
        // posted starts go through.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Starts made on the application context, as by a router with no activity at hand, are
            // recorded there and not on the activity.
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        // The failure names the activity that never started anything.
        throw new AssertionError("nothing started from " + from);
    }
}
