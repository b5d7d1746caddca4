/*
 * Exercises DrawActivity and its PaintView through static helpers that DrawImportTest reuses. open
 * builds the screen and keeps its binding, frame forces one draw, and stroke feeds finger events
 * through the window. page and ink read the result, and savedPictures lists what Save wrote.
 * activity and b are static, so each open replaces them and later helpers always act on the newest
 * screen. Colours are compared exactly against INK and white on a page that the checks treat as
 * 320 x 470. PrintRecorder stands in for PrintManager.print and records the job name.
 */
package com.almevex.playtimecoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.almevex.playtimecoloring.activities.ColorPickerActivity;
import com.almevex.playtimecoloring.activities.DrawActivity;
import com.almevex.playtimecoloring.custom_views.PaintView;
import com.almevex.playtimecoloring.databinding.ActivityDrawBinding;
import com.almevex.playtimecoloring.models.Image;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * Drawing (DrawActivity with PaintView, ColorPickerActivity), on a blank page, a template and a
 * saved work; the ruler and opacity rules; PaintView's frame, filter and textArt.
 * Blur is not checked: RenderScript does not run under Robolectric (its shadow only hands out ids).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawTest.PrintRecorder.class)
public class DrawTest {
    static final int INK = 0xff006835; // the first colour
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Static so that DrawImportTest can call the helpers after its own DrawTest.open. They hold
     * whatever the last open produced.
     */
    static DrawActivity activity;
    static ActivityDrawBinding b;

