/*
 * Shared helpers for the IM UI tests. login stores nmb_42's preferences and a signed profile, then
 * logs in through ImLoginPresenter and waits for a 200 status. phone builds a separate TIMManager
 * logged in as another user, so that send can deliver messages from it with push text. waitFor
 * drives the main looper while polling, and row and editText reach views inside lists and dialogs.
 */
package com.tencent.qcloud.timchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.greendao.CurrentUserProfile;
import com.tencent.qcloud.timchat.presentation.presenter.ImLoginPresenter;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the IM tests: user nmb_42 signed in with a stored signature, another phone of the IM
 * server signed in, waiting, list rows, dialog input.
 */
public final class ImTests {

    /**
     * Static helpers only; no instances.
     */
    private ImTests() {
    }

    /**
     * Same bounded poll as in ImChatTest: at most 500 rounds of looper idle plus 10 ms sleep, then
     * one last idle, with no failure on timeout.
     */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void login() throws InterruptedException {
        // Uses "sig" as the stored user signature.
        login("sig");
    }

    /**
     * The signature passed in is saved in the stored profile with an expiry in 2099. The login
     * then runs through the presenter.
     */
    public static void login(String userSig) throws InterruptedException {
        // as the page's sign-in stores them
        com.jalrorix.util.PrefUtils.putLong(RuntimeEnvironment.getApplication(), "user_id", 42L);
        com.jalrorix.util.PrefUtils.putString(RuntimeEnvironment.getApplication(), "im_user", "nmb_42");
        // The profile must be stored before the presenter's login below runs.
        GreenDaoHelper.getInstance().setCurrentUserProfile(new CurrentUserProfile("nmb_42", userSig, "2099-01-01 00:00:00", 0));
        final ImLoginStatusEvent[] result = new ImLoginStatusEvent[1];
        new ImLoginPresenter().login(RuntimeEnvironment.getApplication(), "nmb_42", event -> result[0] = event);
        waitFor(() -> result[0] != null);
        // If no event arrived within the wait, result[0] is still null, and reading statusCode
        // throws.
        assertEquals(200, result[0].statusCode);
    }

    /** The IM SDK of another phone (a second TIMManager of the same IM server), signed in as the user. */
    public static TIMManager phone(String user) throws Exception {
        // Reflection reaches TIMManager's non-public no-argument constructor, giving an instance
        // separate from getInstance().
        java.lang.reflect.Constructor<TIMManager> constructor = TIMManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        TIMManager phone = constructor.newInstance();
        phone.init(RuntimeEnvironment.getApplication());
        TIMUser account = new TIMUser();
        account.setIdentifier(user);
        final boolean[] done = new boolean[1];
        // onError does nothing, so a failed login only makes waitFor run out its rounds, and the
        // manager is still returned.
        phone.login(0, account, "sig", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return phone;
    }

    /** A message sent from the phone, with the text its push shows. */
    public static void send(TIMManager phone, TIMConversationType type, String peer, TIMElem elem, String push) {
        // Builds a message holding the one element, with offline push enabled and its description
        // set to the push text.
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        settings.setDescr(push);
        settings.setEnabled(true);
        message.setOfflinePushSettings(settings);
        // The send is not awaited and its callbacks are empty, so callers wait on the resulting
        // state instead.
        phone.getConversation(type, peer).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMMessage sent) {
            }
        });
    }

    /** The row at a position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at an exact 1080×1920 makes the RecyclerView bind rows. Without
        // this, findViewHolderForAdapterPosition finds no holder and .itemView throws, as it also
        // does for a position outside the laid-out area.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static EditText editText(View view) {
        // A depth-first search returns the first EditText in tree order, or null when the subtree
        // has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
