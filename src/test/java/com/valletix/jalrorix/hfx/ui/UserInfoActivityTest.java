/*
 * Tests the profile editor, UserInfoActivity, against a local ApiServer whose base URL reaches the
 * app through a system property, with a stored user id of 42. Screens are fragments in
 * R.id.content. await spins the main looper until a condition holds, shown waits until a fragment
 * of a given type owns that container with a view, and withText finds a shown TextView by its
 * exact text. The tests cover opening from a web page's app action, renaming, banners from the
 * server and the album, recreation, a missing introduction, an unreachable server and the offline
 * banner list. Results are checked by reading the profile back from the server.
 */
package com.valletix.jalrorix.hfx.ui;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.web.BaseWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * A new server for each test. Tests that stop it themselves are followed by stopServer
     * stopping it a second time.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, and getBaseUrl carries the one chosen.
        server = ApiServer.start(0);
        // The base URL is published under the property named by ServerConfig before any screen is
        // built.
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the id is stored before the first screen
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("user_id", 42L).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property keeps this test's port out of the next test's configuration.
        System.clearProperty(ServerConfig.PROPERTY_BASE_URL);
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each round moves the looper's clock 20 ms and sleeps 10 ms of real time. Over 300 rounds
        // that is 6 s of looper time and about 3 s for network threads to answer before timing
        // out.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after idling, so callbacks that network threads posted to
            // the main thread have already run.
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static View withText(View view, String text) {
        // Depth-first, in child order. A match must also be shown, so hidden views carrying the
        // same text are skipped, and the first shown match is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends Fragment> T shown(final UserInfoActivity activity, final Class<T> type) throws Exception {
        // Requiring the view as well as the type keeps callers from touching fields of a fragment
        // whose view has not yet been created.
        await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content))
                && activity.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    /** Opens the profile editor as a web page does, with the openfanshowsetting app action. */
    private UserInfoActivity openFromWebPage() throws Exception {
        // A plain Activity serves as the context ARouter navigates from, and the intent it starts
        // becomes the web screen's intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/jalrorix/openBaseWebView").withString("url", server.getBaseUrl() + "/html/index.html")
                .navigation(host);
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, nextStarted(host)).setup().get();
        AbsFragment page = pageOf(web);
        JsonObject command = new JsonObject();
        command.addProperty("command", "appaction");
        command.addProperty("name", "openfanshowsetting");
        // The command has the JSON shape a page sends: command appaction with name
        // openfanshowsetting. Handling it must start UserInfoActivity.
        page.handleCommand(command);
        Intent opened = nextStarted(web);
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(UserInfoActivity.class, opened).setup().visible().get();
    }

    /** The profile as the server now answers it. */
    private JsonObject savedProfile() throws Exception {
        // The profile is read over plain HTTP straight from the server, bypassing the app, so
        // assertions see what the server stored.
        try (InputStream in = new URL(server.getBaseUrl() + "/api/app/user/info").openStream()) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }

    private static void tap(Activity activity, String text) throws Exception {
        // The lambda's result is not kept, so the view is searched again once the wait succeeds.
        await(() -> withText(activity.getWindow().getDecorView(), text) != null);
        withText(activity.getWindow().getDecorView(), text).performClick();
    }

    /** The pen name is changed in its editor, shown on the profile and, saved, reaches the server. */
    @Test
    public void aNewPenNameIsShownAndSavedToTheServer() throws Exception {
        UserInfoActivity activity = openFromWebPage();
        UserInfoFragment profile = shown(activity, UserInfoFragment.class);
        // The initial alias comes from the server's profile for the stored user.
        assertEquals("用户guest", profile.editUserName.getText().toString());

        activity.findViewById(R.id.user_name).performClick();
        ModifyTextFragment editor = shown(activity, ModifyTextFragment.class);
        // The spaces around the name test trimming: the profile must show the name without them.
        editor.editText.setText("  小明  ");
        tap(activity, activity.getString(R.string.save));
        profile = shown(activity, UserInfoFragment.class);
        assertEquals("小明", profile.editUserName.getText().toString());

        profile.editUserInfo.setText("爱读书");
        activity.findViewById(R.id.save).performClick();
        // Waiting for the screen to finish puts the server read below after the save that closes
        // it.
        await(activity::isFinishing);
        JsonObject saved = savedProfile();
        assertEquals("小明", saved.get("alias").getAsString());
        assertEquals("爱读书", saved.get("profile").getAsString());
    }

    /** The banner picker lists the server's banners; the one picked is the profile's banner once saved. */
    @Test
    public void aSystemBannerPickedFromTheServersListIsSaved() throws Exception {
        UserInfoActivity activity = openFromWebPage();
        shown(activity, UserInfoFragment.class);
        // The banner row opens a list dialog. Item 0 leads to the server's banner picker, and item
        // 1, used in the album test, to the image selector.
        activity.findViewById(R.id.banner).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        SysBannerFragment picker = shown(activity, SysBannerFragment.class);
        // Four is the number of banners the server lists. Counting child rows also waits until the
        // rows are bound, not just until the adapter is set.
        await(() -> picker.recyclerView.getAdapter() != null && picker.recyclerView.getChildCount() == 4);
        assertNotNull(withText(picker.getView(), "草地"));

        ((View) withText(picker.getView(), "晚霞").getParent()).performClick();
        // The row clicked above is the parent of the title text, which holds the listener. Saving
        // the picker returns to the profile fragment.
        tap(activity, activity.getString(R.string.save));
        // An introduction is set because a profile without one is not sent, as
        // aProfileWithoutIntroductionIsNotSent shows.
        shown(activity, UserInfoFragment.class).editUserInfo.setText("爱读书");
        activity.findViewById(R.id.save).performClick();
        await(activity::isFinishing);
        String banner = savedProfile().get("fanshow_banner").getAsString();
        // startsWith is used because a saved banner URL may carry a query after the path, like the
        // color, width and height of the night banner below. The URL doubles as the failure
        // message.
        assertTrue(banner, banner.startsWith(server.getBaseUrl() + "/download/img/banner_sunset.png"));
    }

    private static UserInfoActivity openDirectly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().visible().get();
    }

    /** A profile turned once it has loaded stays one screen: it is not fetched and added again. */
    @Test
    public void aTurnedProfileStaysOneScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().visible();
        shown(controller.get(), UserInfoFragment.class);
        // recreate() runs the destroy and create cycle of a configuration change, and the new
        // activity's fragment manager restores the saved fragments.
        UserInfoActivity turned = controller.recreate().get();
        shown(turned, UserInfoFragment.class);
        int profiles = 0;
        // The count is rebuilt every round, and the loop stops early at 2. A duplicate profile
        // fragment added within about 100 rounds therefore fails the assertion.
        for (int i = 0; i < 100 && profiles < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            profiles = 0;
            for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UserInfoFragment) profiles++;
            }
        }
        assertEquals(1, profiles);
    }

    /** Name and introduction are both required: without an introduction nothing is sent and the screen stays. */
    @Test
    public void aProfileWithoutIntroductionIsNotSent() throws Exception {
        UserInfoActivity activity = openDirectly();
        shown(activity, UserInfoFragment.class).editUserName.setText("小红");
        activity.findViewById(R.id.save).performClick();
        // Idling runs whatever the click posted before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_info), ShadowToast.getTextOfLatestToast());
        // The real sleep leaves time for any stray save to reach the server, whose alias must
        // still be the initial one.
        Thread.sleep(200);
        assertFalse(activity.isFinishing());
        assertEquals("用户guest", savedProfile().get("alias").getAsString());
    }

    /** A profile that cannot be fetched ends in an error whose button closes the screen. */
    @Test
    public void aProfileThatCannotBeFetchedClosesTheScreen() throws Exception {
        // The server is stopped before the screen is built, so the profile fetch made on opening
        // fails.
        server.stop();
        UserInfoActivity activity = openDirectly();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "获取个人信息失败"));
        // The positive button of the error dialog must finish the screen once the looper has run
        // its click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Without the server the banner picker shows the list it got last time, with the current banner checked. */
    @Test
    public void offlineTheBannerPickerShowsTheListItGotLast() throws Exception {
        UserInfoActivity activity = openDirectly();
        shown(activity, UserInfoFragment.class);
        // null opens the picker with no current banner. This first, online visit fetches the list
        // later shown offline.
        activity.showSysBanner(null);
        SysBannerFragment picker = shown(activity, SysBannerFragment.class);
        await(() -> picker.recyclerView.getChildCount() == 4);
        activity.onBackPressed();
        shown(activity, UserInfoFragment.class);

        server.stop();
        // A banner URL with its query is passed as the current one. The offline picker must mark
        // the row of its entry and no other.
        String night = server.getBaseUrl() + "/download/img/banner_night.png?color=5C6BC0&w=720&h=240";
        activity.showSysBanner(night);
        SysBannerFragment offline = shown(activity, SysBannerFragment.class);
        await(() -> offline.recyclerView.getChildCount() == 4);
        assertEquals(View.GONE, offline.emptyView.getVisibility());
        // R.id.checkbox is looked up in each title's parent row, so each assertion sees only its
        // own row's mark.
        View checked = ((ViewGroup) withText(offline.getView(), "星空").getParent()).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, checked.getVisibility());
        assertEquals(View.GONE, ((ViewGroup) withText(offline.getView(), "蓝天").getParent()).findViewById(R.id.checkbox).getVisibility());
    }

    /** A picture chosen from the album is shown as the banner and uploaded with the profile. */
    @Test
    public void aBannerPictureFromTheAlbumIsUploaded() throws Exception {
        UserInfoActivity activity = openDirectly();
        shown(activity, UserInfoFragment.class).editUserInfo.setText("爱读书");
        activity.findViewById(R.id.banner).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = nextStarted(activity);
        assertEquals(ImageSelectorActivity.class.getName(), chooser.getComponent().getClassName());
        File picture = new File(activity.getCacheDir(), "banner.png");
        // Arbitrary bytes written as the chosen picture; they only need to come back unchanged
        // from the server.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        ImageSelectorActivity.Result chosen = new ImageSelectorActivity.Result();
        chosen.path = picture.getAbsolutePath();
        ArrayList<ImageSelectorActivity.Result> list = new ArrayList<>();
        list.add(chosen);
        // receiveResult matches the intent taken from nextStarted to the pending request.
        // result_list carries the selector's Result with the file path.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_list", list));

        activity.findViewById(R.id.save).performClick();
        await(activity::isFinishing);
        String banner = savedProfile().get("fanshow_banner").getAsString();
        try (InputStream in = new URL(banner).openStream()) {
            // Arrays.toString compares the contents and prints both arrays if they differ.
            // readAllBytes reads the upload to its end.
            assertEquals(Arrays.toString(bytes), Arrays.toString(in.readAllBytes()));
        }
    }
}
