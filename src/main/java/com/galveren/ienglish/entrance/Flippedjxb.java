package com.galveren.ienglish.entrance;

import android.content.Context;

import com.galveren.flippedjxb.sdk.FlippedjxbConfig;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.api.ServiceProxyHandler;

import java.lang.reflect.Proxy;

/**
 * The textbook SDK's entrance for the host app. getService hands out an entry interface (IFlipped, IUser) as a proxy
 * whose calls ServiceProxyHandler routes to ModuleLauncher or UserSession; the static calls are its short forms.
 */
public class Flippedjxb {
    private static final Flippedjxb instance = new Flippedjxb();

    public static Flippedjxb getInstance() {
        return instance;
    }

    /** The SDK's settings from the host app: where the book files are saved. */
    public void initConfig(FlippedjxbConfig config) {
        SDKClient.getService(SdkApi.class).ic(config);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new ServiceProxyHandler());
    }

    /** The host app's user id (its phone) becomes the SDK's user. */
    public static void setUserID(String userID) {
        SDKClient.getService(SdkApi.class).su(userID, "");
    }

    public static FileState getBookState(Context context, String bookID) {
        return getService(IFlipped.class).getBookState(context, bookID);
    }

    public static void syncBookInfo(Context context, String bookID) {
        getService(IFlipped.class).syncBookInfo(context, bookID);
    }

    public static void openBook(Context context, String bookID, OpenListener listener) {
        getService(IFlipped.class).openBook(context, bookID, listener);
    }
}
