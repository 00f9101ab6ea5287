/*
 * Robolectric tests of the page commands a web screen carries out, each posted as the JSON object
 * the page's script hands to its fragment's handleCommand. Before each test the phone is set up
 * and a local API server is started with its base URL put into ServerConfig, and after each test
 * the server is stopped. Most tests open the base web screen on the server's index page and post
 * commands through command(). They then build the activity the screen started, or read
 * notifications, results and the web view's last evaluated JavaScript. Work that finishes off the
 * main thread is awaited in bounded loops that idle the main looper and sleep between checks.
 */
package com.valletix.jalrorix.web;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import com.bm.library.PhotoView;

import com.google.android.exoplayer.lib.MediaPlayerFragment;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.activity.PhotoViewActivity;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.lockscreen.LockScreenService;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.wangxiao.GetMedalActivity;
import com.like.LikeButton;
import com.valletix.jalrorix.Phone;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.hfx.ui.RecordActivity;
import com.valletix.jalrorix.model.CacheItem;
import com.valletix.jalrorix.ui.PhotoViewPlusActivity;
import com.valletix.jalrorix.ui.ShareDialogActivity;
import com.valletix.jalrorix.ui.VideoPlayerActivity;
import com.valletix.jalrorix.ui.WBShareActivity;
import com.valletix.jalrorix.weikecache.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

