/*
 * Checks SplashActivity's start-up work under Robolectric: the storage dialog and permission
 * request, the launch counter, and the once-a-day reset of the imported free count kept through
 * Global. It also checks the 5-second wait before the next screen and the picker or menu a deep
 * link opens. idle here only advances the main looper in virtual time, with no real sleep;
 * PuzzleTest imports it, and cell and text come from PickerTest.
 */
package com.almevex.playtimecoloring;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.almevex.playtimecoloring.activities.MainActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static void idle(long millis) {
        // Runs every task due within the given virtual time at once, so background threads get no
        // real time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AlertDialog dialog() {
        // The latest dialog is an appcompat AlertDialog, and the cast gives access to its buttons.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashAsksForStorageCountsTheLaunchAndOpensTheMenu() {
        // The stored last day differs from the current one, so this launch counts as a new day.
        app.getSharedPreferences("PlayTimeColoring", 0).edit().putString("last_day", "20000101")
                .putInt("puzzle_imported_image_free_count", 3).putInt("launch_count", 4).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(dialog().isShowing());
        assertEquals(5, Global.loadLaunchCount(app));
        // Launch count goes from 4 to 5, and the new day resets the imported free count from 3 to
        // 0.
        assertEquals(0, Global.getFreeCount(app, "puzzle_imported_image_free_count"));

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button leads to request code 1 for both storage permissions, which
        // Robolectric records as a started ACTION_REQUEST_PERMISSIONS activity.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        splash.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        idle(4900);
        // After the grant nothing starts at 4.9 s, and MainActivity starts once the full 5 s has
        // passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Later the same day: the imported count stays; refusing asks again, and Exit closes the app.
        Global.setFreeCount(app, "puzzle_imported_image_free_count", 2);
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(6, Global.loadLaunchCount(app));
        assertEquals(2, Global.getFreeCount(app, "puzzle_imported_image_free_count"));
        AlertDialog first = dialog();
        second.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        // A refusal shows a new dialog rather than reusing the first.
        assertTrue(dialog() != first && dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(second.isFinishing());
        idle(5000);
        // Exit finishes the splash, and its pending timer never opens a screen.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    /** The screen the splash opens after 5 s, for a start with the given intent. */
    private Intent next(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(5000);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The array position is the expected type extra: coloring 0, drawing 1, puzzle 2.
        String[] pickers = {"coloring", "drawing", "puzzle"};
        for (int type = 0; type < 3; type++) {
            Intent next = next(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/" + pickers[type])));
            assertEquals(SelectPictureActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(type, next.getIntExtra("type", -1));
        }
        // An unknown path, another host, the menu link and an intent with no data all open
        // MainActivity.
        for (String link : new String[]{"https://links.example/menu", "https://links.example/other",
                "https://other.example/coloring", null}) {
            Intent start = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
            // The link is the assertion message, so a failure names the link that went wrong.
            assertEquals(link, MainActivity.class.getName(), next(start).getComponent().getClassName());
        }
    }
}
