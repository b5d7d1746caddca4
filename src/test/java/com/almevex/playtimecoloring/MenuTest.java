/*
 * Drives the main menu, settings and language screens under Robolectric. It checks which screen
 * each button starts, when the rate prompt appears, that a stored uid is registered with a server,
 * and that a chosen language reaches later screens. start builds an activity through setup and
 * then runs the main looper for 1.5 seconds of virtual time. next clicks a view and describes the
 * activity it started. prompts counts every dialog shown so far in the test. The tests share the
 * application's preferences and the default Locale, and restoreLocale puts the Locale back after
 * each test.
 */
package com.almevex.playtimecoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almevex.playtimecoloring.activities.LanguageActivity;
import com.almevex.playtimecoloring.activities.MainActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.activities.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Milliseconds in one day, used to move the stored first-launch time back by whole days.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when each test instance is created, so that restoreLocale can undo the language
     * change one test makes.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling 1.5 seconds runs anything the screen posts with a delay after start-up, so later
        // assertions see its effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    private static String next(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An explicit intent becomes its short class name followed by the "type" extra, with -1
        // when the extra is absent, for example ".activities.SelectPictureActivity0". An implicit
        // intent becomes its action and data URI.
        return next.getComponent() != null ? next.getComponent().getShortClassName() + next.getIntExtra("type", -1)
                : next.getAction() + " " + next.getDataString();
    }

    private static int prompts() {
        // Counts every dialog shown since the test began, not only the open ones, so each prompt
        // count below is cumulative.
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void tilesAndSettingsButtonOpenTheirScreens() {
        MainActivity menu = start(MainActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.drawingLayout).getVisibility());
        assertEquals(".activities.SelectPictureActivity0", next(menu, R.id.coloringLayout));
        assertEquals(".activities.SelectPictureActivity1", next(menu, R.id.drawingLayout));
        assertEquals(".activities.SelectPictureActivity2", next(menu, R.id.puzzleLayout));
        assertEquals(".activities.SettingsActivity-1", next(menu, R.id.btnSettings));
        assertEquals(0, prompts());
    }

    @Test
    public void ratePromptOnFifteenthLaunchLaterAndRateNow() {
        // Fifteen stored launches and a first-launch time of 1 ms make the prompt due on the next
        // start.
        Global.saveLaunchCount(app, 15);
        Global.saveFirstLaunch(app, 1);
        start(MainActivity.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Showing the prompt resets the launch count to zero.
        assertEquals(0, Global.loadLaunchCount(app));
        prompt.findViewById(R.id.later).performClick();
        assertFalse(prompt.isShowing());
        // "Later" stores a larger first-launch time, so the wait starts again from there.
        long later = Global.loadFirstLaunch(app);
        assertTrue(later > 1);

        Global.saveLaunchCount(app, 15);
        start(MainActivity.class);
        // Still one dialog, because fifteen launches alone do not bring the prompt back while the
        // new first-launch time is recent.
        assertEquals(1, prompts());

        // Moving the first launch 92 days before the time "Later" stored makes the prompt due
        // again.
        Global.saveFirstLaunch(app, later - 92 * DAY);
        MainActivity menu = start(MainActivity.class);
        prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.now).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        // "Rate now" opens the store_url page with ACTION_VIEW and closes the prompt.
        assertEquals(Intent.ACTION_VIEW + " " + menu.getString(R.string.store_url), store.getAction() + " " + store.getDataString());
        assertFalse(prompt.isShowing());
        start(MainActivity.class);
        // The count stays at two, because after "Rate now" the next start shows no further prompt.
        assertEquals(2, prompts());
    }

    @Test
    public void ratePromptTiming() {
        start(MainActivity.class);
        long first = Global.loadFirstLaunch(app);
        assertTrue(first != 0);
        // With 14 stored launches and the first launch 14 days back, no prompt appears yet.
        Global.saveLaunchCount(app, 14);
        Global.saveFirstLaunch(app, first - 14 * DAY);
        start(MainActivity.class);
        assertEquals(0, prompts());
        // Only the day offset changes, to 15 days, and the prompt appears.
        Global.saveFirstLaunch(app, first - 15 * DAY);
        start(MainActivity.class);
        assertEquals(1, prompts());
        // Then the prompt waits about 91 days from the first launch.
        Global.saveFirstLaunch(app, first - 91 * DAY);
        start(MainActivity.class);
        assertEquals(1, prompts());
        // Ninety-two days back passes the second wait, and a second prompt is shown.
        Global.saveFirstLaunch(app, first - 92 * DAY);
        start(MainActivity.class);
        assertEquals(2, prompts());
    }

    @Test
    public void menuRegistersAStoredUid() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free loopback port. The handler records each request's
        // path and body and answers 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The app reads this system property as its server base URL, so its requests reach the
        // local server.
        System.setProperty("playtime.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            start(MainActivity.class);
            // The first start runs with no uid stored; storing one and starting again triggers the
            // registration.
            app.getSharedPreferences("PlayTimeColoring", 0).edit().putString("uid", "u42").apply();
            start(MainActivity.class);
            // The request is handled on the server's own thread, so the test polls up to 50 times
            // at 40 ms intervals.
            for (int i = 0; i < 50 && requests.isEmpty(); i++) Thread.sleep(40);
            // Exactly one request arrives, showing that the start without a uid sent nothing.
            assertEquals("[/api/users/register {\"uid\":\"u42\"}]", requests.toString());
        } finally {
            server.stop(0);
            // The property is set back to a loopback address rather than cleared.
            System.setProperty("playtime.base_url", "http://127.0.0.1:9/");
        }
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(".activities.SubscriptionInfoActivity-1", next(settings, R.id.info));
        assertEquals(".activities.LanguageActivity-1", next(settings, R.id.languages));
        assertEquals(Intent.ACTION_VIEW + " " + settings.getString(R.string.store_url), next(settings, R.id.rate));
        assertEquals(Intent.ACTION_SENDTO + " mailto:" + settings.getString(R.string.feedback_email), next(settings, R.id.feedback));
        settings.findViewById(R.id.shareApp).performClick();
        // Sharing goes through a chooser, so the SEND intent is nested in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.share_info)));

        TextView version = settings.findViewById(R.id.version_name);
        assertEquals("PlayTime World 1.2.17", version.getText().toString());
        // No toast appears during the first four taps on the version label; the fifth tap shows
        // the toast.
        for (int tap = 1; tap <= 5; tap++) {
            assertNull(ShadowToast.getLatestToast());
            version.performClick();
        }
        assertEquals("123", ShadowToast.getTextOfLatestToast());

        // Without a mail app, a toast tells so.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, which is the case this toast covers.
        settings.findViewById(R.id.feedback).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.btnBack).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chosenLanguageIsKeptAndApplied() {
        // The language choices come from these stored lists: English first, then each language
        // name in order of first appearance, with duplicates dropped. Here es comes from
        // category_list before de from the puzzle list, and each is shown by its own display name.
        app.getSharedPreferences("PlayTimeColoring", 0).edit()
                .putString("category_list", "[{\"category\":\"Animals\",\"languages\":[{\"name\":\"es\",\"value\":\"Animales\"}]}]")
                .putString("puzzle_category_list", "[{\"category\":\"Sea\",\"languages\":[{\"name\":\"de\",\"value\":\"Meer\"},"
                        + "{\"name\":\"es\",\"value\":\"Mar\"}]}]").apply();
        LanguageActivity language = start(LanguageActivity.class);
        ListView list = language.findViewById(R.id.language_list);
        assertEquals(3, list.getCount());
        assertEquals("English|español|Deutsch", list.getItemAtPosition(0) + "|" + list.getItemAtPosition(1) + "|" + list.getItemAtPosition(2));
        // With no stored language, English is checked.
        assertEquals(0, list.getCheckedItemPosition());
        // Picking español restarts at MainActivity with CLEAR_TASK, so every open screen is
        // rebuilt in the new language.
        shadowOf(list).performItemClick(1);
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Starting the menu with the restart intent applies the stored language to both the
        // default Locale and the app's resource configuration.
        MainActivity menu = start(MainActivity.class, restart);
        assertEquals("Colorear", ((TextView) ((ViewGroup) menu.findViewById(R.id.coloringLayout)).getChildAt(0)).getText().toString());
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The language screen reopens with español checked, which shows the choice was stored.
        list = start(LanguageActivity.class).findViewById(R.id.language_list);
        assertEquals(1, list.getCheckedItemPosition());
        Intent picker = new Intent(app, SelectPictureActivity.class).putExtra("type", 0);
        SelectPictureActivity a = start(SelectPictureActivity.class, picker);
        RecyclerView buttons = a.findViewById(R.id.button_rv);
        // The category button uses the Spanish entry in the category's languages list, while fixed
        // labels such as Cancel come from the Spanish resources.
        assertEquals("Animales", ((TextView) buttons.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertEquals("Cancelar", ((TextView) a.findViewById(R.id.cancel_btn)).getText().toString());
    }
}