/** Page commands that a web screen carries out for its page (each posted as the page's script posts it). */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        Phone.setUp();
        server = ApiServer.start(0);
        // This is set after start, since only the started server knows its URL, and before any
        // screen reads it.
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A web screen of the app with its page, as the page's route opens it. */
    private BaseWebViewActivity web;
    /**
     * This is the fragment that command() posts to; tests that move to another screen point it at
     * that screen's page first.
     */
    private AbsFragment page;

    /**
     * This must run before command(), which otherwise has no page to post to; it also sets web,
     * the screen whose started activities the tests read.
     */
    private void openPage() {
        web = Robolectric.buildActivity(BaseWebViewActivity.class,
                new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().visible().get();
        page = pageOf(web);
    }

    /** Posts a page command as the page's script does (its JSON). */
    private void command(String json) {
        page.handleCommand(new JsonParser().parse(json).getAsJsonObject());
        // Idling runs whatever the command posted to the main thread, so the assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void medalOfAPageOpensTheMedalScreen() throws Exception {
        openPage();
        // medal_msg is itself a JSON string inside the command, hence the doubly escaped quotes;
        // its user_name and medal_img come back as extras of the started screen.
        command("{\"command\":\"appaction\",\"name\":\"medal_receive\",\"medal_msg\":\"{\\\"user_name\\\":\\\"小明\\\","
                + "\\\"user_headimg\\\":\\\"/h.png\\\",\\\"medal_img\\\":\\\"/m.png\\\",\\\"url\\\":\\\"/medal/1\\\"}\"}");
        Intent medal = nextStarted(web);
        assertEquals(GetMedalActivity.class.getName(), medal.getComponent().getClassName());
        assertEquals("小明", medal.getStringExtra("user_name"));
        assertEquals("/m.png", medal.getStringExtra("medal_img"));
        // the screen stands and loads its two sounds from the app's assets
        GetMedalActivity screen = Robolectric.buildActivity(GetMedalActivity.class, medal).setup().visible().get();
        // The map is read by reference, so the loop below sees sounds as they are added; it waits
        // up to 250 × 20 ms = 5 s for two of them.
        Map<String, Integer> sounds = ReflectionHelpers.getField(screen, "soundIds");
        for (int i = 0; i < 250 && sounds.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, sounds.size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pageAudioWithATitleGetsTheLockScreenAndWorksAudioOpensTheRecording() throws Exception {
        openPage();
        command("{\"command\":\"openaudio\",\"url\":\"" + server.getBaseUrl() + "/download/audio/a.mp3\","
                + "\"mode\":\"normal\",\"tipname\":\"第一课\"}");
        // A titled audio (tipname set) is checked through the screen's started services, where the
        // lock-screen service must be the next one.
        Intent lockScreen = shadowOf(web).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), lockScreen.getComponent().getClassName());

        // An audiobook playaudio opens the recording screen, whose record_url extra carries the
        // command's pic_url value.
        command("{\"command\":\"playaudio\",\"content_type\":\"audiobook\",\"bookid\":\"b1\","
                + "\"pic_url\":\"/works/b1/pic\",\"viewurl\":\"/works/b1\"}");
        Intent record = nextStarted(web);
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("/works/b1/pic", record.getStringExtra("record_url"));
    }

    @Test
    public void pageNotificationOpensThePushPageScreen() throws Exception {
        openPage();
        command("{\"command\":\"shownotifyimage\",\"msgid\":7,\"title\":\"通知\",\"subtitle\":\"新课上线\","
                + "\"url\":\"" + server.getBaseUrl() + "/v/push/d/jct3content/004415\"}");
        NotificationManager manager = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the command's msgid, 7, and the saved intent of its
        // content intent is the one a tap would launch.
        Intent tap = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/v/push/d/jct3content/004415", tap.getStringExtra("url"));
    }

    @Test
    public void eachOfTwoNotificationsOpensItsOwnPage() throws Exception {
        openPage();
        // Both commands give relative URLs, and the assertions expect each to be prefixed with the
        // server's base URL; each notification, keyed by msgid 7 or 8, must keep its own URL.
        command("{\"command\":\"shownotifyimage\",\"msgid\":7,\"title\":\"通知\",\"subtitle\":\"新课上线\",\"url\":\"/v/push/1\"}");
        command("{\"command\":\"shownotifyimage\",\"msgid\":8,\"title\":\"通知\",\"subtitle\":\"作业提醒\",\"url\":\"/v/push/2\"}");
        NotificationManager manager = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(server.getBaseUrl() + "/v/push/1", shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent().getStringExtra("url"));
        assertEquals(server.getBaseUrl() + "/v/push/2", shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void screenshotSharedToWeiboTakesThePicture() throws Exception {
        openPage();
        // An empty type with screenshot set to true opens the share screen with a captured
        // picture.
        command("{\"command\":\"share\",\"type\":\"\",\"data\":{\"screenshot\":true}}");
        Intent shareScreen = nextStarted(web);
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, shareScreen).setup().visible().get();
        GridView targets = share.findViewById(R.id.grid);
        // The target at grid position 4 is the one that leads on to WBShareActivity, as the
        // assertion below checks.
        shadowOf(targets).performItemClick(4);
        Intent weiboScreen = nextStarted(share);
        assertEquals(WBShareActivity.class.getName(), weiboScreen.getComponent().getClassName());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // The Weibo package is installed before the share screen is built, which is the state in
        // which the screen is expected to hand the picture on with ACTION_SEND.
        shadowOf(web.getPackageManager()).installPackage(weibo);
        WBShareActivity wb = Robolectric.buildActivity(WBShareActivity.class, weiboScreen).setup().get();
        Intent sent = shadowOf(wb).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must be shared through the app's file provider under the share path, and
        // reading its stream must yield at least one byte.
        assertTrue(picture.toString().startsWith("content://com.valletix.jalrorix.fileprovider/share/"));
        assertTrue(wb.getContentResolver().openInputStream(picture).read() >= 0);
    }

    @Test
    public void photosOfAPageShowInTheViewerAndAPostsPhotosWithItsButtons() throws Exception {
        openPage();
        // The string holds two large pictures from the server, with one empty original and one
        // empty thumbnail entry per picture, and it is reused for both showphotos commands.
        String pictures = "\"large_pic\":[\"" + server.getBaseUrl() + "/download/img/p1.png?color=42A5F5&w=300&h=200\",\""
                + server.getBaseUrl() + "/download/img/p2.png?color=FFB300&w=300&h=200\"],\"original_pic\":[\"\",\"\"],\"thumbnail\":[\"\",\"\"]";
        // start_pos 1 opens the viewer on the second picture, but its pager must still hold both.
        command("{\"command\":\"showphotos\",\"start_pos\":1," + pictures + "}");
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, nextStarted(web)).setup().visible().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.findViewById(R.id.photo_view) instanceof PhotoView);

        // the post's text holds a picture (a PNG), as its last comment
        new URL(server.getBaseUrl() + "/api/app/post_comment?object_id=post1&comment=" + URLEncoder.encode(
                "我的画<img src=\"" + server.getBaseUrl() + "/download/img/p3.png?color=66BB6A&w=40&h=40\">", "UTF-8")).openStream().close();
        // The comment with an embedded img tag was posted to post1 just above by opening and
        // closing a request straight to the server; with object_id, user_id and a status_bar,
        // showphotos opens PhotoViewPlusActivity instead of the plain viewer.
        command("{\"command\":\"showphotos\",\"object_id\":\"post1\",\"user_id\":\"1001\"," + pictures
                + ",\"status_bar\":[{\"name\":\"likes\",\"count\":3,\"object_type\":\"post\"}]}");
        PhotoViewPlusActivity post = Robolectric.buildActivity(PhotoViewPlusActivity.class, nextStarted(web)).setup().visible().get();
        // the post's four buttons, as the server counts them
        LinearLayout buttons = post.findViewById(R.id.status_bar_layout);
        // The buttons are filled in after the screen loads, so this waits up to 500 × 20 ms = 10 s
        // for four children.
        for (int i = 0; i < 500 && buttons.getChildCount() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, buttons.getChildCount());
        assertTrue(buttons.getChildAt(1).findViewById(R.id.anim_button) instanceof LikeButton);
        TextView content = post.findViewById(R.id.content);
        // The img tag in the comment must become exactly one ImageSpan in the post's text.
        ImageSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The span's drawable gets non-empty bounds only once its picture has loaded, so this
        // waits up to 10 s for that.
        for (int i = 0; i < 500 && spans[0].getDrawable().getBounds().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(spans[0].getDrawable().getBounds().isEmpty());
    }

    @Test
    public void bothPicturesPickedForAPageAreHandedToIt() throws Exception {
        openPage();
        // max_upload 2 lets both pictures through, and below the picker's intent is answered with
        // a result_list of two.
        command("{\"command\":\"pickimages\",\"obj_id\":\"d1\",\"max_upload\":2,\"width\":100,\"height\":100,"
                + "\"url\":\"" + server.getBaseUrl() + "/diary/uploadfile\"}");
        ArrayList<ImageSelectorActivity.Result> picked = new ArrayList<>();
        for (String name : new String[]{"p1.jpg", "p2.jpg"}) {
            ImageSelectorActivity.Result picture = new ImageSelectorActivity.Result();
            picture.path = new File(web.getFilesDir(), name).getPath();
            // Each picked file gets 2048 zero bytes, so it exists and has content to upload.
            Files.write(new File(picture.path).toPath(), new byte[2048]);
            picked.add(picture);
        }
        // The picker result goes back to the screen as the answer to the intent it started.
        shadowOf(web).receiveResult(nextStarted(web), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_list", picked));
        ShadowWebView view = shadowOf(((AbsWebViewFragment) page).getWebView());
        // This polls up to 200 rounds of a looper idle and a 50 ms sleep until the last JavaScript
        // evaluated in the page names p2.jpg, the second picture.
        for (int i = 0; i < 200 && !String.valueOf(view.getLastEvaluatedJavascript()).contains("p2.jpg"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(view.getLastEvaluatedJavascript()).contains("upload_image_result"));
        assertTrue(String.valueOf(view.getLastEvaluatedJavascript()).contains("p2.jpg"));
    }

    @Test
    public void aSecondVideoOfAPagePlaysFromItsOwnAddressNotFromTheFirstOnesCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The path the cache manager gives for item wk301 under parent wk3 gets a 1024-byte file,
        // so that a cached copy exists on disk.
        File cached = new File(CacheManager.getInstance().getCachedFilePath(app, "wk301", "wk3"));
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1024]);
        // The cache entry ties item wk301 and parent wk3 to that file, and this is what makes the
        // first mediainfo below play from disk.
        CacheManager.getInstance().insertCacheEntity(app, new CacheItem(null, "42", 3, "video", null, null, "0.1", "3",
                "wk301", "第1课", null, "wk3", "课程", null, null, null, 0, 0, cached.getPath(), "1"));
        VideoWebViewActivity video = Robolectric.buildActivity(VideoWebViewActivity.class, new Intent()
                .putExtra("url", server.getBaseUrl() + "/").putExtra("template", "video")).setup().visible().get();
        // page now points at the video screen's page, so command() posts there.
        page = pageOf(video);
        command("{\"command\":\"mediainfo\",\"playurl\":\"" + server.getBaseUrl() + "/api/dub/video/1\",\"duration\":10,"
                + "\"itemid\":\"wk301\",\"parentid\":\"wk3\",\"changetime\":\"1\"}");
        MediaPlayerFragment player = (MediaPlayerFragment) video.getSupportFragmentManager().findFragmentByTag("video_fragment");
        // Because itemid and parentid match the cache entry, the player gets the cached file's URI
        // and not the playurl.
        assertEquals(Uri.fromFile(cached), player.getUri());
        // The second mediainfo carries no item ids, so the player must switch to its own playurl
        // instead of keeping the cached file.
        command("{\"command\":\"mediainfo\",\"playurl\":\"" + server.getBaseUrl() + "/api/dub/video/2\",\"duration\":10}");
        player = (MediaPlayerFragment) video.getSupportFragmentManager().findFragmentByTag("video_fragment");
        assertEquals(server.getBaseUrl() + "/api/dub/video/2", player.getUri().toString());
    }

    @Test
    public void pageVideoPlaysInThePlayerWithItsInterruptCardReady() throws Exception {
        openPage();
        // The interrupt block names a web page and one interrupt point, and the assertions expect
        // the interrupt fragment to be added at once while its layout stays invisible.
        command("{\"command\":\"playvideo\",\"mp4\":\"" + server.getBaseUrl() + "/download/video/v.mp4\",\"title\":\"第一课\","
                + "\"interrupt\":{\"web_url\":\"" + server.getBaseUrl() + "/html/index.html\",\"data\":[{\"data_id\":1,\"interrupt_time\":5}]}}");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, nextStarted(web)).setup().visible().get();
        assertTrue(player.getSupportFragmentManager().findFragmentByTag("video_fragment") instanceof MediaPlayerFragment);
        assertTrue(player.getSupportFragmentManager().findFragmentByTag("interrupt_fragment").isAdded());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.interrupt_layout).getVisibility());
    }

    @Test
    public void watchedPartOfALongPageVideoComesBackWholeEachTimeThePlayerCloses() throws Exception {
        // a 30-minute lesson with three hearts got: its first 80 % (slots 0 to 1439) counts as watched, and the page
        // is told that range each time the player closes, the second time as the player kept it from the first
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
        openPage();
        // Each of the two rounds builds a fresh player, and both rounds must report the same
        // range.
        for (int time = 0; time < 2; time++) {
            command("{\"command\":\"playvideo\",\"mp4\":\"" + server.getBaseUrl() + "/download/video/v.mp4\",\"title\":\"第一课\","
                    + "\"duration\":1800,\"hearts_got\":3,\"notify_url\":\"" + server.getBaseUrl() + "/notify\"}");
            // The player is built from the screen's next started intent and then handed a new
            // 320x180 surface texture through its listener, because nothing else supplies one
            // here.
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, nextStarted(web)).setup().visible().get();
            // the system hands the player its surface; on mobile data the user taps to play on, and the video gets ready
            ((TextureView) player.findViewById(R.id.texture_view)).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
            player.findViewById(R.id.tv_continue_play).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // back: the screen hands the page its result, and Android then finishes it (Robolectric's back stops short)
            player.onBackPressed();
            player.finish();
            assertEquals("(0,1439000)", shadowOf(player).getResultIntent().getStringExtra("integrity"));
        }
    }

    @Test
    public void onlineAudioOpensTheAudioPageThatPlaysWhatItsPageNames() throws Exception {
        openPage();
        command("{\"command\":\"appaction\",\"name\":\"freeaudio\",\"url\":\"" + server.getBaseUrl() + "/html/index.html\"}");
        AudioWebViewActivity audio = Robolectric.buildActivity(AudioWebViewActivity.class, nextStarted(web)).setup().visible().get();
        // The audio screen's page is found by its fragment tag and posted to directly.
        AbsFragment audioPage = (AbsFragment) audio.getSupportFragmentManager().findFragmentByTag("webview_fragment");
        audioPage.handleCommand(new JsonParser().parse("{\"command\":\"mediainfo\",\"playurl\":\"" + server.getBaseUrl()
                + "/download/audio/a.mp3\",\"title\":\"春晓\"}").getAsJsonObject());
        // The mediainfo title becomes the screen's title, and the lock-screen service must have
        // been started as well.
        assertEquals("春晓", ((TextView) audio.findViewById(R.id.title)).getText().toString());
        assertEquals(LockScreenService.class.getName(), shadowOf(audio).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theLockScreensPauseStillPausesTheAudioPagesSecondTrack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        openPage();
        command("{\"command\":\"appaction\",\"name\":\"freeaudio\",\"url\":\"" + server.getBaseUrl() + "/html/index.html\"}");
        AudioWebViewActivity audio = Robolectric.buildActivity(AudioWebViewActivity.class, nextStarted(web)).setup().visible().get();
        // page is switched to the audio screen's page, so the two mediainfo commands go there.
        page = (AbsFragment) audio.getSupportFragmentManager().findFragmentByTag("webview_fragment");
        command("{\"command\":\"mediainfo\",\"playurl\":\"" + server.getBaseUrl() + "/download/audio/a.mp3\",\"title\":\"春晓\",\"auto_play\":true}");
        // The second track replaces the first with auto_play on, so afterwards the player is set
        // to play when ready.
        command("{\"command\":\"mediainfo\",\"playurl\":\"" + server.getBaseUrl() + "/download/audio/b.mp3\",\"title\":\"静夜思\",\"auto_play\":true}");
        assertTrue(audio.getExoUtil().getPlayer().getPlayWhenReady());
        // The lock screen's pause is sent as the play_pause broadcast, and after it the second
        // track must no longer play when ready.
        audio.sendBroadcast(new Intent("play_pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.getExoUtil().getPlayer().getPlayWhenReady());
    }

    @Test
    public void replyOfThePageIsSentBackAndTheBoxEmptied() throws Exception {
        openPage();
        command("{\"command\":\"reply\",\"reply_msg\":{\"id\":\"c1\"},\"reply_title\":\"回复：小明\"}");
        Intent replyScreen = nextStarted(web);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, replyScreen).setup().visible().get();
        EditText box = reply.findViewById(R.id.etContent);
        // The two appends check that the box keeps text typed in pieces.
        box.append("写得");
        box.append("真好");
        assertEquals("写得真好", box.getText().toString());
        // Sending clears the box, returns the text as the content extra of the result and finishes
        // the screen.
        reply.findViewById(R.id.tvSendReply).performClick();
        assertEquals("", box.getText().toString());
        assertEquals("写得真好", shadowOf(reply).getResultIntent().getStringExtra("content"));
        assertTrue(reply.isFinishing());
    }
}
