package com.valletix.jalrorix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; run it with {@code mvn test -Dtest=Start}): starts the API server stand-in on
 * loopback, points the app's base-URL setting at it, then starts the program under Robolectric from the manifest's
 * launcher through its Application, and writes a PNG of the screen to target/start.png.
 * {@code -Dstart.route=/group/path} opens that route the way the app opens it (ARouter), {@code -Dstart.activity=cls}
 * that Activity; {@code -Dstart.extras=key=value,key=value} are the string extras they get.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static ApiServer server;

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
        try {
            shown = launcher();
        } catch (ClassNotFoundException missing) {
            if (route.isEmpty() && activity.isEmpty()) throw missing;
            // The launcher is not in the build yet: the route or Activity is opened from a plain host Activity.
            System.out.println("Launcher not in the build (" + missing.getMessage() + "); opening from a host Activity");
            shown = Robolectric.buildActivity(Activity.class).setup().get();
        }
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
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
