/*
 * Feeds a server auth reply to AuthCheckTask and checks that the granted book passes
 * BookFileManager's local check, then that editing the stored row makes the same check refuse it.
 * The session is initialised and the two SdkApi calls are made first; queryAuth parses the reply
 * for book B100 and handleResult reports through the listener.
 */
package com.galveren.flippedjxb.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.db.FlippedAuthInfo;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.sdk.download.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The server's book auth kept as a signed local record: it opens the book offline until it is edited. */
@RunWith(RobolectricTestRunner.class)
public class BookAuthTest {

    @Test
    public void grantedBookIsStoredSignedAndRefusedOnceTampered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserSession.init(app);
        SdkApi sdk = SDKClient.getService(SdkApi.class);
        sdk.pa("app1", "secret1", "pkg");
        sdk.su("third1", "code");
        // The deadline is 30 × 86,400,000 ms from now, formatted yyyy-MM-dd, so the grant is still
        // valid when it is checked.
        String deadline = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        // The data field is a JSON string that holds bookAuthList as another JSON string, so each
        // level of nesting doubles the escaping: a quote is written with 1, then 3, then 7
        // backslashes in the Java source.
        String reply = "{\"success\":\"true\",\"data\":\"{\\\"userId\\\":\\\"u1\\\",\\\"appDeadLine\\\":\\\"" + deadline
                + "\\\",\\\"bookAuthList\\\":\\\"[{\\\\\\\"bookCode\\\\\\\":\\\\\\\"B100\\\\\\\",\\\\\\\"bookDeadLine\\\\\\\":\\\\\\\""
                + deadline + "\\\\\\\"}]\\\"}\"}";
        // Each message is recorded as "code:msg", so a single success reads "[8006:true]".
        final List<Object> messages = new ArrayList<>();
        AuthCheckTask task = new AuthCheckTask(app);
        task.setListener(new SystemListener() {
            @Override
            public void onMessage(int code, Object msg) {
                messages.add(code + ":" + msg);
            }
        });
        // The reply goes straight from queryAuth into handleResult, with no network round trip.
        task.handleResult(task.queryAuth(reply, "B100"));

        assertEquals("[8006:true]", messages.toString());
        assertTrue(BookFileManager.hasLocalBookAuth(app, "B100"));
        // B200 is not in bookAuthList, so it has no local auth.
        assertFalse(BookFileManager.hasLocalBookAuth(app, "B200"));

        com.iss.access.DbUtils db = com.iss.access.DbUtils.create(DBManager.getDaoConfig(app));
        // Opens the same database through DBManager's config and reads the row stored for B100.
        FlippedAuthInfo record = db.findFirst(com.iss.access.db.sqlite.Selector.from(FlippedAuthInfo.class).where("flippedId", "=", "B100"));
        record.setLostDate("2999-01-01");
        // Only the lost date changes; once saved, the same check that passed above must refuse the
        // book.
        db.saveOrUpdate(record);
        assertFalse(BookFileManager.hasLocalBookAuth(app, "B100"));
    }
}
