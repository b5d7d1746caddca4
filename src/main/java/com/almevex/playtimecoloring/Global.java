/*
 * Static helpers, most of them typed wrappers around one private SharedPreferences file. Lists are
 * stored as single Gson JSON strings and come back as empty or default lists when a key is
 * missing; scalar values fall back to fixed defaults. Picture downloads are started and cancelled
 * by group through a synchronized map of DownloadTask lists. The rest copies imported pictures
 * into app storage, writes bitmaps to cache files, derives colour shades, and applies the locale,
 * immersive mode and simple messages.
 */
package com.almevex.playtimecoloring;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almevex.playtimecoloring.api.ApiRequestSecure;
import com.almevex.playtimecoloring.api.DownloadTask;
import com.almevex.playtimecoloring.interfaces.OnTaskCompleted;
import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.Image;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Global {

    // Number of favourite colour slots, one per colorN view of activity_color_picker.
    private static final int FAV_COLORS_COUNT = 6;

    /**
     * Set when a picture is imported, so the puzzle picker jumps to the Imported category once.
     */
    public static boolean isImportedNewStuff = false;

    /**
     * Maps a group name to the tasks started for it. It is only touched inside the two
     * synchronized methods, which lock on Global.class.
     */
    private static final Map<String, List<DownloadTask>> downloadTasks = new HashMap<>();

    /**
     * Every helper goes through this one file. apply() updates the in-memory values at once and
     * writes to disk in the background.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PlayTimeColoring", Context.MODE_PRIVATE);
    }

    /*
     * Stored lists
     * */
    public static ArrayList<Image> getImageList(Context context, String key) {
        // A missing key yields a null string, which Gson turns into null, so callers always get an
        // empty list instead of null.
        ArrayList<Image> list = new Gson().fromJson(prefs(context).getString(key, null),
                new TypeToken<ArrayList<Image>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void setImageList(Context context, List<Image> list, String key) {
        // The whole list is rewritten as one JSON string, so adding an item means reading,
        // changing and writing the full list, as saveImportedImage does.
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    public static ArrayList<Category> getCategoryList(Context context, String key) {
        ArrayList<Category> list = new Gson().fromJson(prefs(context).getString(key, null),
                new TypeToken<ArrayList<Category>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void setCategoryList(Context context, List<Category> list, String key) {
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    public static ArrayList<Integer> getFavColors(Context context) {
        ArrayList<Integer> list = new Gson().fromJson(prefs(context).getString("fav_colors", null),
                new TypeToken<ArrayList<Integer>>() {}.getType());
        // Defaults to six zero slots. Zero marks an empty slot, and DrawActivity.initColorList
        // skips it.
        return list == null ? new ArrayList<>(Collections.nCopies(FAV_COLORS_COUNT, 0)) : list;
    }

    public static void setFavColors(Context context, ArrayList<Integer> colors) {
        prefs(context).edit().putString("fav_colors", new Gson().toJson(colors)).apply();
    }

    /*
     * Stored values
     * */
    public static int getFreeCount(Context context, String key) {
        // An alias for the plain int store, so a missing count reads as 0.
        return loadIntegerValue(context, key);
    }

    public static void setFreeCount(Context context, String key, int count) {
        saveIntegerValue(context, key, count);
    }

    public static int loadIntegerValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveIntegerValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean loadBooleanValue(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A category or sub-category counts as new until it is opened.
     */
    public static boolean getNew(Context context, String name) {
        // The "new_" prefix keeps these flags apart from the other keys in the file. A name never
        // stored reads as new.
        return prefs(context).getBoolean("new_" + name, true);
    }

    public static void setNew(Context context, String name, boolean isNew) {
        prefs(context).edit().putBoolean("new_" + name, isNew).apply();
    }

    /**
     * Compares today with the day stored by the previous call, then stores today.
     */
    public static boolean isSameDay(Context context) {
        // The date is in the device's local time zone. The very first call returns false because
        // no day is stored yet; a second call on the same day returns true.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        boolean same = today.equals(prefs(context).getString("last_day", null));
        prefs(context).edit().putString("last_day", today).apply();
        return same;
    }

    public static long getLastUpdatedDate(Context context) {
        return prefs(context).getLong("last_updated_date", 0);
    }

    public static void setLastUpdatedDate(Context context, long time) {
        prefs(context).edit().putLong("last_updated_date", time).apply();
    }

    public static boolean getSubscription(Context context) {
        return loadBooleanValue(context, "subscription");
    }

    public static void setSubscription(Context context, boolean value) {
        saveBooleanValue(context, "subscription", value);
    }

    public static String getSubscriptionOldSku(Context context) {
        return prefs(context).getString("subscription_old_sku", null);
    }

    public static void setSubscriptionOldSku(Context context, String sku) {
        prefs(context).edit().putString("subscription_old_sku", sku).apply();
    }

    public static boolean getSubscriptionWeekly(Context context) {
        return loadBooleanValue(context, "subscription_weekly");
    }

    public static void setSubscriptionWeekly(Context context, boolean value) {
        saveBooleanValue(context, "subscription_weekly", value);
    }

    public static boolean getShake(Context context) {
        return loadBooleanValue(context, "shake");
    }

    public static void setShake(Context context, boolean value) {
        saveBooleanValue(context, "shake", value);
    }

    public static boolean getWatermark(Context context) {
        // Unlike the flags read through loadBooleanValue, which default to false, the watermark
        // defaults to on.
        return prefs(context).getBoolean("watermark", true);
    }

    public static void setWatermark(Context context, boolean value) {
        saveBooleanValue(context, "watermark", value);
    }

    public static boolean getEditableShape(Context context) {
        return loadBooleanValue(context, "editable_shape");
    }

    public static void setEditableShape(Context context, boolean value) {
        saveBooleanValue(context, "editable_shape", value);
    }

    public static void setSideBars(Context context, boolean value) {
        saveBooleanValue(context, "side_bars", value);
    }

    public static void setPressedFirstTime(Context context, boolean value) {
        saveBooleanValue(context, "pressed_first_time", value);
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString("language", "en");
    }

    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString("language", language).apply();
    }

    /*
     * Rate prompt
     * */
    public static boolean loadRateState(Context context) {
        return loadBooleanValue(context, "rate_state");
    }

    public static void saveRateState(Context context) {
        saveBooleanValue(context, "rate_state", true);
    }

    public static boolean loadFirstRateState(Context context) {
        return loadBooleanValue(context, "first_rate_state");
    }

    public static void saveFirstRateState(Context context) {
        saveBooleanValue(context, "first_rate_state", true);
    }

    public static long loadFirstLaunch(Context context) {
        return prefs(context).getLong("first_launch", 0);
    }

    public static void saveFirstLaunch(Context context, long time) {
        prefs(context).edit().putLong("first_launch", time).apply();
    }

    public static int loadLaunchCount(Context context) {
        return prefs(context).getInt("launch_count", 0);
    }

    public static void saveLaunchCount(Context context, int count) {
        prefs(context).edit().putInt("launch_count", count).apply();
    }

    public static String getUid(Context context) {
        // Falls back to "-1" when no uid is stored; this class only reads the key.
        return prefs(context).getString("uid", "-1");
    }

    public static void sendRegistrationToServer(Context context) {
        JSONObject reqObject = new JSONObject();
        try {
            // A JSONException is only printed, and the request is still sent with whatever the
            // object holds.
            reqObject.put("uid", getUid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passes 1 through unchanged to ApiRequestSecure. The outcome is only logged, and nothing
        // here retries a failed registration.
        new ApiRequestSecure(context).request(context, 1, BuildConfig.BASE_URL + "api/users/register",
                reqObject, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        Log.d("Tag", "register Completed");
                    }

                    @Override
                    public void onTaskFailed() {
                        Log.d("Tag", "register Failed");
                    }
                });
    }

    /*
     * Downloads
     * */

    /**
     * Starts one DownloadTask per picture and keeps it under groupName, so cancelImageDownload can
     * stop the group. withPicture asks for the full picture besides the thumbnail.
     */
    public static synchronized void downloadImages(Context context, List<Image> images, boolean withPicture, String groupName) {
        List<DownloadTask> tasks = downloadTasks.get(groupName);
        // The list for a group is reused, so repeated calls under the same name accumulate tasks
        // until cancelImageDownload removes them all.
        if (tasks == null) {
            tasks = new ArrayList<>();
            downloadTasks.put(groupName, tasks);
        }
        for (Image image : images) {
            // Placeholder stamps carry no path.
            if (image.getPath() == null) continue;
            // Passing the application context keeps each task from holding on to the calling
            // activity.
            DownloadTask task = new DownloadTask(context.getApplicationContext(), withPicture);
            // THREAD_POOL_EXECUTOR runs the downloads in parallel instead of on AsyncTask's serial
            // default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image.getPath(), image.getThumbnailPath(), image.getId());
            tasks.add(task);
        }
    }

    public static synchronized void cancelImageDownload(Context context, String groupName) {
        // Removing the entry means the next download under the same name starts a fresh list.
        // cancel(true) may interrupt running tasks and has no effect on finished ones.
        List<DownloadTask> tasks = downloadTasks.remove(groupName);
        if (tasks == null) return;
        for (DownloadTask task : tasks) {
            task.cancel(true);
        }
    }

    /*
     * Pictures
     * */
    public static File getImageFile() {
        try {
            // Creates the file in the default temp directory; callers receive null when creation
            // fails.
            return File.createTempFile("imported", ".jpg");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the cropped picture into the private "imported" folder and lists it as an imported
     * picture, counted against the day's free imports.
     */
    public static void saveImportedImage(Context context, String uri) {
        // The name comes from the current time in milliseconds, so it is unique per import unless
        // two imports happen within the same millisecond.
        File file = new File(context.getDir("imported", Context.MODE_PRIVATE), "imported" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            // Files.copy fails if the target already exists. Any IOException is logged and returns
            // early, before the picture is listed or the count changes.
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            Log.d("Tag", "saveImportedImage " + e.getMessage());
            return;
        }
        Image image = new Image();
        // The file name doubles as the picture id, and the path is absolute.
        image.setId(file.getName());
        image.setPath(file.getAbsolutePath());
        List<Image> list = getImageList(context, "imported_image_list");
        list.add(image);
        setImageList(context, list, "imported_image_list");
        setFreeCount(context, "puzzle_imported_image_free_count", getFreeCount(context, "puzzle_imported_image_free_count") + 1);
        isImportedNewStuff = true;
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        // File URIs carry the path directly. Any other URI is queried for MediaStore's DATA
        // column, and the result is null when there is no cursor or no row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    public static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new, filtered bitmap sized to fit the rotated picture. The input bitmap is
        // left as it is.
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a PNG file in the cache's images folder and returns its file URI.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is ignored, so a missing folder only shows up as an IOException
        // from createTempFile, which then returns null.
        dir.mkdirs();
        try {
            // createTempFile picks a new unique name for every call.
            File file = File.createTempFile("picture", ".png", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.d("Tag", "getImageUri " + e.getMessage());
            return null;
        }
    }

    /**
     * The ten shades of a colour, lightest first: five tints mixed with white, the colour itself,
     * then four shades mixed with black.
     */
    public static ArrayList<Integer> GetMaterialColors(String hex) {
        // parseColor throws IllegalArgumentException for an unparsable string. The alpha of the
        // input is dropped, because every shade is built with Color.rgb.
        int color = Color.parseColor(hex);
        float[] mix = {0.9f, 0.75f, 0.55f, 0.35f, 0.15f, 0f, -0.15f, -0.3f, -0.45f, -0.6f};
        ArrayList<Integer> colors = new ArrayList<>();
        for (float m : mix) {
            // A positive mix moves towards white, while zero and negatives move towards black; a
            // mix of 0 returns the colour itself. Example: a red channel of 200 with 0.9 gives 200
            // + 55 * 0.9 = 249.5, which rounds to 250; with -0.15 it gives 200 - 30 = 170.
            int target = m > 0 ? 255 : 0;
            float t = Math.abs(m);
            colors.add(Color.rgb(
                    Math.round(Color.red(color) + (target - Color.red(color)) * t),
                    Math.round(Color.green(color) + (target - Color.green(color)) * t),
                    Math.round(Color.blue(color) + (target - Color.blue(color)) * t)));
        }
        return colors;
    }

    /*
     * Screen helpers
     * */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that reads as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidContextForGlide(Context context) {
        // Only activities can be rejected. Any other context, such as the application context,
        // counts as valid.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    public static void hideSystemUI(Activity activity) {
        // Sticky immersive mode hides both system bars until the user swipes from an edge; the
        // flags are lost when the window loses focus, so screens reapply them.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the process-wide default locale and updates only this context's resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showCheckInetDialog(Context context) {
        // The message is a fixed English string, not a resource, so setLocale does not change it.
        new AlertDialog.Builder(context)
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
