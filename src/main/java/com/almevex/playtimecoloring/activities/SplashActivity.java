/*
 * Runs the launch screen: it records the display size, applies the saved language and raises a
 * launch counter. When a network is available, it sends independent server requests whose
 * responses are sorted and stored through Global for later screens, and which also download images
 * or delete removed ones. Storage permissions gate the visual part. Once both are granted,
 * staggered animations play, and a delayed post on the shared handler resolves any dynamic link,
 * opens the matching screen and finishes this one. Without permission, a non-cancelable dialog
 * asks for it, and the permission result re-enters the same animate-then-navigate path.
 */
package com.almevex.playtimecoloring.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.missingsplits.MissingSplitsManager;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.almevex.playtimecoloring.Constants;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.api.ApiRequestSecure;
import com.almevex.playtimecoloring.interfaces.OnTaskCompleted;
import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.CategoryData;
import com.almevex.playtimecoloring.models.DrawingCategoryData;
import com.almevex.playtimecoloring.models.Image;
import com.almevex.playtimecoloring.models.ImageData;
import com.almevex.playtimecoloring.models.PuzzleCategoryData;
import com.almevex.playtimecoloring.models.RemovedImages;
import com.almevex.playtimecoloring.models.StampData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds only the delayed navigation post from init, so onDestroy can remove that post.
     */
    private final Handler handler = new Handler();

    /**
     * Reads the default display's metrics and writes width and height in pixels into static fields
     * on Constants. onCreate calls it once, before any request or navigation is scheduled.
     */
    private void getDisplaySize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Constants.DISPLAY_HEIGHT = height;
        Constants.DISPLAY_WIDTH = width;
    }

    /**
     * Only logs the last path segment of a VIEW intent that carries data; any other action, or a
     * VIEW without data, is ignored.
     */
    private void handleIntent(Intent intent) {
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            String recipeId = appLinkData.getLastPathSegment();
            Log.d("Tag", "recipeId " + recipeId);
        }
    }

    /**
     * Resets the imported puzzle image counter to zero whenever Global.isSameDay reports false, so
     * that counter restarts each day as Global judges days.
     */
    private void initImportedImageCount() {
        if (!Global.isSameDay(this)) {
            Global.setFreeCount(this, "puzzle_imported_image_free_count", 0);
        }
    }

    /**
     * Resolves the launch intent as a dynamic link and routes to a screen. Each outcome (success
     * with a link, success without one, or failure) starts exactly one activity and then finishes
     * the splash. Both listeners are registered with this activity, so their callbacks are tied to
     * its lifecycle.
     */
    private void startActivityByDynamicLinks() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Uri deepLink = null;
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                    }
                    Log.d("Tag", "deepLink " + deepLink);
                    Intent intent;
                    if (deepLink != null) {
                        // Strips the fixed host prefix so only the path reaches the switch. For
                        // example, a link ending in /drawing becomes "/drawing" and opens the
                        // picker with type 1. A link that does not start with that prefix keeps
                        // its full text, falls to default and opens the main screen.
                        String page = deepLink.toString().replaceAll("https://links.example", "");

                        // The type extras match the type strings that getList sends: 0 coloring, 1
                        // drawing, 2 puzzle.
                        switch (page) {
                            case "/puzzle":
                                intent = new Intent(SplashActivity.this, SelectPictureActivity.class);
                                intent.putExtra("type", 2);
                                break;

                            case "/coloring":
                                intent = new Intent(SplashActivity.this, SelectPictureActivity.class);
                                intent.putExtra("type", 0);
                                break;

                            case "/drawing":
                                intent = new Intent(SplashActivity.this, SelectPictureActivity.class);
                                intent.putExtra("type", 1);
                                break;

                            // "/menu" and every unknown path share the main screen.
                            case "/menu":
                            default:
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                                break;
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        // When there is no pending link data, or the data holds no link, the main
                        // screen opens directly.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                })
                .addOnFailureListener(this, e -> {
                    Log.d("Tag", "deepLink Failure");
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                });
    }

    /**
     * Puts a layout animation on the stars container, then reveals the title and the two stars at
     * 500, 1000 and 1500 ms, each with a decelerating animation. The last animation starts at 1500
     * ms and lasts 2500 ms, so it ends at 4000 ms.
     */
    private void startAnimation() {
        TextView appNameTV = findViewById(R.id.app_name_tv);
        ImageView leftStarIV = findViewById(R.id.left_star);
        ImageView rightStartIV = findViewById(R.id.right_star);

        RelativeLayout rootView = findViewById(R.id.stars_layout);
        LayoutAnimationController starsAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.splash_animation);
        rootView.setLayoutAnimation(starsAnimation);

        // These three reveals are posted on new handlers rather than on the field, so they are not
        // among the posts that onDestroy removes.
        new Handler().postDelayed(() -> {
            appNameTV.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim);
            anim.setInterpolator(new DecelerateInterpolator());
            // Setting the duration here overrides whatever duration the animation resource
            // declares.
            anim.setDuration(3000);
            appNameTV.setAnimation(anim);
        }, 500);

        new Handler().postDelayed(() -> {
            leftStarIV.setVisibility(View.VISIBLE);
            Animation leftStartAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim);
            leftStartAnimation.setInterpolator(new DecelerateInterpolator());
            leftStartAnimation.setDuration(3000);
            leftStarIV.setAnimation(leftStartAnimation);
        }, 1000);

        new Handler().postDelayed(() -> {
            rightStartIV.setVisibility(View.VISIBLE);
            Animation rightStartAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim);
            rightStartAnimation.setInterpolator(new DecelerateInterpolator());
            rightStartAnimation.setDuration(2500);
            rightStartIV.setAnimation(rightStartAnimation);
        }, 1500);
    }

    /**
     * Requests the image list for one content type. On success it stores the free count under
     * freeCountKey and the list, sorted by order, under listKey, then starts downloading the
     * images with a file prefix chosen by type. The catch only prints the trace, and the request
     * is sent regardless.
     */
    public void getList(Context context, final String type, final String freeCountKey, final String listKey) {

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequestSecure(context).request(context, 1,
                "https://203.0.113.10:3050/api/images/getList",
                reqObject,
                new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        Log.d("Tag", "getList Completed" + type);
                        Gson gson = new Gson();
                        // Gson returns null for an empty body; in that case nothing is stored or
                        // downloaded. A failed request only logs, so values stored earlier stay in
                        // place.
                        ImageData imageData = gson.fromJson(result, ImageData.class);
                        if (imageData != null) {
                            Global.setFreeCount(context, freeCountKey, imageData.getFreeCount());

                            List<Image> images = imageData.getImages();
                            // Sort Images based on 'order' value
                            Collections.sort(images, (img1, img2) -> Integer.compare(img1.getOrder(), img2.getOrder()));

                            // Stored after sorting, so readers of listKey get images in ascending
                            // order. Collections.sort is stable, so images with equal order values
                            // keep the server's order.
                            Global.setImageList(context, images, listKey);

                            // Type strings other than 0, 1 and 2 keep this puzzle prefix.
                            String prefix = "PUZZLE_IMAGE";
                            switch (type) {
                                case "0":
                                    prefix = "COLORING_IMAGE";
                                    break;
                                case "1":
                                    prefix = "DRAWING_IMAGE";
                                    break;
                                case "2":
                                    prefix = "PUZZLE_IMAGE";
                                    break;
                            }

                            Global.downloadImages(context, images, false, prefix);
                        }
                    }

                    @Override
                    public void onTaskFailed() {
                        Log.d("Tag", "getList Failed " + type);
                    }
                });
    }

    /**
     * Requests the stamps for one type. Each element of the response's image list is a JSON object
     * that maps keys to arrays of images. These are flattened, sorted and padded with placeholder
     * images up to a multiple of ten, then stored under listKey. Unlike getList, it downloads
     * nothing. Any exception while parsing is caught and logged, and then nothing is stored.
     */
    public void getStamp(Context context, final String type, final String freeCountKey, final String listKey) {

        JSONObject reqObject = new JSONObject();
        try {
            reqObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequestSecure(context).request(context, 1,
                "https://203.0.113.10:3050/api/images/getStamp",
                reqObject,
                new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        try {
                            Log.d("Tag", "getStamp Completed" + type);
                            Gson gson = new Gson();
                            StampData stampData = gson.fromJson(result, StampData.class);
                            if (stampData != null) {
                                Global.setFreeCount(context, freeCountKey, stampData.getFreeCount());

                                List<Image> readyList = new ArrayList<>();
                                for (int j = 0; j < stampData.getImages().size(); j++) {
                                    // Each element is turned back into text and reparsed with
                                    // org.json so its keys can be iterated. Every key's value must
                                    // be an array; otherwise getJSONArray throws and the outer
                                    // catch drops the whole response.
                                    JSONObject obj = new JSONObject(stampData.getImages().get(j).toString());
                                    // Created per element, so each element's images are padded on
                                    // their own, and readyList receives the padded groups in
                                    // element order.
                                    List<Image> imagesList = new ArrayList<>();

                                    Iterator<String> iter = obj.keys();

                                    // When an object has several keys, images from later keys join
                                    // the same list, which is sorted and padded again after each
                                    // key.
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        JSONArray array = obj.getJSONArray(key);
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each array entry is parsed from its JSON text into
                                            // an Image with the same Gson instance.
                                            Image img = gson.fromJson(array.get(i).toString(), Image.class);
                                            imagesList.add(img);
                                        }

                                        // Sort Images based on 'order' value
                                        Collections.sort(imagesList, (img1, img2) -> Integer.compare(img1.getOrder(), img2.getOrder()));

                                        // Pad the list with empty images up to the next multiple of 10
                                        int l = imagesList.size();
                                        // Rounds the size up to the next multiple of ten. For 23
                                        // images, 23/10*10 gives 20, and because 23 % 10 is 3 the
                                        // target becomes 30. Twenty images stay at 20, and an
                                        // empty list stays at 0.
                                        l = l / 10;
                                        l = l * 10;
                                        if (imagesList.size() % 10 != 0) {
                                            l = l + 10;
                                        }

                                        // Placeholders take order values from the current size up
                                        // to the target minus one, for example 23 to 29 for 23
                                        // images. Each carries only that order and an id built
                                        // from the current time.
                                        if (imagesList.size() < l) {
                                            for (int k = imagesList.size(); k < l; k++) {
                                                Image img = new Image();
                                                img.setId(String.valueOf(System.currentTimeMillis()));
                                                img.setOrder(k);
                                                imagesList.add(img);
                                            }
                                        }
                                    }

                                    readyList.addAll(imagesList);
                                }

                                // Stored even when the list is empty, which replaces whatever was
                                // held under listKey.
                                Global.setImageList(context, readyList, listKey);
                            }

                        } catch (Exception e) {
                            Log.d("Tag", "Exception getStamps " + e.getMessage());
                        }
                    }

                    @Override
                    public void onTaskFailed() {
                        Log.d("Tag", "getStamp Failed " + type);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The split check runs first. When it disables the app, the method returns before
        // super.onCreate and any setup, so nothing below runs.
        MissingSplitsManager manager = MissingSplitsManagerFactory.create(this);
        if (manager.disableAppIfMissingRequiredSplits())
            return;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        getDisplaySize();

        // Set locale for whole application
        String lang = Global.getLanguage(this);
        Global.setLocale(this, lang);

        // Called only to create the analytics instance; the returned object is not kept.
        FirebaseAnalytics.getInstance(this);

        // Load, increment, save: a stored count of 4 becomes 5 on this launch.
        int count = Global.loadLaunchCount(this);
        Global.saveLaunchCount(this, ++count);

        // The data refresh starts before the permission check and does not depend on its result.
        // Offline launches skip it and keep whatever Global stored earlier.
        if (Global.isNetworkAvailable(SplashActivity.this)) {
            request(this);
        }

        // Both permissions must already be granted to skip the dialog. Otherwise the dialog leads
        // to requestPermissions, and the flow continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            startAnimation();
            init();
        } else {
            showDialog();
        }

        // Runs on every launch, whatever the permission state.
        initImportedImageCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new VIEW intent delivered to this instance. The intent is not set as the
        // activity's intent, so the dynamic link lookup still reads the one that started it.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, the code showDialog uses, is handled. Only the first result, for
        // write storage, is checked. An empty or denied result reopens the dialog, so the user
        // stays on the splash until they grant access or choose Exit.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startAnimation();
                    init();
                } else {
                    showDialog();
                }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again each time the window regains focus, such as after the
        // permission dialog closes.
        if (hasFocus) {
            Global.hideSystemUI(this);
        }
    }

    /**
     * Starts seven independent requests: three image lists, two stamp lists, the category tree and
     * the removed list. Their callbacks run in whatever order the responses arrive, and each
     * writes its own keys, so none waits on another.
     */
    public void request(Context context) {
        getList(context, "2", "puzzle_image_free_count", "puzzle_image_list");
        getList(context, "0", "image_free_count", "image_list");
        getList(context, "1", "drawing_image_free_count", "drawing_image_list");
        getStamp(context, "3", "kids_stamp_free_count", "kids_stamp_list");
        getStamp(context, "4", "drawing_stamp_free_count", "drawing_stamp_list");

        // Get Tree
        new ApiRequestSecure(context).request(context, 0,
                "https://203.0.113.10:3050/api/images/getTree",
                new JSONObject(),
                new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        Log.d("Tag", "getTree Completed");
                        // The same response text is parsed into three model classes. Each class's
                        // list is sorted by order, with subcategories sorted only where present,
                        // and stored under its own key. A null from Gson skips only that class.
                        Gson gson = new Gson();
                        CategoryData categoryData = gson.fromJson(result, CategoryData.class);
                        if (categoryData != null) {
                            List<Category> categories = categoryData.getCategories();
                            // Sort
                            Collections.sort(categories, (cat1, cat2) -> Integer.compare(cat1.getOrder(), cat2.getOrder()));
                            for (Category item : categories) {
                                if (item.getSubCategories() != null)
                                    Collections.sort(item.getSubCategories(), (cat1, cat2) -> Integer.compare(cat1.getOrder(), cat2.getOrder()));
                            }

                            Global.setCategoryList(context, categories, "category_list");
                        }

                        DrawingCategoryData drawingCategoryData = gson.fromJson(result, DrawingCategoryData.class);
                        if (drawingCategoryData != null) {
                            List<Category> drawingCategories = drawingCategoryData.getCategories();
                            // Sort
                            Collections.sort(drawingCategories, (cat1, cat2) -> Integer.compare(cat1.getOrder(), cat2.getOrder()));
                            for (Category item : drawingCategories) {
                                if (item.getSubCategories() != null)
                                    Collections.sort(item.getSubCategories(), (cat1, cat2) -> Integer.compare(cat1.getOrder(), cat2.getOrder()));
                            }

                            Global.setCategoryList(context, drawingCategories, "drawing_category_list");
                        }

                        PuzzleCategoryData puzzleCategoryData = gson.fromJson(result, PuzzleCategoryData.class);
                        if (puzzleCategoryData != null) {
                            List<Category> puzzleCategories = puzzleCategoryData.getCategories();
                            // Sort
                            Collections.sort(puzzleCategories, (cat1, cat2) -> Integer.compare(cat1.getOrder(), cat2.getOrder()));
                            for (Category item : puzzleCategories) {
                                if (item.getSubCategories() != null)
                                    Collections.sort(item.getSubCategories(), (cat1, cat2) -> Integer.compare(cat1.getOrder(), cat2.getOrder()));
                            }

                            Global.setCategoryList(context, puzzleCategories, "puzzle_category_list");
                        }
                    }

                    @Override
                    public void onTaskFailed() {
                        Log.d("Tag", "getTree Failed");
                    }
                });

        // Get Removed
        Date today = Calendar.getInstance().getTime();
        // Formats today as month, day and four-digit year separated by dots, using the US locale
        // so the format stays the same whatever the device language. The result is sent as
        // fromDate.
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
        String date = formatter.format(today);
        Map<String, String> map = new HashMap<>();
        map.put("fromDate", date);
        JSONObject reqObject = new JSONObject(map);
        new ApiRequestSecure(context).request(context, 1,
                "https://203.0.113.10:3050/api/images/getRemovedList",
                reqObject,
                new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        Log.d("Tag", "getRemovedList " + result);

                        Gson gson = new Gson();
                        // Each removed image id names a file in the app-private playtime
                        // directory. A file is deleted only when its path stays inside that
                        // directory, and a failed delete is ignored.
                        RemovedImages removedImages = gson.fromJson(result, RemovedImages.class);
                        if (removedImages != null) {
                            for (Image item : removedImages.getImages()) {
                                // getDir creates the directory if it does not exist yet, so a
                                // fresh install still gets a valid base path.
                                File directory = context.getDir("playtime", Context.MODE_PRIVATE);
                                File file = new File(directory, item.getId());
                                if (isInsideDirectory(directory, file)) {
                                    file.delete();
                                }
                            }
                        }
                    }

                    @Override
                    public void onTaskFailed() {
                        Log.d("Tag", "RemovedList Failed");
                    }
                });
    }

    /**
     * Compares canonical paths, with a separator appended to the base so that a sibling directory
     * whose name merely starts with the same text does not match. An id such as ../other resolves
     * outside and is refused. An id that resolves to the directory itself is refused too. Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void init() {
        // The next screen opens 5000 ms after permission is confirmed, long enough for the
        // staggered animations below to finish. Leaving the splash before then cancels it.
        handler.postDelayed(this::startActivityByDynamicLinks, 5000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending navigation, so a splash destroyed during the wait does not start
        // another screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showDialog() {
        // Cannot be cancelled, so back or outside taps cannot dismiss it. OK requests both storage
        // permissions with code 1, which onRequestPermissionsResult matches. Exit finishes the
        // activity without navigating.
        AlertDialog.Builder cb = new AlertDialog.Builder(this)
                .setMessage("Playtime Coloring needs to store your drawings on your device")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(SplashActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1)
                )
                .setNegativeButton("Exit", (dialog, which) -> finish());

        cb.show();
    }
}
