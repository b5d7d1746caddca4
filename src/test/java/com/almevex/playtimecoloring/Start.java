/*
 * Runs the whole app in Robolectric against a local ContentServer and saves PNG screenshots of the
 * screens it passes through. The test starts the server, gives its URL to the app through the
 * playtime.base_url system property, and grants storage. It then walks from SplashActivity to the
 * MainActivity it starts. idle and screenshot are public statics other tests can share.
 */
package com.almevex.playtimecoloring;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.almevex.playtimecoloring.activities.MainActivity;
import com.almevex.playtimecoloring.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

/**
 * The README's start command: Robolectric is the host. Runs the content server stand-in, points
 * the app at it, starts SplashActivity with storage granted, goes past the splash and saves a
 * screenshot of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The port the server reports is built into the URL below, and the property is set before
        // any activity is built.
        ContentServer server = ContentServer.start(0);
        System.setProperty("playtime.base_url", "http://127.0.0.1:" + server.getPort() + "/");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2000);
        screenshot(splash, "splash");
        // The splash moves on after 5 s, as StartTest checks, so 6 s in all has it start the menu.
        idle(4000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(2000);
        screenshot(menu, "menu");
        server.stop();
    }

    /**
     * The host's application (robolectric.properties): external storage is one folder, as on a
     * phone, so getExternalStoragePublicDirectory and getExternalStorageDirectory meet.
     */
    public static class Host extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Set when the application is created, so it holds before any activity asks for
            // storage paths.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        }
    }

    /** Lets the main looper run for the given time, so answers from the server arrive too. */
    public static void idle(long millis) throws InterruptedException {
        // Each step runs 100 ms of looper time and sleeps 20 ms of real time; the sleep gives
        // background threads time to post server replies. For example, 2000 ms takes 20 steps and
        // about 400 ms of real time.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out with a nonzero size, since Bitmap.createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        endAnimations(view);
        view.draw(new Canvas(bitmap));
        // The target folder must exist, or opening the file fails.
        File file = new File("target/screenshot-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** A view drawn by hand never advances its animations: show each screen as they leave it. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
