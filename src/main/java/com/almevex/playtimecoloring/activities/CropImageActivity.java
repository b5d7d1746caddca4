/*
 * Displays a bitmap that setImgBitmap must have stored before launch in a zoomable PhotoView. Next
 * captures what the view shows, saves it through Global.getImageUri, and reads it back from its
 * file path. It then saves it once more and opens DrawActivity with that path and type "custom".
 * The static helpers rotate a picked image to match its stored orientation and copy a view into a
 * bitmap.
 */
package com.almevex.playtimecoloring.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.github.chrisbanes.photoview.PhotoView;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

@SuppressLint("NonConstantResourceId")
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {
    private PhotoView photoView;
    /**
     * Static, so it is shared by every instance. onCreate reads its size, so it must be non-null
     * before the activity starts.
     */
    private static Bitmap imgBitmap;
    public static void setImgBitmap(Bitmap bitmap) {
        imgBitmap = bitmap;
    }

    /**
     * For content URIs the orientation comes in degrees from MediaStore, and the cursor is closed
     * whether or not a row was found. Any other URI is read as a file path through its EXIF tag.
     * Only the 90, 180 and 270 rotation codes change the image, and any other value returns it as
     * it is. The ExifInterface constructor can throw IOException.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Context context, Uri selectedImage) throws IOException {
        if (Objects.equals(selectedImage.getScheme(), "content")) {
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            Cursor cur = context.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                int orientation = cur.getInt(0);
                img = Global.rotateImage(img, orientation);
            }
            if (cur != null) {
                cur.close();
            }
            return img;
        }
        else {
            ExifInterface ei = new ExifInterface(selectedImage.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return Global.rotateImage(img, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return Global.rotateImage(img, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return Global.rotateImage(img, 270);

                default:
                    return img;
            }
        }
    }

    public static Bitmap takeScreenShot(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.buildDrawingCache();
        if(view.getDrawingCache() == null) {
            return null;
        }
        // The cache bitmap is copied before the cache is destroyed, so the returned bitmap
        // outlives it.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnNext:
                Bitmap tempBitmap = takeScreenShot(photoView);
                // A failed capture throws here instead of continuing with null.
                Bitmap bitmap = Objects.requireNonNull(tempBitmap);
                Uri uri = Global.getImageUri(CropImageActivity.this, bitmap);
                String path = Global.getRealPathFromURI(uri, CropImageActivity.this);
                // If no file path can be resolved, the screen stays open and nothing is started.
                if(path != null) {
                    Bitmap selectedBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                    Uri selectedImage = Global.getImageUri(CropImageActivity.this, selectedBitmap);
                    path = Global.getRealPathFromURI(selectedImage, CropImageActivity.this);
                    Intent intent= new Intent(CropImageActivity.this, DrawActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("type", "custom");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.btnBack:
                Global.setPressedFirstTime(CropImageActivity.this, true);
                onBackPressed();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Global.hideSystemUI(CropImageActivity.this);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        TextView btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        photoView = findViewById(R.id.photo_view);
        // The minimum zoom is set from the image size before the image is shown. The arguments go
        // height first, then width.
        setMinimumScale(imgBitmap.getHeight(), imgBitmap.getWidth());
        photoView.setImageBitmap(imgBitmap);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System UI is hidden again every time the window regains focus.
        if (hasFocus){
            Global.hideSystemUI(CropImageActivity.this);
        }
    }

    /**
     * The minimum zoom lets a narrower-than-screen image shrink until its height fits. Take an
     * image 1000x2000 (ratio 0.5) on a 1080x1920 display (ratio 0.5625): minScale is 0.5/0.5625,
     * about 0.889. An image as wide as the screen or wider keeps 1.
     */
    public void setMinimumScale(float height1, float width1) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float width2 = size.x;
        float height2 = size.y;
        float ratImage = width1 / height1;
        float ratDisplay = width2 / height2;
        float minScale = 1f;
        if(ratImage < ratDisplay)
            minScale = ratImage / ratDisplay;
        photoView.setMinimumScale(minScale);
    }
}
