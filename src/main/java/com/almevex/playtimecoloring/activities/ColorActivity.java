/*
 * Runs the colouring screen. onCreate binds the layout, registers an accelerometer listener,
 * builds the colour column and then reads the launching intent to decide when init may run; init
 * wires the tools, stamps, seek bar and settings, and sizes the drawing area once layout has
 * happened. Every toolbar button goes through onClick, which keeps the active tool in the action
 * string, with prevAction remembering the tool to restore after erasing, and forwards drawing
 * commands to binding.paintView. The isLoadImage flag holds back onClick and custom back handling
 * until init has started, and a Handler polls for a picture file that is not yet on disk before
 * init runs. currentColor is shared by colour taps, shade picks, the picker intent and every tool
 * switch that resets the paint colour.
 */
package com.almevex.playtimecoloring.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.adapters.CircularItemAdapter;
import com.almevex.playtimecoloring.adapters.ColorAdapter;
import com.almevex.playtimecoloring.adapters.StampAdapter;
import com.almevex.playtimecoloring.databinding.ActivityColorBinding;
import com.almevex.playtimecoloring.models.Image;
import com.almevex.playtimecoloring.models.Stamp;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class ColorActivity extends AppCompatActivity 
{
    /**
     * Set in onCreate by DataBindingUtil and read by almost every method and listener, so nothing
     * here may run before onCreate has inflated the layout.
     */
    public ActivityColorBinding binding;
    /**
     * Set by initSeekBar from smallestScreenWidthDp >= 600 and read again by showBrushSeekBar,
     * which relies on initSeekBar having run first (init calls it).
     */
    private boolean big_screen;
    /**
     * Rebuilt from imageList on every initStamp call; it only ever holds images that have a
     * non-null id.
     */
    private final ArrayList<Stamp> stampList = new ArrayList<>();
    private final ArrayList<Image> imageList = new ArrayList<>();
    /**
     * Kept in a field so the click lambdas created in showNewDialog can dismiss the same instance.
     */
    private Dialog newPageDialog;
    /**
     * Filled once in initColorList with the 24 colours from the resources color1 to color24, in
     * that order.
     */
    private final ArrayList<Integer> defaultColorList = new ArrayList<>();
    /**
     * The default colours followed by the non-zero favourite colours when the user is subscribed;
     * positions from the colour adapter are always taken modulo its size before indexing.
     */
    private final ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Colour every tool except the eraser paints with; it starts as this fixed ARGB int and is
     * replaced by colour taps and shade picks.
     */
    private int currentColor = -16750539;
    /**
     * Stays "none" unless the intent carries a "type" extra; a null extra makes loadImage return
     * without calling init.
     */
    private String type = "none";
    /**
     * Taken from the "path" extra when present; otherwise filled with the local file's absolute
     * path once that file exists.
     */
    private String imagePath = null;
    /**
     * Width ratio drawLayout / contentLayout, computed after layout in initPaintView and passed to
     * paintView.initColor.
     */
    private double scale = 1;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * mAccelCurrent and mAccelLast start at standard gravity in onCreate, so a phone lying still
     * gives a delta near zero on the first reading.
     */
    private SensorManager mSensorManager;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

    /**
     * Tool to return to when the user leaves the eraser; it is only written when switching into
     * "erase".
     */
    private String prevAction = "marker";
    /**
     * Name of the active tool; onClick, the seek bar listener and showBrushSeekBar branch on it,
     * and "erase" has no case in activeAction.
     */
    private String action = "marker";
    /**
     * Read from the "blank" extra only when no "path" extra is present.
     */
    private boolean blank = false;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Last seek bar progress that resized the brush preview; it starts at 5, the lowest progress
     * the seek bar listener lets through.
     */
    private int previousProcess = 5;
    /**
     * False until init runs; while false, onClick ignores everything except close and back uses
     * the default behaviour.
     */
    public boolean isLoadImage = false;
    /**
     * Starts at position 8 of the colour list; runAnimation takes it modulo the list size before
     * highlighting it.
     */
    private int selectedColorPosition = 8;

    /**
     * Detects a shake from accelerometer magnitude and clears the drawing; it only listens between
     * onResume and onPause, plus the registration in onCreate.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() 
    {
        public void onSensorChanged(SensorEvent se) 
        {
            // When the shake setting is off, mAccelLast and mAccelCurrent are not updated, so the
            // first reading after it is switched on compares against an older magnitude.
            if(Global.getShake(ColorActivity.this))
            {
                float x = se.values[0];
                float y = se.values[1];
                float z = se.values[2];
                mAccelLast = mAccelCurrent;
                // At rest the magnitude stays near 9.8, so delta is about 0 and mAccel decays by
                // 10% per reading; a jolt from 9.8 to 22 gives a delta of 12.2, which alone pushes
                // mAccel past 10.
                mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
                float delta = mAccelCurrent - mAccelLast;
                mAccel = mAccel * 0.9f + delta; // perform low-cut filter

                // a shake clears the page
                if (mAccel > 10) 
                {
                    // Reset, clear and reopen run in this order, and deactivateSaveUndoRedo then
                    // leaves save, undo and redo inert until activateUndoBtn or an undo hooks them
                    // up again.
                    binding.paintView.resetPaintView();
                    binding.paintView.clearImages();
                    binding.paintView.openImage();
                    deactivateSaveUndoRedo();
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) 
        {
        }
    };

    /**
     * Re-selects a tool by name without clearing the other icons, so callers run toolClicked
     * first; a name with no case, such as "erase", leaves everything unchanged.
     */
    private void activeAction(String type)
    {
        switch (type)
        {
            case "marker":
                binding.marker.setImageResource(R.drawable.marker_selected);
                binding.brushSize.setClickable(true);
                binding.brushSize.setVisibility(View.VISIBLE);
                binding.paintView.marker();
                break;
            case "fill":
                binding.fill.setImageResource(R.drawable.fill_selected);
                binding.brushSize.setClickable(false);
                binding.brushSize.setVisibility(View.INVISIBLE);
                binding.paintView.fill();
                break;
            case "airBrush":
                binding.airBrush.setImageResource(R.drawable.air_brush_selected);
                binding.brushSize.setClickable(true);
                binding.brushSize.setVisibility(View.VISIBLE);
                binding.paintView.airBrush();
                break;
            case "stamp":
                binding.stamp.setImageResource(R.drawable.stamp_selected);
                binding.brushSize.setClickable(false);
                binding.brushSize.setVisibility(View.INVISIBLE);
                binding.paintView.stamp(binding.drawLayout);
                break;
            case "transparent":
                binding.transparent.setImageResource(R.drawable.transparent_selected);
                binding.brushSize.setClickable(true);
                binding.brushSize.setVisibility(View.VISIBLE);
                // Half-strength colour is set before transparent(), matching what toolClicked does
                // when the active tool is "transparent".
                binding.paintView.changeColor(currentColor, 0.5f);
                binding.paintView.transparent();
                break;
        }
    }

    /**
     * Sizes the round brush preview as a centred square 1.2 times the given size; for example 50
     * gives 60 px, which callers use as the floor by passing at least 50.
     */
    private void brushSizeImage(int brushSizeValue)
    {
        int size = (int) (1.2 * brushSizeValue);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size, size);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        binding.brushSizeImg.setLayoutParams(rlp);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void changeThumbSize()
    {
        Resources res = getResources();
        Drawable shape = res.getDrawable(R.drawable.brush_size);
        int lay_height = binding.brushSizeImg.getMeasuredHeight();
        if (lay_height != 0)
        {
            Bitmap bitmap = ((BitmapDrawable) shape).getBitmap();
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, lay_height, lay_height, true);
            Drawable thumbDrawable = new BitmapDrawable(res, scaled);
            thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
            binding.seekBar.setThumb(thumbDrawable);
        }
    }

    private void colorLongClicked(int position, int y)
    {
        // The mask drops the alpha byte so the hex string has exactly six digits; for example
        // 0xFF2196F3 becomes "#2196F3" before Global.GetMaterialColors builds the shade list.
        int color = colorList.get(position % colorList.size()) & 0x00ffffff;
        ArrayList<Integer> list = Global.GetMaterialColors(String.format("#%06X", color));
        // The y passed in is where the shade list gets centred vertically.
        initCircularListView(list, y);
    }

    /**
     * Converts using densityDpi over the 160 dpi baseline; for example 100 dp on a 320 dpi screen
     * gives 200 px.
     */
    private float convertDpToPixel(float dp)
    {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Removing the listeners makes these buttons do nothing; activateUndoBtn restores undo and
     * save, and redo is restored by the undo branch of onClick.
     */
    private void deactivateSaveUndoRedo()
    {
        binding.save.setOnClickListener(null);
        binding.redo.setOnClickListener(null);
        binding.undo.setOnClickListener(null);
    }

    /**
     * Sets up the screen once a picture is ready; it is reached from loadImage directly or from
     * the download poll in isLoadImage, and ends by scheduling paintView sizing for after layout.
     */
    private void init()
    {
        binding.progress.setVisibility(View.GONE);
        binding.multiplayer.setOnClickListener(this::onClick);
        binding.marker.setImageResource(R.drawable.marker_selected);
        binding.marker.setPadding(0, 0, 0, 0);
        binding.paintView.marker();
        binding.color.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
        binding.paintView.setVisibility(View.VISIBLE);

        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(this, R.anim.recyclerview_animation);
        binding.drawLayout.setLayoutAnimation(layoutAnimationController);
        // Set before performClick below because onClick returns early while this flag is false,
        // which would swallow the fill selection.
        isLoadImage = true;
        if (type.equals("temp") || type.equals("custom"))
        {
            binding.switchShape.setVisibility(View.VISIBLE);
            // For template and custom pages, the fill tool is chosen by simulating a tap, so it
            // goes through the same onClick path as a user tap.
            binding.fill.performClick();

            String name = getIntent().getStringExtra("category");

            // The event name is built from the "category" extra, so an absent extra logs
            // "template_null".
            mFirebaseAnalytics.logEvent("template_" + name, null);

        }
        // Clears the stamp adapter's class-wide selection before the stamp grid is rebuilt.
        StampAdapter.setSelectedPosition(-1);
        initStamp();
        initSeekBar();
        initSettings();
        // Last, because it only registers a layout listener; the actual paintView setup happens on
        // the next layout pass.
        initPaintView();
    }

    /**
     * Shows the shade list for a long-pressed colour, centred on y, with a 200 ms decelerating
     * entrance.
     */
    private void initCircularListView(ArrayList<Integer> colors, int y)
    {
        CircularItemAdapter adapter = new CircularItemAdapter(getLayoutInflater(), colors, this, 0);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200);
        binding.myCircularList.setAnimation(anim);

        binding.myCircularList.setVisibility(View.VISIBLE);
        // Centres the list on y by subtracting half its current height.
        binding.myCircularList.setY(y - binding.myCircularList.getHeight() / 2);
        binding.myCircularList.setOnItemClickListener((view, position) ->
        {
            // Without a subscription only the first three shades, positions 0 to 2, can be picked;
            // any other opens the subscription screen and leaves the colour unchanged.
            if (!Global.getSubscription(this) && position > 2)
            {
                Intent intent = new Intent(this, SubscriptionInfoActivity.class);
                startActivity(intent);
            }
            else
            {
                currentColor = colors.get(position);
                binding.color.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
                binding.paintView.changeColor(currentColor, 1f);
                binding.myCircularList.setVisibility(View.GONE);
                // As with a colour tap, a shade picked while erasing brings back the tool before it.
                if (action.equals("erase"))
                {
                    action = prevAction;
                    toolClicked();
                    activeAction(prevAction);
                }
            }
        });
        binding.myCircularList.setAdapter(adapter);
    }

    /**
     * Builds the colour column, then hands it to runAnimation, which creates the adapter; the
     * colours are looked up by resource name, so color1 to color24 must all exist.
     */
    private void initColorList()
    {
        binding.multiplayerToolbar.setVisibility(View.GONE);
        binding.toolbarLeft.setVisibility(View.VISIBLE);
        for (int i = 1; i <= 24; i++)
        {
            int resID = getResources().getIdentifier("color" + i, "color", getPackageName());
            defaultColorList.add(ContextCompat.getColor(this, resID));
        }
        colorList.addAll(defaultColorList);

        if (Global.getSubscription(this))
        {
            for (int color : Global.getFavColors(this))
            {
                // Zero entries from the favourites are skipped, so they never become colour slots.
                if (color != 0)
                {
                    colorList.add(color);
                }
            }
        }
        binding.colorRv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.colorRv.setLayoutManager(layoutManager);
        runAnimation();

    }

    /**
     * Defers sizing of the drawing area until layout has produced real widths and heights; the
     * current type, path and blank values are captured now, so changes after this call are not
     * seen.
     */
    private void initPaintView()
    {
        ViewTreeObserver vto1 = binding.toolbarBottom.getViewTreeObserver();
        String finalImagePath = imagePath;
        String finalType = type;
        boolean finalBlank = blank;
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                binding.drawLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double w1 = binding.contentLayout.getWidth();
                double h1 = binding.contentLayout.getHeight();
                double w2 = binding.drawLayout.getWidth();
                // Keeps contentLayout's aspect ratio at drawLayout's width; for example a 1000 x
                // 800 content area with a 900 px draw width gives a 900 x 720 canvas and scale
                // 0.9.
                int height = (int) (h1 * w2 / w1);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) w2, height);
                // Changing the layout params triggers another layout pass, which is one reason the
                // listener is removed before it can run again.
                binding.drawLayout.setLayoutParams(layoutParams);

                scale = w2 / w1;

                binding.paintView.initColor(ColorActivity.this, height, (int) w2, finalType, finalImagePath,
                        finalBlank, scale);

                // Removing the listener from toolbarBottom's observer, where it was added, makes
                // the sizing and initColor run once.
                binding.toolbarBottom.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Sizes and places the vertical brush seek bar and installs the listener that maps its
     * progress to the active tool's size.
     */
    private void initSeekBar()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 36 dp rounded to pixels; at density 2.0 this is 72.5, truncated to 72 px.
        int width = (int) (36 * metrics.density + 0.5f);
        binding.seekBar.setKeyProgressIncrement(1);
        if(getResources().getConfiguration().smallestScreenWidthDp >= 600)
        {
            big_screen = true;

            binding.seekBar.setPadding((int) convertDpToPixel(18), (int) convertDpToPixel(26),
                    (int) convertDpToPixel(25), (int) convertDpToPixel(20));
            width = (int) (55 * metrics.density + 0.5f);
        }
        else
        {
            big_screen = false;
            binding.seekBar.setPadding((int) convertDpToPixel(10), (int) convertDpToPixel(15),
                    (int) convertDpToPixel(16), (int) convertDpToPixel(10));
        }
        RelativeLayout.LayoutParams sb = (RelativeLayout.LayoutParams) binding.seekBar.getLayoutParams();
        sb.width = width;
        binding.seekBar.setLayoutParams(sb);
        int[] location = new int[2];

        // The seek bar is lined up with the brush size button's on-screen x, 5 dp further left on
        // large screens.
        binding.brushSize.getLocationOnScreen(location);
        binding.seekBar.setX(binding.contentLayout.getWidth() - convertDpToPixel(100));
        if(big_screen)
        {
            binding.seekBar.setX(location[0] - convertDpToPixel(5));
        }
        else
        {
            binding.seekBar.setX(location[0]);
        }
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress below 5 is treated as 5, so the smallest size any tool receives is 5
                // (35 for the air brush).
                if (progress < 5)
                {
                    progress = 5;
                }

                switch (action)
                {
                    case "marker":
                        binding.seekBar.setMax(100);
                        binding.paintView.setMarkerSize(progress);
                        break;
                    case "erase":
                        binding.seekBar.setMax(100);
                        binding.paintView.setEraserSize(progress);
                        break;
                    case "transparent":
                        binding.seekBar.setMax(100);
                        binding.paintView.setTransparentSize(progress);
                        break;
                    // The air brush range is progress 5 to 70 plus 30, that is 35 to 100;
                    // showBrushSeekBar subtracts the same 30 when restoring progress.
                    case "airBrush":
                        binding.seekBar.setMax(70);
                        binding.paintView.setAirBrushSize(progress + 30);
                        break;
                }

                // The preview grows or shrinks by 1.2 px per progress step from previousProcess;
                // for example 20 to 30 adds 12 px. Below 50 px it snaps back to 50 x 50, and
                // previousProcess is left unchanged.
                if (binding.brushSizeImg.getWidth() >= 50)
                {
                    int changes = (progress - previousProcess);
                    scaleImage(changes);
                    previousProcess = progress;
                }
                else
                {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(50, 50);
                    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                    binding.brushSizeImg.setLayoutParams(rlp);
                }

                changeThumbSize();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    /**
     * Loads the switches from stored preferences and makes each switch write its preference back
     * when changed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initSettings()
    {
        binding.switchShape.setChecked(Global.getEditableShape(this));
        binding.switchWatermark.setChecked(Global.getWatermark(this));
        binding.switchShake.setChecked(Global.getShake(this));
        binding.switchWatermark.setClickable(Global.getSubscription(this));
        // Returning false leaves the touch to the switch itself, which only toggles when
        // clickable, so non-subscribers get the subscription screen instead of a toggle.
        binding.switchWatermark.setOnTouchListener((view, motionEvent) ->
        {
            if(!Global.getSubscription(this))
            {
                startActivity(new Intent(this, SubscriptionInfoActivity.class));
            }
            return false;
        });
        binding.switchWatermark.setOnCheckedChangeListener((compoundButton, b) ->
                Global.setWatermark(this, b));
        Global.setSideBars(this, true);
        binding.paintView.switchSidebars(1);
        binding.settingsLayout.setVisibility(View.INVISIBLE);
        binding.switchShape.setOnCheckedChangeListener((compoundButton, isChecked)
                -> Global.setEditableShape(this, isChecked));
        binding.switchShake.setOnCheckedChangeListener((compoundButton, isChecked)
                -> Global.setShake(this, isChecked));
    }

    /**
     * Rebuilds the stamp grid, ten columns wide, from the stored "kids_stamp_list"; onClick calls
     * it again on every stamp tap.
     */
    private void initStamp()
    {
        binding.paintView.changeColor(currentColor, 1f);
        binding.stampLayout.setLayoutManager(new GridLayoutManager(this, 10));
        binding.stampLayout.setHasFixedSize(true);

        imageList.clear();
        stampList.clear();
        imageList.addAll(Global.getImageList(this, "kids_stamp_list"));
        for(Image image: imageList)
        {
            if(image.getId() != null)
            {
                Stamp stamp = new Stamp();
                ContextWrapper contextWrapper = new ContextWrapper(this);
                // Local copies live in the app-private "playtime" directory under the image id,
                // the same place loadImage looks for pictures.
                File directory = contextWrapper.getDir("playtime", Context.MODE_PRIVATE);
                File file = new File(directory, image.getId());
                // prefer the downloaded copy when present
                if(file.exists())
                {
                    stamp.setPath(file.getAbsolutePath());
                }
                else
                {
                    stamp.setPath(image.getPath());
                }
                stamp.setOrder(image.getOrder());
                stamp.setId(image.getId());
                stamp.setThumbnailPath(image.getThumbnailPath());
                stampList.add(stamp);
            }
        }
        // With no stamps the grid keeps its previous adapter, if it had one.
        if (!stampList.isEmpty())
        {
            StampAdapter adapter = new StampAdapter(this, stampList, binding.paintView, binding.drawLayout, 3);
            binding.stampLayout.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Runs after the grid is filled, so this pass uses only the files that already exist.
        Global.downloadImages(this, imageList, false, "STAMPS");
    }

    /**
     * Reads the intent extras and either calls init right away, waits for a picture file, or does
     * nothing.
     */
    private void loadImage()
    {
        // A "path" extra takes priority, and "blank" is only read when it is absent.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("path"))
        {
            imagePath = getIntent().getStringExtra("path");
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("blank"))
        {
            blank = getIntent().getBooleanExtra("blank", false);
            mFirebaseAnalytics.logEvent("blank_image", null);
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type"))
            type = getIntent().getStringExtra("type");

        if (type == null)
            return;
        // "none" and "my" need no file; every other type needs an "image" extra, and without one
        // init never runs and isLoadImage stays false.
        if (type.equals("none") || type.equals("my"))
        {
            init();
        }
        else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("image"))
        {
            Image image = (Image) getIntent().getSerializableExtra("image");
            if (image != null)
            {
                ContextWrapper contextWrapper = new ContextWrapper(this);
                File directory = contextWrapper.getDir("playtime", Context.MODE_PRIVATE);
                File file = new File(directory, image.getId());
                if (file.exists())
                {
                    // A path from the intent wins over the local file.
                    if (imagePath == null)
                    {
                        imagePath = file.getAbsolutePath();
                    }
                    init();
                }
                else
                {
                    // wait for the download to finish
                    binding.progress.setVisibility(View.VISIBLE);
                    isLoadImage(file);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void onSavePressed()
    {
        binding.multiplayerToolbar.setVisibility(View.GONE);
        binding.toolbarLeft.setVisibility(View.VISIBLE);
        if (binding.paintView.mCurrentView != null)
        {
            binding.paintView.onStampSet(binding.paintView.mCurrentView);
        }
        // Three outcomes: saved, nothing to save (dontNeedSave), or a failure message.
        if (binding.paintView.saveToExternalStorage())
        {
            Global.showToast(this, getResources().getString(R.string.save_message));
            binding.save.setImageResource(R.drawable.save);
            binding.save.setOnTouchListener(null);
        }
        else if (binding.paintView.dontNeedSave())
        {
            Global.showToast(this, getResources().getString(R.string.save_already_exists_message));
        }
        else
        {
            Global.showToast(this, getResources().getString(R.string.save_failed_message));
        }
    }

    /**
     * Creates a fresh ColorAdapter each time it is called, wiring taps to colorClicked and long
     * presses to colorLongClicked, and replays the list's entrance animation.
     */
    private void runAnimation()
    {
        LayoutAnimationController layoutAnimationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_color_animation);

        ColorAdapter adapter = new ColorAdapter(colorList, this::colorClicked, this::colorLongClicked, 0,
                selectedColorPosition % colorList.size());
        binding.colorRv.setAdapter(adapter);
        binding.colorRv.setLayoutAnimation(layoutAnimationController);

        adapter.notifyDataSetChanged();
        binding.colorRv.scheduleLayoutAnimation();
    }

    /**
     * Grows or shrinks the brush preview by 1.2 px per step of change; for example a 60 px preview
     * with changes of -5 becomes 54 px, still centred.
     */
    private void scaleImage(int changes)
    {
        float width = binding.brushSizeImg.getWidth();
        float height = binding.brushSizeImg.getHeight();

        width += 1.2 * changes;
        height += 1.2 * changes;

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) width, (int) height);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        binding.brushSizeImg.setLayoutParams(rlp);
    }

    /**
     * Restores the seek bar's width and position, sets its progress to the active tool's stored
     * size, then animates its height open over 150 ms.
     */
    private void showBrushSeekBar()
    {
        RelativeLayout.LayoutParams sb = (RelativeLayout.LayoutParams) binding.seekBar.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if(big_screen)
        {
            sb.width = (int) (55 * metrics.density + 0.5f);
        }
        else
        {
            sb.width = (int) (36 * metrics.density + 0.5f);
        }
        binding.seekBar.setLayoutParams(sb);

        int[] location = new int[2];
        binding.brushSize.getLocationOnScreen(location);
        binding.seekBar.setX(binding.contentLayout.getWidth() - convertDpToPixel(100));

        if(big_screen)
        {
            binding.seekBar.setX(location[0] - convertDpToPixel(5));
        }
        else
        {
            binding.seekBar.setX(location[0]);
        }
        // Fill and stamp have no case, so the progress and preview keep their previous values for
        // those tools.
        switch (action)
        {
            case "marker":
                binding.seekBar.setProgress(binding.paintView.getMarkerSize());
                brushSizeImage(Math.max(binding.paintView.getMarkerSize(), 50));
                break;
            case "erase":
                binding.seekBar.setProgress(binding.paintView.getEraserSize());
                brushSizeImage(Math.max(binding.paintView.getEraserSize(), 50));
                break;
            case "transparent":
                binding.seekBar.setProgress(binding.paintView.getTransparentSize());
                brushSizeImage(Math.max(binding.paintView.getTransparentSize(), 50));
                break;
            case "airBrush":
                binding.seekBar.setProgress(binding.paintView.getAirBrushSize() - 30);
                brushSizeImage(Math.max(binding.paintView.getAirBrushSize(), 50));
                break;
        }

        // Open height is 146 dp, or 215 dp on large screens; onClick and seekBarVisible treat a
        // height of 0 as closed.
        int hDp = (int) (146 * metrics.density + 0.5f);
        if(big_screen)
        {
            hDp = (int) (215 * metrics.density + 0.5f);
        }
        Animation a1 = new ColorActivity.ResizeHeightAnimation(binding.seekBar, hDp);
        a1.setDuration(150);
        binding.seekBar.startAnimation(a1);

    }

    private void showColorPickerDialog()
    {
        Intent intent = new Intent(this, ColorPickerActivity.class);
        intent.putExtra("color", currentColor);
        // Sends the current colour under "color" with request code 0.
        startActivityForResult(intent, 0);
    }

    /**
     * Asks whether to save before leaving; exit just closes, save-and-exit saves first.
     */
    private void showExitDialog()
    {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_exit);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable while shown, then the activity's system UI flags are copied and focus is
        // allowed again, so the dialog opens with the same system UI visibility as the activity.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setLayout(binding.contentLayout.getWidth() * 2 / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView exit = dialog.findViewById(R.id.exit);
        TextView save2 = dialog.findViewById(R.id.save_and_exit);
        TextView tv = dialog.findViewById(R.id.message);

        float widthCurvedText = tv.getPaint().measureText(getString(R.string.save_changes));
        // Each gradient spans the measured width of its label text and one text height, clamped
        // beyond that.
        Shader textShader = new LinearGradient(0, 0, widthCurvedText, tv.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"),
                        Color.parseColor("#7782FF")
                }, null, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(textShader);

        widthCurvedText = exit.getPaint().measureText(getString(R.string.exit));
        textShader = new LinearGradient(0, 0, widthCurvedText, exit.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"),
                        Color.parseColor("#7782FF")
                }, null, Shader.TileMode.CLAMP);
        exit.getPaint().setShader(textShader);

        widthCurvedText = save2.getPaint().measureText(getString(R.string.save));
        textShader = new LinearGradient(0, 0, widthCurvedText, save2.getTextSize(),
                new int[]{
                        Color.parseColor("#B64DD1"),
                        Color.parseColor("#FF7777")
                }, null, Shader.TileMode.CLAMP);
        save2.getPaint().setShader(textShader);


        exit.setOnClickListener(view ->
        {
            finish();
            dialog.dismiss();
        });

        save2.setOnClickListener(view ->
        {
            // The save result is not checked before leaving.
            binding.paintView.saveToExternalStorage();
            onBackPressed();
            finish();
            dialog.dismiss();
        });

        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Offers to save before starting a new page, reusing the exit dialog's layout and styling.
     */
    private void showNewDialog()
    {
        newPageDialog = new Dialog(this);
        newPageDialog.setCancelable(true);
        newPageDialog.setContentView(R.layout.dialog_exit);
        Objects.requireNonNull(newPageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        newPageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        newPageDialog.getWindow().setLayout(binding.contentLayout.getWidth() * 2 / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        newPageDialog.getWindow().setGravity(Gravity.CENTER);
        TextView exit = newPageDialog.findViewById(R.id.exit);
        TextView save = newPageDialog.findViewById(R.id.save_and_exit);
        TextView tv = newPageDialog.findViewById(R.id.message);

        float widthCurvedText = tv.getPaint().measureText(getString(R.string.save_changes));
        Shader textShader = new LinearGradient(0, 0, widthCurvedText, tv.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"),
                        Color.parseColor("#7782FF")
                }, null, Shader.TileMode.CLAMP);
        tv.getPaint().setShader(textShader);

        widthCurvedText = exit.getPaint().measureText(getString(R.string.exit));
        textShader = new LinearGradient(0, 0, widthCurvedText, exit.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"),
                        Color.parseColor("#7782FF")
                }, null, Shader.TileMode.CLAMP);
        exit.getPaint().setShader(textShader);

        widthCurvedText = save.getPaint().measureText(getString(R.string.save));
        textShader = new LinearGradient(0, 0, widthCurvedText, save.getTextSize(),
                new int[]{
                        Color.parseColor("#B64DD1"),
                        Color.parseColor("#FF7777")
                }, null, Shader.TileMode.CLAMP);
        save.getPaint().setShader(textShader);

        exit.setOnClickListener(view ->
        {
            // Discards the current drawing, opens a new page and disables save, undo and redo
            // until new work hooks them up again.
            binding.paintView.clearImages();
            binding.paintView.openNew();
            deactivateSaveUndoRedo();
            newPageDialog.dismiss();
        });

        save.setOnClickListener(view ->
        {
            binding.paintView.saveToExternalStorage();
            binding.paintView.clearImages();
            binding.paintView.openNew();
            deactivateSaveUndoRedo();
            newPageDialog.dismiss();
        });

        newPageDialog.show();
        newPageDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        newPageDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Resets the toolbar before a new tool is chosen: commits any floating stamp, shows all six
     * tool icons as unselected with bottom-open padding, and restores full colour strength;
     * callers then mark their own icon selected with zero padding.
     */
    private void toolClicked()
    {
        if (binding.paintView.mCurrentView != null)
        {
            binding.paintView.onStampSet(binding.paintView.mCurrentView);
        }
        binding.paintView.changeColor(currentColor, 1);
        binding.stamp.setImageResource(R.drawable.stamp);
        binding.fill.setImageResource(R.drawable.fill);
        binding.airBrush.setImageResource(R.drawable.air_brush);
        binding.marker.setImageResource(R.drawable.marker);
        binding.eraser.setImageResource(R.drawable.eraser);
        binding.transparent.setImageResource(R.drawable.transparent);
        binding.paintView.changeColor(currentColor, 1);

        int padding = (int) getResources().getDimension(R.dimen.standard_padding_size);

        binding.stamp.setPadding(padding, padding, padding, 0);
        binding.fill.setPadding(padding, padding, padding, 0);
        binding.airBrush.setPadding(padding, padding, padding, 0);
        binding.marker.setPadding(padding, padding, padding, 0);
        binding.eraser.setPadding(padding, padding, padding, 0);
        binding.transparent.setPadding(padding, padding, padding, 0);

        // The transparent tool keeps half strength, so it is re-applied after the full-strength
        // reset above.
        if (action.equals("transparent"))
        {
            binding.paintView.changeColor(currentColor, 0.5f);
        }
    }

    /**
     * Re-attaches onClick to undo and save, undoing deactivateSaveUndoRedo for those two; redo is
     * hooked up separately after an undo.
     */
    public void activateUndoBtn()
    {
        binding.undo.setOnClickListener(this::onClick);
        binding.save.setOnClickListener(this::onClick);
    }

    /**
     * Applies a tapped colour from the column; positions wrap modulo the list size, and picking a
     * colour while erasing switches back to the tool used before the eraser.
     */
    public void colorClicked(int position)
    {
        hideWindows();
        hideSeekBar();
        selectedColorPosition = position;
        int color = colorList.get(position % colorList.size());
        currentColor = color;
        binding.color.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        binding.paintView.changeColor(color, 1f);
        if (action.equals("erase"))
        {
            action = prevAction;
            toolClicked();
            activeAction(prevAction);
        }
    }

    /**
     * Animates the seek bar to height 0 over 100 ms, which is the closed state other methods test
     * for.
     */
    public void hideSeekBar()
    {
        Animation anim = new ColorActivity.ResizeHeightAnimation(binding.seekBar, 0);
        anim.setDuration(100);
        binding.seekBar.startAnimation(anim);
    }

    /**
     * Closes every popup panel and restores the left toolbar in place of the multiplayer toolbar.
     */
    public void hideWindows()
    {
        Global.hideSystemUI(this);
        binding.stampLayout.setVisibility(View.INVISIBLE);
        binding.settingsLayout.setVisibility(View.INVISIBLE);
        binding.multiplayerToolbar.setVisibility(View.GONE);
        binding.toolbarLeft.setVisibility(View.VISIBLE);
        binding.myCircularList.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed()
    {
        // Before init, back behaves normally; after, it leaves at once when nothing needs saving,
        // otherwise it asks.
        if(isLoadImage)
        {
            if (binding.paintView.dontNeedSave())
            {
                finish();
            }
            else
            {
                showExitDialog();
            }
        }
        else
        {
            super.onBackPressed();

        }

    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View view)
    {
        // Close is handled before the isLoadImage gate, so the screen can be left while a picture
        // is still downloading.
        if (view.getId() == R.id.close)
        {
            onBackPressed();
        }
        if(!isLoadImage)
        {
            return;
        }


        // Any tap on another control closes the multiplayer toolbar, stamp panel, settings panel
        // and seek bar, so at most the tapped one's own panel stays open.
        if (view.getId() != R.id.multiplayer)
        {
            binding.multiplayerToolbar.setVisibility(View.GONE);
            binding.toolbarLeft.setVisibility(View.VISIBLE);
        }

        if (view.getId() != R.id.stamp)
        {
            binding.stampLayout.setVisibility(View.INVISIBLE);
        }
        if (view.getId() != R.id.settings)
        {
            binding.settingsLayout.setVisibility(View.INVISIBLE);
        }

        if (view.getId() != R.id.brush_size)
        {
            hideSeekBar();

        }

        switch (view.getId())
        {
            case 1:
            case R.id.save:
                onSavePressed();
                break;
            case R.id.brush_size:
                // Toggles: an open seek bar (non-zero height) is closed, a closed one is opened.
                if (binding.seekBar.getHeight() != 0)
                {
                    hideSeekBar();
                }
                else
                {
                    showBrushSeekBar();
                }
                break;
            case R.id.marker:
                brushSizeImage(Math.max(binding.paintView.getMarkerSize(), 50));
                binding.color.setVisibility(View.VISIBLE);
                binding.brushSize.setClickable(true);
                binding.brushSize.setVisibility(View.VISIBLE);
                action = "marker";
                toolClicked();
                binding.marker.setImageResource(R.drawable.marker_selected);
                binding.marker.setPadding(0, 0, 0, 0);
                binding.paintView.marker();
                break;
            case R.id.eraser:
                brushSizeImage(Math.max(binding.paintView.getEraserSize(), 50));
                binding.brushSize.setClickable(true);
                binding.brushSize.setVisibility(View.VISIBLE);
                // prevAction only changes when entering the eraser, so marker, eraser, eraser
                // still returns to "marker" on the next colour pick.
                if (!action.equals("erase"))
                {
                    prevAction = action;
                    action = "erase";
                }
                toolClicked();
                binding.eraser.setImageResource(R.drawable.eraser_selected);
                binding.eraser.setPadding(0, 0, 0, 0);
                // The eraser works by painting white.
                binding.paintView.changeColor(Color.WHITE, 1f);
                binding.paintView.erase();
                break;

            case R.id.color:
                binding.toolbarRight.setVisibility(View.VISIBLE);
                binding.color.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.transparent:
                brushSizeImage(Math.max(binding.paintView.getTransparentSize(), 50));
                binding.color.setVisibility(View.VISIBLE);
                binding.brushSize.setClickable(true);
                binding.brushSize.setVisibility(View.VISIBLE);
                action = "transparent";
                toolClicked();
                binding.transparent.setImageResource(R.drawable.transparent_selected);
                binding.transparent.setPadding(0, 0, 0, 0);
                binding.paintView.transparent();
                break;
            case R.id.airBrush:
                brushSizeImage(Math.max(binding.paintView.getAirBrushSize(), 50));
                binding.color.setVisibility(View.VISIBLE);
                binding.brushSize.setClickable(true);
                binding.brushSize.setVisibility(View.VISIBLE);
                action = "airBrush";
                toolClicked();
                binding.airBrush.setImageResource(R.drawable.air_brush_selected);
                binding.airBrush.setPadding(0, 0, 0, 0);
                binding.paintView.airBrush();
                break;
            case R.id.fill:
                brushSizeImage(50);
                binding.color.setVisibility(View.VISIBLE);
                binding.brushSize.setClickable(false);
                binding.brushSize.setVisibility(View.INVISIBLE);
                action = "fill";
                toolClicked();
                binding.fill.setImageResource(R.drawable.fill_selected);
                binding.fill.setPadding(0, 0, 0, 0);
                binding.paintView.fill();
                break;
            // Rebuilds the stamp list, then toggles the stamp panel; with no stamps the panel is
            // not shown, but action still becomes "stamp".
            case R.id.stamp:
                initStamp();
                brushSizeImage(50);
                binding.color.setVisibility(View.VISIBLE);
                binding.brushSize.setClickable(false);
                binding.brushSize.setVisibility(View.INVISIBLE);
                toolClicked();
                binding.stamp.setImageResource(R.drawable.stamp_selected);
                binding.stamp.setPadding(0, 0, 0, 0);
                if (!stampList.isEmpty())
                {
                    binding.paintView.stamp(binding.drawLayout);
                    if (binding.stampLayout.getVisibility() == View.INVISIBLE)
                    {
                        binding.stampLayout.setVisibility(View.VISIBLE);
                        int[] location = new int[2];
                        binding.stamp.getLocationOnScreen(location);
                        double v = binding.stampLayout.getWidth() * 196.0 / 249.0;
                        // Places the panel relative to the stamp button's centre plus 3 dp,
                        // shifted left by a fixed fraction of the panel's width.
                        binding.stampLayout.setX((int) (location[0] + binding.stamp.getWidth() / 2 + convertDpToPixel(3) - v));
                    }
                    else
                    {
                        binding.stampLayout.setVisibility(View.INVISIBLE);
                    }
                }

                action = "stamp";

                break;

            case R.id.redo:
                // With a floating stamp, redo commits it instead of redoing a stroke.
                if (binding.paintView.mCurrentView != null)
                {
                    binding.paintView.onStampSet(binding.paintView.mCurrentView);
                    break;
                }
                binding.paintView.onClickRedo();
                break;

            case R.id.undo:
                // With a floating stamp, undo removes it instead of undoing a stroke; a real undo
                // also makes redo tappable.
                if (binding.paintView.mCurrentView != null)
                {
                    binding.paintView.onStampRemove(binding.paintView.mCurrentView);
                    break;

                }
                binding.paintView.onClickUndo();
                binding.redo.setOnClickListener(this::onClick);

                break;
            case R.id.settings:
                binding.multiplayerToolbar.setVisibility(View.VISIBLE);
                binding.toolbarLeft.setVisibility(View.GONE);
                if(binding.paintView.mCurrentView != null)
                {
                    binding.paintView.onStampSet(binding.paintView.mCurrentView);
                }
                // Opening settings refreshes the watermark switch; non-subscribers get a padlock
                // icon and a switch that does not toggle.
                if (binding.settingsLayout.getVisibility() == View.INVISIBLE)
                {
                    binding.settingsLayout.setVisibility(View.VISIBLE);
                    binding.switchWatermark.setChecked(Global.getWatermark(this));
                    if (Global.getSubscription(this))
                    {
                        binding.switchWatermark.setClickable(true);
                        binding.switchWatermark.setCompoundDrawables(null, null, null, null);
                    }
                    else
                    {
                        binding.switchWatermark.setClickable(false);
                        binding.switchWatermark.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                                R.drawable.ic_padlock), null, null, null);
                    }
                }
                else
                {
                    binding.settingsLayout.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.multiplayer:
                binding.multiplayerToolbar.setVisibility(View.VISIBLE);
                binding.toolbarLeft.setVisibility(View.GONE);

                break;
            case R.id.multiplayer_toolbar:
                binding.multiplayerToolbar.setVisibility(View.GONE);
                binding.toolbarLeft.setVisibility(View.VISIBLE);
                break;
            case R.id.print:
                binding.multiplayerToolbar.setVisibility(View.VISIBLE);
                binding.toolbarLeft.setVisibility(View.GONE);
                if(binding.paintView.mCurrentView != null)
                {
                    binding.paintView.onStampSet(binding.paintView.mCurrentView);
                }
                binding.paintView.print();
                break;
            case R.id.share:
                binding.multiplayerToolbar.setVisibility(View.VISIBLE);
                binding.toolbarLeft.setVisibility(View.GONE);
                if(binding.paintView.mCurrentView != null)
                {
                    binding.paintView.onStampSet(binding.paintView.mCurrentView);
                }
                binding.paintView.share();
                break;
            // Commits a floating stamp, then starts a new page directly when nothing needs saving,
            // or asks through showNewDialog.
            case R.id.clear:
                if(binding.paintView.mCurrentView != null) 
                {
                    binding.paintView.onStampSet(binding.paintView.mCurrentView);
                }
                if (binding.paintView.dontNeedSave()) 
                {
                    binding.paintView.clearImages();
                    binding.paintView.openNew();
                }
                else
                {
                    showNewDialog();
                    break;
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated.
        Global.setLocale(this, Global.getLanguage(this));
        binding = DataBindingUtil.setContentView(this, R.layout.activity_color);

        // Clears images and bitmaps before any setup, so the page starts empty.
        binding.paintView.clearImages();
        binding.paintView.recycleBitmaps();

        binding.close.setOnClickListener(this::onClick);

        LayoutAnimationController bottomLayoutAnimationController =
                AnimationUtils.loadLayoutAnimation(this, R.anim.slide_in_bottom_animation);
        binding.toolbarBottom.setLayoutAnimation(bottomLayoutAnimationController);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Resets the shake filter so detection starts from rest.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        // Builds the colour column, then loadImage decides whether init runs now or after a
        // download.
        initColorList();
        loadImage();
    }

    @Override
    protected void onDestroy()
    {
        // Drops any pending download poll or delayed init so neither runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Stops shake detection while paused; onResume registers it again.
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Global.hideSystemUI(this);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * True when the stamp or settings panel is showing.
     */
    public boolean windowsVisible()
    {
        return binding.stampLayout.getVisibility() == View.VISIBLE
                || binding.settingsLayout.getVisibility() == View.VISIBLE;
    }

    // polls until the file exists, then initialises the screen
    private void isLoadImage(File file)
    {
        // This checks every 100 ms for as long as the file is missing. Once it exists, init runs 1
        // s later. Both go through handler, which onDestroy clears.
        handler.postDelayed(() -> {
            if (file.exists())
            {
                binding.progress.setVisibility(View.GONE);
                // A path from the intent wins over the downloaded file.
                if (imagePath == null)
                {
                    imagePath = file.getAbsolutePath();
                }
                handler.postDelayed(this::init,1000);
            }
            else
            {
                binding.progress.setVisibility(View.VISIBLE);
                // Each poll posts the next one only after it runs, so at most one poll is pending
                // at a time.
                isLoadImage(file);
            }
        }, 100);

    }
    /**
     * Uses the same closed test as onClick: a height of 0 means hidden.
     */
    public boolean seekBarVisible()
    {
        return binding.seekBar.getHeight()!=0;
    }

    /**
     * Animates a view's height by setting its layout height on every frame; the start height is
     * captured when the animation is created, not when it starts.
     */
    private static class ResizeHeightAnimation extends Animation
    {
        private final int mStartHeight;
        private final int mHeight;
        private final View mView;

        private ResizeHeightAnimation(View view, int height)
        {
            mView = view;
            mHeight = height;
            mStartHeight = view.getHeight();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds()
        {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Linear in interpolated time; for example from 0 to 292 px, halfway gives 146 px.
            int newHeight = mStartHeight + (int) ((mHeight - mStartHeight) * interpolatedTime);
            mView.getLayoutParams().height = newHeight;
            mView.requestLayout();
        }
    }
}
