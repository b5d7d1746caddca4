/*
 * A dialog-sized screen where the user picks a color with a ColorPickerView and keeps colors in
 * numbered favourite slots, whose values are read and written through Global.getFavColors and
 * Global.setFavColors. The field active holds the view id of the selected slot, with 0 meaning
 * none, and color holds the picker's latest value. onColorChanged previews that value on the
 * selected slot, colorClicked moves the selection and saves colors, and resetClick empties a slot.
 * The OK button saves the color and returns it in the "color" extra.
 */
package com.almevex.playtimecoloring.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;

import java.util.ArrayList;
import java.util.Objects;

@SuppressLint("NonConstantResourceId")
public class ColorPickerActivity extends Activity implements ColorPickerView.OnColorChangedListener,View.OnClickListener,View.OnTouchListener {
    /**
     * View id of the selected favourite slot, or 0 when no slot is selected.
     */
    private int active = 0;
    private int color;

    ImageView closeButton;

    private void addToFavourites(int value) {
        // The slot index comes from the digits in the view's resource entry name, so "color3"
        // gives "3" and index 2. This needs active to be a non-zero id whose name holds digits, or
        // parseInt throws.
        @SuppressLint("DiscouragedApi") String res = getResources().getResourceEntryName(active);
        String number = res.replaceAll("\\D+", "");
        ArrayList<Integer> arr = Global.getFavColors(ColorPickerActivity.this);
        arr.set(Integer.parseInt(number) - 1, value);
        Global.setFavColors(ColorPickerActivity.this, arr);
    }
    /**
     * Stores 0 in the slot, which setColors treats as empty and leaves untinted.
     */
    private void removeFromFavourites() {
        @SuppressLint("DiscouragedApi") String res = getResources().getResourceEntryName(active);
        String number = res.replaceAll("\\D+", "");
        ArrayList<Integer> arr = Global.getFavColors(ColorPickerActivity.this);
        arr.set(Integer.parseInt(number) - 1, 0);
        Global.setFavColors(ColorPickerActivity.this, arr);
    }
    private void setColors() {
        ArrayList<Integer> arr = Global.getFavColors(this);
        for(int i=0;i<arr.size();i++) {
            // Slot views are found by the names "color1", "color2" and so on, matching list index
            // i plus one.
            ImageView imageView = findViewById(getResources().getIdentifier("color" + (i + 1), "id", getPackageName()));
            if(arr.get(i) != 0) {
                imageView.setColorFilter(arr.get(i), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
    /**
     * Always tints the tapped slot with the current color. Tapping the selected slot saves the
     * color and deselects it, tapping with no selection selects the slot, and otherwise the
     * highlight moves.
     */
    public void colorClicked(View v) {
        int id = v.getId();
        ImageView imageView = findViewById(id);
        imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        if(active == id) {
            addToFavourites(color);
            active = 0;
            imageView.setBackground(null);
        }
        else {
            if(active == 0) {
                active = id;
                imageView.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_button_background_pressed));
            }
            else {
                this.findViewById(active).setBackground(null);
                this.findViewById(id).setBackground(ContextCompat.getDrawable(this,R.drawable.ic_button_background_pressed));
                // The current color is stored in the slot being left, then in the newly selected
                // one.
                addToFavourites(color);
                active = id;
                addToFavourites(color);
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okButton) {
            // With no slot selected the screen closes without a result set, so the caller sees the
            // default RESULT_CANCELED.
            if(active != 0) {
                addToFavourites(color);
                Intent intent = new Intent().putExtra("color", color);
                setResult(RESULT_OK,intent);
            }
            finish();
        }
    }
    @Override
    public void onColorChanged(int color) {
        // Kept so that later slot taps and OK save the most recent picker value.
        this.color = color;
        if(active != 0) {
            ImageView imageView = findViewById(active);
            imageView.setColorFilter(color,PorterDuff.Mode.MULTIPLY);
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_color_picker);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Bundle extras = getIntent().getExtras();
        // Starting without extras makes requireNonNull throw. A missing "color" key reads as 0.
        int color = Objects.requireNonNull(extras).getInt("color");
        setColors();
        ColorPickerView colorPickerView = findViewById(R.id.cpv_color_picker_view);
        Button okButton = findViewById(R.id.okButton);
        closeButton = findViewById(R.id.close);
        // The first slot starts selected, so picker changes preview on it at once.
        active = R.id.color1;
        closeButton.setOnTouchListener(this);
        // The listener is attached before the initial color is set, so any notification from
        // setColor reaches onColorChanged.
        colorPickerView.setOnColorChangedListener(this);
        colorPickerView.setColor(color, true);
        okButton.setOnClickListener(this);
        setFinishOnTouchOutside(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The window takes 75% of the screen width, and its height keeps the screen's aspect. For
        // 1080x1920 this gives 810 wide and 810*1920/1080 = 1440 high.
        width = (int) (0.75 * width);
        float height = (float) width * dm.heightPixels / dm.widthPixels;
        getWindow().setLayout(width, (int) height);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.hideSystemUI(ColorPickerActivity.this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.close) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    closeButton.setImageResource(R.drawable.close);
                    break;
                case MotionEvent.ACTION_UP:
                    closeButton.setImageResource(R.drawable.close);
                    finish();
                    break;
            }
            return true;
        }
        return false;
    }

    public void resetClick(View view) {
        // With no slot selected, a reset does nothing.
        if(active != 0) {
            ImageView imageView = findViewById(active);
            imageView.setColorFilter(null);
            imageView.setBackground(null);
            removeFromFavourites();
            active = 0;
        }
    }
}
