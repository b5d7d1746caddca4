/*
 * Opens ColorActivity under Robolectric, works it through its real views, and judges every tool by
 * the page bitmap's pixels. open waits for the paint view's bitmap and then draws one frame.
 * touch, stroke and tap send MotionEvents, and settle gives the background undo write time to
 * finish before px reads the page back. Most checks read column X after a stroke at a known row.
 * Tests that need pictures or stamps run a ContentServer on a free port and stop it in finally,
 * and the undo test shrinks the static PaintView.CACHE_SIZE and then puts it back.
 */
package com.almevex.playtimecoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almevex.playtimecoloring.activities.ColorActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.activities.SubscriptionInfoActivity;
import com.almevex.playtimecoloring.api.DownloadTask;
import com.almevex.playtimecoloring.custom_views.PaintView;
import com.almevex.playtimecoloring.custom_views.StampView;
import com.almevex.playtimecoloring.databinding.ActivityColorBinding;
import com.almevex.playtimecoloring.models.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import contentserver.ContentServer;

/** The coloring screen, used through its own views on a 688x412 page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ColorTest {
    private static final int GREEN = 0xff006835; // the colour the screen starts with
    /**
     * Half of the 688 px page width; stroke always crosses it, so column X is where line colour
     * and width are checked.
     */
    private static final int X = 344;
    private final Application app = RuntimeEnvironment.getApplication();
    private ColorActivity activity;
    private ActivityColorBinding b;
    private PaintView pv;

    /**
     * Clears DrawTest's file-provider cache, then creates, starts and resumes the activity. The
     * page bitmap may still be null after setup, so it polls up to 100 times, idling 100 ms
     * between checks, and then draws one frame either way.
     */
    private void open(Intent intent) throws Exception {
        DrawTest.clearFileProviderCache();
        activity = Robolectric.buildActivity(ColorActivity.class, intent).setup().get();
        b = activity.binding;
        pv = b.paintView;
        for (int i = 0; i < 100 && pv.getBitmap() == null; i++) {
            Start.idle(100);
        }
        frame(pv);
    }

    /**
     * Every drawing test starts from this empty white page, so any non-white pixel comes from the
     * test's own strokes.
     */
    private Intent blank() {
        return new Intent(app, ColorActivity.class).putExtra("blank", true).putExtra("type", "none");
    }

    /** Robolectric does not draw on invalidate; the paint picks up colour and size in onDraw. */
    private static void frame(View v) {
        // Only the side effects of onDraw matter; the throwaway bitmap, sized to the view, is
        // discarded.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * One pointer at (x, y), with down time and event time both set to now and meta state 0, sent
     * straight to the view's touch handling.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Lets the undo step reach its file (written on a background thread). */
    private static void settle() throws Exception {
        // A real sleep is needed because the undo write runs on another thread that looper idling
        // alone would not wait for; the idle afterwards lets the main looper catch up.
        Thread.sleep(150);
        Start.idle(100);
    }

    /**
     * A press and release at one point with no move: with the fill tool it fills the area touched,
     * and with a stamp chosen it places that stamp.
     */
    private void tap(float x, float y) throws Exception {
        touch(pv, MotionEvent.ACTION_DOWN, x, y);
        touch(pv, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /**
     * A horizontal line at row y from x 20 to 660, with 16 moves at 60, 100, ... 660 and a frame
     * after each so that every segment is rendered. Column X = 344 falls between the moves at 340
     * and 380, inside a segment.
     */
    private void stroke(int y) throws Exception {
        touch(pv, MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 60; x <= 660; x += 40) {
            touch(pv, MotionEvent.ACTION_MOVE, x, y);
            frame(pv);
        }
        touch(pv, MotionEvent.ACTION_UP, 660, y);
        settle();
    }

    /**
     * Reads the committed page bitmap, so a stamp still floating on its own view does not show
     * here.
     */
    private int px(int x, int y) {
        return pv.getBitmap().getPixel(x, y);
    }

    /**
     * The idle lets work that the click posts to the main looper run before the test checks
     * anything.
     */
    private void click(View v) throws Exception {
        v.performClick();
        Start.idle(100);
    }

    /**
     * Takes an adapter position in the colour list; the holder must already be laid out, or
     * findViewHolderForAdapterPosition returns null and this throws.
     */
    private View colorItem(int position) {
        return b.colorRv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static File[] saved() {
        // The PlayTime Coloring subfolder of the public Pictures folder, where saves land;
        // listFiles gives null when it is missing or is a plain file, so that case reads as no
        // files.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PlayTime Coloring").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Only id and path are set; these are all the download task and the intent extra are given
     * here.
     */
    private static Image image(String id, String path) {
        Image image = new Image();
        image.setId(id);
        image.setPath(path);
        return image;
    }

    /**
     * Starts a download of the file under a three-character id (102 for 102.png), then opens the
     * screen on the same image as a temp picture in Animals. Counting non-white pixels down column
     * X over all 412 rows proves the picture shows. A tap at (tx, ty) must then turn that point
     * GREEN while (ux, uy) keeps whatever colour it had.
     */
    private void template(String url, String file, int tx, int ty, int ux, int uy) throws Exception {
        String id = file.substring(0, 3);
        new DownloadTask(app, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url + file, null, id);
        open(new Intent(app, ColorActivity.class).putExtra("image", image(id, url + file)).putExtra("type", "temp").putExtra("category", "Animals"));
        int lines = 0;
        for (int y = 0; y < 412; y++) {
            lines += px(X, y) == Color.WHITE ? 0 : 1;
        }
        assertTrue(file + " shows", lines > 0);
        // Read before the tap, so the check holds whatever colour the template gives that spot.
        int untouched = px(ux, uy);
        tap(tx, ty);
        assertEquals(file, GREEN, px(tx, ty));
        assertEquals(file, untouched, px(ux, uy));
    }

    @Test
    public void cataloguePngAndSvgShowAndAFillChangesOnlyTheTouchedArea() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back.
        ContentServer server = ContentServer.start(0);
        try {
            String url = "http://127.0.0.1:" + server.getPort() + "/images/";
            // a red oval: the white around it fills, the oval stays
            template(url, "102.png", 60, 206, X, 206);
            // a square in a circle: inside the square fills, the ring stays white
            template(url, "101.svg", X, 206, X, 100);
            // leaving while the picture is still on its way: the screen stops waiting for it
            ActivityController<ColorActivity> left = Robolectric.buildActivity(ColorActivity.class, new Intent(app, ColorActivity.class)
                    .putExtra("image", image("103", url + "103.png")).putExtra("type", "temp")).setup();
            // The activity is destroyed while 103 is not yet on disk.
            left.pause().stop().destroy();
            // 103 is then copied into the playtime folder under its id, the place a finished
            // download writes to.
            Files.copy(new File("stubs/contentserver/catalogue/103.png").toPath(), new File(app.getDir("playtime", 0), "103").toPath());
            Start.idle(1500);
            // After 1.5 s of idling, the destroyed screen must show isLoadImage as false.
            assertFalse(left.get().isLoadImage);
        } finally {
            server.stop();
        }
    }

    @Test
    public void toolsChangeTheirPixelsAndTheSizeBarSetsTheWidth() throws Exception {
        open(blank());
        stroke(60);
        // With the default tool and width, the stroke's centre row is GREEN while row 72, 12 px
        // below, is white, so the half-width is under 12 px.
        assertEquals(GREEN, px(X, 60));
        assertEquals(Color.WHITE, px(X, 72));
        click(b.transparent);
        stroke(130);
        // The transparent tool blends GREEN with white, so the green channel lies strictly between
        // GREEN's 0x68 and 255.
        int half = px(X, 130);
        assertTrue(Integer.toHexString(half), Color.green(half) > Color.green(GREEN) && Color.green(half) < 255);
        click(b.airBrush);
        stroke(200);
        // The airbrush only has to leave some colour at the centre of its line.
        assertNotEquals(Color.WHITE, px(X, 200));
        click(b.marker);
        click(b.brushSize);
        // With the marker and the size bar at 60, row 326 (26 px below the line at 300) is GREEN
        // and row 336 is white, so the half-width is now at least 26 and under 36 px.
        b.seekBar.setProgress(60);
        stroke(300);
        assertEquals(GREEN, px(X, 326));
        assertEquals(Color.WHITE, px(X, 336));
        // The eraser stroke over the first line at 60 turns it back to white.
        click(b.eraser);
        stroke(60);
        assertEquals(Color.WHITE, px(X, 60));
        // a colour tap while erasing brings back the tool used before
        click(colorItem(0));
        stroke(60);
        assertEquals(app.getColor(R.color.color1), px(X, 60));
        // zoomed out, the picture is drawn from the top: a fill tap near its top edge fills
        click(b.fill);
        pv.switchSidebars(0.8f);
        Start.idle(100);
        tap(200, 20);
        assertEquals(app.getColor(R.color.color1), px(250, 25));
    }

    @Test
    public void undoAndRedoStepThroughStrokesWithinTheKeptSteps() throws Exception {
        // CACHE_SIZE is static, so the old value is kept and restored in finally; otherwise later
        // tests would run with three steps.
        int cache = PaintView.CACHE_SIZE;
        PaintView.CACHE_SIZE = 3;
        try {
            open(blank());
            // Strokes at rows 100, 200 and 300, each adding an undo step.
            for (int y = 100; y <= 300; y += 100) {
                stroke(y);
            }
            // the blank page fell out of the three kept steps, so undo stops after the first stroke
            for (int i = 0; i < 3; i++) {
                click(b.undo);
            }
            // Of the three undos, only two took effect: rows 300 and 200 are gone, and row 100
            // stays.
            assertEquals(Arrays.asList(GREEN, Color.WHITE, Color.WHITE), Arrays.asList(px(X, 100), px(X, 200), px(X, 300)));
            // Redo replays in order: the first brings back 200 only, the second brings back 300,
            // and the third has nothing left to redo.
            click(b.redo);
            assertEquals(GREEN, px(X, 200));
            assertEquals(Color.WHITE, px(X, 300));
            click(b.redo);
            click(b.redo);
            assertEquals(GREEN, px(X, 300));
            // One undo drops 300 again; the new stroke at 350 then clears the redo steps, so the
            // redo after it changes nothing.
            click(b.undo);
            stroke(350);
            click(b.redo);
            assertEquals("a new stroke drops the redo steps", Color.WHITE, px(X, 300));
            assertEquals(GREEN, px(X, 350));
        } finally {
            PaintView.CACHE_SIZE = cache;
        }
    }

    @Test
    public void stampsArePlacedMovedAndSetAndOnesOnlyKnownByUrlAreDownloadedFirst() throws Exception {
        ContentServer server = ContentServer.start(0);
        try {
            // A 200x200 red PNG written straight into the playtime folder as big, so that stamp is
            // already on disk while 301 and 302 exist only as URLs.
            Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(new File(app.getDir("playtime", 0), "big"))) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String url = "http://127.0.0.1:" + server.getPort() + "/images/";
            // Three kids stamps with a free count of 2: positions 0 and 1 can be used, and
            // position 2 is locked.
            Global.setImageList(app, Arrays.asList(image("big", url + "big.png"), image("301", url + "301.png"), image("302", url + "302.png")), "kids_stamp_list");
            Global.setFreeCount(app, "kids_stamp_free_count", 2);
            open(blank());
            click(b.stamp);
            assertEquals(View.VISIBLE, b.stampLayout.getVisibility());
            b.stampLayout.findViewHolderForAdapterPosition(2).itemView.performClick();
            // The locked stamp opens subscription info instead of being chosen.
            assertEquals(SubscriptionInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            b.stampLayout.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Choosing 301 fetches it first; this waits up to 50 x 100 ms for its file, then 300
            // ms more for the screen to take it.
            for (int i = 0; i < 50 && !new File(app.getDir("playtime", 0), "301").exists(); i++) {
                Start.idle(100);
            }
            Start.idle(300);
            // The tap places 301 as a floating StampView 48 px wide, not yet part of the page.
            tap(300, 200);
            assertEquals(48, pv.mCurrentView.getBitmap().getWidth());
            click(b.undo);
            assertNull("undo takes a floating stamp away", pv.mCurrentView);

            click(b.stamp);
            // The big stamp is already on disk, so the tap places it with no wait.
            b.stampLayout.findViewHolderForAdapterPosition(0).itemView.performClick();
            tap(300, 200);
            StampView stamp = pv.mCurrentView;
            frame(stamp);
            // Dragging from (300, 200) to (400, 250) moves the floating stamp by (100, 50).
            touch(stamp, MotionEvent.ACTION_DOWN, 300, 200);
            touch(stamp, MotionEvent.ACTION_MOVE, 400, 250);
            touch(stamp, MotionEvent.ACTION_UP, 400, 250);
            frame(stamp);
            // getMyMatrix maps the stamp's own (0, 0) corner to the screen. A press on that corner
            // sets the stamp onto the page, and settle waits for its undo write.
            float[] corner = {0, 0};
            stamp.getMyMatrix().mapPoints(corner);
            touch(stamp, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
            settle();
            assertNull(pv.mCurrentView);
            // The red stamp is painted in the current GREEN where it was dragged, and the spot
            // where it was first placed is white.
            assertEquals("the stamp takes the colour", GREEN, px(400, 250));
            assertEquals(Color.WHITE, px(300, 200));
        } finally {
            server.stop();
        }
    }

    @Test
    public void colourTapAndUnlockedShadesChangeTheColourLockedShadesOpenSubscription() throws Exception {
        open(blank());
        // Tapping colour 0 picks color1 for the next stroke.
        click(colorItem(0));
        stroke(100);
        assertEquals(app.getColor(R.color.color1), px(X, 100));
        click(b.eraser);
        // While erasing, a long press on colour 2 opens its ring of 10 shades.
        colorItem(2).performLongClick();
        assertEquals(View.VISIBLE, b.myCircularList.getVisibility());
        assertEquals(10, b.myCircularList.getChildCount());
        // Shade 5 is locked and opens subscription info; shade 1 is not locked, so it is chosen
        // and the ring closes.
        b.myCircularList.getChildAt(5).performClick();
        assertEquals(SubscriptionInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        b.myCircularList.getChildAt(1).performClick();
        assertEquals(View.GONE, b.myCircularList.getVisibility());
        assertEquals("a shade picked while erasing brings back the tool used before",
                R.drawable.marker_selected, shadowOf(b.marker.getDrawable()).getCreatedFromResId());
        stroke(200);
        // Masking with 0xffffff drops the alpha, so the format gives a six-digit #RRGGBB string;
        // entry 1 of GetMaterialColors matches the shade tapped.
        int shade = Global.GetMaterialColors(String.format("#%06X", app.getColor(R.color.color3) & 0xffffff)).get(1);
        assertEquals(shade, px(X, 200));
    }

    @Test
    public void saveWritesAPngOnceThatMyWorksListsAndOpensAgain() throws Exception {
        open(blank());
        assertFalse("nothing drawn", pv.saveToExternalStorage());
        stroke(100);
        // where the pictures go is a file, not a folder: the save fails and says so
        File blocked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PlayTime Coloring");
        // Pictures itself must exist for createNewFile to make a plain file where the PlayTime
        // Coloring folder would go.
        blocked.getParentFile().mkdirs();
        blocked.createNewFile();
        click(b.save);
        assertEquals(app.getString(R.string.save_failed_message), ShadowToast.getTextOfLatestToast());
        // After the failed save, the page still counts as needing a save.
        assertFalse(pv.dontNeedSave());
        blocked.delete();
        click(b.save);
        assertEquals(app.getString(R.string.save_message), ShadowToast.getTextOfLatestToast());
        // A third save reports that the work already exists and writes nothing, which leaves
        // exactly one file.
        click(b.save);
        assertEquals(app.getString(R.string.save_already_exists_message), ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        // Saved names are plt_image, then digits, then .png.
        assertTrue(files[0].getName(), files[0].getName().matches("plt_image\\d+\\.png"));

        // the coloring picker's My works finds it and opens it
        Global.setLastUpdatedDate(app, System.currentTimeMillis());
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class,
                new Intent(app, SelectPictureActivity.class).putExtra("type", 0)).setup().get();
        Start.idle(300);
        // My works is the first button, and its cell 0 is the saved file; opening it asks for type
        // my with that file's path.
        assertEquals(app.getString(R.string.my_works), PickerTest.text(picker.findViewById(R.id.button_rv), R.id.text1));
        PickerTest.cell(picker, 0).findViewById(R.id.item_grid_image).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals("my", intent.getStringExtra("type"));
        assertEquals(files[0].getPath(), intent.getStringExtra("path"));
        // Reopened, the saved page shows the stroke at 100 and white at 200.
        open(intent);
        assertEquals(GREEN, px(X, 100));
        assertEquals(Color.WHITE, px(X, 200));
    }

    @Test
    @Config(shadows = DrawTest.PrintRecorder.class)
    public void shareOffersThePngThroughTheProviderAndPrintHandsOverTheBitmap() throws Exception {
        open(blank());
        stroke(100);
        // A red 20x20 frame set around drawLayout; the shared picture must include it, while the
        // page bitmap must not (the last check).
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        pv.frame(frame, b.drawLayout);
        click(b.share);
        // Share starts a chooser wrapping a PNG send intent whose stream is a content URI from the
        // app's provider.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.almevex.playtimecoloring.provider", uri.getAuthority());
        Bitmap shared;
        // Reading the URI back through the content resolver decodes the exact image that was
        // shared.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            shared = BitmapFactory.decodeStream(in);
        }
        assertEquals(GREEN, shared.getPixel(X, 100));
        assertEquals("the frame", Color.RED, shared.getPixel(10, 10));
        // (600, 375) lies near the bottom-right corner of the 688 x 412 picture, where the
        // watermark is expected.
        assertNotEquals("the watermark", Color.WHITE, shared.getPixel(600, 375));

        click(b.print);
        assertNotNull(DrawTest.PrintRecorder.adapter);
        // The recorder caught the print adapter; its private mBitmap, read by reflection, must
        // match the shared PNG pixel for pixel.
        java.lang.reflect.Field field = DrawTest.PrintRecorder.adapter.getClass().getDeclaredField("mBitmap");
        field.setAccessible(true);
        assertTrue(((Bitmap) field.get(DrawTest.PrintRecorder.adapter)).sameAs(shared));
        assertEquals("the page itself keeps no frame", Color.WHITE, px(10, 10));
    }

    @Test
    public void settingsSwitchesPersistAndAShakeClearsThePageOnlyWhenEnabled() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
        // Without an added accelerometer, getDefaultSensor returns null, so there would be no
        // sensor to shake.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(blank());
        stroke(100);
        // One accelerometer reading of 25 on the x axis.
        Runnable shake = () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{25f, 0f, 0f}).build());
        // Shake is off at first, so the stroke survives.
        shake.run();
        assertEquals(GREEN, px(X, 100));
        click(b.settings);
        assertEquals(View.VISIBLE, b.settingsLayout.getVisibility());
        // The shake and shape switches are turned on by click.
        b.switchShake.performClick();
        b.switchShape.performClick();
        // The watermark switch gets only a press; for a non-subscriber, that alone opens
        // subscription info.
        touch(b.switchWatermark, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("watermark is for subscribers", SubscriptionInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With shake on, the same reading clears the page.
        shake.run();
        assertEquals(Color.WHITE, px(X, 100));

        // A fresh activity reads the switches back, which shows their states were stored.
        open(blank());
        assertTrue(b.switchShake.isChecked() && b.switchShape.isChecked());
        assertTrue("the watermark stays on", b.switchWatermark.isChecked());
    }

    @Test
    public void unsavedWorkAsksToSaveOnNewPageAndOnBack() throws Exception {
        open(blank());
        click(b.clear);
        assertNull("nothing to save: a new page at once", ShadowDialog.getLatestDialog());
        stroke(100);
        // With work on the page, clear shows a dialog; its exit button clears without saving, so
        // the page is white and no file is written.
        click(b.clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals(Color.WHITE, px(X, 100));
        assertEquals(0, saved().length);

        stroke(100);
        // Back with unsaved work shows the same choice; save and exit writes one file and finishes
        // the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.save_and_exit).performClick();
        assertEquals(1, saved().length);
        assertTrue(activity.isFinishing());
    }
}
