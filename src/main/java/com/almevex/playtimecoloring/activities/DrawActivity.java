/*
 * Runs the drawing screen. It reads the launch extras to decide which page to open, waits for a
 * downloaded picture when needed, and then wires the toolbars to the PaintView held in binding.
 * selectTool keeps tool, prevTool and the button icons in step and tells PaintView which mode and
 * colour to use; the seek bars turn their progress into sizes and opacities for the current tool.
 * Settings, favourites and the subscription flag come from Global's preferences and are reread
 * when needed. Clicks other than close are ignored until init sets isLoadImage, and a stamp still
 * floating is committed before the page is changed or exported.
 */
package com.almevex.playtimecoloring.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.adapters.CircularItemAdapter;
import com.almevex.playtimecoloring.adapters.ColorAdapter;
import com.almevex.playtimecoloring.adapters.StampAdapter;
import com.almevex.playtimecoloring.databinding.ActivityDrawBinding;
import com.almevex.playtimecoloring.models.Image;
import com.almevex.playtimecoloring.models.Stamp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The activity is itself the seek bar listener, so seekBar and opacitySeekBar both report to
 * onProgressChanged, which tells them apart by identity.
 */
public class DrawActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Static and reassigned in onCreate, so it always holds the binding of the most recently
     * created DrawActivity.
     */
    public static ActivityDrawBinding binding;
    /**
     * True while the side toolbars are hidden; PaintView then keeps the colour button showing.
     */
    public static boolean collapse = false;
    /**
     * Becomes true in init once a page is set up. Until then onClick ignores everything but close,
     * and back falls through to the default behaviour.
     */
    public boolean isLoadImage = false;

    /**
     * ACTIONS, ICONS, SELECTED_ICONS and the tools array built in init are parallel: an index must
     * mean the same tool in all four, because selectTool and onClick translate between them by
     * position.
     */
    private static final String[] ACTIONS = {"brush", "pencil", "dynamic_pen", "marker", "airBrush",
            "transparent", "erase", "fill", "blur", "stamp"};
    private static final int[] ICONS = {R.drawable.draw_brush, R.drawable.draw_pencil,
            R.drawable.draw_dynamic_pen, R.drawable.marker, R.drawable.air_brush, R.drawable.transparent,
            R.drawable.eraser, R.drawable.fill, R.drawable.draw_blur, R.drawable.stamp};
    private static final int[] SELECTED_ICONS = {R.drawable.draw_brush_selected, R.drawable.draw_pencil_selected,
            R.drawable.draw_dynamic_pen_selected, R.drawable.marker_selected, R.drawable.air_brush_selected,
            R.drawable.transparent_selected, R.drawable.eraser_selected, R.drawable.fill_selected,
            R.drawable.draw_blur_selected, R.drawable.stamp_selected};
    // tool buttons in the order of ACTIONS
    private ImageView[] tools;
    /**
     * tool is the current index into ACTIONS. prevTool is the tool that setColor returns to when a
     * colour is picked while erasing.
     */
    private int tool = 0;
    private int prevTool = 0;

    /**
     * imageList holds the stored stamp entries as read from preferences. stampList holds those
     * that have an id, each pointing at its local file once downloaded.
     */
    private final ArrayList<Stamp> stampList = new ArrayList<>();
    private final ArrayList<Image> imageList = new ArrayList<>();
    private final ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * The colour used for new strokes and tinted onto the colour button; setColor replaces it.
     */
    private int currentColor = -16750539;
    /**
     * Index of the selected swatch in colorList. It is always taken modulo the list size, because
     * the list can shrink when favourites drop out.
     */
    private int selectedColorPosition = 8;
    /**
     * The launch mode from the "type" extra. loadImage branches on it, and init shows the shape
     * switch and selects the fill tool for "temp" and "custom".
     */
    private String type = "none";
    /**
     * imagePath and blank are both handed to PaintView.initDraw; imagePath comes from the "path"
     * extra or from the downloaded picture.
     */
    private String imagePath = null;
    private boolean blank = false;
    /**
     * Runs the polling in isLoadImage and the delayed init; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    private SensorManager mSensorManager;
    /**
     * mAccel is the filtered change in acceleration magnitude. mAccelCurrent and mAccelLast are
     * the magnitudes of the latest two readings.
     */
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

    private final SensorEventListener mSensorListener = new SensorEventListener()
    {
        public void onSensorChanged(SensorEvent se)
        {
            // The shake preference is read on every sensor event, so toggling switchShake takes
            // effect at once.
            if (Global.getShake(DrawActivity.this))
            {
                float x = se.values[0];
                float y = se.values[1];
                float z = se.values[2];
                mAccelLast = mAccelCurrent;
                mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
                float delta = mAccelCurrent - mAccelLast;
                // Each step keeps 90% of the previous value and adds the new change, so a phone
                // held still decays towards 0. From rest, a jump from 9.8 to 25 m/s² adds about
                // 15.2 and passes the threshold of 10 in one reading.
                mAccel = mAccel * 0.9f + delta; // perform low-cut filter

                // a shake clears the page
                if (mAccel > 10)
                {
                    // Resets the paint view, drops placed images and reopens the picture, then
                    // detaches save, undo and redo, since nothing new is left to save.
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

    private String action()
    {
        // Name of the current tool, used by every tool-specific switch below.
        return ACTIONS[tool];
    }

    private boolean hasSize()
    {
        // Pencil, dynamic pen, fill, blur and stamp have no size bar.
        return Arrays.asList("brush", "marker", "airBrush", "transparent", "erase").contains(action());
    }

    private boolean hasOpacity()
    {
        // selectTool shows the size button when the tool is in either this list or the size list.
        return Arrays.asList("brush", "pencil", "marker").contains(action());
    }

    // The preview inside the size button grows with the size: 5 gives 9 dp, 100 gives 33 dp.
    private void brushSizeImage(int size)
    {
        // At a densityDpi of 320, size 5 gives 9.25 dp, which is 18.5 px and truncates to 18.
        int px = (int) convertDpToPixel(8 + size / 4f);
        binding.brushSizeImg.getLayoutParams().width = px;
        binding.brushSizeImg.getLayoutParams().height = px;
        binding.brushSizeImg.requestLayout();
    }

    private void colorLongClicked(int position, int y)
    {
        // Masking off alpha makes "%06X" always print six digits, so GetMaterialColors receives a
        // #RRGGBB string. The shade ring is then centred on y.
        int color = colorList.get(position % colorList.size()) & 0x00ffffff;
        ArrayList<Integer> list = Global.GetMaterialColors(String.format("#%06X", color));
        initCircularListView(list, y);
    }

    // A stamp still floating over the page is drawn onto it.
    private void commitStamp()
    {
        // mCurrentView is the stamp still being placed; onStampSet draws it onto the page.
        if (binding.paintView.mCurrentView != null)
        {
            binding.paintView.onStampSet(binding.paintView.mCurrentView);
        }
    }

    private float convertDpToPixel(float dp)
    {
        // Multiplies by densityDpi / 160, the dp-to-pixel ratio; the result is not rounded.
        return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
    }

    private void deactivateSaveUndoRedo()
    {
        // With the listeners detached the buttons do nothing. activateUndoBtn and the undo case in
        // onClick attach them again.
        binding.save.setOnClickListener(null);
        binding.redo.setOnClickListener(null);
        binding.undo.setOnClickListener(null);
    }

    private void init()
    {
        binding.progress.setVisibility(View.GONE);
        // MULTIPLY tints the colour button's image with the current colour.
        binding.color.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
        binding.paintView.setVisibility(View.VISIBLE);
        binding.drawLayout.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.recyclerview_animation));
        // The order must match ACTIONS, because onClick finds a tool by its index in this array.
        tools = new ImageView[]{binding.brush, binding.pencil, binding.dynamicPen, binding.marker, binding.airBrush,
                binding.transparent, binding.eraser, binding.fill, binding.blur, binding.stamp};
        // The flag must be set before performClick, because onClick ignores tool buttons while it
        // is false.
        isLoadImage = true;
        // Starts with both toolbars shown and the brush selected; selectTool also sets up
        // PaintView for that tool.
        setCollapse(false);
        selectTool(0);
        if (type.equals("temp") || type.equals("custom"))
        {
            binding.switchShape.setVisibility(View.VISIBLE);
            binding.fill.performClick();
        }
        StampAdapter.setSelectedPosition(-1);
        // initStamp fills the stamp grid and starts thumbnail downloads. initPaintView defers the
        // page set-up to the next layout pass.
        initStamp();
        initSettings();
        initPaintView();
    }

    private void initCircularListView(ArrayList<Integer> colors, int y)
    {
        CircularItemAdapter adapter = new CircularItemAdapter(getLayoutInflater(), colors, this, 1);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200);
        binding.myCircularList.setAnimation(anim);

        binding.myCircularList.setVisibility(View.VISIBLE);
        // Centres the ring vertically on y using the list's current height, which is 0 if the list
        // has never been laid out.
        binding.myCircularList.setY(y - binding.myCircularList.getHeight() / 2);
        binding.myCircularList.setOnItemClickListener((view, position) ->
        {
            // Without a subscription only the first three shades are selectable.
            if (!Global.getSubscription(this) && position > 2)
            {
                // Shades come lightest first, so positions 0 to 2 are the three lightest tints.
                // The ring stays open after this redirect.
                startActivity(new Intent(this, SubscriptionInfoActivity.class));
            }
            else
            {
                setColor(colors.get(position));
                binding.myCircularList.setVisibility(View.GONE);
            }
        });
        binding.myCircularList.setAdapter(adapter);
    }

    // The 24 default colours come first; a subscriber's favourites from the colour picker follow.
    private void initColorList()
    {
        colorList.clear();
        for (int i = 1; i <= 24; i++)
        {
            // Colours are looked up by the names color1 to color24, so the resources must exist
            // under exactly those names.
            int resID = getResources().getIdentifier("color" + i, "color", getPackageName());
            colorList.add(ContextCompat.getColor(this, resID));
        }
        if (Global.getSubscription(this))
        {
            for (int color : Global.getFavColors(this))
            {
                // Zero marks an empty favourite slot, which Global.getFavColors returns by
                // default.
                if (color != 0)
                {
                    colorList.add(color);
                }
            }
        }
        binding.colorRv.setHasFixedSize(true);
        binding.colorRv.setLayoutManager(new LinearLayoutManager(this));
        ColorAdapter adapter = new ColorAdapter(colorList, this::colorClicked, this::colorLongClicked, 1,
                selectedColorPosition % colorList.size());
        binding.colorRv.setAdapter(adapter);
        binding.colorRv.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_color_animation));
        binding.colorRv.scheduleLayoutAnimation();
    }

    private void initPaintView()
    {
        // The fields are captured when the listener is registered, so the page is created with
        // these values even if the fields change before layout.
        String finalImagePath = imagePath;
        String finalType = type;
        boolean finalBlank = blank;
        binding.drawLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The page fills the drawing area; the toolbars lie over its edges.
                binding.drawLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener removes itself first, so initDraw runs only once, after the layout
                // has real sizes. initDraw takes the height before the width.
                binding.paintView.initDraw(DrawActivity.this, binding.drawLayout.getHeight(),
                        binding.drawLayout.getWidth(), finalType, finalImagePath, finalBlank);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSettings()
    {
        binding.switchShape.setChecked(Global.getEditableShape(this));
        binding.switchWatermark.setChecked(Global.getWatermark(this));
        binding.switchShake.setChecked(Global.getShake(this));
        // Non-subscribers cannot toggle the watermark. The touch listener still fires for them and
        // opens the subscription screen.
        binding.switchWatermark.setClickable(Global.getSubscription(this));
        binding.switchWatermark.setOnTouchListener((view, motionEvent) ->
        {
            if (!Global.getSubscription(this))
            {
                startActivity(new Intent(this, SubscriptionInfoActivity.class));
            }
            // Returning false passes the touch on to the switch, which only acts on it when it is
            // clickable.
            return false;
        });
        binding.switchWatermark.setOnCheckedChangeListener((compoundButton, b) ->
                Global.setWatermark(this, b));
        // Sidebars are switched on every time the screen initialises; the switch hides them.
        Global.setSideBars(this, true);
        binding.switchSidebar.setChecked(true);
        binding.paintView.switchSidebars(1);
        binding.switchSidebar.setOnCheckedChangeListener((compoundButton, isChecked) ->
        {
            Global.setSideBars(this, isChecked);
            // Turning sidebars off collapses the toolbars, and setCollapse keeps the colour button
            // visible.
            setCollapse(!isChecked);
        });
        // The settings panel starts hidden; the settings button toggles it.
        binding.settingsLayout.setVisibility(View.INVISIBLE);
        binding.switchShape.setOnCheckedChangeListener((compoundButton, isChecked)
                -> Global.setEditableShape(this, isChecked));
        binding.switchShake.setOnCheckedChangeListener((compoundButton, isChecked)
                -> Global.setShake(this, isChecked));
        binding.seekBar.setOnSeekBarChangeListener(this);
        binding.opacitySeekBar.setOnSeekBarChangeListener(this);
    }

    private void initStamp()
    {
        binding.paintView.changeColor(currentColor, 1f);
        binding.stampLayout.setLayoutManager(new GridLayoutManager(this, 5));
        binding.stampLayout.setHasFixedSize(true);

        // Both lists are rebuilt from preferences on every call, because each stamp click calls
        // this again and the stored list may have changed since.
        imageList.clear();
        stampList.clear();
        imageList.addAll(Global.getImageList(this, "drawing_stamp_list"));
        for (Image image : imageList)
        {
            // Entries without an id stay out of the grid but are still passed to downloadImages,
            // which skips entries without a path.
            if (image.getId() != null)
            {
                Stamp stamp = new Stamp();
                File file = new File(getDir("playtime", MODE_PRIVATE), image.getId());
                // prefer the downloaded copy when present
                stamp.setPath(file.exists() ? file.getAbsolutePath() : image.getPath());
                stamp.setOrder(image.getOrder());
                stamp.setId(image.getId());
                stamp.setThumbnailPath(image.getThumbnailPath());
                stampList.add(stamp);
            }
        }
        // With no stamps no adapter is set, and onClick then never opens the empty panel.
        if (!stampList.isEmpty())
        {
            binding.stampLayout.setAdapter(new StampAdapter(this, stampList, binding.paintView, binding.drawLayout, 4));
        }
        // Each call queues another thumbnail-only download per stamp under the "STAMPS" group.
        Global.downloadImages(this, imageList, false, "STAMPS");
    }

    private void loadImage()
    {
        Bundle extras = getIntent().getExtras();
        // A "path" extra takes precedence: "blank" is only read when no path is given.
        if (extras != null && extras.containsKey("path"))
        {
            imagePath = getIntent().getStringExtra("path");
        }
        else if (extras != null && extras.containsKey("blank"))
        {
            blank = getIntent().getBooleanExtra("blank", false);
        }

        // getStringExtra can return null. Then nothing initialises, isLoadImage stays false, and
        // only close and back respond.
        if (extras != null && extras.containsKey("type"))
            type = getIntent().getStringExtra("type");

        if (type == null)
            return;
        // "none", "my" and "custom" (an imported photo) initialise at once; "temp" waits for its
        // picture's download.
        if (type.equals("none") || type.equals("my") || type.equals("custom"))
        {
            init();
        }
        else if (extras != null && extras.containsKey("image"))
        {
            // For other types the picture is looked for under its id in the private "playtime"
            // folder. Without an "image" extra nothing initialises.
            Image image = (Image) getIntent().getSerializableExtra("image");
            if (image != null)
            {
                File file = new File(getDir("playtime", MODE_PRIVATE), image.getId());
                if (file.exists())
                {
                    // An explicit "path" extra wins over the downloaded file.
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

    private void onSavePressed()
    {
        // Hides the multiplayer toolbar and commits any floating stamp, so the stamp is part of
        // the saved page.
        binding.multiplayerToolbar.setVisibility(View.GONE);
        commitStamp();
        if (binding.paintView.saveToExternalStorage())
        {
            Global.showToast(this, getResources().getString(R.string.save_message));
            // Only a successful save resets the save icon. If saving fails but dontNeedSave is
            // true, the page counts as already saved.
            binding.save.setImageResource(R.drawable.save);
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

    // The height runs from its current value to the target; 0 means hidden.
    private void resizeHeight(View view, int height, int duration)
    {
        // Starts from the view's current height, so a bar hidden mid-animation shrinks from
        // wherever it is.
        ValueAnimator animator = ValueAnimator.ofInt(view.getLayoutParams().height, height);
        animator.setDuration(duration);
        animator.addUpdateListener(animation ->
        {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.start();
    }

    private void selectTool(int index)
    {
        // A floating stamp is committed before the tool changes.
        commitStamp();
        // prevTool is only updated when entering erase, so tapping the eraser twice keeps the real
        // previous tool.
        if (ACTIONS[index].equals("erase") && tool != index)
        {
            prevTool = tool;
        }
        tool = index;
        int padding = (int) getResources().getDimension(R.dimen.standard_padding_size);
        for (int i = 0; i < tools.length; i++)
        {
            tools[i].setImageResource(i == index ? SELECTED_ICONS[i] : ICONS[i]);
            // The selected tool loses its padding, so its icon appears larger. Unselected icons
            // get the standard padding on the left, top and right, and the bottom padding is
            // always 0.
            tools[i].setPadding(i == index ? 0 : padding, i == index ? 0 : padding, i == index ? 0 : padding, 0);
        }
        boolean sized = hasSize() || hasOpacity();
        binding.brushSize.setClickable(sized);
        // INVISIBLE keeps the button's space, so the toolbar layout does not shift between tools.
        binding.brushSize.setVisibility(sized ? View.VISIBLE : View.INVISIBLE);
        binding.color.setVisibility(View.VISIBLE);
        // Every tool starts from the current colour at full opacity. Transparent and erase
        // override this below, and switching away from them restores it.
        binding.paintView.changeColor(currentColor, 1f);
        switch (action())
        {
            case "brush":
                brushSizeImage(binding.paintView.getBrushSize());
                binding.paintView.brush();
                break;
            case "pencil":
                binding.paintView.pencil();
                break;
            case "dynamic_pen":
                binding.paintView.dynamic_pen();
                break;
            case "marker":
                brushSizeImage(binding.paintView.getMarkerSize());
                binding.paintView.marker();
                break;
            case "airBrush":
                brushSizeImage(binding.paintView.getAirBrushSize());
                binding.paintView.airBrush();
                break;
            case "transparent":
                brushSizeImage(binding.paintView.getTransparentSize());
                // Transparent mode uses the current colour at half opacity.
                binding.paintView.changeColor(currentColor, 0.5f);
                binding.paintView.transparent();
                break;
            case "erase":
                brushSizeImage(binding.paintView.getEraserSize());
                // Erasing draws opaque white over the page.
                binding.paintView.changeColor(Color.WHITE, 1f);
                binding.paintView.erase();
                break;
            case "fill":
                binding.paintView.fill();
                break;
            case "blur":
                binding.paintView.blur();
                break;
            case "stamp":
                binding.paintView.stamp(binding.drawLayout);
                break;
        }
    }

    private void setCollapse(boolean collapsed)
    {
        // collapse is static, so it is also readable outside this activity. Hiding uses GONE, so
        // the toolbars give up their space.
        collapse = collapsed;
        int visibility = collapsed ? View.GONE : View.VISIBLE;
        binding.toolbarBottom.setVisibility(visibility);
        binding.toolbarRight.setVisibility(visibility);
        binding.collapse.setImageResource(collapsed ? R.drawable.draw_expand : R.drawable.draw_collapse);
        if (collapsed)
        {
            binding.color.setVisibility(View.VISIBLE);
        }
    }

    private void setColor(int color)
    {
        // currentColor is set first, so selectTool(prevTool) below passes the new colour to
        // changeColor.
        currentColor = color;
        binding.color.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        binding.paintView.changeColor(color, 1f);
        // The eraser paints white, so picking a colour while erasing restores the tool that was
        // active before it.
        if (action().equals("erase"))
        {
            selectTool(prevTool);
        }
    }

    private void setGradient(TextView tv, String start, String end)
    {
        // The gradient spans the measured text width and slopes down by the text size; CLAMP keeps
        // the end colours beyond that span.
        float width = tv.getPaint().measureText(tv.getText().toString());
        tv.getPaint().setShader(new LinearGradient(0, 0, width, tv.getTextSize(),
                new int[]{Color.parseColor(start), Color.parseColor(end)}, null, Shader.TileMode.CLAMP));
    }

    // Opacity uses PaintView's reversed scale: the top of the bar (100) gives 1, fully opaque.
    private void showBrushSeekBar()
    {
        int height = (int) convertDpToPixel(146);
        // A new max makes the bar report its old progress, which would resize the new tool.
        binding.seekBar.setOnSeekBarChangeListener(null);
        // The air brush bar tops out at 70, so progress plus 30 reaches sizes up to 100.
        binding.seekBar.setMax(action().equals("airBrush") ? 70 : 100);
        switch (action())
        {
            case "brush":
                binding.seekBar.setProgress(binding.paintView.getBrushSize());
                // Example: an opacity of 100 shows as progress 1. The opacity bar keeps its
                // listener, but onProgressChanged maps the value back through 101 - progress, so
                // the tool gets the same opacity again.
                binding.opacitySeekBar.setProgress(101 - binding.paintView.getBrushOpacity());
                break;
            case "pencil":
                binding.opacitySeekBar.setProgress(101 - binding.paintView.getPencilOpacity());
                break;
            case "marker":
                binding.seekBar.setProgress(binding.paintView.getMarkerSize());
                binding.opacitySeekBar.setProgress(101 - binding.paintView.getMarkerOpacity());
                break;
            case "erase":
                binding.seekBar.setProgress(binding.paintView.getEraserSize());
                break;
            case "transparent":
                binding.seekBar.setProgress(binding.paintView.getTransparentSize());
                break;
            case "airBrush":
                binding.seekBar.setProgress(binding.paintView.getAirBrushSize() - 30);
                break;
        }
        binding.seekBar.setOnSeekBarChangeListener(this);
        // Only the bars the tool uses are grown; the others stay at height 0.
        if (hasSize())
        {
            resizeHeight(binding.seekBar, height, 150);
        }
        if (hasOpacity())
        {
            resizeHeight(binding.opacitySeekBar, height, 150);
        }
    }

    private void showColorPickerDialog()
    {
        // The picker receives the current colour, and its result returns in onActivityResult.
        Intent intent = new Intent(this, ColorPickerActivity.class);
        intent.putExtra("color", currentColor);
        startActivityForResult(intent, 0);
    }

    // Asks whether to save, then leaves the screen (exit) or opens a new page.
    private void showSaveDialog(boolean exit)
    {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_exit);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is shown unfocusable, so opening it does not bring back the system bars.
        // After show, the activity's system UI flags are copied onto the dialog, and only then is
        // focus allowed.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The dialog is two thirds as wide as the container.
        dialog.getWindow().setLayout(binding.containerLayout.getWidth() * 2 / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView noSave = dialog.findViewById(R.id.exit);
        TextView save = dialog.findViewById(R.id.save_and_exit);
        setGradient(dialog.findViewById(R.id.message), "#74387E", "#7782FF");
        setGradient(noSave, "#74387E", "#7782FF");
        setGradient(save, "#B64DD1", "#FF7777");

        noSave.setOnClickListener(view ->
        {
            dialog.dismiss();
            leaveOrNewPage(exit);
        });
        save.setOnClickListener(view ->
        {
            // Saves, then leaves or clears the page in the same way as the other button.
            binding.paintView.saveToExternalStorage();
            dialog.dismiss();
            leaveOrNewPage(exit);
        });

        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void leaveOrNewPage(boolean exit)
    {
        if (exit)
        {
            finish();
            return;
        }
        // A new page also drops placed images and detaches save, undo and redo until something is
        // drawn.
        binding.paintView.openNew();
        binding.paintView.clearImages();
        deactivateSaveUndoRedo();
    }

    /**
     * Save and undo only respond once something has been drawn; deactivateSaveUndoRedo detaches
     * them again.
     */
    public void activateUndoBtn()
    {
        // Redo is not attached here; the undo case in onClick attaches it.
        binding.undo.setOnClickListener(this::onClick);
        binding.save.setOnClickListener(this::onClick);
    }

    public void colorClicked(int position)
    {
        // Picking a swatch closes open panels and shrinks both size bars before the colour is
        // applied.
        hideWindows();
        hideSeekBar(binding.seekBar);
        hideSeekBar(binding.opacitySeekBar);
        selectedColorPosition = position;
        setColor(colorList.get(position % colorList.size()));
    }

    public void hideSeekBar(SeekBar seekBar)
    {
        resizeHeight(seekBar, 0, 100);
    }

    public void hideWindows()
    {
        // Re-hides the system bars together with every floating panel.
        Global.hideSystemUI(this);
        binding.stampLayout.setVisibility(View.INVISIBLE);
        binding.settingsLayout.setVisibility(View.INVISIBLE);
        binding.multiplayerToolbar.setVisibility(View.GONE);
        binding.myCircularList.setVisibility(View.GONE);
        binding.bottomLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any OK result that carries data is taken as a picked colour; requestCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        // The picker stores the colour among the favourites too, so the list is rebuilt.
        if (resultCode == RESULT_OK && data != null)
        {
            initColorList();
            setColor(data.getIntExtra("color", currentColor));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Before init there is no page to save, so the default back behaviour applies.
        if (isLoadImage)
        {
            if (binding.paintView.dontNeedSave())
            {
                finish();
            }
            else
            {
                showSaveDialog(true);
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
        // Close is handled before the loading check, so it works while the page is still loading.
        if (view.getId() == R.id.close)
        {
            onBackPressed();
            return;
        }
        if (!isLoadImage)
        {
            return;
        }

        // Any other click closes open panels.
        if (view.getId() != R.id.multiplayer)
        {
            binding.multiplayerToolbar.setVisibility(View.GONE);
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
            hideSeekBar(binding.seekBar);
            hideSeekBar(binding.opacitySeekBar);
        }
        binding.myCircularList.setVisibility(View.GONE);
        binding.bottomLayout.setVisibility(View.GONE);

        // tools is built in init before isLoadImage turns true, so this lookup by identity always
        // has an array. -1 means the view is not a tool button.
        int index = Arrays.asList(tools).indexOf(view);
        if (index >= 0)
        {
            if (view.getId() == R.id.stamp)
            {
                // The stamp list is reloaded before the tool is selected, so it picks up stamps
                // downloaded since the last click.
                initStamp();
            }
            selectTool(index);
            if (view.getId() == R.id.stamp && !stampList.isEmpty())
            {
                // Repeated stamp clicks toggle the panel.
                binding.stampLayout.setVisibility(binding.stampLayout.getVisibility() == View.INVISIBLE
                        ? View.VISIBLE : View.INVISIBLE);
            }
            return;
        }

        switch (view.getId())
        {
            case R.id.save:
                onSavePressed();
                break;
            case R.id.brush_size:
                // A height of 0 means a bar is hidden, so this toggles them.
                if (binding.seekBar.getLayoutParams().height != 0 || binding.opacitySeekBar.getLayoutParams().height != 0)
                {
                    hideSeekBar(binding.seekBar);
                    hideSeekBar(binding.opacitySeekBar);
                }
                else
                {
                    showBrushSeekBar();
                }
                break;
            case R.id.ruler:
                binding.paintView.ruler(this, binding.drawLayout);
                // The icon follows PaintView's ruler flag, read after the toggle call.
                binding.ruler.setImageResource(binding.paintView.ruler ? R.drawable.draw_ruler_selected : R.drawable.draw_ruler);
                break;
            case R.id.color:
                // When collapsed, this brings back only the right toolbar.
                binding.toolbarRight.setVisibility(View.VISIBLE);
                binding.color.setColorFilter(currentColor, PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color_picker:
                showColorPickerDialog();
                break;
            case R.id.collapse:
                setCollapse(!collapse);
                break;
            case R.id.redo:
                // While a stamp is still floating, redo commits it instead of replaying history.
                if (binding.paintView.mCurrentView != null)
                {
                    binding.paintView.onStampSet(binding.paintView.mCurrentView);
                    break;
                }
                binding.paintView.onClickRedo();
                break;
            case R.id.undo:
                // While a stamp is still floating, undo removes it instead of stepping back.
                if (binding.paintView.mCurrentView != null)
                {
                    binding.paintView.onStampRemove(binding.paintView.mCurrentView);
                    break;
                }
                binding.paintView.onClickUndo();
                // Redo becomes active only after an undo, because activateUndoBtn attaches save
                // and undo alone.
                binding.redo.setOnClickListener(this::onClick);
                break;
            case R.id.settings:
                binding.multiplayerToolbar.setVisibility(View.VISIBLE);
                commitStamp();
                if (binding.settingsLayout.getVisibility() == View.INVISIBLE)
                {
                    binding.settingsLayout.setVisibility(View.VISIBLE);
                    // Re-reads the stored watermark value each time the panel opens.
                    binding.switchWatermark.setChecked(Global.getWatermark(this));
                    // The padlock is refreshed on every opening, since the subscription may have
                    // changed.
                    if (Global.getSubscription(this))
                    {
                        binding.switchWatermark.setClickable(true);
                        // Null drawables remove the padlock.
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
                break;
            case R.id.print:
                binding.multiplayerToolbar.setVisibility(View.VISIBLE);
                commitStamp();
                binding.paintView.print();
                break;
            case R.id.share:
                binding.multiplayerToolbar.setVisibility(View.VISIBLE);
                commitStamp();
                binding.paintView.share();
                break;
            case R.id.clear:
                commitStamp();
                // With no unsaved changes a new page opens directly; otherwise the user is asked
                // whether to save first.
                if (binding.paintView.dontNeedSave())
                {
                    leaveOrNewPage(false);
                }
                else
                {
                    showSaveDialog(false);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (seekBar == binding.opacitySeekBar)
        {
            // Progress 0 counts as 1, so opacity stays within 1 to 100: progress 1 gives 100 and
            // progress 100 gives 1.
            int opacity = 101 - Math.max(progress, 1);
            switch (action())
            {
                case "brush":
                    binding.paintView.setBrushOpacity(opacity);
                    break;
                case "pencil":
                    binding.paintView.setPencilOpacity(opacity);
                    break;
                case "marker":
                    binding.paintView.setMarkerOpacity(opacity);
                    break;
            }
            return;
        }
        // Tools never receive a size under 5.
        progress = Math.max(progress, 5);
        // Because the clamp comes before the air brush shift, its smallest size is 35, and
        // brushSizeImage below gets the bar value rather than the shifted size.
        switch (action())
        {
            case "brush":
                binding.paintView.setBrushSize(progress);
                break;
            case "marker":
                binding.paintView.setMarkerSize(progress);
                break;
            case "erase":
                binding.paintView.setEraserSize(progress);
                break;
            case "transparent":
                binding.paintView.setTransparentSize(progress);
                break;
            case "airBrush":
                // The air brush bar runs 0..70 shifted by 30, so its real size runs 30..100.
                binding.paintView.setAirBrushSize(progress + 30);
                break;
        }
        brushSizeImage(progress);
    }

    /**
     * Start and stop of a touch need no handling, because every change arrives through
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The saved language is applied before the layout is inflated, so the inflated strings use
        // that locale.
        Global.setLocale(this, Global.getLanguage(this));
        binding = DataBindingUtil.setContentView(this, R.layout.activity_draw);

        // Drops any images and bitmaps the paint view holds before a page is loaded.
        binding.paintView.clearImages();
        binding.paintView.recycleBitmaps();

        binding.toolbarBottom.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.slide_in_bottom_animation));

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccel = 0.00f;
        // Seeding both magnitudes with gravity makes the first reading from a phone at rest give a
        // change near 0, so it does not count as a shake.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        initColorList();
        // initColorList runs first so the swatches exist. loadImage then either initialises at
        // once or starts polling for the download.
        loadImage();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels pending polls and the delayed init, so neither runs against the destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // A shake cannot clear the page in the background.
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Immersive mode is reapplied on every return, and the accelerometer is listened to only
        // while the screen is resumed.
        Global.hideSystemUI(this);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    // polls until the file exists, then initialises the screen; onDestroy stops it
    private void isLoadImage(File file)
    {
        // Checks every 100 ms by posting a new check rather than recursing on the stack. Once the
        // file appears, init runs after a further second.
        handler.postDelayed(() -> {
            if (file.exists())
            {
                binding.progress.setVisibility(View.GONE);
                // As in loadImage, an explicit "path" extra wins over the downloaded file.
                if (imagePath == null)
                {
                    imagePath = file.getAbsolutePath();
                }
                handler.postDelayed(this::init, 1000);
            }
            else
            {
                binding.progress.setVisibility(View.VISIBLE);
                isLoadImage(file);
            }
        }, 100);
    }
}
