package com.jalrorix.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the app's screens from anywhere: web pages (by their template), tabbed web pages, books,
 * the login page, a user's space and the system's network settings. Screens open through their
 * routes, from the application when no activity is given.
 */
public class IntentUtil {

    private static Context context() {
        return ServerConfig.context();
    }

    private static void start(Intent intent) {
        Context context = context();
        if (context == null) return;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(context, "无法打开");
        }
    }

    /** The route of a page template: audio and video pages have their own screens. */
    private static String routeOf(String template) {
        if ("audio".equals(template)) return "/jalrorix/openAudioWebView";
        if ("video".equals(template)) return "/jalrorix/openVideoWebView";
        if ("book".equals(template)) return "/jalrorix/openBookWebView";
        return "/jalrorix/openBaseWebView";
    }

    private static Postcard page(String url, String template, String viewName) {
        return ARouter.getInstance().build(routeOf(template))
                .withString("url", AppUtils.formatUrl(url))
                .withString("template", template)
                .withString("view_name", viewName == null ? "" : viewName);
    }

    /**
     * Opens a link: a page of the server (absolute or relative) in the web screen, any other
     * scheme (market:, tel:, another app's) by the system.
     */
    public static void openUrl(String url) {
        openUrl(url, "");
    }

    public static void openUrl(String url, String viewName) {
        if (TextUtils.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme)) {
            page(url, null, viewName).navigation();
        } else {
            start(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void openWebUrl(String url) {
        openUrl(url);
    }

    /** A page in the screen of its template ("fullscreen", "audio", "video" ...). */
    public static void openPage(String url, String template, int flags) {
        openWebPage(url, template, flags);
    }

    public static void openWebPage(String url, String template, float ratio) {
        if (TextUtils.isEmpty(url)) return;
        page(url, template, "").withFloat("template_ratio", ratio).navigation();
    }

    /**
     * A page that a web command opens: its template and ratio, its view name, the native title
     * and data handed to it, whether the screen stays lit and at which brightness (percent), and
     * whether it may be captured.
     */
    public static void openWeb(String url, String template, float ratio, String viewName, String nativeTitle,
                               String nativeJson, int keepLight, int lightness, boolean needCapture) {
        if (TextUtils.isEmpty(url)) return;
        page(url, template, viewName)
                .withFloat("template_ratio", ratio)
                .withString("native_title", nativeTitle)
                .withString("native_json", nativeJson)
                .withInt("keep_light", keepLight)
                .withInt("lightness", lightness)
                .withBoolean("need_capture", needCapture)
                .navigation();
    }

    /** Pages side by side in one screen, switched by their titles. */
    public static void openTabs(String nativeTitle, String nativeJson, String[] urls, String[] viewNames,
                                String[] titles, int selectIndex, boolean needCapture) {
        if (urls == null || urls.length == 0) return;
        String[] absolute = new String[urls.length];
        for (int i = 0; i < urls.length; i++) absolute[i] = AppUtils.formatUrl(urls[i]);
        Bundle tabs = new Bundle();
        tabs.putStringArray("urls", absolute);
        tabs.putStringArray("view_names", viewNames);
        tabs.putStringArray("titles", titles);
        // the tabs name no template of their own: each shows as a plain page
        tabs.putStringArray("templates", new String[urls.length]);
        ARouter.getInstance().build("/jalrorix/openBaseWebView")
                .with(tabs)
                .withInt("select_index", selectIndex)
                .withString("native_title", nativeTitle)
                .withString("native_json", nativeJson)
                .withBoolean("need_capture", needCapture)
                .navigation();
    }

    /** The page of a book, which offers to read, download or buy it. */
    public static void openBookPage(String url, String bookId) {
        ARouter.getInstance().build("/jalrorix/openBookWebView")
                .withString("url", AppUtils.formatUrl(url))
                .withString("bookId", bookId)
                .navigation();
    }

    /** The page of a book, which opens the book at once. */
    public static void openBookDirectly(String url, String bookId) {
        ARouter.getInstance().build("/jalrorix/openBookWebView")
                .withString("url", AppUtils.formatUrl(url))
                .withString("bookId", bookId)
                .withBoolean("open_directly", true)
                .navigation();
    }

    /** The space (home page) of a user. */
    public static void openSpace(String userId) {
        if (TextUtils.isEmpty(userId)) return;
        openPage("/zone/my_zone?uid=" + userId, "fullscreen", 0);
    }

    /** The login page. */
    public static void openLogin() {
        Context context = context();
        if (context == null) return;
        start(new Intent().setClassName(context, "com.valletix.jalrorix.web.LoginActivity"));
    }

    public static void toLogin() {
        openLogin();
    }

    /** Tells the open web screens that the page at url has changed: they load it again. */
    public static void notifyUpdate(String url) {
        EventBus.getDefault().post(new RefreshEvent("", url, 0));
    }

    public static void openNetworkSettings() {
        start(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static void showNetworkError() {
        AppUtils.showToast(context(), "网络不可用，请检查网络设置");
    }

    /** Closes the app's screens, from the one in front down its task. */
    public static void exitApp() {
        Context context = context();
        Object app = context == null ? null : context.getApplicationContext();
        Activity current = null;
        if (app instanceof com.valletix.jalrorix.ui.JalrorixApp) {
            current = ((com.valletix.jalrorix.ui.JalrorixApp) app).getCurrentActivity();
        }
        if (current != null) current.finishAffinity();
    }
}
