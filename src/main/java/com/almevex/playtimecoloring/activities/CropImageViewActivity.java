/*
 * Crops the image at the "uri" extra to a square with SimpleCropView and saves it to the "saveUri"
 * extra. Loading, cropping and saving run asynchronously, and each step reports through a callback
 * field. Done starts a crop, its success runs a second crop capped at 600 px and saves that bitmap
 * at quality 100, and the save callback finishes the screen.
 */
package com.almevex.playtimecoloring.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;

@SuppressLint("NonConstantResourceId")
public class CropImageViewActivity extends AppCompatActivity implements View.OnClickListener {
    private CropImageView mCropView;
    private Button doneBtn, cancelBtn;
    private Uri mSourceUri = null;
    private Uri saveUri = null;

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.buttonDone:
                // The result arrives later in mCropCallback, not on return from this call.
                mCropView.crop(mSourceUri)
                        .execute(mCropCallback);
                break;
            case R.id.btnBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_view);
        Global.hideSystemUI(CropImageViewActivity.this);

        mCropView = findViewById(R.id.cropImageView);
        doneBtn = findViewById(R.id.buttonDone);
        cancelBtn =findViewById(R.id.btnBack);

        // Both extras are parsed once here and used for every later crop and save.
        mSourceUri = Uri.parse(getIntent().getStringExtra("uri"));
        saveUri = Uri.parse(getIntent().getStringExtra("saveUri"));

        doneBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Fixes the crop frame to a 1:1 aspect.
        mCropView.setCropMode(CropImageView.CropMode.SQUARE);

        mCropView.load(mSourceUri)
                .execute(mLoadCallback);
    }

    /**
     * Both outcomes are ignored, so a failed load leaves the screen open. Field initializers run
     * at construction, before onCreate, so this callback exists when load starts.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }
        @Override
        public void onError(Throwable e) {
        }
    };

    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            // The source is cropped again with the output capped at 600 px per side, so a
            // 1200x1200 selection comes out no larger than 600x600. This second bitmap is the one
            // saved.
            mCropView.crop(mSourceUri).outputMaxHeight(600).outputMaxWidth(600).execute(new CropCallback() {
                @Override
                public void onSuccess(Bitmap cropped) {

                    // Writes to the caller's saveUri at full JPEG-style quality 100, and the
                    // result goes to mSaveCallback.
                    mCropView.save(cropped)
                            .compressQuality(100)
                            .execute(saveUri,mSaveCallback);

                }

                @Override
                public void onError(Throwable e) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Only a successful save returns RESULT_OK with the output URI. A failed crop or save closes
     * the screen with RESULT_CANCELED, as Back does.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            Intent intent = new Intent();
            intent.setData(outputUri);
            setResult(RESULT_OK, intent);
            finish();
        }
        @Override
        public void onError(Throwable e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };
}
