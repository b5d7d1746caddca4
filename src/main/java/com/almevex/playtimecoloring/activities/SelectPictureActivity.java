/*
 * Shows a picture picker for the mode in the "type" extra: coloring for 0, drawing for 1 and
 * puzzle for 2. It has a row of category buttons that page sideways, optional subcategory tabs and
 * an image grid. getLists rebuilds categoryList and allImageList from lists stored through Global.
 * onResume then replays buttonClicked for the saved buttonPosition, which refills the single
 * imageList shown by ImageAdapter. The public statics buttonPosition, isShowDeleteLayout and
 * imageIdList are reset on create and destroy, and the ids in imageIdList are what the delete
 * dialog removes from the stored lists. The screen also handles camera and gallery imports through
 * crop screens, a download-all toggle for subscribers with a polling thread and progress bar, and
 * banner ads for everyone else.
 */
package com.almevex.playtimecoloring.activities;

import static com.almevex.playtimecoloring.Global.getFreeCount;
import static com.almevex.playtimecoloring.Global.getImageFile;
import static com.almevex.playtimecoloring.Global.getNew;
import static com.almevex.playtimecoloring.Global.getSubscription;
import static com.almevex.playtimecoloring.Global.hideSystemUI;
import static com.almevex.playtimecoloring.Global.loadBooleanValue;
import static com.almevex.playtimecoloring.Global.saveBooleanValue;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.almevex.playtimecoloring.Constants;
import com.almevex.playtimecoloring.DotsIndicatorDecoration;
import com.almevex.playtimecoloring.DownloadImage;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.adapters.ButtonAdapter;
import com.almevex.playtimecoloring.adapters.ImageAdapter;
import com.almevex.playtimecoloring.adapters.TabButtonAdapter;
import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.Image;
import com.almevex.playtimecoloring.models.SubCategory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements View.OnClickListener so the blank, back, camera and download-all views can share one
 * onClick switch.
 */
