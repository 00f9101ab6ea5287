package com.valletix.jalrorix.web;

import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonParser;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.lockscreen.LockScreenService;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.wangxiao.GetMedalActivity;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.hfx.ui.RecordActivity;
import com.valletix.jalrorix.ui.ShareDialogActivity;
import com.valletix.jalrorix.ui.WBShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** Page commands that a web screen carries out for its page (each posted as the page's script posts it). */
@RunWith(RobolectricTestRunner.class)
public class PageCommandsTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A web screen of the app with its page, as the page's route opens it. */
    private BaseWebViewActivity web;
    private AbsFragment page;

    private void openPage() {
        web = Robolectric.buildActivity(BaseWebViewActivity.class,
                new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().visible().get();
        for (Fragment f : web.getSupportFragmentManager().getFragments()) {
            if (f instanceof AbsFragment) page = (AbsFragment) f;
        }
    }

    /** Posts a page command as the page's script does (its JSON). */
    private void command(String json) {
        page.handleCommand(new JsonParser().parse(json).getAsJsonObject());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void medalOfAPageOpensTheMedalScreen() throws Exception {
        openPage();
        command("{\"command\":\"appaction\",\"name\":\"medal_receive\",\"medal_msg\":\"{\\\"user_name\\\":\\\"小明\\\","
                + "\\\"user_headimg\\\":\\\"/h.png\\\",\\\"medal_img\\\":\\\"/m.png\\\",\\\"url\\\":\\\"/medal/1\\\"}\"}");
        Intent medal = nextStarted(web);
        assertEquals(GetMedalActivity.class.getName(), medal.getComponent().getClassName());
        assertEquals("小明", medal.getStringExtra("user_name"));
        assertEquals("/m.png", medal.getStringExtra("medal_img"));
    }

    @Test
    public void pageAudioWithATitleGetsTheLockScreenAndWorksAudioOpensTheRecording() throws Exception {
        openPage();
        command("{\"command\":\"openaudio\",\"url\":\"" + server.getBaseUrl() + "/download/audio/a.mp3\","
                + "\"mode\":\"normal\",\"tipname\":\"第一课\"}");
        Intent lockScreen = shadowOf(web).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), lockScreen.getComponent().getClassName());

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
        Intent tap = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/v/push/d/jct3content/004415", tap.getStringExtra("url"));
    }

    @Test
    public void screenshotSharedToWeiboTakesThePicture() throws Exception {
        openPage();
        command("{\"command\":\"share\",\"type\":\"\",\"data\":{\"screenshot\":true}}");
        Intent shareScreen = nextStarted(web);
        ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, shareScreen).setup().visible().get();
        GridView targets = share.findViewById(R.id.grid);
        shadowOf(targets).performItemClick(4);
        Intent weiboScreen = nextStarted(share);
        assertEquals(WBShareActivity.class.getName(), weiboScreen.getComponent().getClassName());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(web.getPackageManager()).installPackage(weibo);
        WBShareActivity wb = Robolectric.buildActivity(WBShareActivity.class, weiboScreen).setup().get();
        Intent sent = shadowOf(wb).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(picture.toString().startsWith("content://com.valletix.jalrorix.fileprovider/share/"));
        assertTrue(wb.getContentResolver().openInputStream(picture).read() >= 0);
    }

    @Test
    public void replyOfThePageIsSentBackAndTheBoxEmptied() throws Exception {
        openPage();
        command("{\"command\":\"reply\",\"reply_msg\":{\"id\":\"c1\"},\"reply_title\":\"回复：小明\"}");
        Intent replyScreen = nextStarted(web);
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, replyScreen).setup().visible().get();
        EditText box = reply.findViewById(R.id.etContent);
        box.append("写得");
        box.append("真好");
        assertEquals("写得真好", box.getText().toString());
        reply.findViewById(R.id.tvSendReply).performClick();
        assertEquals("", box.getText().toString());
        assertEquals("写得真好", shadowOf(reply).getResultIntent().getStringExtra("content"));
        assertTrue(reply.isFinishing());
    }
}
