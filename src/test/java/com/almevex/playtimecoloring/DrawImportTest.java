/*
 * Drives the picture import end to end: the picker's camera button opens a dialog, its gallery or
 * camera choice leads to CropImageActivity, and the crop's Next opens DrawActivity with type
 * "custom". Every test starts from openDrawingPicker, which clears FileProvider's root cache,
 * grants storage reading, sets the free count and presses the camera button, so the choice dialog
 * is already open. sidewaysPhoto builds one source image for both paths, and cropShowsItUpright
 * checks that the crop screen applied the EXIF rotation. The gallery test goes on through
 * DrawTest's static helpers, and DrawTest.open must run before DrawTest.b or DrawTest.page is
 * used.
 */
package com.almevex.playtimecoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.almevex.playtimecoloring.activities.CropImageActivity;
import com.almevex.playtimecoloring.activities.DrawActivity;
import com.almevex.playtimecoloring.activities.ImageCaptureActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** Drawing import: gallery or camera photo -> CropImageActivity -> DrawActivity "custom". */
@RunWith(RobolectricTestRunner.class)
public class DrawImportTest {
    /**
     * The camera test declares a local Intent also called app, so in that method the context has
     * to be reached as this.app.
     */
    final Context app = RuntimeEnvironment.getApplication();
    SelectPictureActivity picker;

    @Before
    public void openDrawingPicker() throws Exception {
        // Content Uris built later resolve against this test's own data folders only once the
        // static cache has been emptied.
        DrawTest.clearFileProviderCache();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Global.setFreeCount(app, "puzzle_image_free_count", 5); // the import dialog's limit, from the content
        // The click is made after the idle, so ShadowDialog.getLatestDialog in each test finds the
        // import dialog this click opened.
        picker = Robolectric.buildActivity(SelectPictureActivity.class,
                new Intent(app, SelectPictureActivity.class).putExtra("type", 1)).setup().get();
        Start.idle(300);
        picker.findViewById(R.id.cameraButton).performClick();
    }

    /** A landscape JPEG, red left half and blue right half, whose EXIF says "rotate 90". */
    File sidewaysPhoto() throws Exception {
        // The bitmap is filled blue, then clipped to the left 100 x 100 square and painted red.
        // After a 90 degree turn the 200 x 100 landscape becomes 100 x 200, with the left (red)
        // half on top, which is what cropShowsItUpright expects.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        File file = File.createTempFile("photo", ".jpg", app.getExternalFilesDir(null));
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            // JPEG can shift colours slightly even at quality 100, which is why the colour checks
            // allow a tolerance of 2.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written after compressing, because compress stores only pixels.
        // The pixels stay landscape and only the tag asks for the turn.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    /**
     * Shared by both import paths. It checks that the intent targets CropImageActivity, builds
     * that screen and reads the bitmap shown in photo_view. A size of 100 x 200 proves the
     * rotation was applied. Pixel (50, 40) lies in the top half and must be nearly pure red, and
     * (50, 160) lies in the bottom half and must be nearly pure blue.
     */
    static CropImageActivity cropShowsItUpright(Intent crop) {
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        assertEquals(100, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals("red on top", 0xff, Color.red(shown.getPixel(50, 40)), 2);
        assertEquals("blue below", 0xff, Color.blue(shown.getPixel(50, 160)), 2);
        return activity;
    }

    @Test
    public void galleryPictureIsCroppedAsShownThenDrawnOnAndSaved() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The test plays the gallery, answering with a plain file Uri rather than a MediaStore
        // one.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sidewaysPhoto())));
        CropImageActivity crop = cropShowsItUpright(shadowOf(picker).getNextStartedActivity());

        View photoView = crop.findViewById(R.id.photo_view);
        long t = SystemClock.uptimeMillis();
        // x goes from 100 at ACTION_DOWN to 225 at ACTION_UP in 25 px steps, one event every 20
        // ms, with y fixed at 200.
        for (int i = 0; i <= 5; i++) { // pans the picture 100 px to the right
            photoView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100 + i * 25, 200, 0));
        }
        // The view is rendered into a bitmap of its own size. A transparent pixel at (20, 235)
        // shows that the pan uncovered the left edge.
        Bitmap shown = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new Canvas(shown));
        assertEquals("panned", 0, Color.alpha(shown.getPixel(20, 235)));
        // Next must finish the crop screen and pass a file that decodes to exactly the rendered
        // bitmap, transparent margin included.
        crop.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertTrue(crop.isFinishing());
        assertEquals("custom", next.getStringExtra("type"));
        assertTrue("exactly what the view showed", BitmapFactory.decodeFile(next.getStringExtra("path")).sameAs(shown));

        DrawTest.open(next);
        // The drawing page shows transparent areas as white, so the expected page is the crop
        // composited over a white fill.
        Bitmap expected = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        expected.eraseColor(Color.WHITE);
        new Canvas(expected).drawBitmap(shown, 0, 0, null);
        assertTrue("the page is the picture on white", DrawTest.page().sameAs(expected));
        // One brush stroke along y 420. The saved file must have INK on the stroke, and at (160,
        // 200), away from it, the imported picture unchanged.
        DrawTest.b.brush.performClick();
        DrawTest.stroke(60, 420, 260, 420);
        DrawTest.b.save.performClick();
        Bitmap saved = BitmapFactory.decodeFile(DrawTest.savedPictures()[0].getPath());
        assertEquals(DrawTest.INK, saved.getPixel(160, 420));
        assertEquals(expected.getPixel(160, 200), saved.getPixel(160, 200));
    }

    @Test
    public void cameraPhotoTakesTheSamePathAndBackReturnsToThePicker() throws Exception {
        // The camera choice starts ImageCaptureActivity without a "key" extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertNull(capture.getStringExtra("key"));
        ImageCaptureActivity camera = Robolectric.buildActivity(ImageCaptureActivity.class, capture).setup().get();
        // This local app is the capture intent. The test acts as the camera application by writing
        // the photo to the EXTRA_OUTPUT Uri before answering RESULT_OK.
        Intent app = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.getAction());
        try (OutputStream out = this.app.getContentResolver().openOutputStream(app.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(sidewaysPhoto().toPath(), out);
        }
        // The result carries no data, because the photo already sits at the output Uri.
        shadowOf(camera).receiveResult(app, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        CropImageActivity crop = cropShowsItUpright(shadowOf(camera).getNextStartedActivity());

        // Back must finish only the crop screen, leave the picker running and store
        // pressed_first_time as true.
        crop.findViewById(R.id.btnBack).performClick();
        assertTrue("back to the picker", crop.isFinishing() && !picker.isFinishing());
        assertTrue(Global.loadBooleanValue(this.app, "pressed_first_time"));
    }
}
