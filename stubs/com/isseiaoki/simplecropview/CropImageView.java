// Stand-in for com.isseiaoki.simplecropview: shows a picture with a centred square frame, crops and saves it.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends AppCompatImageView {
    /** The frame's shape; this stand-in only has the square, centred on the picture. */
    public enum CropMode { SQUARE }

    private final Paint overlayPaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0x99000000);
    }

    /**
     * Ignores the mode and only redraws, whereas SimpleCropView switches the frame's shape.
     */
    public void setCropMode(CropMode mode) {
        invalidate();
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public SaveRequest save(Bitmap bitmap) {
        return new SaveRequest(bitmap);
    }

    private Bitmap decode(Uri uri) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        float half = Math.min(image.width(), image.height()) / 2;
        // The frame is fixed at the centre and has no handles, whereas in SimpleCropView the user
        // drags and resizes it.
        RectF frame = new RectF(image.centerX() - half, image.centerY() - half, image.centerX() + half, image.centerY() + half);
        canvas.drawRect(image.left, image.top, image.right, frame.top, overlayPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, overlayPaint);
    }

    public class LoadRequest {
        private final Uri uri;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        /**
         * Decodes and calls back on the caller's thread before returning, whereas SimpleCropView
         * loads in the background.
         */
        public void execute(LoadCallback callback) {
            try {
                setImageBitmap(decode(uri));
                callback.onSuccess();
            } catch (IOException e) {
                callback.onError(e);
            }
        }
    }

    public class CropRequest {
        private final Uri uri;
        private int maxWidth;
        private int maxHeight;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public CropRequest outputMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public CropRequest outputMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /** Crops the centred square of the full picture, scaled down to fit the maximum size. */
        public void execute(CropCallback callback) {
            try {
                Bitmap source = decode(uri);
                int side = Math.min(source.getWidth(), source.getHeight());
                Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
                int size = side;
                if (maxWidth > 0) {
                    size = Math.min(size, maxWidth);
                }
                if (maxHeight > 0) {
                    size = Math.min(size, maxHeight);
                }
                callback.onSuccess(size < side ? Bitmap.createScaledBitmap(cropped, size, size, true) : cropped);
            } catch (IOException e) {
                callback.onError(e);
            }
        }
    }

    public class SaveRequest {
        private final Bitmap bitmap;
        private int quality = 100;

        SaveRequest(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public SaveRequest compressQuality(int quality) {
            this.quality = quality;
            return this;
        }

        /** Writes the picture to the URI as PNG. */
        public void execute(Uri uri, SaveCallback callback) {
            // Writes on the caller's thread and always as PNG, with no compressFormat setting such
            // as SimpleCropView offers.
            try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
                callback.onSuccess(uri);
            } catch (IOException e) {
                callback.onError(e);
            }
        }
    }
}
