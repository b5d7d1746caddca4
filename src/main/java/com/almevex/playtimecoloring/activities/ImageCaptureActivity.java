/*
 * Takes a photo with the camera app and routes it onward. On first creation it starts the camera,
 * which writes to a fixed cache file through a FileProvider content URI. The photo then takes one
 * of two paths. In puzzle mode it goes to CropImageViewActivity, whose result URI is saved as an
 * imported image. Otherwise it is decoded, rotated and handed to CropImageActivity. Any result
 * other than OK, from either step, ends the activity.
 */
package com.almevex.playtimecoloring.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.almevex.playtimecoloring.Global;

import java.io.File;
import java.io.IOException;

/**
 * Takes a photo with the device's camera app. With the extra "key" = "puzzle" the photo is cropped
 * square and saved as an imported puzzle picture; otherwise it goes to CropImageActivity for drawing.
 */
public class ImageCaptureActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app writes the photo here, through the app's FileProvider.
        photoFile = new File(new File(getCacheDir(), "images"), "photo.jpg");
        // The camera is started only on first creation. After a recreate, photoFile is rebuilt
        // from the same fixed path, so the pending result still finds the photo.
        if (savedInstanceState == null) {
            // The images directory has to exist before the camera app can write the file into it.
            photoFile.getParentFile().mkdirs();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.almevex.playtimecoloring.provider", photoFile));
            // Without this grant the camera app may not write to the provider URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling either the camera or the crop screen closes this screen with nothing saved.
        if (resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // The crop screen's result URI is what gets stored as the imported image.
            Global.saveImportedImage(this, data.getData().toString());
            finish();
        } else if ("puzzle".equals(getIntent().getStringExtra("key"))) {
            Intent intent = new Intent(this, CropImageViewActivity.class);
            intent.putExtra("uri", Uri.fromFile(photoFile).toString());
            intent.putExtra("saveUri", Uri.fromFile(Global.getImageFile()).toString());
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            try {
                // The bitmap goes through CropImageActivity's static setter rather than the
                // intent, and it is set before that activity starts. If rotation throws, nothing
                // is set, but the activity is still started.
                CropImageActivity.setImgBitmap(CropImageActivity.rotateImageIfRequired(bitmap, this, Uri.fromFile(photoFile)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, CropImageActivity.class));
            // Finishing here keeps this screen out of the back stack behind the cropper.
            finish();
        }
    }
}
