/*
 * Fetches a picture's thumbnail and, optionally, the picture itself into the private "playtime"
 * folder off the main thread. The thumbnail comes first when its URL is given, and the full
 * picture follows only if isFullImage is set and the task is not cancelled. download skips files
 * that already exist and fetches through ApiRequestSecure. For SVGs it records the text length in
 * Global under the file's path, then writes to a .part file and renames it. A failure is only
 * logged, and later files are not attempted.
 */
package com.almevex.playtimecoloring.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.almevex.playtimecoloring.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Executed with (picture URL, thumbnail URL, id). Writes the thumbnail to "thumbnail" + id in the
 * private "playtime" folder and, when isFullImage is set, the picture itself to id. Files already
 * there are kept.
 */
public class DownloadTask extends AsyncTask<String, Void, Void> {
    private final Context context;
    private final boolean isFullImage;

    public DownloadTask(Context context, boolean isFullImage) {
        this.context = context;
        this.isFullImage = isFullImage;
    }

    @Override
    protected Void doInBackground(String... params) {
        File directory = context.getDir("playtime", Context.MODE_PRIVATE);
        try {
            // A null thumbnail URL skips the thumbnail but still fetches the full picture.
            if (params[1] != null) {
                download(params[1], new File(directory, "thumbnail" + params[2]));
            }
            if (isFullImage && !isCancelled()) {
                download(params[0], new File(directory, params[2]));
            }
        } catch (IOException e) {
            Log.d("Tag", "Download failed " + params[2] + " " + e.getMessage());
        }
        return null;
    }

    private void download(String url, File file) throws IOException {
        if (file.exists()) {
            return;
        }
        byte[] data = ApiRequestSecure.read(ApiRequestSecure.open(url));
        // Cancelling after the fetch writes nothing, so the file stays absent.
        if (isCancelled()) {
            return;
        }
        // PaintView reads exactly this many characters of an SVG file.
        if (url.toLowerCase().endsWith(".svg")) {
            // The count is in decoded characters, not bytes: for example, two bytes that form one
            // non-ASCII character count as 1.
            Global.saveIntegerValue(context, file.getAbsolutePath(), new String(data, StandardCharsets.UTF_8).length());
        }
        // Written under a temporary name first, so a file that exists is always complete.
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        if (!part.renameTo(file)) {
            throw new IOException("rename failed " + file);
        }
    }
}
