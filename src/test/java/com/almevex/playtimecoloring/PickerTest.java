/*
 * Exercises SelectPictureActivity for the coloring (type 0), drawing (1) and puzzle (2) pickers,
 * using lists stored through Global under the keys the content refresh writes. Pictures are served
 * by a local ContentServer that starts once for the class. coloring seeds a category tree, five
 * pictures and a free count of one, and pic builds each picture's lenient JSON with full and
 * thumbnail URLs on that server. open starts a picker and idles before checks. Assertions read the
 * screen's views or read the grid adapter's imageList field by reflection, and until polls a
 * condition while idling so background downloads can finish. setUp marks the content as just
 * refreshed, so only tests that clear that time reach the server's catalogue.
 */
package com.almevex.playtimecoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almevex.playtimecoloring.activities.ColorActivity;
import com.almevex.playtimecoloring.activities.DrawActivity;
import com.almevex.playtimecoloring.activities.ImageCaptureActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.activities.SplashActivity;
import com.almevex.playtimecoloring.activities.SubscriptionInfoActivity;
import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.Image;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** The picture picker, on lists stored under the keys the content refresh uses. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private static ContentServer server;
    private static String url;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(0);
        // Picture URLs point under /images/ on whatever port the server was given.
        url = "http://127.0.0.1:" + server.getPort() + "/images/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // the content was refreshed just now, so the picker does not ask the server again
        Global.setLastUpdatedDate(app, System.currentTimeMillis());
    }

    /** Coloring content: Animals (Spanish name; tabs Farm, Wild), Vehicles, Food, Sea; 1 free. */
    private void coloring() {
        // Gson parses leniently here, so unquoted names and single quotes are accepted. Animals
        // has two tabs and a Spanish name, and the other three categories have no tabs, so four
        // categories fill two pages of three buttons.
        Global.setCategoryList(app, list(Category.class, "[{category:'Animals',languages:[{name:'es',value:'Animales'}],"
                + "subCategories:[{subCategory:'Farm'},{subCategory:'Wild'}]},{category:'Vehicles'},{category:'Food'},{category:'Sea'}]"), "category_list");
        // Pictures 1 and 2 are under Farm, 3 under Wild, and 4 and 5 under Vehicles. Ids and file
        // numbers differ, and pictures 1 and 4 share one file, as do 2 and 5.
        Global.setImageList(app, pictures(pic("1", "102", "Animals", "Farm"), pic("2", "103", "Animals", "Farm"),
                pic("3", "104", "Animals", "Wild"), pic("4", "102", "Vehicles", null), pic("5", "103", "Vehicles", null)), "image_list");
        // A free count of 1 leaves only the first cell of each shown list unlocked for
        // non-subscribers.
        Global.setFreeCount(app, "image_free_count", 1);
    }

    private static String pic(String id, String file, String category, String sub) {
        // For example, pic("1", "102", "Animals", "Farm") gives path url + "102.png" and thumbnail
        // url + "t102.png". A null sub leaves subCategory out.
        return "{id:'" + id + "',path:'" + url + file + ".png',thumbnailPath:'" + url + "t" + file + ".png',category:'" + category + "'"
                + (sub == null ? "" : ",subCategory:'" + sub + "'") + "}";
    }

    private static ArrayList<Image> pictures(String... json) {
        return list(Image.class, "[" + String.join(",", json) + "]");
    }

    private static <T> ArrayList<T> list(Class<T> type, String json) {
        // getParameterized builds ArrayList<T> at run time, because a type parameter cannot be
        // captured in an anonymous TypeToken.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    private SelectPictureActivity open(int type) throws Exception {
        SelectPictureActivity activity = Robolectric.buildActivity(SelectPictureActivity.class,
                new Intent(app, SelectPictureActivity.class).putExtra("type", type)).setup().get();
        // Gives the picker 300 ms so that its posted layout and adapter work run before the
        // checks.
        Start.idle(300);
        return activity;
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    static void until(BooleanSupplier condition) throws Exception {
        // Up to 200 rounds of 30 ms real sleep plus idling. The assertion after the loop turns a
        // timeout into a test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            Start.idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static RecyclerView rv(Activity a, int id) {
        return a.findViewById(id);
    }

    static View cell(Activity a, int position) {
        // Only positions the RecyclerView has laid out have a view holder; any other position
        // gives null here.
        return rv(a, R.id.grid_view).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView picture(Activity a, int position) {
        return cell(a, position).findViewById(R.id.item_grid_image);
    }

    private static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int res(Drawable drawable) {
        // Robolectric records the resource id a drawable was created from, so tests can tell the
        // placeholder from a loaded picture and compare button backgrounds.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The pictures the grid shows. */
    @SuppressWarnings("unchecked")
    private static List<String> grid(Activity a, boolean paths) throws Exception {
        // The adapter's imageList field is read by reflection, so renaming that field makes these
        // tests throw NoSuchFieldException.
        Field field = rv(a, R.id.grid_view).getAdapter().getClass().getDeclaredField("imageList");
        field.setAccessible(true);
        List<String> result = new ArrayList<>();
        for (Image image : (List<Image>) field.get(rv(a, R.id.grid_view).getAdapter())) {
            // In path mode only the file name is kept, for example "plt_image10.png", for lists
            // compared by file rather than by id.
            result.add(paths ? new File(image.getPath()).getName() : image.getId());
        }
        return result;
    }

    private static List<String> ids(Context context, String key) {
        List<String> result = new ArrayList<>();
        for (Image image : Global.getImageList(context, key)) {
            result.add(image.getId());
        }
        return result;
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Download-all polling threads still running. */
    private static long pollers() {
        // Counts the live threads whose current stack contains a method named checkingDownloads,
        // to see how many polling loops are running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getMethodName().contains("checkingDownloads"))).count();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Colours of the two page dots that DotsIndicatorDecoration draws under the category row. */
    private static int[] dots(RecyclerView row) {
        // Draws the row into a bitmap and samples the centre of each dot. The centres are 6r
        // apart, a 2r diameter plus a 4r gap, and the pair spans 8r. With r = 10 and a row 300 px
        // wide, x = (300 - 80) / 2 + 10 = 120, and the second dot is at 180. y is the middle of
        // the dots_height band at the bottom of the row.
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        int r = row.getResources().getDimensionPixelSize(R.dimen.radius);
        int x = (row.getWidth() - (4 * r + 4 * r)) / 2 + r;
        int y = row.getHeight() - row.getResources().getDimensionPixelSize(R.dimen.dots_height) / 2;
        return new int[]{bitmap.getPixel(x, y), bitmap.getPixel(x + 6 * r, y)};
    }

    @Test
    public void categoryButtonsInPagesWithDotsAndSubCategoryTabs() throws Exception {
        // Spanish makes Animals show the name from its languages entry.
        Global.setLanguage(app, "es");
        coloring();
        SelectPictureActivity a = open(0);
        RecyclerView row = rv(a, R.id.button_rv);
        RecyclerView tabs = rv(a, R.id.tabs_rv);
        // Four categories at three per page give two pages.
        assertEquals(2, row.getAdapter().getItemCount());
        View page = row.getChildAt(0);
        assertEquals(Arrays.asList("Animales", "Vehicles", "Food"),
                Arrays.asList(text(page, R.id.text1), text(page, R.id.text2), text(page, R.id.text3)));
        // The second button shows its star while Vehicles is not chosen; the star hides once
        // Vehicles is chosen further down.
        assertEquals(View.VISIBLE, visibility(page, R.id.star2));
        // Each button's background drawable is named by its position on the page, with a selected
        // variant for the chosen button.
        assertEquals(R.drawable.button_background_selected_0, res(page.findViewById(R.id.layout1).getBackground()));
        assertEquals(R.drawable.button_background_1, res(page.findViewById(R.id.layout2).getBackground()));
        // The white dot marks the current page and the other dot uses color2.
        assertEquals(Color.WHITE, dots(row)[0]);
        assertEquals(a.getColor(R.color.color2), dots(row)[1]);
        // the first category opens on its first tab
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Farm", text(tabs.getChildAt(0), R.id.tab_text));
        assertEquals("Wild", text(tabs.getChildAt(1), R.id.tab_text));
        assertEquals(Arrays.asList("1", "2"), grid(a, false));

        page.findViewById(R.id.layout2).performClick();
        Start.idle(300);
        page = row.getChildAt(0);
        assertEquals(View.INVISIBLE, visibility(page, R.id.star2));
        assertEquals(R.drawable.button_background_selected_1, res(page.findViewById(R.id.layout2).getBackground()));
        // Vehicles has no subcategories, so the tab row is removed and the grid shows all of its
        // pictures.
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(Arrays.asList("4", "5"), grid(a, false));

        row.scrollToPosition(1);
        Start.idle(300);
        assertEquals("Sea", text(row.getChildAt(0), R.id.text1));
        // The last page holds only Sea; unused buttons stay INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(row.getChildAt(0), R.id.layout2));
        // After scrolling to page two, the dot colours swap.
        assertEquals(a.getColor(R.color.color2), dots(row)[0]);
        assertEquals(Color.WHITE, dots(row)[1]);
    }

    @Test
    public void pickerRefreshesTheContentFromTheServerAtMostOnceAnHour() throws Exception {
        // A last-update time of zero makes the hourly refresh due when the picker opens.
        Global.setLastUpdatedDate(app, 0);
        String base = System.getProperty("playtime.base_url");
        System.setProperty("playtime.base_url", "http://127.0.0.1:" + server.getPort() + "/");
        try {
            ActivityController<SelectPictureActivity> controller = Robolectric.buildActivity(SelectPictureActivity.class,
                    new Intent(app, SelectPictureActivity.class).putExtra("type", 2)).setup();
            // Waits until the refresh has stored the server's three puzzle pictures and its puzzle
            // categories.
            until(() -> ids(app, "puzzle_image_list").size() == 3 && !Global.getCategoryList(app, "puzzle_category_list").isEmpty());
            // The refresh stamps the last-update time with the current time.
            assertTrue(System.currentTimeMillis() - Global.getLastUpdatedDate(app) < 60000);
            // back on the picker: the server's categories, tabs and thumbnails
            controller.pause().resume();
            // Pausing and resuming makes the picker reload from the newly stored lists.
            Start.idle(300);
            SelectPictureActivity a = controller.get();
            assertEquals("Vehicles", text(rv(a, R.id.button_rv).getChildAt(0), R.id.text1));
            assertEquals("Cars", text(rv(a, R.id.tabs_rv).getChildAt(0), R.id.tab_text));
            // Of the three stored puzzle pictures, only one, 252, belongs to the first category's
            // first tab.
            assertEquals(Arrays.asList("252"), grid(a, false));
            // Waits until the downloaded thumbnail replaces the placeholder.
            until(() -> picture(a, 0).getDrawable() != null && res(picture(a, 0).getDrawable()) != R.drawable.placeholder);
            // within the hour the server is not asked again
            Global.setImageList(app, new ArrayList<>(), "puzzle_image_list");
            // The emptied list is the sign: a refresh would fill it again.
            controller.pause().resume();
            Start.idle(1000);
            // The list is still empty after resuming, so the server was not asked within the hour.
            assertTrue(ids(app, "puzzle_image_list").isEmpty());
        } finally {
            // Restored even when an assertion fails, because the property is process-wide and
            // other tests read it.
            System.setProperty("playtime.base_url", base);
        }
    }

    @Test
    public void picturesPastFreeCountAreLockedForNonSubscribersPerShownList() throws Exception {
        coloring();
        SelectPictureActivity a = open(0);
        // With a free count of one, cell 0 is unlocked and cell 1 is locked, and the ad is shown
        // to non-subscribers.
        assertEquals(View.INVISIBLE, visibility(cell(a, 0), R.id.locked_img));
        assertEquals(View.VISIBLE, visibility(cell(a, 1), R.id.locked_img));
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        // A locked picture opens the subscription screen instead of downloading.
        picture(a, 1).performClick();
        assertOpens(SubscriptionInfoActivity.class, next(a));
        // the Wild tab shows only its own picture, first and so free
        rv(a, R.id.tabs_rv).getChildAt(1).performClick();
        // The free count applies per shown list: picture 3 is first in Wild, so it is free
        // although it is third overall.
        Start.idle(300);
        assertEquals(Arrays.asList("3"), grid(a, false));
        assertEquals(View.INVISIBLE, visibility(cell(a, 0), R.id.locked_img));

        // A subscriber sees no locks, and the ad view is GONE.
        Global.setSubscription(app, true);
        a = open(0);
        assertEquals(View.INVISIBLE, visibility(cell(a, 1), R.id.locked_img));
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void unlockedTapDownloadsThePictureThenOpensTheColoringOrDrawingScreen() throws Exception {
        coloring();
        File dir = app.getDir("playtime", Context.MODE_PRIVATE);
        // A file named "thumbnail" plus the picture id in the app's "playtime" directory is shown
        // without downloading. Picture 2 has no such file and keeps the placeholder.
        Files.copy(new File("stubs/contentserver/catalogue/t102.png").toPath(), new File(dir, "thumbnail1").toPath());
        SelectPictureActivity a = open(0);
        until(() -> picture(a, 0).getDrawable() != null && res(picture(a, 0).getDrawable()) != R.drawable.placeholder);
        assertEquals(R.drawable.placeholder, res(picture(a, 1).getDrawable()));

        // The first tap on a picture that has not been downloaded starts the download behind a
        // spinner and opens nothing yet.
        picture(a, 0).performClick();
        assertEquals(View.VISIBLE, visibility(cell(a, 0), R.id.progress_bar));
        assertNull(next(a));
        // The full picture is saved in the same directory, under its id.
        File file = new File(dir, "1");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        // Once the file exists, idling lets the spinner hide.
        Start.idle(600);
        assertEquals(View.GONE, visibility(cell(a, 0), R.id.progress_bar));
        // The second tap opens ColorActivity with type "temp", the saved file's path, and the
        // category and tab joined by an underscore.
        picture(a, 0).performClick();
        Intent intent = next(a);
        assertOpens(ColorActivity.class, intent);
        assertEquals("temp", intent.getStringExtra("type"));
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("path"));
        assertEquals("Animals_Farm", intent.getStringExtra("category"));

        // drawing, picture already downloaded: one tap opens it, the category alone when no tab
        Global.setCategoryList(app, list(Category.class, "[{category:'Vehicles'}]"), "drawing_category_list");
        // Copying the file under id 4 beforehand makes the picture count as downloaded, so a
        // single tap opens DrawActivity.
        Global.setImageList(app, pictures(pic("4", "102", "Vehicles", null)), "drawing_image_list");
        Global.setFreeCount(app, "drawing_image_free_count", 1);
        Files.copy(new File("stubs/contentserver/catalogue/102.png").toPath(), new File(dir, "4").toPath());
        SelectPictureActivity d = open(1);
        picture(d, 0).performClick();
        intent = next(d);
        assertOpens(DrawActivity.class, intent);
        assertEquals("temp", intent.getStringExtra("type"));
        assertEquals(new File(dir, "4").getAbsolutePath(), intent.getStringExtra("path"));
        assertEquals("Vehicles", intent.getStringExtra("category"));

        // a picture the server does not have: nothing opens, and the spinner goes when the download ends
        Global.setImageList(app, pictures(pic("6", "missing", "Vehicles", null)), "drawing_image_list");
        // The download fails on the server's missing file, yet the spinner must still clear.
        SelectPictureActivity m = open(1);
        picture(m, 0).performClick();
        until(() -> visibility(cell(m, 0), R.id.progress_bar) == View.GONE);
        assertNull(next(m));
    }

    @Test
    public void myWorksListsSavedPicturesNewestFirstForColoringAndDrawing() throws Exception {
        // where the coloring and drawing screens save
        File works = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PlayTime Coloring");
        // Each name is created as an empty file; only names starting with plt_image are listed, so
        // other3.png is left out.
        works.mkdirs();
        for (String name : new String[]{"plt_image2.png", "plt_image10.png", "plt_image1.png", "other3.png"}) {
            new File(works, name).createNewFile();
        }
        Class<?>[] screens = {ColorActivity.class, DrawActivity.class};
        for (int type = 0; type < 2; type++) {
            SelectPictureActivity a = open(type);
            assertEquals(a.getString(R.string.my_works), text(rv(a, R.id.button_rv).getChildAt(0), R.id.text1));
            // Ordered by the number in the name, highest first: 10, 2, 1. A descending text sort
            // would put plt_image2 before plt_image10.
            assertEquals(Arrays.asList("plt_image10.png", "plt_image2.png", "plt_image1.png"), grid(a, true));
            // Saved works show no lock, even at position 2.
            assertEquals(View.INVISIBLE, visibility(cell(a, 2), R.id.locked_img));
            picture(a, 0).performClick();
            Intent intent = next(a);
            assertOpens(screens[type], intent);
            // A saved work opens with type "my" and its file path.
            assertEquals("my", intent.getStringExtra("type"));
            assertEquals(new File(works, "plt_image10.png").getPath(), intent.getStringExtra("path"));
        }

        // My works gone while the last category is shown: back on the picker, the new last one shows
        coloring();
        // With My works first there are five categories, so page two holds Food and Sea, and
        // layout2 is Sea.
        ActivityController<SelectPictureActivity> c = Robolectric.buildActivity(SelectPictureActivity.class,
                new Intent(app, SelectPictureActivity.class).putExtra("type", 0)).setup();
        RecyclerView row = rv(c.get(), R.id.button_rv);
        row.scrollToPosition(1);
        Start.idle(300);
        row.getChildAt(0).findViewById(R.id.layout2).performClick();
        assertEquals("Sea", SelectPictureActivity.currentCategoryName);
        for (File file : works.listFiles()) {
            file.delete();
        }
        c.pause().resume();
        Start.idle(300);
        // After the files are deleted and the picker resumes, there are four categories, and the
        // selection stays on Sea.
        assertEquals("Sea", SelectPictureActivity.currentCategoryName);
    }

    @Test
    public void blankButtonOpensBlankPageAndBackCloses() throws Exception {
        Class<?>[] screens = {ColorActivity.class, DrawActivity.class};
        for (int type = 0; type < 2; type++) {
            SelectPictureActivity a = open(type);
            a.findViewById(R.id.blank).performClick();
            Intent intent = next(a);
            assertOpens(screens[type], intent);
            // Blank starts the screen with blank set and type "none".
            assertTrue(intent.getBooleanExtra("blank", false));
            assertEquals("none", intent.getStringExtra("type"));
            a.findViewById(R.id.back).performClick();
            assertTrue(a.isFinishing());
        }
        // The puzzle picker hides the Blank button.
        assertEquals(View.GONE, open(2).findViewById(R.id.blank).getVisibility());
    }

    @Test
    public void downloadAllForSubscribersGetsTheCatalogueThenHidesTheBarAndSecondTapCancels() throws Exception {
        File dir = app.getDir("playtime", Context.MODE_PRIVATE);
        String base = System.getProperty("playtime.base_url");
        System.setProperty("playtime.base_url", "http://127.0.0.1:" + server.getPort() + "/");
        try {
            // the catalogue's lists, stamps padded to tens, as the picker's hourly refresh stores them
            new SplashActivity().request(app);
            // Waits for the stamp lists, padded to tens, and both picture lists to be stored.
            until(() -> ids(app, "kids_stamp_list").size() == 20 && ids(app, "drawing_stamp_list").size() == 10
                    && !ids(app, "image_list").isEmpty() && !ids(app, "drawing_image_list").isEmpty());
            SelectPictureActivity a = open(0);
            a.findViewById(R.id.download_all).performClick();
            // For a non-subscriber, download-all leads to the subscription screen.
            assertOpens(SubscriptionInfoActivity.class, next(a));

            Global.setSubscription(app, true);
            String[][] lists = {{"image_list", "kids_stamp_list"}, {"drawing_image_list", "drawing_stamp_list"}};
            for (int type = 0; type < 2; type++) {
                a = open(type);
                ImageView button = a.findViewById(R.id.download_all);
                ProgressBar bar = a.findViewById(R.id.progressBar);
                button.performClick();
                // The tap switches the icon to download and shows a bar whose maximum is this
                // type's pictures plus its stamps, for example image_list plus kids_stamp_list for
                // coloring.
                assertEquals(R.drawable.download, res(button.getDrawable()));
                assertEquals(View.VISIBLE, bar.getVisibility());
                assertEquals(ids(app, lists[type][0]).size() + ids(app, lists[type][1]).size(), bar.getMax());
                // When everything has arrived the bar hides. Each entry with a path then has a
                // file named by its id; entries without a path are skipped.
                until(() -> bar.getVisibility() == View.GONE);
                for (String key : lists[type]) {
                    for (Image image : Global.getImageList(app, key)) {
                        if (image.getPath() != null) assertTrue(image.getId(), new File(dir, image.getId()).exists());
                    }
                }
            }
        } finally {
            System.setProperty("playtime.base_url", base);
        }

        // a picture that never arrives keeps the bar; a second tap cancels
        Global.setImageList(app, pictures(pic("1", "102", "Food", null), pic("3", "missing", "Food", null)), "image_list");
        // Picture 3 points at a file the server does not have.
        ActivityController<SelectPictureActivity> c = Robolectric.buildActivity(SelectPictureActivity.class,
                new Intent(app, SelectPictureActivity.class).putExtra("type", 0)).setup();
        ImageView button = c.get().findViewById(R.id.download_all);
        ProgressBar bar = c.get().findViewById(R.id.progressBar);
        Start.idle(1600);
        // The bar shows without a tap here, because the flag stored by the earlier coloring tap is
        // still set.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // switched off and on again at once, one poller goes on
        button.performClick();
        // Turning it off and on at once must not leave two polling threads.
        button.performClick();
        until(() -> pollers() == 1);
        // The third tap turns it off: the icon is disabled, the bar hides, and the stored flag for
        // type 0 becomes false.
        button.performClick();
        assertEquals(R.drawable.download_disabled, res(button.getDrawable()));
        until(() -> bar.getVisibility() == View.GONE);
        assertFalse(Global.loadBooleanValue(app, "isOnClickedDownloadButton0"));
        // on again, and the picker closes: its poller ends
        button.performClick();
        // Turned on again, then the picker is destroyed; its polling thread ends.
        c.pause().stop().destroy();
        until(() -> pollers() == 0);
    }

    @Test
    public void puzzleMyWorksTabsAndDeleteModeDeletesTheSelectedWorks() throws Exception {
        Global.setSubscription(app, true);
        // 12.341 is shown as "12.35 %", two decimals rounded upward here.
        Global.setImageList(app, list(Image.class, "[{id:'a',completedPer:12.341},{id:'b',completedPer:50},{id:'c'}]"), "in_progress_image_list");
        Global.setImageList(app, list(Image.class, "[{id:'d',completedPer:100}]"), "completed_image_list");
        SelectPictureActivity a = open(2);
        RecyclerView tabs = rv(a, R.id.tabs_rv);
        assertEquals(a.getString(R.string.my_works), text(rv(a, R.id.button_rv).getChildAt(0), R.id.text1));
        assertEquals(a.getString(R.string.in_progress), text(tabs.getChildAt(0), R.id.tab_text));
        assertEquals(a.getString(R.string.completed), text(tabs.getChildAt(1), R.id.tab_text));
        assertEquals(Arrays.asList("a", "b", "c"), grid(a, false));
        assertEquals("12.35 %", text(cell(a, 0), R.id.completed_percent_tv));

        // long press a, select b and c, unselect b, confirm: a and c go
        picture(a, 0).performLongClick();
        // A long press enters delete mode: the delete bar shows, the category row hides, and the
        // pressed picture is checked.
        Start.idle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_rv).getVisibility());
        assertEquals(View.VISIBLE, visibility(cell(a, 0), R.id.check_iv));
        cell(a, 1).performClick();
        cell(a, 2).performClick();
        cell(a, 1).performClick();
        // Tapping b a second time removes its check, so a and c stay selected.
        assertEquals(View.GONE, visibility(cell(a, 1), R.id.check_iv));
        a.findViewById(R.id.delete_btn).performClick();
        // save_and_exit is the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_and_exit).performClick();
        Start.idle(300);
        // Only the in-progress list shrinks; the completed list keeps d.
        assertEquals(Arrays.asList("b"), ids(app, "in_progress_image_list"));
        assertEquals(Arrays.asList("d"), ids(app, "completed_image_list"));
        assertEquals(Arrays.asList("b"), grid(a, false));
        assertEquals(View.GONE, a.findViewById(R.id.delete_layout).getVisibility());

        tabs.getChildAt(1).performClick();
        Start.idle(300);
        // The Completed tab shows d.
        assertEquals(Arrays.asList("d"), grid(a, false));
    }

    @Test
    public void newImportOpensOnImportedWhereClearDeletesThePictureAndItsFile() throws Exception {
        Global.setImageList(app, list(Image.class, "[{id:'p'}]"), "in_progress_image_list");
        Global.setImageList(app, list(Image.class, "[{id:'imported1'},{id:'imported2'}]"), "imported_image_list");
        File dir = app.getDir("imported", Context.MODE_PRIVATE);
        for (String id : new String[]{"imported1", "imported2"}) {
            Files.copy(new File("stubs/contentserver/catalogue/t251.png").toPath(), new File(dir, id).toPath());
        }
        // This flag makes the puzzle picker open on the imported pictures instead of In progress.
        Global.isImportedNewStuff = true;
        SelectPictureActivity a = open(2);
        assertEquals(Arrays.asList("imported1", "imported2"), grid(a, false));
        // Imported pictures show no lock, even past the first cell.
        assertEquals(View.INVISIBLE, visibility(cell(a, 1), R.id.locked_img));
        // Clear asks for confirmation, then removes the picture from the imported list and deletes
        // its file in the "imported" directory. The other import and the in-progress list are
        // untouched.
        cell(a, 1).findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_and_exit).performClick();
        Start.idle(300);
        assertEquals(Arrays.asList("imported1"), ids(app, "imported_image_list"));
        assertEquals(Arrays.asList("imported1"), grid(a, false));
        assertTrue(new File(dir, "imported1").exists());
        assertFalse(new File(dir, "imported2").exists());
        assertEquals(Arrays.asList("p"), ids(app, "in_progress_image_list"));
    }

    @Test
    public void importDialogLeadsToCameraGalleryOrPastTheFreeCountToSubscription() throws Exception {
        // The storage permission is granted first, so the gallery choice proceeds without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Global.setFreeCount(app, "puzzle_image_free_count", 1);
        SelectPictureActivity a = open(2);
        a.findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent intent = next(a);
        assertOpens(ImageCaptureActivity.class, intent);
        // The "key" extra tells the capture screen that the import is for the puzzle picker.
        assertEquals("puzzle", intent.getStringExtra("key"));
        a.findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        intent = next(a);
        // The puzzle picker imports from the gallery with GET_CONTENT for any image type.
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        assertEquals("image/*", intent.getType());

        // With puzzle_imported_image_free_count at 1, a non-subscriber is sent to the subscription
        // screen by both the camera and the gallery choice.
        Global.setFreeCount(app, "puzzle_imported_image_free_count", 1);
        for (int id : new int[]{R.id.camera, R.id.gallery}) {
            a.findViewById(R.id.cameraButton).performClick();
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            assertOpens(SubscriptionInfoActivity.class, next(a));
        }
        // drawing imports from the gallery by picking a file
        Global.setFreeCount(app, "puzzle_imported_image_free_count", 0);
        // With the count back at 0 the import goes ahead, and the drawing picker opens the gallery
        // through ACTION_PICK.
        a = open(1);
        a.findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        assertEquals(Intent.ACTION_PICK, next(a).getAction());
    }
}
