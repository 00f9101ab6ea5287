package com.valletix.jalrorix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; run it with {@code mvn test -Dtest=Start}): starts the API server stand-in on
 * loopback, points the app's base-URL setting at it, then starts the program under Robolectric from the manifest's
 * launcher through its Application, and writes a PNG of the screen to target/start.png.
 * It starts as a returning user who has seen the guide: what the launcher opens on the way (splash ad, the grade
 * choice while no grade is stored) is passed the way a user passes it (the ad skipped, the first grade tapped), and
 * the screen is written once the tabs show their pages. {@code -Dstart.fresh=true} starts as a first run instead and
 * shows the guide. {@code -Dstart.route=/group/path} opens that route the way the app opens it (ARouter),
 * {@code -Dstart.activity=cls} that Activity; {@code -Dstart.extras=key=value,key=value} are the string extras they get.
 * {@code -Dstart.commands=[{...},{...}]} (a JSON array) posts each command, in order, through the JS bridge of a web
 * page opened from the started app ({@code -Dstart.page=url}, else the server's base URL), as the page's script does;
 * the screen a command opens is shown, and a route or Activity given too opens after them. Among the commands,
 * {@code {"tap":"text"}} taps the shown view with that text in the topmost window (a dialog's too), {@code {"tap":"#id"}}
 * or {@code "#id:n"} the first or n-th shown view of that id, as a finger does, and {@code {"press":"#id","ms":2000}}
 * presses it through its window and lets go after ms, {@code {"broadcast":"action","extras":{...}}} hands the app's
 * receivers that broadcast with string extras, as a push SDK does; {@code {"touch":"x,y"}} or
 * {@code "x1,y1,x2,y2"} is a finger's tap or swipe at those screen points; a web screen a command opens posts the later
 * commands, and a screen that closes as it opens the next gives way to that one; a command's {@code "fetch":"/path"} takes
 * the fields it lacks from the server's answer to that path, as the page's script fills them (a class's ws_url); a
 * command's {@code sessionid} is the page's session cookie, as the page's sign-in left it. A
 * toast shown by the last tap is drawn on the PNG where the phone shows it; the address of a web screen shown last
 * and the page the server answers its WebView (with the WebView's cookies) are written to target/start.html.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static ApiServer server;
    /** The toast the last tap showed. */
    private static Toast toast;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(Integer.getInteger("start.port", 0));
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        System.out.println("API server stand-in: " + server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        String route = System.getProperty("start.route", "");
        String activity = System.getProperty("start.activity", "");
        Activity shown;
        if (!Boolean.getBoolean("start.fresh")) {
            Context app = RuntimeEnvironment.getApplication();
            PrefUtils.setInt(app, "guide_version", 18174);
            PrefUtils.setLong(app, "guide_time", System.currentTimeMillis());
        }
        Phone.setUp();
        // Robolectric's MediaPlayer decodes nothing: each sound and track it is given plays as a 3 s one, as the tests' do
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // -Dstart.voice=N: the microphone hears a steady voice of loudness N (Robolectric's own hears silence)
        int voice = Integer.getInteger("start.voice", 0);
        if (voice > 0) com.example.evaluation.Microphone.hears(sample -> voice);
        shown = launcher();
        String commands = System.getProperty("start.commands", "");
        if (route.isEmpty() && activity.isEmpty() || !commands.isEmpty()) shown = followStart(shown);
        if (!commands.isEmpty()) shown = pageCommands(shown, new JsonParser().parse(commands).getAsJsonArray());
        if (!route.isEmpty()) {
            com.alibaba.android.arouter.facade.Postcard postcard = ARouter.getInstance().build(route);
            for (String[] extra : extras()) postcard.withString(extra[0], extra[1]);
            postcard.navigation(shown);
            shown = next(shown);
        } else if (!activity.isEmpty()) {
            Intent intent = new Intent(shown, Class.forName(activity));
            for (String[] extra : extras()) intent.putExtra(extra[0], extra[1]);
            shown.startActivity(intent);
            shown = next(shown);
        }
        File png = new File("target/start.png");
        write(shown, png);
        System.out.println("Screen of " + shown.getClass().getName() + " written to " + png.getAbsolutePath());
    }

    /**
     * Opens a web page from the app (the web screen's route) and posts the commands through its WebView's JS bridge
     * ({@code window.jalrorix.postMessage(json)}), waiting after each for the screen it opens.
     */
    private static Activity pageCommands(Activity from, JsonArray commands) throws Exception {
        String page = System.getProperty("start.page", server.getBaseUrl());
        ARouter.getInstance().build("/jalrorix/openBaseWebView").withString("url", page).navigation(from);
        Activity web = next(from);
        Object bridge = shadowOf(findWebView(web.getWindow().getDecorView())).getJavascriptInterface("jalrorix");
        Activity shown = web;
        for (JsonElement command : commands) {
            JsonObject c = command.getAsJsonObject();
            if (c.has("tap")) {
                shown = tap(shown, c.get("tap").getAsString(), -1);
                continue;
            }
            if (c.has("press")) {
                shown = tap(shown, c.get("press").getAsString(), c.has("ms") ? c.get("ms").getAsLong() : 1000);
                continue;
            }
            if (c.has("broadcast")) {
                // as a push SDK hands the app a message: the action, with string extras, to the app's receivers
                Intent intent = new Intent(c.get("broadcast").getAsString()).setPackage(from.getPackageName());
                if (c.has("extras")) {
                    for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("extras").entrySet()) {
                        intent.putExtra(e.getKey(), e.getValue().getAsString());
                    }
                }
                from.sendBroadcast(intent);
                settle();
                continue;
            }
            if (c.has("touch")) {
                touch(c.get("touch").getAsString());
                continue;
            }
            toast = null;
            if (c.has("fetch")) {
                Response answer = ServerConfig.ApiClient.getOkHttpClient().newCall(new Request.Builder()
                        .url(server.getBaseUrl() + c.remove("fetch").getAsString()).build()).execute();
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(answer.body().string()).getAsJsonObject().entrySet()) {
                    if (!c.has(e.getKey())) c.add(e.getKey(), e.getValue());
                }
            }
            if (c.has("sessionid")) {
                // a page that sends its sign-in holds the session its server set at that login, as the WebView keeps it
                CookieManager.getInstance().setCookie(server.getBaseUrl(), "sessionid=" + c.get("sessionid").getAsString());
            }
            Method post = bridge.getClass().getMethod("postMessage", String.class);
            post.setAccessible(true);
            post.invoke(bridge, c.toString());
            settle();
            Activity opened = next(web);
            // a screen that closes as it opens the next one (the book's token check) gives way to that one
            for (Activity then; opened != web && opened.isFinishing() && (then = next(opened)) != opened; ) opened = then;
            if (opened != web) shown = opened;
            // a web screen that a command opened posts the later commands, as its page's script does (a book page's openjxb)
            WebView view = findWebView(shown.getWindow().getDecorView());
            if (opened != web && view != null && shadowOf(view).getJavascriptInterface("jalrorix") != null) {
                web = opened;
                bridge = shadowOf(view).getJavascriptInterface("jalrorix");
            }
        }
        return shown;
    }

    /**
     * Taps the shown view of the step ("text", "#id" or "#id:n") in the topmost window that has it, or with press
     * ms (0 or more) presses it through its window and lets go after that time, as a finger does; then the screen it opens.
     */
    private static Activity tap(Activity shown, String step, long press) throws Exception {
        List<?> windows = windows();
        String[] id = step.startsWith("#") ? step.substring(1).split(":") : null;
        int n = id != null && id.length > 1 ? Integer.parseInt(id[1]) : 0;
        List<View> found = new ArrayList<>();
        // as a user waits for the view to show, up to 10 s
        for (int i = 0; i < 100 && found.size() <= n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (int w = windows.size() - 1; w >= 0 && found.size() <= n; w--) {
                found.clear();
                find((View) windows.get(w), step, id == null ? 0 : shown.getResources().getIdentifier(id[0], "id", shown.getPackageName()), found);
            }
        }
        if (found.size() <= n) {
            System.out.println("Nothing to tap shows " + step);
            return shown;
        }
        View view = found.get(n);
        while (press < 0 && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        int toasts = ShadowToast.shownToastCount();
        if (press < 0) view.performClick(); else press(view, press);
        settle();
        toast = ShadowToast.shownToastCount() > toasts ? ShadowToast.getLatestToast() : null;
        return next(shown);
    }

    /** A finger's press on the view's middle, handed to its window, held for ms (the app's work runs meanwhile), then let go. */
    public static void press(View view, long ms) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (long held = 0; held < ms; held += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the app work for 2 s, as a user waits after a step. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The windows on the screen, the topmost last. */
    private static List<?> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field field = global.getDeclaredField("mViews");
        field.setAccessible(true);
        return (List<?>) field.get(global.getMethod("getInstance").invoke(null));
    }

    /** A finger on the topmost window: "x,y" taps that point, "x1,y1,x2,y2" swipes from the first point to the second in 0.2 s. */
    private static void touch(String points) throws Exception {
        String[] p = points.split(",");
        float x1 = Float.parseFloat(p[0]), y1 = Float.parseFloat(p[1]);
        float x2 = p.length > 2 ? Float.parseFloat(p[2]) : x1, y2 = p.length > 2 ? Float.parseFloat(p[3]) : y1;
        List<?> windows = windows();
        View window = (View) windows.get(windows.size() - 1);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x2, y2, 0));
        settle();
    }

    private static void find(View view, String text, int id, List<View> found) {
        if (!view.isShown()) return;
        if (id != 0 ? view.getId() == id : view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), text, id, found);
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The manifest's launcher Activity, created, started and resumed the way Android does. */
    private static Activity launcher() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main.setClassName(RuntimeEnvironment.getApplication(), name))
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Passes what the launcher opens for result while it starts, as a user does: the grade choice by tapping the
     * first grade, a splash ad by skipping it. The guide of a first run is shown as it is. Then the tabs' pages load.
     */
    private static Activity followStart(Activity main) throws Exception {
        for (int step = 0; step < 3; step++) {
            Intent intent = started(main, 200);
            if (intent == null) break;
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(type, intent).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            if (opened.getClass().getSimpleName().equals("GuideActivity")) return opened;
            View grade = opened.findViewById(R.id.tv_left);
            if (grade != null) grade.performClick(); else opened.finish();
            shadowOf(main).receiveResult(intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        }
        // the splash hides half a second after the start; the pages come from the server
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return main;
    }

    /** The Intent the Activity started last, waiting up to tries x 50 ms for work on other threads. */
    private static Intent started(Activity from, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        return null;
    }

    /** The Activity the given one started last, brought up with the Intent it was started with. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = null;
        // ARouter runs its interceptors on its own threads and then starts the Activity on the main thread.
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) Thread.sleep(50);
        }
        if (intent == null) return from;
        if (intent.getComponent() == null) {
            // an implicit Intent: the app's own Activity that answers it, as Android resolves it
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("No Activity of the app answers " + intent);
                return from;
            }
            intent.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String[][] extras() {
        String all = System.getProperty("start.extras", "");
        if (all.isEmpty()) return new String[0][];
        String[] pairs = all.split(",");
        String[][] extras = new String[pairs.length][];
        for (int i = 0; i < pairs.length; i++) extras[i] = pairs[i].split("=", 2);
        return extras;
    }

    private static void write(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        String text = toast == null ? null : ShadowToast.getTextOfLatestToast();
        if (text != null) {
            // a text toast as the system draws it: white words on a dark rounded box, centred or near the bottom
            float dp = activity.getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14 * dp);
            float w = paint.measureText(text) + 32 * dp, h = paint.descent() - paint.ascent() + 24 * dp;
            boolean centre = (toast.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
            float left = (width - w) / 2, top = centre ? (height - h) / 2 : height - h - toast.getYOffset();
            paint.setColor(0xE0333333);
            canvas.drawRoundRect(new RectF(left, top, left + w, top + h), h / 2, h / 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, left + 16 * dp, top + 12 * dp - paint.ascent(), paint);
        }
        WebView web = findWebView(root);
        if (web != null && shadowOf(web).getLastLoadedUrl() != null) {
            String url = shadowOf(web).getLastLoadedUrl();
            String cookie = CookieManager.getInstance().getCookie(url);
            Request.Builder request = new Request.Builder().url(url);
            if (cookie != null) request.header("Cookie", cookie);
            Response page = new OkHttpClient().newCall(request.build()).execute();
            Files.write(new File("target/start.html").toPath(), ("<!-- " + url + " (Cookie: " + cookie + ") -->\n" + page.body().string()).getBytes(StandardCharsets.UTF_8));
            System.out.println("Page of the web screen, " + url + ", written to target/start.html");
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
