/*
 * Drives the puzzle flow end to end under Robolectric, along with the picture import that feeds
 * it. The picker opens a picture, the split-size screen picks a piece count and rotation, and
 * PuzzleActivity shows a GridLayout board. On that board each cell's tag is the index of the piece
 * it holds. Helpers chain these steps: tap returns the intent the picker started, split turns it
 * into a running PuzzleActivity, and solve drags pieces home and taps them upright. Tests seed
 * shared preferences and picture files first, then read progress back from the percent label and
 * from the image lists Global loads from preferences.
 */
package com.almevex.playtimecoloring;

import static com.almevex.playtimecoloring.PickerTest.cell;
import static com.almevex.playtimecoloring.PickerTest.text;
import static com.almevex.playtimecoloring.StartTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almevex.playtimecoloring.activities.CropImageViewActivity;
import com.almevex.playtimecoloring.activities.ImageCaptureActivity;
import com.almevex.playtimecoloring.activities.PuzzleActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.activities.SelectSplitSizeActivity;
import com.almevex.playtimecoloring.activities.SubscriptionInfoActivity;
import com.almevex.playtimecoloring.models.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The puzzle with its progress lists, and imported puzzle pictures. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and private folders written
     * through it never leak between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots statically, in the folders of the test that first used it. */
    @Before
    @After
    public void clearProviderRoots() throws Exception {
        // Running both before and after each test keeps roots cached by an earlier test class out
        // of this one, and roots cached here out of the next.
        DrawTest.clearFileProviderCache();
    }

    private ActivityController<SelectPictureActivity> picker() {
        // the content was refreshed just now
        Global.setLastUpdatedDate(app, System.currentTimeMillis());
        // Type 2 is the puzzle picker: it is the index deepLinksOpenTheirScreens maps to the
        // puzzle link.
        ActivityController<SelectPictureActivity> c = Robolectric.buildActivity(SelectPictureActivity.class,
                new Intent(app, SelectPictureActivity.class).putExtra("type", 2)).setup();
        // Advances the main looper 300 ms of virtual time, so work the picker posted during setup
        // runs before callers read its cells.
        idle(300);
        return c;
    }

    private static String percent(Activity a) {
        // The label reads like "0 %", "3.33 %" or "100 %", and the tests compare it as a string.
        return ((TextView) a.findViewById(R.id.percent_tv)).getText().toString();
    }

    /** Taps the picture, answering the new-or-continue dialog with the given choice if it comes. */
    private static Intent tap(Activity a, int position, int choice) {
        cell(a, position).findViewById(R.id.item_grid_image).performClick();
        // A choice of 0 means no dialog is expected, as for a picture with no saved work. In these
        // tests R.id.exit starts a new puzzle and R.id.save_and_exit continues the saved one.
        if (choice != 0) ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Returns the intent the picker started, or null if none; callers hand it to split for a
        // new puzzle or straight to PuzzleActivity to continue.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The split-size screen as the picker starts it: rotation switch, then a size button. */
    private static ActivityController<PuzzleActivity> split(Intent intent, boolean rotation, int size) {
        // Only a new puzzle passes through the split-size screen; a continued one starts
        // PuzzleActivity directly, so this assert catches a wrong dialog choice.
        assertEquals(SelectSplitSizeActivity.class.getName(), intent.getComponent().getClassName());
        SelectSplitSizeActivity s = Robolectric.buildActivity(SelectSplitSizeActivity.class, intent).setup().get();
        // the buttons answer after a second
        idle(1000);
        // With rotation on, the board starts with turned pieces, which the first test checks
        // through a nonzero turned sum.
        if (rotation) s.findViewById(R.id.rotate_layout).performClick();
        s.findViewById(size).performClick();
        // The size button finishes the screen after starting PuzzleActivity, and the intent it
        // started is what builds the puzzle.
        assertTrue(s.isFinishing());
        return Robolectric.buildActivity(PuzzleActivity.class, shadowOf(s).getNextStartedActivity()).setup();
    }

    private static GridLayout board(Activity a) {
        return a.findViewById(R.id.board);
    }

    /**
     * A cell counts as solved when this tag equals the cell's own index and its rotation is 0.
     */
    private static int piece(GridLayout board, int cell) {
        return (int) board.getChildAt(cell).getTag();
    }

    /**
     * The tests use only whether this sum is zero; a nonzero sum proves at least one cell is
     * turned.
     */
    private static float turned(GridLayout board) {
        float turned = 0;
        for (int i = 0; i < board.getChildCount(); i++) turned += board.getChildAt(i).getRotation();
        return turned;
    }

    /** A finger drags the piece of one cell onto another; a drag that stays put is a tap. */
    private static void drag(GridLayout board, int from, float dx, float dy) {
        View v = board.getChildAt(from);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (1, 1) inside the view, and the move and up carry the offset.
        // With dx and dy both 0 the gesture never moves.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1 + dx, 1 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1 + dx, 1 + dy, 0));
    }

    private static void drag(GridLayout board, int from, int to) {
        View v = board.getChildAt(from), target = board.getChildAt(to);
        // The offset between the two cells' top-left corners puts the finger at the same point
        // inside the target cell as it started in the source. This needs a laid-out board, which
        // setup provides.
        drag(board, from, target.getLeft() - v.getLeft(), target.getTop() - v.getTop());
    }

    /** Brings cells 0 to count-1 their pieces, tapping turned ones upright. */
    private static void solve(Activity a, int count) {
        GridLayout board = board(a);
        for (int cell = 0; cell < count; cell++) {
            // Only later cells are searched because cells before this one already hold their
            // pieces and a collected piece no longer moves. Dragging it in swaps whatever this
            // cell held to cell j.
            for (int j = cell + 1; j < board.getChildCount(); j++) {
                if (piece(board, j) == cell) drag(board, j, cell);
            }
            // A piece dragged home while turned is not collected until it is upright, so it is
            // tapped until its rotation reads 0. The cap of four ends the loop even if it never
            // does.
            for (int k = 0; k < 4 && board.getChildAt(cell).getRotation() != 0; k++) drag(board, cell, 0, 0);
        }
    }

    /**
     * Reads a saved picture list from preferences by key, such as the in-progress, completed or
     * imported list.
     */
    private List<Image> list(String key) {
        return Global.getImageList(app, key);
    }

    @Test
    public void catalogueSolvedAt5And30ProgressContinuesAndCompletedShows() throws Exception {
        app.getSharedPreferences("PlayTimeColoring", 0).edit().putString("puzzle_category_list", "[{\"category\":\"Sea\"}]")
                .putString("puzzle_image_list", "[{\"id\":\"251\",\"category\":\"Sea\"}]").apply();
        // Every test that plays a picture first gives the puzzle free count a value; here 1 is
        // enough for the one catalogue picture.
        Global.setFreeCount(app, "puzzle_image_free_count", 1);
        File dir = app.getDir("playtime", Context.MODE_PRIVATE);
        // The app's private "playtime" folder holds the full picture under its id and the
        // thumbnail under "thumbnail" plus the id; played() copies only the thumbnail.
        Files.copy(new File("stubs/contentserver/catalogue/251.png").toPath(), new File(dir, "251").toPath());
        Files.copy(new File("stubs/contentserver/catalogue/t251.png").toPath(), new File(dir, "thumbnail251").toPath());

        // 5 pieces in one row, none turned
        PuzzleActivity p = split(tap(picker().get(), 0, 0), false, R.id.five).get();
        // Five pieces make one row of five, the {1, 5} grid checked in
        // boardIsTheShuffledPieceGridForEachSize.
        assertEquals(5, board(p).getChildCount());
        assertEquals("0 %", percent(p));
        assertEquals(0, turned(board(p)), 0);
        solve(p, 5);
        assertEquals("100 %", percent(p));
        assertEquals(p.getString(R.string.puzzle_completed), ShadowToast.getTextOfLatestToast());
        // Finishing leaves nothing in progress; the picture shows up next under Completed.
        assertTrue(list("in_progress_image_list").isEmpty());

        // My works > Completed; a new puzzle of 30 turned pieces, left halfway
        SelectPictureActivity a = picker().get();
        assertEquals(a.getString(R.string.completed), text(((RecyclerView) a.findViewById(R.id.tabs_rv)).getChildAt(0), R.id.tab_text));
        assertEquals("100 %", text(cell(a, 0), R.id.completed_percent_tv));
        // Tapping a completed picture asks new or continue; exit starts a fresh puzzle of 30
        // turned pieces.
        ActivityController<PuzzleActivity> c = split(tap(a, 0, R.id.exit), true, R.id.thirty);
        GridLayout board = board(c.get());
        assertEquals(30, board.getChildCount());
        assertNotEquals(0, turned(board), 0);
        // Solving cells 0 to 14 of 30 brings the percent to half, kept for comparison after
        // reload.
        solve(c.get(), 15);
        String half = percent(c.get());
        c.get().findViewById(R.id.back).performClick();
        assertTrue(c.get().isFinishing());
        // The rest of the lifecycle is run because progress is written when the activity pauses,
        // as the collected-piece test shows.
        c.pause().stop().destroy();
        Image saved = list("in_progress_image_list").get(0);
        assertEquals(30, saved.getSplitSize());
        // Cells 0, 7 and 14 are samples from the start, middle and end of the solved range.
        assertTrue(saved.getCollectedPiecesList().containsAll(Arrays.asList(0, 7, 14)));

        // My works > In progress shows the percent; Continue puts the collected pieces back
        a = picker().get();
        assertEquals(a.getString(R.string.in_progress), text(((RecyclerView) a.findViewById(R.id.tabs_rv)).getChildAt(0), R.id.tab_text));
        // The label drops " %" and is compared with the saved percent within 0.01, because it
        // shows only two decimals, as in "3.33 %" for 100/30.
        assertEquals(saved.getCompletedPer(), Double.parseDouble(text(cell(a, 0), R.id.completed_percent_tv).replace(" %", "")), 0.01);
        p = Robolectric.buildActivity(PuzzleActivity.class, tap(a, 0, R.id.save_and_exit)).setup().get();
        board = board(p);
        assertEquals(half, percent(p));
        assertNotEquals(0, turned(board), 0);
        // Exactly the saved cells come back home and upright; every other cell is still misplaced
        // or turned.
        for (int i = 0; i < 30; i++) {
            boolean kept = saved.getCollectedPiecesList().contains(i);
            assertEquals(kept, piece(board, i) == i && board.getChildAt(i).getRotation() == 0);
        }
        solve(p, 30);
        assertEquals("100 %", percent(p));
        assertTrue(list("in_progress_image_list").isEmpty());
        // One completed entry remains and its split size is 30. The new completion replaced the
        // earlier 5-piece one with the same id, as putImage does in the last test.
        assertEquals(1, list("completed_image_list").size());
        assertEquals(30, list("completed_image_list").get(0).getSplitSize());
    }

    /** A puzzle of picture 251 in My works, played at 5 pieces, with only its thumbnail on disk. */
    private void played(String key, String collected) throws Exception {
        // The catalogue entry carries a path and the My works entry under key gives split size 5
        // and the collected cells as JSON, the form Global reads back.
        app.getSharedPreferences("PlayTimeColoring", 0).edit().putString("puzzle_category_list", "[{\"category\":\"Sea\"}]")
                .putString("puzzle_image_list", "[{\"id\":\"251\",\"category\":\"Sea\",\"path\":\"http://127.0.0.1:9/251.png\"}]")
                .putString(key, "[{\"id\":\"251\",\"category\":\"Sea\",\"splitSize\":5,\"collectedPiecesList\":" + collected + "}]").apply();
        Global.setFreeCount(app, "puzzle_image_free_count", 1);
        // Only the thumbnail is copied, so the app has no full picture file for 251.
        Files.copy(new File("stubs/contentserver/catalogue/t251.png").toPath(),
                new File(app.getDir("playtime", Context.MODE_PRIVATE), "thumbnail251").toPath());
    }

    @Test
    public void continueWithoutTheFullPicturePlaysItsThumbnail() throws Exception {
        played("in_progress_image_list", "[0]");
        Intent intent = tap(picker().get(), 0, R.id.save_and_exit);
        // With no full picture on disk the intent carries no path, yet the puzzle still opens from
        // the thumbnail.
        assertNull(intent.getStringExtra("path"));
        PuzzleActivity p = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        assertEquals(5, board(p).getChildCount());
        // One collected piece out of five reads 20 %.
        assertEquals("20 %", percent(p));
    }

    @Test
    public void continuedCompletedPuzzleStaysCompletedAlone() throws Exception {
        // All five cells collected, so the saved puzzle opens at 100 %.
        played("completed_image_list", "[0,1,2,3,4]");
        ActivityController<PuzzleActivity> c = Robolectric.buildActivity(PuzzleActivity.class,
                tap(picker().get(), 0, R.id.save_and_exit)).setup();
        assertEquals("100 %", percent(c.get()));
        c.get().findViewById(R.id.back).performClick();
        c.pause().stop().destroy();
        // Closing a completed puzzle adds no in-progress entry and keeps the single completed one.
        assertTrue(list("in_progress_image_list").isEmpty());
        assertEquals(1, list("completed_image_list").size());
    }

    private static void photo(OutputStream out) {
        // 1200 x 900: a green band left of the centred square, red within
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // The centred 900 x 900 square spans x 150 to 1050, so the green band from 0 to 150 lies
        // just outside it.
        new Canvas(b).drawRect(0, 0, 150, 900, green);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** The crop screen: Done saves the centred square, at most 600 px, and returns its URI. */
    private static Intent crop(Intent intent) {
        assertEquals(CropImageViewActivity.class.getName(), intent.getComponent().getClassName());
        CropImageViewActivity c = Robolectric.buildActivity(CropImageViewActivity.class, intent).setup().get();
        c.findViewById(R.id.buttonDone).performClick();
        assertTrue(c.isFinishing());
        // Done returns RESULT_OK with an intent carrying the saved square's URI, which the caller
        // feeds back to the activity that started the crop.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        return shadowOf(c).getResultIntent();
    }

    @Test
    public void galleryAndCameraPicturesBecomeImportedPuzzlesUpToTheFreeCount() throws Exception {
        // Picking from the gallery needs read access to storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two imports are allowed, so the third attempt at the end opens the subscription screen.
        Global.setFreeCount(app, "puzzle_image_free_count", 2);
        File picked = new File(app.getFilesDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            photo(out);
        }
        ActivityController<SelectPictureActivity> pc = picker();
        SelectPictureActivity a = pc.get();
        a.findViewById(R.id.cameraButton).performClick();
        // The camera button opens a dialog offering gallery or camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        // The gallery answers with the file's URI, and the picker then starts the crop screen for
        // a result.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, crop(crop));
        List<Image> imported = list("imported_image_list");
        assertEquals(1, imported.size());
        // Each import gets an id containing "imported" and is stored under that id in the app's
        // private "imported" folder.
        assertTrue(imported.get(0).getId().contains("imported"));
        Bitmap square = BitmapFactory.decodeFile(new File(app.getDir("imported", Context.MODE_PRIVATE), imported.get(0).getId()).getPath());
        assertEquals(600, square.getWidth());
        assertEquals(600, square.getHeight());
        // The 900-pixel square is scaled to 600, and red at (0, 0) shows the green band was cut
        // off.
        assertEquals(Color.RED, square.getPixel(0, 0));

        // the camera: the photo is taken by the device's camera app
        a.findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The camera choice starts ImageCaptureActivity, which launches the capture intent with an
        // output URI.
        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the photo to that output URI, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo(out);
        }
        // The capture result carries no data; the photo is read from the output URI the activity
        // chose.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(crop, Activity.RESULT_OK, crop(crop));
        assertTrue(capture.isFinishing());
        assertEquals(2, list("imported_image_list").size());
        // backing out of the crop imports nothing
        capture = Robolectric.buildActivity(ImageCaptureActivity.class, capture.getIntent()).setup().get();
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(capture).getNextStartedActivityForResult().intent;
        CropImageViewActivity back = Robolectric.buildActivity(CropImageViewActivity.class, crop).setup().get();
        back.findViewById(R.id.btnBack).performClick();
        // The crop screen's own result code after Back is passed on with no data.
        shadowOf(capture).receiveResult(crop, shadowOf(back).getResultCode(), null);
        assertTrue(capture.isFinishing());
        assertEquals(2, list("imported_image_list").size());

        // back on the picker: Imported shows both, and they play like catalogue pictures
        pc.pause().resume();
        idle(300);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.grid_view)).getAdapter().getItemCount());
        // A fresh imported picture opens with no dialog and plays through the split-size screen
        // like a catalogue one.
        PuzzleActivity p = split(tap(a, 1, 0), false, R.id.five).get();
        solve(p, 5);
        // Position 1 of the grid and index 1 of the imported list name the same picture.
        assertEquals(list("imported_image_list").get(1).getId(), list("completed_image_list").get(0).getId());

        // two imports today used the free count
        a.findViewById(R.id.cameraButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // With both free imports used, the camera choice opens SubscriptionInfoActivity instead of
        // ImageCaptureActivity.
        assertEquals(SubscriptionInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boardIsTheShuffledPieceGridForEachSize() throws Exception {
        // Each entry is {rows, columns}, giving the sizes 5, 10, 15, 20, 25 and 30.
        int[][] grids = {{1, 5}, {2, 5}, {3, 5}, {4, 5}, {5, 5}, {5, 6}};
        for (int[] grid : grids) {
            int size = grid[0] * grid[1];
            // getGrid turns a piece count into rows and columns; for example 30 gives {5, 6}.
            assertArrayEquals(grid, PuzzleActivity.getGrid(size));
            // piece i of the picture has the colour i
            Bitmap picture = Bitmap.createBitmap(grid[1] * 20, grid[0] * 20, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            Paint paint = new Paint();
            for (int i = 0; i < size; i++) {
                // A red channel of i * 8 stays within 0..232 for up to 30 pieces, so every piece
                // has its own colour.
                paint.setColor(Color.rgb(i * 8, 0, 0));
                // Piece i sits at column i % columns and row i / columns; with 6 columns, piece 7
                // fills (20, 20) to (40, 40).
                canvas.drawRect(i % grid[1] * 20, i / grid[1] * 20, i % grid[1] * 20 + 20, i / grid[1] * 20 + 20, paint);
            }
            File file = new File(app.getFilesDir(), "grid.png");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Image image = new Image();
            image.setId("9");
            PuzzleActivity p = Robolectric.buildActivity(PuzzleActivity.class, new Intent(app, PuzzleActivity.class)
                    .putExtra("image", image).putExtra("splitSize", size).putExtra("path", file.getPath())).setup().get();
            GridLayout board = board(p);
            assertEquals(size, board.getChildCount());
            assertEquals(grid[1], board.getColumnCount());
            for (int i = 0; i < size; i++) {
                Bitmap shown = ((BitmapDrawable) ((ImageView) board.getChildAt(i)).getDrawable()).getBitmap();
                // The colour at (10, 10) of each cell's bitmap must be that of the piece its tag
                // names, so tags match the cut pieces.
                assertEquals(Color.rgb(piece(board, i) * 8, 0, 0), shown.getPixel(10, 10));
                // No cell starts out holding its own piece.
                assertNotEquals(i, piece(board, i));
            }
        }
    }

    @Test
    public void pieceIsCollectedInItsCellUnturnedThenStaysFixedAndCountsInThePercent() {
        assertTrue(PuzzleActivity.isCollected(4, 4, 0));
        assertFalse(PuzzleActivity.isCollected(4, 4, 90));
        // Collection needs the piece in its own cell and a rotation of 0; a turned piece or the
        // wrong cell does not count.
        assertFalse(PuzzleActivity.isCollected(4, 3, 0));
        Image image = new Image();
        image.setId("9");
        ActivityController<PuzzleActivity> c = Robolectric.buildActivity(PuzzleActivity.class, new Intent(app, PuzzleActivity.class)
                .putExtra("image", image).putExtra("splitSize", 30).putExtra("path", "stubs/contentserver/catalogue/251.png")).setup();
        GridLayout board = board(c.get());
        // a piece dragged home whose own cell's piece does not land home in exchange
        int from = 0;
        while (piece(board, piece(board, from)) == from) from++;
        int home = piece(board, from);
        drag(board, from, home);
        assertEquals(home, piece(board, home));
        // One of 30 pieces gives 100 / 30 = 3.33 %.
        assertEquals("3.33 %", percent(c.get()));
        // the collected piece no longer moves, nor takes another; a drop off the board does nothing
        int other = home == 0 ? 1 : 0;
        int[] before = new int[30];
        for (int i = 0; i < 30; i++) before[i] = piece(board, i);
        drag(board, home, other);
        drag(board, other, home);
        // A drag ten board widths to the left ends off the board.
        drag(board, other, -10 * board.getWidth(), 0);
        for (int i = 0; i < 30; i++) assertEquals(before[i], piece(board, i));
        c.pause();
        Image saved = list("in_progress_image_list").get(0);
        // The saved percent is 100 / 30, about 3.333, a percentage rather than a fraction.
        assertEquals(100 / 30.0, saved.getCompletedPer(), 1e-9);
        // Collected pieces are saved as the cell indexes that hold their own piece.
        assertEquals(Arrays.asList(home), saved.getCollectedPiecesList());
    }

    @Test
    public void savedImageReplacesCopiesWithTheSameIdAndComesFirst() {
        List<Image> images = new ArrayList<>();
        for (String id : new String[]{"a", "b", "a"}) {
            Image image = new Image();
            image.setId(id);
            images.add(image);
        }
        Image b = new Image();
        b.setId("b");
        // putImage drops every entry with the same id and puts the new one first, so a, b, a
        // becomes b, a, a.
        PuzzleActivity.putImage(images, b);
        assertEquals(3, images.size());
        assertSame(b, images.get(0));
        // removeImage drops every copy of the id, so both a entries go.
        PuzzleActivity.removeImage(images, "a");
        assertEquals(Arrays.asList(b), images);
    }
}