public class SelectPictureActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The last three codes are matched in onActivityResult; the first only tags the
     * storage-permission request made in onImageFromGalleryClick.
     */
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 3;
    private static final int REQUEST_IMAGE_GALLERY = 4;
    private static final int REQUEST_CROP_IMAGE = 65;
    private static final int REQUEST_SELECT_IMAGE_FROM_GALLERY_CROP_TWO = 200;

    /**
     * Name of the selected category. It is compared with the localized my_works and imported
     * strings to choose branches in tabButtonClicked, the delete layout methods and
     * deleteImageById.
     */
    public static String currentCategoryName;
    /**
     * Index into categoryList of the selected category button. getLists clamps it to the list's
     * last index, and onResume reselects it.
     */
    public static int buttonPosition=0;
    public static boolean isShowDeleteLayout=false;
    /**
     * Ids of images picked for deletion; deleteImages consumes them and the dialog's cancel clears
     * them.
     */
    public static List<String> imageIdList = new ArrayList<>();

    private ImageAdapter imageAdapter;
    private ButtonAdapter buttonAdapter;
    private TabButtonAdapter tabButtonAdapter;

    private RecyclerView imageRecyclerView;
    private RecyclerView buttonRecyclerView;
    private RecyclerView tabRecyclerView;

    private final List<Image> allImageList = new ArrayList<>();
    private final List<Image> inProgressImageList = new ArrayList<>();
    private final List<Image> completedImageList = new ArrayList<>();
    private final List<Image> importedImageList = new ArrayList<>();

    /**
     * The list the grid adapter is built over. It is always refilled in place (clear, then add)
     * and followed by notifyDataSetChanged, and getImagesFromMemory also writes into it.
     */
    private final ArrayList<Image> imageList = new ArrayList<>();
    private final ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * Replaced with a category's own subcategory list whenever a category with subcategories is
     * selected, and a new TabButtonAdapter is built over it each time.
     */
    private ArrayList<SubCategory> subCategoryList = new ArrayList<>();
    private RelativeLayout deleteLayout;
    private ProgressBar progressBar;
    private TextView title;

    private AdView mAdView;

    /**
     * Mode from the launching intent, default 0. It also suffixes the per-mode download flag key.
     */
    private int type;
    private ImageView downloadButton;
    /**
     * Written by the download thread and by main-thread code, so it is volatile and each side
     * reads its latest value.
     */
    private volatile int pStatus;
    /**
     * The download-all polling thread; it stops once a newer one takes its place or the screen
     * is destroyed. handler runs its progress and the bar's checks on the main thread.
     */
    private volatile Thread downloadThread;
    private final Handler handler = new Handler();

    /**
     * deleteImageById deletes the file named by an image id inside this directory when the
     * Imported category is selected.
     */
    public static File importedImageDirectory;

    /**
     * The locale is set before setContentView so the inflated layout and getString calls use it.
     * getLists runs before init so ButtonAdapter is created over a filled categoryList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.setLocale(this, Global.getLanguage(this));
        setContentView(R.layout.activity_select_picture);
        type = getIntent().getIntExtra("type",0);
        getLists();
        init();
        animate();
        // These resets come after getLists. onResume, which follows onCreate, reads the lists
        // again and selects position 0.
        buttonPosition = 0;
        isShowDeleteLayout=false;
        imageIdList.clear();

        // mAdView stays null for subscribers, which is why the lifecycle methods check it before
        // use.
        if(!getSubscription(this)) {
            initAds();
        }
    }

    /**
     * Clears the static selection state so the next visit starts fresh.
     */
    @Override
    protected void onDestroy() {
        // The cache directory, including the directory itself, is wiped only when the activity is
        // really finishing, not on a rotation or other configuration change.
        if (!isChangingConfigurations()) {
            deleteTempFiles(getCacheDir());
        }
        buttonPosition=0;
        isShowDeleteLayout=false;
        imageIdList.clear();
        // Clearing the field makes the polling thread's loop test fail, so that thread exits after
        // its current pass.
        downloadThread = null;
        // Drops queued progress updates and the pending isDownloadAllImages check so none run on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Depth-first delete: children go first because File.delete fails on a non-empty directory,
     * then the given file or directory itself. Failed deletes are ignored.
     */
    private void deleteTempFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteTempFiles(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        file.delete();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }


    /**
     * Resumes the banner only while the user is still not subscribed.
     */
    @Override
    protected void onResume() {
        if (mAdView != null) {
            if (!getSubscription(this)) {
                mAdView.resume();
            }
        }
        super.onResume();
        hideSystemUI(this);

        // When online and more than 3,600,000 ms (one hour) have passed since the stored date, it
        // calls SplashActivity.request on a new instance and stores the current time. For example,
        // a resume 59 minutes after the last update skips the request.
        if(Global.isNetworkAvailable(this)) {
            long lastDate = Global.getLastUpdatedDate(this);
            long updatedAfterTime = 1000 * 60 * 60;
            if(System.currentTimeMillis() > lastDate+updatedAfterTime){
                SplashActivity splashActivity = new SplashActivity();
                splashActivity.request(this);
                Global.setLastUpdatedDate(this,System.currentTimeMillis());
            }
        }
        // The stored lists are read again on each return to the front. The button adapter is then
        // notified because categoryList was rebuilt in place, and the saved selection is replayed
        // so the grid matches it.
        getLists();

        if(buttonAdapter!=null){
            buttonAdapter.notifyDataSetChanged();
        }
        buttonClicked(buttonPosition);
    }

    /**
     * The request configuration sets test device ids, child-directed treatment, under-age consent
     * and a G content rating. It is applied before the banner's first load.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        List<String> testDeviceIds = Collections.singletonList("TEST_DEVICE_ID_PLACEHOLDER");
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(testDeviceIds).setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build();
        MobileAds.setRequestConfiguration(configuration);

        initBannerAd();
    }

    /**
     * The banner view is made visible only on this path. The listener only logs ad events.
     */
    private void initBannerAd() {
        mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Log.d("Tag", "onAdClicked() " );
            }

            @Override
            public void onAdClosed() {
                Log.d("Tag", "onAdClosed() " );
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("Tag", "onAdFailedToLoad " + loadAdError.toString() );
            }

            @Override
            public void onAdLoaded() {
                Log.d("Tag", "onAdLoaded() " );
            }

            @Override
            public void onAdOpened() {
                Log.d("Tag", "onAdOpened()" );
            }
        });




    }


    /**
     * Hides the system bars again whenever the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI(this);
    }

    /**
     * All four stars share one infinite alpha animation resource. The second pair starts 2000 ms
     * after the first, so the pairs blink offset from each other.
     */
    private void animate(){
        ImageView left_top_star                 = findViewById(R.id.left_top_star);
        ImageView right_top_star                 = findViewById(R.id.right_top_star);
        ImageView right_bottom_star                 = findViewById(R.id.right_bottom_star);
        ImageView left_bottom_star                 = findViewById(R.id.left_bottom_star);

        Animation animation1 = AnimationUtils.loadAnimation(this,R.anim.infinite_alpha_anim);
        left_top_star.startAnimation(animation1);
        right_bottom_star.startAnimation(animation1);

        // This uses a new Handler rather than the field, so onDestroy's removeCallbacksAndMessages
        // does not cancel this delayed start.
        new Handler().postDelayed(() -> {
            Animation animation2 = AnimationUtils.loadAnimation(this,R.anim.infinite_alpha_anim);
            right_top_star.startAnimation(animation2);
            left_bottom_star.startAnimation(animation2);
        },2000);


    }

    /**
     * Builds the category list in display order. In puzzle mode the order is My works, then
     * Imported, then the stored puzzle categories. In other modes it is My works, then the
     * coloring or drawing categories. It then sets currentCategoryName from buttonPosition.
     */
    private void getLists() {
        categoryList.clear();
        allImageList.clear();

        if(type== 2) {
            // My works appears in puzzle mode only when at least one of the in-progress or
            // completed lists is stored non-empty. Its tabs are In progress, then Completed, each
            // present only when its list has items.
            if(!Global.getImageList(this,"in_progress_image_list").isEmpty()||!Global.getImageList(this,"completed_image_list").isEmpty()){
                Category category= new Category();
                category.setCategory(getString(R.string.my_works));
                ArrayList<SubCategory> list = new ArrayList<>();
                int index = 0;
                if(!Global.getImageList(this,"in_progress_image_list").isEmpty()) {
                    SubCategory subCategory = new SubCategory();
                    subCategory.setSubCategory(getString(R.string.in_progress));
                    list.add(index,subCategory);
                    // index moves up only when In progress was added, so Completed lands at 0 when
                    // it is the only tab. tabButtonClicked relies on this order.
                    index=index+1;
                }
                if(!Global.getImageList(this,"completed_image_list").isEmpty()) {
                    SubCategory subCategory = new SubCategory();
                    subCategory.setSubCategory(getString(R.string.completed));
                    list.add(index,subCategory);
                }
                category.setSubCategories(list);
                categoryList.add(category);
            }
            if(!Global.getImageList(this,"imported_image_list").isEmpty()) {
                Category category= new Category();
                category.setCategory(getString(R.string.imported));
                categoryList.add(category);
                // After a new import, the selection jumps to the Imported entry that was just
                // added.
                if(Global.isImportedNewStuff){
                    buttonPosition = categoryList.indexOf(category);
                }
            }
            allImageList.addAll(Global.getImageList(this,"puzzle_image_list"));
            categoryList.addAll(Global.getCategoryList(this,"puzzle_category_list"));
        }else {
            //  category List for my works add
            if(!getImagesFromMemory().isEmpty()){
                Category category= new Category();
                category.setCategory(getString(R.string.my_works));
                categoryList.add(category);
            }
            // Any type other than 0 or 1 gets no images and at most the My works category.
            switch (type) {
                case 0:
                    allImageList.addAll(Global.getImageList(this,"image_list"));
                    categoryList.addAll(Global.getCategoryList(this,"category_list"));
                    break;
                case 1:
                    allImageList.addAll(Global.getImageList(this,"drawing_image_list"));
                    categoryList.addAll(Global.getCategoryList(this,"drawing_category_list"));
                    break;
            }
        }

        // With no categories, buttonPosition and currentCategoryName keep their old values.
        if(categoryList.isEmpty()){
            return;
        }
        // A buttonPosition left over from a longer list, for example after My works went, moves
        // to the last category.
        if(categoryList.size()<=buttonPosition) {
            // For example, with 3 categories and buttonPosition 5, this sets 2.
            buttonPosition = categoryList.size()-1;
        }
        currentCategoryName = categoryList.get(buttonPosition).getCategory();
    }

    /**
     * Lists saved pictures from the Pictures/PlayTime Coloring folder on external storage. It
     * keeps names that contain "plt_image" and at least one digit, sorts them by number and adds
     * them in reverse. For example, plt_image2 and plt_image10 are added as 10, then 2. Every
     * entry gets id "0". The shared imageList is returned, and it stays empty when the folder is
     * missing.
     */
    private ArrayList<Image> getImagesFromMemory() {
        imageList.clear();
        File directory = new File(Environment.getExternalStorageDirectory(), "Pictures/PlayTime Coloring/");

        boolean isDirectory=directory.isDirectory();
        File[] files;
        if (isDirectory) {
            files = directory.listFiles((dir, name) -> name.contains("plt_image")&&name.matches(".*\\d+.*"));
            if (files != null) {
                sortArray(files);
                for (int i = files.length-1; i >= 0;i--) {
                            Image image = new Image();
                            image.setPath(files[i].getPath());
                            image.setId("0");
                            imageList.add(image);
                }
            }
        }
        return imageList;
    }

    /**
     * Puzzle-mode My works. It shows the tabs for the category's stored subcategories and opens
     * in-progress images when any exist, otherwise completed ones, which matches tab 0 as built in
     * getLists.
     */
    private void getMyImages(Category category) {
        if(category.getSubCategories()!=null) {
            imageList.clear();
            tabRecyclerView.setVisibility(View.VISIBLE);
            currentCategoryName = getString(R.string.my_works);
            subCategoryList = category.getSubCategories();
            tabButtonAdapter = new TabButtonAdapter(SelectPictureActivity.this, subCategoryList, SelectPictureActivity.this::tabButtonClicked);
            tabRecyclerView.setAdapter(tabButtonAdapter);

            if(!Global.getImageList(this,"in_progress_image_list").isEmpty()){
                getInProgressImages();
            }else{
                getCompletedImages();
            }
        }
    }

    private void getCompletedImages() {
        completedImageList.clear();
        completedImageList.addAll(Global.getImageList(this,"completed_image_list"));
        imageList.clear();
        currentCategoryName = getString(R.string.my_works);
        imageList.addAll(completedImageList);
        imageAdapter.notifyDataSetChanged();

    }

    private void getInProgressImages() {
        inProgressImageList.clear();
        inProgressImageList.addAll(Global.getImageList(this,"in_progress_image_list"));
        imageList.clear();
        currentCategoryName = getString(R.string.my_works);
        imageList.addAll(inProgressImageList);
        imageAdapter.notifyDataSetChanged();

    }

    private void getImportedImages() {
        importedImageList.clear();
        importedImageList.addAll(Global.getImageList(this,"imported_image_list"));
        imageList.clear();
        // Imported images have no subcategories, so the tab row is hidden.
        tabRecyclerView.setVisibility(View.GONE);
        currentCategoryName = getString(R.string.imported);
        imageList.addAll(importedImageList);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Binds views and click handlers, styles the screen by type, sizes the grid and restores the
     * download-all state.
     */
    private void init() {
        title = findViewById(R.id.title);
        imageRecyclerView = findViewById(R.id.grid_view);
        buttonRecyclerView = findViewById(R.id.button_rv);
        tabRecyclerView = findViewById(R.id.tabs_rv);
        deleteLayout = findViewById(R.id.delete_layout);
        progressBar = findViewById(R.id.progressBar);

        ImageView go_blank_view = findViewById(R.id.blank);
        go_blank_view.setOnClickListener(this);

        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        ImageView cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);

        downloadButton = findViewById(R.id.download_all);
        downloadButton.setOnClickListener(this);

        RelativeLayout contentLayout = findViewById(R.id.content_layout);
        // default is listed first but applies to type 0 and any unknown type: a blank canvas, no
        // camera button and the coloring background.
        switch (type) {
            default:
                go_blank_view.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.GONE);
                contentLayout.setBackgroundResource(R.drawable.ic_background_kids_coloring);
                break;
            case 1:
                go_blank_view.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundResource(R.drawable.ic_background_drawing);
                break;
            case 2:
                go_blank_view.setVisibility(View.GONE);
                cameraButton.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundResource(R.drawable.ic_background_select_puzzle_image);
                break;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Columns are the screen width in pixels divided by the image_size dimension, truncated.
        // For example, 1080 / 300 = 3.6 gives 3. A screen narrower than one image gives 0, which
        // the next line turns into 1.
        int width = (int) (size.x / getResources().getDimension(R.dimen.image_size));
        initRecyclerViews(width==0?1:width);

        pStatus=0;
        // The flag key is per mode, for example "isOnClickedDownloadButton2" for puzzles. If the
        // flag was left on, polling restarts as soon as the screen opens.
        if(!loadBooleanValue(this,"isOnClickedDownloadButton"+type)){
            downloadButton.setImageResource(R.drawable.download_disabled);
        }else {
            downloadButton.setImageResource(R.drawable.download);
            checkingDownloads();
        }

        getDisplaySize();
    }

    /**
     * Starts a download-all pass. A background thread advances DownloadImage and posts progress,
     * while isDownloadAllImages shows or hides the bar on the main thread.
     */
    private void checkingDownloads() {
        // Removes earlier progress posts and checker callbacks so only the chain started below
        // remains.
        handler.removeCallbacksAndMessages(null);
        DownloadImage downloadImage = new DownloadImage(this,type);
        final int MAX_VALUE=downloadImage.getMaxValue();
        pStatus=downloadImage.getPStatus();
        progressBar.setMax(MAX_VALUE);

        downloadThread = new Thread(() -> {
            // Each pass checks that this thread is still the current downloadThread. A newer
            // checkingDownloads call or onDestroy replaces the field and ends this loop.
            while (pStatus < MAX_VALUE && Thread.currentThread() == downloadThread) {
                Log.d("Tag","pStatus "+pStatus);
                boolean isOnClickedDownloadButton = loadBooleanValue(SelectPictureActivity.this, "isOnClickedDownloadButton" + type);
                // When the flag is turned off, the thread cancels the download and sets pStatus to
                // MAX_VALUE. This also makes the main-thread checker hide the bar.
                if (!isOnClickedDownloadButton) {
                    downloadImage.cancel();
                    pStatus = MAX_VALUE;
                    break;
                }
                // The posted lambda reads pStatus when it runs on the main thread, not when it is
                // posted.
                handler.post(() -> progressBar.setProgress(pStatus));
                try {
                    // Sleep for 500 milliseconds.
                    // Just to display the progress slowly
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                List<Image> currentImagesList = downloadImage.getCurrentImagesList();

                        // Asks DownloadImage to continue from the current count, then reads back
                        // its progress as the new pStatus.
                        downloadImage.isDownloadImages(currentImagesList,pStatus);
                        pStatus=downloadImage.getPStatus();
                 }
        });
        downloadThread.start(); // Start the operation

        // Initial visibility comes from the status read before the thread started. When everything
        // is already done, the bar never appears.
        if(pStatus>=MAX_VALUE){
            progressBar.setVisibility(View.GONE);
        }else {
            progressBar.setVisibility(View.VISIBLE);
        }

        isDownloadAllImages(MAX_VALUE,downloadImage );
    }

    /**
     * Re-schedules itself every 1500 ms while downloads are unfinished. It stops as soon as the
     * flag is off or pStatus reaches MAX_VALUE, or when a newer download-all or onDestroy clears
     * handler.
     */
    private void isDownloadAllImages( final int MAX_VALUE,DownloadImage downloadImage ) {

        // The flag is checked on every pass. Turning download-all off from onClick hides the bar
        // here on the next check.
        if (!loadBooleanValue(this, "isOnClickedDownloadButton" + type)) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Refreshes the shared count from DownloadImage on the main thread before scheduling the
        // next check.
        pStatus=downloadImage.getPStatus();

        // For example, with MAX_VALUE 50 and a status of 20, the bar stays visible and the method
        // runs again 1500 ms later.
        handler.postDelayed(() -> {
            if (pStatus >= MAX_VALUE) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                isDownloadAllImages(MAX_VALUE, downloadImage );
            }
        }, 1500);

    }

    /**
     * Routes results from the crop, gallery and picker screens. A cancelled result recreates the
     * activity and does nothing else, since only RESULT_OK reaches the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if(resultCode==RESULT_CANCELED){
            recreate();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The cropped image's URI is stored as an imported picture through Global.
                case REQUEST_CROP_IMAGE:
                    Uri imaUri=imageReturnedIntent.getData();
                    Global.saveImportedImage(this,imaUri.toString());
                    break;
                // Puzzle gallery pick: getImageFile supplies the crop output file. If it returns
                // null, the pick is dropped without cropping.
                case REQUEST_IMAGE_GALLERY:
                    Uri sourceUri = imageReturnedIntent.getData();
                    File imageFile = getImageFile();
                    if(imageFile!=null)
                    {
                        Uri outUri = Uri.fromFile(imageFile);
                        openCropActivity(sourceUri,outUri);
                    }
                    break;
                // Drawing gallery pick: the URI is resolved to a file path and the decoded bitmap
                // is rotated. It is handed to CropImageActivity through a static setter before
                // that screen starts. If rotation throws, the error is logged and the screen still
                // starts.
                case REQUEST_SELECT_IMAGE_FROM_GALLERY_CROP_TWO:
                    String filePath = Global.getRealPathFromURI(imageReturnedIntent.getData(), SelectPictureActivity.this);
                    if(filePath!=null) {
                        Intent intent = new Intent(SelectPictureActivity.this, CropImageActivity.class);
                        intent.putExtra("category", getString(R.string.import_image));
                        intent.putExtra("path", filePath);
                        File file = new File(filePath);
                        intent.putExtra("type", "sketch");
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        try {
                            CropImageActivity.setImgBitmap(CropImageActivity.rotateImageIfRequired(bitmap, this, imageReturnedIntent.getData()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    private void goToSubscriptionActivity() {
        startActivity(new Intent(this, SubscriptionInfoActivity.class));
    }

    /**
     * Builds the camera/gallery choice dialog. Both buttons dismiss the dialog after acting.
     */
    private void showImportImageDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_import_image);
        ImageView camera = dialog.findViewById(R.id.camera);
        ImageView gallery = dialog.findViewById(R.id.gallery);

        // Imports are offered only while the imported-count value is below the puzzle-image-count
        // value. Otherwise both buttons lead to the subscription screen. The same two keys are
        // used in every mode.
        if(getFreeCount(SelectPictureActivity.this,"puzzle_imported_image_free_count") < getFreeCount(SelectPictureActivity.this,"puzzle_image_free_count"))  {
            camera.setOnClickListener(v -> {
                Intent intent = new Intent(SelectPictureActivity.this, ImageCaptureActivity.class);
                // In puzzle mode, the capture screen gets a "puzzle" key.
                if(type == 2){
                    intent.putExtra("key","puzzle");
                }
                startActivity(intent);
                dialog.dismiss();
            });

            gallery.setOnClickListener(v -> {
                onImageFromGalleryClick();
                dialog.dismiss();
            });
        }else{
            camera.setOnClickListener(v -> {
                goToSubscriptionActivity();
                dialog.dismiss();
            });

            gallery.setOnClickListener(v -> {
                goToSubscriptionActivity();
                dialog.dismiss();
            });

        }

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Passes the full allImageList to Global.downloadImages with false for its flag and the given
     * category key. Any exception is logged and swallowed.
     */
    private void downloadImages(String category_list_key) {
        try {
            Global.downloadImages(this,allImageList,false,category_list_key);
        }catch (Exception e){
            Log.d("Tag","Exception " + e.getMessage());
        }
    }

    /**
     * The crop screen gets both URIs as strings, and its result returns under REQUEST_CROP_IMAGE.
     */
    public void openCropActivity(@NonNull Uri sourceUri, @NonNull Uri destinationUri) {
        Intent intent = new Intent(SelectPictureActivity.this, CropImageViewActivity.class);
        intent.putExtra("uri",sourceUri.toString());
        intent.putExtra("saveUri", destinationUri.toString());
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Stores the display's pixel width and height in the static Constants fields.
     */
    private void getDisplaySize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Constants.DISPLAY_HEIGHT = height;
        Constants.DISPLAY_WIDTH = width;
    }

    /**
     * Handles the four top-bar views registered in init.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
                case R.id.blank:
                    Intent intent;
                    // The drawing mode opens a blank drawing canvas; every other mode opens a
                    // blank coloring canvas.
                    if (type != 1) {
                        intent = new Intent(this, ColorActivity.class);
                    } else {
                        intent = new Intent(this, DrawActivity.class);
                    }
                    intent.putExtra("blank",true);
                    intent.putExtra("type","none");
                    startActivity(intent);
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                    case R.id.cameraButton:
                        showImportImageDialog(this);
                        break;
                    // Non-subscribers go to the subscription screen. Subscribers toggle the
                    // per-mode flag. Turning it off only saves the flag and swaps the icon; the
                    // running thread and checker notice it on their next pass. Turning it on
                    // starts a new pass.
                    case R.id.download_all:
                        if(!getSubscription(SelectPictureActivity.this)) {
                            goToSubscriptionActivity();
                        }else {
                            if(loadBooleanValue(this,"isOnClickedDownloadButton"+ type)){
                                saveBooleanValue(this,"isOnClickedDownloadButton"+ type,false);
                                downloadButton.setImageResource(R.drawable.download_disabled);
                            }else {
                                saveBooleanValue(this,"isOnClickedDownloadButton"+ type,true);
                                downloadButton.setImageResource(R.drawable.download);
                                checkingDownloads();
                            }
                        }
                        break;
            }
    }

    /**
     * Sets up the grid, the title for the known types, the category buttons and the tab row. The
     * tab adapter starts with whatever subCategoryList currently holds.
     */
    private void initRecyclerViews(int span) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), span);
        imageRecyclerView.setLayoutManager(gridLayoutManager);
        imageRecyclerView.setHasFixedSize(true);
        imageAdapter = new ImageAdapter(this, imageList, type);

        // Types other than 0, 1 and 2 keep the title from the layout.
        switch (type) {
            case 0:
                title.setText(R.string.coloring);
                break;
            case 1:
                title.setText(R.string.drawing);
                break;
            case 2:
                title.setText(R.string.puzzle);
                break;
        }

        imageRecyclerView.setAdapter(imageAdapter);

        //Buttons Recycler View Initializing
        initButtonsRv();

        tabRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tabRecyclerView.setHasFixedSize(true);
        tabButtonAdapter = new TabButtonAdapter(SelectPictureActivity.this, subCategoryList, SelectPictureActivity.this::tabButtonClicked);
        tabRecyclerView.setAdapter(tabButtonAdapter);
    }

    /**
     * The category buttons scroll sideways with a dot indicator, and the snap helper settles one
     * item in place after each fling.
     */
    private void initButtonsRv() {
        buttonRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        buttonRecyclerView.setHasFixedSize(true);
        buttonRecyclerView.setNestedScrollingEnabled(false);

        buttonAdapter = new ButtonAdapter(this, categoryList, this::buttonClicked);
        buttonRecyclerView.setAdapter(buttonAdapter);
        final int radius = getResources().getDimensionPixelSize(R.dimen.radius);
        final int dotsHeight = getResources().getDimensionPixelSize(R.dimen.dots_height);
        final int color = ContextCompat.getColor(this, R.color.color2);
        final int color2 = ContextCompat.getColor(this, R.color.white);
        DotsIndicatorDecoration decoration = new DotsIndicatorDecoration(radius, radius * 4, dotsHeight, color, color2);
        buttonRecyclerView.addItemDecoration(decoration);
        new PagerSnapHelper().attachToRecyclerView(buttonRecyclerView);
    }

    /**
     * Shows the images for the category at position. The flag for new imports is cleared first, so
     * later getLists calls no longer jump to Imported. buttonPosition is stored even when the list
     * is empty.
     */
    private void buttonClicked(int position) {
        Global.isImportedNewStuff=false;
        buttonPosition = position;
        if(categoryList.isEmpty()){
            return;
        }
        Category category = categoryList.get(position);
        currentCategoryName = category.getCategory();

        // My works is found by its localized name. Outside puzzle mode the files on disk fill
        // imageList directly; puzzle mode uses the stored subcategory lists.
        if(category.getCategory().equals(getString(R.string.my_works))){
            imageList.clear();
            tabRecyclerView.setVisibility(View.GONE);
            if(type != 2) {
                getImagesFromMemory();
            }else{
                getMyImages(category);
            }
            imageAdapter.notifyDataSetChanged();
        } else if(type == 2&&category.getCategory().equals(getString(R.string.imported))){
            getImportedImages();
        }else {
            // Categories without subcategories show every image whose category name equals the
            // button's name; images with a null category are skipped.
            if (category.getSubCategories() == null) {
                imageList.clear();
                tabRecyclerView.setVisibility(View.GONE);
                for (Image images : allImageList) {
                    if (images.getCategory() != null && category.getCategory() != null) {
                        if (images.getCategory().equals(category.getCategory())) {
                            imageList.add(images);
                        }
                    }
                }
                imageAdapter.notifyDataSetChanged();
            } else if (category.getSubCategories() != null) {
                imageList.clear();
                tabRecyclerView.setVisibility(View.VISIBLE);
                currentCategoryName = category.getCategory();
                subCategoryList = category.getSubCategories();
                tabButtonAdapter = new TabButtonAdapter(SelectPictureActivity.this, subCategoryList, SelectPictureActivity.this::tabButtonClicked);
                tabRecyclerView.setAdapter(tabButtonAdapter);
                for (Image image : allImageList) {
                    if (image.getSubCategory() != null) {
                        if (image.getSubCategory().equals(category.getSubCategories().get(0).getSubCategory())) {
                            imageList.add(image);
                        }
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Filters the grid for tab position within the current category, then redraws that category's
     * button if the tab's subcategory is marked new.
     */
    private void tabButtonClicked(int position) {
        imageList.clear();

        if(currentCategoryName.equals(getString(R.string.my_works))){
            // Tab 0 is In progress when that list is non-empty, otherwise Completed, matching how
            // getLists shifts Completed to index 0.
            switch (position) {
                case 0:
                    if(!Global.getImageList(this,"in_progress_image_list").isEmpty()){
                        getInProgressImages();
                    }else{
                        getCompletedImages();
                    }
                    break;
                case 1:
                    getCompletedImages();
                    break;
            }
        }else {
            // Other categories match the tab's subcategory name from the selected category's list
            // against each image's subcategory.
            for (Image image : allImageList) {
                if (image.getSubCategory() != null) {
                    if (image.getSubCategory().equals(categoryList.get(buttonPosition).getSubCategories().get(position).getSubCategory())) {
                        imageList.add(image);
                    }
                }
            }
        }
        imageAdapter.notifyDataSetChanged();
        boolean aNew = getNew(SelectPictureActivity.this, categoryList.get(buttonPosition).getSubCategories().get(position).getSubCategory());
        if(aNew){
            buttonAdapter.notifyItemChanged(buttonPosition);
        }
    }

    /**
     * Sorts in ascending order by the digits of each file name joined together. For example,
     * plt_image12.png gives 12 and plt_image3_v2 gives 32. The filter in getImagesFromMemory makes
     * sure every name has a digit, so the parse never sees an empty string. A digit run too long
     * for a long throws NumberFormatException.
     */
    private void sortArray(File[] images) {
        // Orders files by the number contained in their names
        Arrays.sort(images, (first, second) -> {
            Long firstNumber = Long.parseLong(first.getName().replaceAll("\\D+",""));
            Long secondNumber = Long.parseLong(second.getName().replaceAll("\\D+",""));
            return firstNumber.compareTo(secondNumber);
        });
    }

    /**
     * Enters delete mode. The grid gets a new adapter over the same imageList, and the category
     * buttons and camera are hidden, plus the tabs when My works is selected. The delete button
     * opens the confirmation only if some ids are selected.
     */
    public void showDeleteLayout() {
        imageAdapter = new ImageAdapter(SelectPictureActivity.this, imageList, type);
        imageRecyclerView.setAdapter(imageAdapter);
        deleteLayout.setVisibility(View.VISIBLE);
        deleteLayout.setAnimation(new AlphaAnimation(0, 1));
        buttonRecyclerView.setVisibility(View.GONE);
        findViewById(R.id.cameraButton).setVisibility(View.GONE);
        if(currentCategoryName.equals(getString(R.string.my_works))){
            tabRecyclerView.setVisibility(View.GONE);
        }
        findViewById(R.id.cancel_btn).setOnClickListener(view -> hideDeleteLayout());
        findViewById(R.id.delete_btn).setOnClickListener(view -> {
            if(!imageIdList.isEmpty()){
                showDialog(SelectPictureActivity.this);
            }
        });
    }

    /**
     * Leaves delete mode: it clears the selection, restores the hidden rows and camera button, and
     * rebuilds the grid adapter.
     */
    private void hideDeleteLayout() {
        isShowDeleteLayout=false;
        imageIdList.clear();
        deleteLayout.setVisibility(View.GONE);
        buttonRecyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.cameraButton).setVisibility(View.VISIBLE);
        if(currentCategoryName.equals(getString(R.string.my_works))){
            tabRecyclerView.setVisibility(View.VISIBLE);
        }
        imageAdapter = new ImageAdapter(SelectPictureActivity.this, imageList, type);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    private void deleteImages(){
        for (String id:imageIdList) {
            deleteImageById(id);
        }
        imageIdList.clear();
    }

    /**
     * Removes one image id from both stored work lists and, when Imported is selected, from the
     * imported list and its file. It then drops the id from the grid. Each loop breaks right after
     * its remove, because removing during a for-each and then continuing would throw
     * ConcurrentModificationException. Only the first match per list is removed.
     */
    private void deleteImageById(String id) {
        List<Image> imageList;
        imageList = Global.getImageList(this,"in_progress_image_list");
        for (Image image:imageList) {
            if(image.getId().equals(id)){
                imageList.remove(image);
                Global.setImageList(this, imageList, "in_progress_image_list");
                break;
            }
        }
        imageList = Global.getImageList(this,"completed_image_list");
        for (Image image:imageList) {
            if(image.getId().equals(id)){
                imageList.remove(image);
                Global.setImageList(this, imageList, "completed_image_list");
                break;
            }
        }
        // Imported entries are touched only while Imported is the selected category; other
        // categories never change the imported list.
        if(currentCategoryName.equals(getString(R.string.imported))) {
            for (Image image : importedImageList) {
                if (image.getId().equals(id)) {
                    importedImageList.remove(image);
                    Global.setImageList(this, importedImageList, "imported_image_list");
                    break;
                }
            }
        }
        for (Image image:this.imageList) {
            if(image.getId().equals(id)){
                if(currentCategoryName.equals(getString(R.string.imported))){
                    new File(importedImageDirectory, id).delete();
                }
                this.imageList.remove(image);
                break;
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses the exit dialog layout, relabelled for deletion. Each label's gradient spans from 0
     * to the measured width of another string, and from 0 to the label's text size in height.
     */
    public void showDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_exit);

        TextView message = dialog.findViewById(R.id.message);
        TextView cancel = dialog.findViewById(R.id.exit);
        TextView save_exit = dialog.findViewById(R.id.save_and_exit);

        message.setText(context.getString(R.string.sure_to_delete));
        cancel.setText(context.getString(R.string.cancel));
        save_exit.setText(context.getString(R.string.delete));




        float textDis = message.getPaint().measureText(getString(R.string.save_changes));
        Shader textShader = new LinearGradient(0, 0, textDis, message.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"), Color.parseColor("#7782FF"),
                }, null, Shader.TileMode.CLAMP);
        message.getPaint().setShader(textShader);


        float cancelDis = cancel.getPaint().measureText(getString(R.string.exit));
        textShader = new LinearGradient(0, 0, cancelDis, cancel.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"), Color.parseColor("#7782FF"),
                }, null, Shader.TileMode.CLAMP);
        cancel.getPaint().setShader(textShader);


        float saveDis = save_exit.getPaint().measureText(getString(R.string.save));
        textShader = new LinearGradient(0, 0, saveDis, save_exit.getTextSize(),
                new int[]{
                        Color.parseColor("#B64DD1"), Color.parseColor("#FF7777"),
                }, null, Shader.TileMode.CLAMP);
        save_exit.getPaint().setShader(textShader);

        // Cancelling clears the whole selection, so delete mode stays open with nothing picked.
        cancel.setOnClickListener(v -> {
            imageIdList.clear();
            dialog.dismiss();
        });

        // Confirming deletes every selected id. It then leaves delete mode only when
        // isShowDeleteLayout is set, and closes the dialog.
        save_exit.setOnClickListener(v -> {
            deleteImages();
            if(isShowDeleteLayout){
                hideDeleteLayout();
            }
            dialog.dismiss();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Without storage permission, this only asks for it and does not pick an image. With
     * permission, the coloring mode does nothing, drawing uses ACTION_PICK and the 200 result
     * path, and puzzles use ACTION_GET_CONTENT for images, followed by the crop step.
     */
    public  void onImageFromGalleryClick() {

        if (ContextCompat.checkSelfPermission(SelectPictureActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)!=  PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SelectPictureActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            switch (type) {
                case 0:
                    break;
                case 1:
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_SELECT_IMAGE_FROM_GALLERY_CROP_TWO);
                    break;
                case 2:
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
                    break;
            }
        }
    }

}
