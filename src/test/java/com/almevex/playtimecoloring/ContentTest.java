/*
 * Runs SplashActivity's catalogue refresh against a local ContentServer, then checks what ends up
 * in Global's stored lists and in the app's private playtime folder. serve points the
 * playtime.base_url property at the server, optionally naming a catalogue folder through
 * playtime.catalogue for the start only. tearDown stops the server and restores the base URL.
 * startSplash grants the storage permissions before building the activity, and until from
 * PickerTest waits on conditions because downloads finish in the background. Other tests call
 * ApiRequestSecure and Global's download helpers directly.
 */
package com.almevex.playtimecoloring;

import static com.almevex.playtimecoloring.PickerTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.almevex.playtimecoloring.activities.SplashActivity;
import com.almevex.playtimecoloring.api.ApiRequestSecure;
import com.almevex.playtimecoloring.interfaces.OnTaskCompleted;
import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.Image;
import com.almevex.playtimecoloring.models.SubCategory;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import contentserver.ContentServer;

/** The content refresh that SplashActivity runs, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Files of the stub catalogue that the default server serves; downloads are compared byte for
     * byte with these.
     */
    private static final String CATALOGUE = "stubs/contentserver/catalogue/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before any test changes it, so tearDown can put back a
     * base URL set from outside.
     */
    private final String oldBase = System.getProperty("playtime.base_url");
    private ContentServer server;

    @After
    public void tearDown() {
        // Runs even when a test fails, so no server or base URL leaks into the next test.
        if (server != null) server.stop();
        if (oldBase == null) System.clearProperty("playtime.base_url");
        else System.setProperty("playtime.base_url", oldBase);
    }

    /**
     * playtime.catalogue is set only around ContentServer.start and cleared in finally even if
     * start throws, so a chosen folder never reaches a later server; null keeps the default
     * catalogue.
     */
    private void serve(String catalogue) throws IOException {
        if (catalogue != null) System.setProperty("playtime.catalogue", catalogue);
        try {
            server = ContentServer.start(0);
        } finally {
            System.clearProperty("playtime.catalogue");
        }
        // The port is known only after the start, so the base URL is set afterwards.
        System.setProperty("playtime.base_url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    private void startSplash() {
        // The storage permissions are granted before the activity exists, so the splash finds them
        // already given.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private File dir() {
        // The private playtime folder, where downloads are named by id and thumbnails by thumbnail
        // plus id.
        return app.getDir("playtime", Context.MODE_PRIVATE);
    }

    /** Ids in stored order, "-" for a padding placeholder. */
    private String ids(String key) {
        return Global.getImageList(app, key).stream().map(i -> i.getPath() == null ? "-" : i.getId())
                .collect(Collectors.joining(","));
    }

    /**
     * Prints each category name followed by the List.toString of its subcategory names,
     * space-separated with the last space trimmed, e.g. Vehicles[Cars] Animals[Wild, Farm].
     */
    private String tree(String key) {
        StringBuilder out = new StringBuilder();
        for (Category c : Global.getCategoryList(app, key)) {
            out.append(c.getCategory()).append(c.getSubCategories().stream()
                    .map(SubCategory::getSubCategory).collect(Collectors.toList())).append(' ');
        }
        return out.toString().trim();
    }

    private static Image image(String json) {
        // Gson sets fields directly, so entries can carry values that have no setter, such as
        // thumbnailPath.
        return new Gson().fromJson(json, Image.class);
    }

    @Test
    public void splashRefreshStoresCatalogueAndThumbnails() throws Exception {
        serve(null);
        // Ids 105 and 106 start as one-byte files; the refresh must delete 105 and keep 106, whose
        // removal date is still to come.
        Files.write(new File(dir(), "105").toPath(), new byte[]{1});
        Files.write(new File(dir(), "106").toPath(), new byte[]{1});
        startSplash();
        String[] thumbs = {"101", "102", "103", "104", "201", "202", "251", "252", "253"};
        // Waits until 105 is gone, the puzzle categories and both stamp lists are stored, and all
        // nine thumbnails are on disk.
        until(() -> !new File(dir(), "105").exists() && Global.getCategoryList(app, "puzzle_category_list").size() > 0
                && !ids("drawing_stamp_list").isEmpty() && !ids("kids_stamp_list").isEmpty()
                && Arrays.stream(thumbs).allMatch(id -> new File(dir(), "thumbnail" + id).exists()));

        // Image lists are stored in their sorted order, not by id: 103,102,104,101.
        assertEquals("103,102,104,101", ids("image_list"));
        assertEquals("202,201", ids("drawing_image_list"));
        assertEquals("252,253,251", ids("puzzle_image_list"));
        // Each stamp group is padded with placeholders to a multiple of ten: 302,301 plus 8, then
        // 303 plus 9, for 20 entries; the drawing group 402,401 plus 8 makes 10.
        assertEquals("302,301,-,-,-,-,-,-,-,-,303,-,-,-,-,-,-,-,-,-", ids("kids_stamp_list"));
        assertEquals("402,401,-,-,-,-,-,-,-,-", ids("drawing_stamp_list"));
        // Free counts in key order: images 2, drawing images 1, puzzle images 2, kids stamps 3,
        // drawing stamps 2.
        assertEquals(Arrays.asList(2, 1, 2, 3, 2), Arrays.stream(new String[]{"image_free_count", "drawing_image_free_count",
                "puzzle_image_free_count", "kids_stamp_free_count", "drawing_stamp_free_count"})
                .map(k -> Global.getFreeCount(app, k)).collect(Collectors.toList()));
        // Each of the three lists stores its own category tree.
        assertEquals("Vehicles[Cars] Animals[Wild, Farm]", tree("category_list"));
        assertEquals("Vehicles[Boats] Animals[Wild]", tree("drawing_category_list"));
        assertEquals("Vehicles[Cars, Boats] Animals[Farm]", tree("puzzle_category_list"));
        // Index 1 is Animals, and its first language value is the translated name.
        assertEquals("Animales", Global.getCategoryList(app, "category_list").get(1).getLanguages().get(0).getValue());
        Image first = Global.getImageList(app, "image_list").get(0);
        // Stored images carry their category and subcategory; the first, 103, is Vehicles/Cars.
        assertEquals("Vehicles/Cars", first.getCategory() + "/" + first.getSubCategory());

        // thumbnail103 holds exactly the bytes of t103.png.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(CATALOGUE + "t103.png").toPath()),
                Files.readAllBytes(new File(dir(), "thumbnail103").toPath())));
        assertFalse("the start fetches thumbnails only", new File(dir(), "103").exists());
        assertTrue("removed later than today", new File(dir(), "106").exists());
    }

    /** A catalogue written here: stamp groups of 23 and 10, and a removed id that climbs out of the folder. */
    private void serveTinyCatalogue() throws IOException {
        StringBuilder stamps = new StringBuilder();
        // 33 stamps: i from 0 to 22 make group a, with ids a0..a22 and order 22 - n, so a22 has
        // order 0; i from 23 to 32 make group b, with ids b0..b9 and order n.
        for (int i = 0; i < 33; i++) {
            String group = i < 23 ? "a" : "b";
            int n = i < 23 ? i : i - 23;
            stamps.append(i == 0 ? "" : ",").append(String.format("{\"id\":\"%s%d\",\"type\":\"3\",\"group\":\"%s\","
                    + "\"path\":\"x.png\",\"thumbnailPath\":\"tx.png\",\"order\":%d}", group, n, group, i < 23 ? 22 - n : n));
        }
        File folder = Files.createTempDirectory("catalogue").toFile();
        // The free counts, categories and images are empty. The removed list has ../victim, whose
        // path climbs to the folder's parent, and inside; both have a removal date already past.
        Files.write(new File(folder, "catalogue.json").toPath(), ("{\"freeCounts\":{},\"categories\":[],\"images\":[],"
                + "\"stamps\":[" + stamps + "],\"removed\":[{\"id\":\"../victim\",\"date\":\"01.01.2020\"},"
                + "{\"id\":\"inside\",\"date\":\"01.01.2020\"}]}").getBytes(StandardCharsets.UTF_8));
        serve(folder.getPath());
    }

    @Test
    public void stampGroupsArePaddedToTens() throws Exception {
        serveTinyCatalogue();
        startSplash();
        until(() -> !ids("kids_stamp_list").isEmpty());
        List<Image> list = Global.getImageList(app, "kids_stamp_list");
        // Group a's 23 stamps are padded to 30, and group b's 10 need no padding: 40 in all.
        assertEquals(40, list.size());
        // Group a is sorted by order: a22 (order 0) comes first, and a0 (order 22) sits at index
        // 22.
        assertEquals("a22", list.get(0).getId());
        assertEquals("a0", list.get(22).getId());
        // Indices 23 to 29 are placeholders with a null path and an order equal to their index.
        for (int k = 23; k < 30; k++) {
            assertNull(list.get(k).getPath());
            assertEquals(k, list.get(k).getOrder());
        }
        // Group b starts right after, at 30, and fills the list to 39.
        assertEquals("b0", list.get(30).getId());
        assertEquals("b9", list.get(39).getId());
    }

    @Test
    public void removedIdCannotLeaveThePlaytimeFolder() throws Exception {
        serveTinyCatalogue();
        // victim sits beside the playtime folder, where ../victim resolved against that folder
        // would point; inside sits in the folder.
        File victim = new File(dir().getParentFile(), "victim");
        File inside = new File(dir(), "inside");
        Files.write(victim.toPath(), new byte[]{1});
        Files.write(inside.toPath(), new byte[]{1});
        startSplash();
        // Once inside is deleted, the removed list has been handled, so victim must still be
        // there.
        until(() -> !inside.exists());
        assertTrue(victim.exists());
    }

    @Test
    public void failedRequestsKeepStoredLists() throws Exception {
        serve(null);
        // Starting and then stopping the server leaves the base URL on a closed port, so every
        // request fails.
        server.stop();
        server = null;
        // Each image and stamp list holds one entry, old; the category list is stored empty, and
        // image_free_count is 7.
        List<Image> old = new ArrayList<>(Arrays.asList(image("{\"id\":\"old\",\"path\":\"p\",\"order\":5}")));
        String[] keys = {"image_list", "drawing_image_list", "puzzle_image_list", "kids_stamp_list", "drawing_stamp_list"};
        for (String key : keys) Global.setImageList(app, old, key);
        Global.setCategoryList(app, Global.getCategoryList(app, "none"), "category_list");
        Global.setFreeCount(app, "image_free_count", 7);
        startSplash();
        // Seven failure lines logged under the tag Tag mark the refresh as done.
        until(() -> ShadowLog.getLogsForTag("Tag").stream().filter(l -> l.msg.contains("Failed")).count() == 7);
        // None of the failures overwrote what was stored.
        for (String key : keys) assertEquals("old", ids(key));
        assertEquals(0, Global.getCategoryList(app, "category_list").size());
        assertEquals(7, Global.getFreeCount(app, "image_free_count"));
    }

    @Test
    public void apiRequestAnswersOnMainThreadAndFailsOnErrorStatus() throws Exception {
        serve(null);
        List<String> answers = new ArrayList<>();
        OnTaskCompleted listener = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                // Records the thread and the first 14 characters, which for getTree are
                // {"categories":.
                answers.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + result.substring(0, 14));
            }

            @Override
            public void onTaskFailed() {
                answers.add("failed");
            }
        };
        ApiRequestSecure api = new ApiRequestSecure(app);
        // Each request is awaited before the next, so answers arrive in order.
        api.request(app, 0, BuildConfig.BASE_URL + "api/images/getTree", new JSONObject(), listener);
        until(() -> answers.size() == 1);
        api.request(app, 1, BuildConfig.BASE_URL + "api/images/getList", new JSONObject(), listener);
        until(() -> answers.size() == 2);
        api.request(app, 0, BuildConfig.BASE_URL + "api/images/nothing", new JSONObject(), listener);
        until(() -> answers.size() == 3);
        // getTree answers on the main looper; getList, sent with 1 as the second argument, and an
        // unknown path both end in onTaskFailed.
        assertEquals(Arrays.asList("main {\"categories\":", "failed", "failed"), answers);
    }

    @Test
    public void baseUrlSettingReplacesOnlyTheShippedBase() {
        // url() swaps the shipped BuildConfig.BASE_URL prefix for this property and leaves other
        // hosts alone.
        System.setProperty("playtime.base_url", "http://127.0.0.1:1234/");
        assertEquals("http://127.0.0.1:1234/images/a.png", ApiRequestSecure.url(BuildConfig.BASE_URL + "images/a.png"));
        assertEquals("https://other.example/a.png", ApiRequestSecure.url("https://other.example/a.png"));
        System.clearProperty("playtime.base_url");
        // With the property cleared, shipped URLs pass through unchanged.
        assertEquals(BuildConfig.BASE_URL + "a", ApiRequestSecure.url(BuildConfig.BASE_URL + "a"));
    }

    @Test
    public void downloadsThumbnailOrFullPictureAndCancelGroup() throws Exception {
        serve(null);
        List<Runnable> queued = new ArrayList<>();
        // AsyncTask work goes into queued instead of running, so the cancel below acts before any
        // download starts.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        List<Image> images = Arrays.asList(
                image("{\"id\":\"101\",\"path\":\"" + BuildConfig.BASE_URL + "images/101.svg\",\"thumbnailPath\":\""
                        + BuildConfig.BASE_URL + "images/t101.png\"}"),
                image("{\"id\":\"102\",\"path\":\"" + BuildConfig.BASE_URL + "images/102.png\",\"thumbnailPath\":\""
                        + BuildConfig.BASE_URL + "images/t102.png\"}"));
        // Group thumbs asks for 101's thumbnail only; group full asks for both pictures with their
        // thumbnails and is then cancelled.
        Global.downloadImages(app, images.subList(0, 1), false, "thumbs");
        Global.downloadImages(app, images, true, "full");
        Global.cancelImageDownload(app, "full");
        queued.forEach(Runnable::run);
        // Only the thumbnail of 101 arrives: false fetched no full picture, and the cancelled
        // group fetched nothing.
        assertTrue(new File(dir(), "thumbnail101").exists());
        assertFalse(new File(dir(), "101").exists());
        assertFalse("cancelled group", new File(dir(), "thumbnail102").exists());

        queued.clear();
        // Run again without a cancel, the full group writes both pictures and thumbnail102.
        Global.downloadImages(app, images, true, "full");
        queued.forEach(Runnable::run);
        File svg = new File(dir(), "101");
        assertTrue(svg.exists() && new File(dir(), "102").exists() && new File(dir(), "thumbnail102").exists());
        String text = new String(Files.readAllBytes(new File(CATALOGUE + "101.svg").toPath()), StandardCharsets.UTF_8);
        // For an SVG, an integer is also stored under the file's absolute path, equal to the
        // length of the source text in characters.
        assertEquals(text.length(), Global.loadIntegerValue(app, svg.getAbsolutePath()));
    }
}