    @Implements(PrintManager.class)
    public static class PrintRecorder {
        static String job;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = name;
            adapter = documentAdapter;
            return null;
        }
    }

    /** FileProvider keeps its roots in a static cache, but each test has its own data folder. */
    @Before
    public void freshFileProvider() throws Exception {
        clearFileProviderCache();
    }

    static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static DrawActivity open(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume. The binding lives in the
        // static DrawActivity.binding, so it is read only after setup. The idle and a first frame
        // come before any stroke is drawn.
        activity = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        b = DrawActivity.binding;
        Start.idle(1500);
        frame();
        return activity;
    }

    /**
     * Tests pass "none" for a blank page, "temp" for a template and "my" for saved work, adding
     * extras as each mode needs.
     */
    Intent draw(String type) {
        return new Intent(app, DrawActivity.class).putExtra("type", type);
    }

    static Bitmap page() {
        return b.paintView.getBitmap();
    }

    /** Robolectric does not draw views by itself, and PaintView sets its stroke's paint in onDraw. */
    static void frame() {
        View v = b.paintView;
        // The bitmap is thrown away. The draw call only makes onDraw run.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger from the first point to the last (10 steps), dispatched through the window. */
    static void stroke(float x1, float y1, float x2, float y2) throws Exception {
        // Events go through the decor view, so overlays such as the ruler can take them before
        // PaintView. For example, stroke(60, 80, 260, 80) sends DOWN at 60, MOVEs at 80, 100 and
        // on up to 260, then UP at 260, all on y 80.
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            // A frame before each move lets onDraw set the stroke's paint before the next point
            // arrives.
            frame();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
            Start.idle(20);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y2, 0));
        Start.idle(200);
        frame();
    }

    /** Painted (non-white) pixels in column x from row y0 to y1. */
    static int ink(int x, int y0, int y1) {
        // Both ends are included, so ink(160, 60, 100) inspects 41 rows.
        int n = 0;
        for (int y = y0; y <= y1; y++) {
            n += page().getPixel(x, y) != Color.WHITE ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the file it was given, so the call can sit inside an intent extra.
     */
    static File png(File file, Bitmap bitmap) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File[] savedPictures() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "PlayTime Coloring").listFiles();
        // listFiles gives null while the folder does not exist, so before any save the count reads
        // 0 instead of failing.
        return files == null ? new File[0] : files;
    }

    @Test
    public void eachToolLeavesItsOwnMarkOnABlankPage() throws Exception {
        open(draw("none").putExtra("blank", true));
        b.brush.performClick();
        stroke(60, 80, 260, 80);
        assertEquals(INK, page().getPixel(160, 80));
        // Soft edges: more than 20 of the 41 rows carry paint, yet 10 px above the centre line is
        // no longer full INK.
        assertTrue("brush edges are soft", ink(160, 60, 100) > 20 && page().getPixel(160, 70) != INK);

        b.pencil.performClick();
        stroke(60, 120, 260, 120);
        int gaps = 0;
        // Counts white pixels along y 118 over 120 columns. Exactly 20 gaps marks the pencil's
        // dashes.
        for (int x = 100; x < 220; x++) {
            gaps += page().getPixel(x, 118) == Color.WHITE ? 1 : 0;
        }
        assertTrue("pencil is thin and dashed", ink(160, 110, 130) <= 4 && gaps == 20);

        b.dynamicPen.performClick();
        stroke(60, 170, 260, 170);
        // Tapering means the middle is more than 4 rows thicker than near the start, and the end
        // is thinner than the middle.
        assertTrue("dynamic pen tapers", ink(160, 150, 190) > ink(70, 150, 190) + 4 && ink(250, 150, 190) < ink(160, 150, 190));

        b.marker.performClick();
        stroke(60, 220, 260, 220);
        // The marker covers exactly 15 rows, and 6 px off the centre line it is still full INK.
        assertTrue("marker edges are hard", ink(160, 200, 240) == 15 && page().getPixel(160, 214) == INK);

        b.transparent.performClick();
        stroke(60, 260, 260, 260);
        assertEquals("half of the colour", 0x7d, Color.red(page().getPixel(160, 260)), 3);

        b.airBrush.performClick();
        stroke(60, 320, 260, 320);
        int spray = page().getPixel(160, 320);
        // The spray is light (red above 0xd0 over white) but spreads over more than 50 of the 61
        // rows.
        assertTrue("faint and wide", spray != Color.WHITE && Color.red(spray) > 0xd0 && ink(160, 290, 350) > 50);

        b.eraser.performClick();
        // A vertical eraser pass down column 160 must clear it through all the strokes above.
        stroke(160, 60, 160, 340);
        assertEquals(0, ink(160, 60, 340));

        b.collapse.performClick();
        assertEquals(View.GONE, b.toolbarBottom.getVisibility());
        assertEquals(View.GONE, b.toolbarRight.getVisibility());
        // The second click brings the toolbars back, so the sidebar switch is seen hiding them on
        // its own.
        b.collapse.performClick();
        b.settings.performClick();
        b.switchSidebar.performClick();
        assertEquals("the sidebar switch hides the side toolbars", View.GONE, b.toolbarBottom.getVisibility());
    }

    @Test
    public void sizeAndOpacityBarsChangeTheNextStroke() throws Exception {
        open(draw("none").putExtra("blank", true));
        bars(b.brush);
        // Non-zero heights show the bars were opened. The brush starts at size 15 and full
        // opacity.
        assertTrue(b.seekBar.getLayoutParams().height > 0 && b.opacitySeekBar.getLayoutParams().height > 0);
        assertEquals(15, b.seekBar.getProgress());
        assertEquals("the top of the bar is opaque", 100, b.opacitySeekBar.getProgress());
        b.seekBar.setProgress(40);
        stroke(60, 80, 260, 80);
        assertTrue(ink(160, 30, 130) > 45);

        // The opacity scale: progress p gives alpha max(p, 1) * 2.55.
        int y = 150;
        // INK's red channel is 0, so over white the red left is 255 minus the alpha. For p 50:
        // round(127.5) = 128, giving 127. For p 0: max gives 1, so alpha 3 and red 252. For p 100:
        // red 0. The strokes run 90 px apart, at y 150, 240 and 330.
        for (int p : new int[]{50, 0, 100}) {
            b.opacitySeekBar.setProgress(p);
            stroke(60, y, 260, y);
            assertEquals("progress " + p, 255 - Math.round(Math.max(p, 1) * 2.55f), Color.red(page().getPixel(160, y)), 1);
            y += 90;
        }
        b.opacitySeekBar.setProgress(50);
        bars(b.marker);
        // The marker reads 100 while the brush keeps 50, and the brush's size of 40 is kept too.
        assertEquals("each tool keeps its own opacity", 100, b.opacitySeekBar.getProgress());
        bars(b.brush);
        assertEquals(50, b.opacitySeekBar.getProgress());
        assertEquals(40, b.seekBar.getProgress());
        bars(b.airBrush);
        assertEquals("air brush sizes run 30..100", 70, b.seekBar.getMax());
        assertEquals(10, b.seekBar.getProgress());
        b.dynamicPen.performClick();
        // The dynamic pen hides the size button, so it offers no bars.
        assertEquals("no size or opacity", View.INVISIBLE, b.brushSize.getVisibility());
    }

    /** Picks the tool, then opens the size and opacity bars. */
    static void bars(View tool) throws Exception {
        // Opacity and size are stored per tool, so the tool is picked first and the bars are
        // opened for that tool.
        tool.performClick();
        Start.idle(300);
        b.brushSize.performClick();
        Start.idle(300);
    }

    @Test
    public void pickedColourIsUsedAndItsFavouriteSwatchPersists() throws Exception {
        Global.setSubscription(app, true);
        open(draw("none").putExtra("blank", true));
        b.colorPicker.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is opened with the current colour, INK.
        assertEquals(INK, pick.getIntExtra("color", 0));
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        ((ColorPickerView) picker.findViewById(R.id.cpv_color_picker_view)).setColor(0xff3366cc, true);
        picker.findViewById(R.id.color3).performClick();
        picker.findViewById(R.id.okButton).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the drawing screen by hand, through receiveResult.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("swatches 1 and 3 show it, after the 24 colours", 26, b.colorRv.getAdapter().getItemCount());
        b.brush.performClick();
        stroke(60, 80, 260, 80);
        assertEquals(0xff3366cc, page().getPixel(160, 80));

        b.colorPicker.performClick();
        ColorPickerActivity again = Robolectric.buildActivity(ColorPickerActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // A new picker shows slot 3 tinted with a MULTIPLY filter of the picked colour, while slot
        // 2 stays unfiltered.
        assertEquals(new PorterDuffColorFilter(0xff3366cc, PorterDuff.Mode.MULTIPLY),
                ((ImageView) again.findViewById(R.id.color3)).getColorFilter());
        assertNull(((ImageView) again.findViewById(R.id.color2)).getColorFilter());
        again.findViewById(R.id.reset).performClick();
        // The stored favourites are six slots. After reset only index 2, the third slot, still
        // holds the colour.
        assertEquals("reset empties the selected slot", Arrays.asList(0, 0, 0xff3366cc, 0, 0, 0), Global.getFavColors(app));
    }

    @Test
    public void templateWaitsForItsPictureThenUndoRedoShareSavePrint() throws Exception {
        // A black ring 6 px thick, radius 40, in a 100 px square. Scaled by 3.2 to the 320 px
        // width and centred in 470 with (470 - 320) / 2 = 75 px above, its top at y 10 lands at 10
        // * 3.2 + 75 = 107.
        Bitmap ring = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint line = new Paint();
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(6);
        new Canvas(ring).drawCircle(50, 50, 40, line);
        Image image = new Image();
        image.setId("7");
        // No file named "7" exists yet in the playtime folder, so the screen waits, with
        // isLoadImage false and the progress bar showing. Writing the PNG under that id, then
        // idling, lets it load.
        open(draw("temp").putExtra("image", image));
        assertFalse(activity.isLoadImage);
        assertEquals(View.VISIBLE, b.progress.getVisibility());
        png(new File(app.getDir("playtime", Context.MODE_PRIVATE), "7"), ring);
        Start.idle(1500);
        frame();
        assertTrue(activity.isLoadImage);
        assertEquals("the ring, scaled to the page", Color.BLACK, page().getPixel(160, 107));

        // A stroke that starts and ends on one point is a tap. It fills the ring's inside with INK
        // and leaves the outside at (160, 60) white.
        stroke(160, 235, 160, 235); // fill is the template's first tool
        assertEquals(INK, page().getPixel(160, 235));
        assertEquals(Color.WHITE, page().getPixel(160, 60));
        b.undo.performClick();
        assertEquals(Color.WHITE, page().getPixel(160, 235));
        b.redo.performClick();
        assertEquals(INK, page().getPixel(160, 235));

        b.multiplayer.performClick();
        // Share starts a chooser wrapping an ACTION_SEND. Its EXTRA_STREAM is read back through
        // the content resolver, which needs the FileProvider cache cleared in @Before.
        b.share.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        byte[] png = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes();
        Bitmap shared = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(INK, shared.getPixel(160, 235));
        b.print.performClick();
        assertEquals("playtime.jpg - print", PrintRecorder.job);

        b.save.performClick();
        // One save writes one file, with the fill in it, and shows the save toast.
        assertEquals(1, savedPictures().length);
        assertEquals(INK, BitmapFactory.decodeFile(savedPictures()[0].getPath()).getPixel(160, 235));
        assertEquals(app.getString(R.string.save_message), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue("saved work leaves without asking", activity.isFinishing());

        // leaving while a picture is still on its way: the screen stops waiting for it
        image.setId("8");
        // A second screen waits for picture "8" but is destroyed before the file exists. The later
        // file must not make it report a loaded image.
        ActivityController<DrawActivity> left = Robolectric.buildActivity(DrawActivity.class, draw("temp").putExtra("image", image)).setup();
        left.pause().stop().destroy();
        png(new File(app.getDir("playtime", Context.MODE_PRIVATE), "8"), ring);
        Start.idle(1500);
        assertFalse(left.get().isLoadImage);
    }

    @Test
    public void savedWorkShakeClearAndBackAskToSave() throws Exception {
        // The green work is the page's own size, so it is loaded as is and shows at (10, 10).
        Bitmap green = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer there is nothing to register for. With one, once the shake
        // switch is on, an event of 30 on each axis counts as a shake and clears the strokes,
        // leaving the loaded green.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open(draw("my").putExtra("path", png(new File(app.getCacheDir(), "work.png"), green).getPath()));
        assertEquals(Color.GREEN, page().getPixel(10, 10));
        b.brush.performClick();
        stroke(60, 80, 260, 80);
        b.settings.performClick();
        b.switchShake.performClick();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 30, 30}).build());
        assertEquals("a shake clears the strokes", Color.GREEN, page().getPixel(160, 80));

        stroke(60, 80, 260, 80);
        b.clear.performClick();
        // The exit choice in the clear dialog starts a white page and saves nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertEquals("a new page", Color.WHITE, page().getPixel(160, 80));
        assertEquals(0, savedPictures().length);

        stroke(60, 80, 260, 80);
        // With unsaved strokes, back opens a dialog instead of finishing. save_and_exit saves the
        // stroke and then finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.save_and_exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(INK, BitmapFactory.decodeFile(savedPictures()[0].getPath()).getPixel(160, 80));
    }

    @Test
    public void rulerStrokesSnapToItsEdge() throws Exception {
        open(draw("none").putExtra("blank", true));
        b.brush.performClick();
        b.ruler.performClick();
        View ruler = activity.findViewById(R.id.ruler_layout);
        assertNotNull(ruler);
        // the ruler lies across the page, its top edge at (470 - 200) / 2
        stroke(60, 123, 250, 128);
        for (int x = 60; x <= 240; x += 30) {
            assertEquals("x " + x, INK, page().getPixel(x, 135));
        }
        assertEquals(0, ink(150, 40, 115));

        // The drag runs from y 235 to 285, so the view moves 50 px, from 135 to 185.
        stroke(160, 235, 160, 285); // dragging the body moves it down
        assertEquals(185, ruler.getTop());
        stroke(60, 172, 250, 174);
        // 185 - 3 = 182, so this stroke, drawn near y 173, snaps down to 182 and leaves 164 white.
        assertEquals("its edge, 3 dp above the moved view", INK, page().getPixel(150, 182));
        assertEquals(Color.WHITE, page().getPixel(150, 164));
        stroke(60, 55, 250, 75);
        assertEquals("more than 100 px away draws freely", INK, page().getPixel(155, 65));

        // A second click removes the ruler layout, and a slanted stroke then draws freely.
        b.ruler.performClick();
        assertNull(activity.findViewById(R.id.ruler_layout));
        stroke(60, 250, 250, 270);
        assertEquals(INK, page().getPixel(155, 260));
    }

    @Test
    public void paintViewFrameFilterAndTextArtWork() throws Exception {
        open(draw("none").putExtra("blank", true));
        PaintView paint = b.paintView;
        stroke(60, 440, 100, 440); // save and undo answer once something is drawn
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawRect(0, 0, 320, 20, new Paint());
        // A default Paint fills black, so the frame is a 20 px black bar across the top. Adding it
        // must make the page need saving, and it shows in the saved file at (160, 10).
        paint.frame(frame, b.drawLayout);
        assertFalse(paint.dontNeedSave());
        b.save.performClick();
        assertEquals("the frame goes onto the saved picture", Color.BLACK,
                BitmapFactory.decodeFile(savedPictures()[0].getPath()).getPixel(160, 10));

        Bitmap grey = Bitmap.createBitmap(32, 47, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        // A 32 x 47 grey filter is stretched over the page, which stays 320 wide. One undo takes
        // the filter away again.
        paint.filter(grey, b.drawLayout);
        assertEquals(320, page().getWidth());
        assertEquals(Color.GRAY, page().getPixel(160, 235));
        Start.idle(200);
        b.undo.performClick();
        assertEquals(Color.WHITE, page().getPixel(160, 235));

        Bitmap text = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.BLACK);
        // An 80 x 40 black stamp is placed as mCurrentView. Undo removes it, and the tap at (160,
        // 235) places it again.
        paint.textArt(text, b.drawLayout);
        assertNotNull("placed as a movable stamp", paint.mCurrentView);
        b.undo.performClick(); // removes it; a tap places it again
        stroke(160, 235, 160, 235);
        assertNotNull(paint.mCurrentView);
        // Redo fixes the stamp onto the page in INK. It covers the tap point but not (160, 200),
        // 35 px above it.
        b.redo.performClick(); // sets it onto the page, in the current colour
        assertNull(paint.mCurrentView);
        assertEquals(INK, page().getPixel(160, 235));
        assertNotEquals(INK, page().getPixel(160, 200));
    }
}
