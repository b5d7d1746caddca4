/*
 * Lets the user pick a puzzle piece count and a rotation option for an image before opening
 * PuzzleActivity. The Image and an optional "path" arrive as Intent extras. onCreate resolves the
 * app's private directories, then init finds the views, shows a preview of the image and, after a
 * one-second delay, attaches the click handlers. The rotation switch toggles isRotation with an
 * animated knob. onClick copies that flag into the Image, adds the chosen "splitSize" and the
 * image path, starts the puzzle screen and finishes this one. directory, importedImgDirectory and
 * requestOptions are set in onCreate before init, because init reads them.
 */
package com.almevex.playtimecoloring.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.models.Image;

import java.io.File;

public class SelectSplitSizeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Progress bar, hidden in onClick just before the puzzle screen starts when a thumbnail
     * exists.
     */
    private ProgressBar progress;

    /**
     * file is the thumbnail for the image in the private "playtime" directory, and importedFile is
     * the entry with the same id under "imported"; both are built in init.
     */
    private File file, importedFile, directory, importedImgDirectory;
    /**
     * Path from the "path" extra, which may be null; onClick may replace it with the thumbnail's
     * absolute path.
     */
    private String path;
    private RequestOptions requestOptions;

    /**
     * Rotation choice. It flips as soon as the switch is tapped, while the knob's image and
     * gravity change only when its animation ends.
     */
    private boolean isRotation = false;
    private ImageView rotateIv;
    private TextView rotateTv;
    private FrameLayout rotateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_split_size);

        directory = getDir("playtime", Context.MODE_PRIVATE);
        importedImgDirectory = getDir("imported", Context.MODE_PRIVATE);

        // Glide options: decode the preview at 300 × 300 and round its corners with a 25 px
        // radius.
        requestOptions = new RequestOptions().override(300, 300).transforms(new RoundedCorners(25));

        init();
        animate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.hideSystemUI(this);
    }
    /*
     * METHODS
     * */
    private void animate() {
        final ImageView leftTopStar = findViewById(R.id.left_top_star);
        final ImageView rightTopStar = findViewById(R.id.right_top_star);
        final ImageView rightBottomStar = findViewById(R.id.right_bottom_star);
        final ImageView leftBottomStar = findViewById(R.id.left_bottom_star);
        Animation animStar1 = AnimationUtils.loadAnimation(this, R.anim.infinite_alpha_anim);
        leftTopStar.startAnimation(animStar1);
        rightBottomStar.startAnimation(animStar1);

        new Handler().postDelayed(() -> {
            Animation animStar2 = AnimationUtils.loadAnimation(SelectSplitSizeActivity.this, R.anim.infinite_alpha_anim);
            rightTopStar.startAnimation(animStar2);
            leftBottomStar.startAnimation(animStar2);
        }, 2000);
    }

    private void init() {
        progress = findViewById(R.id.progress);
        Button back = findViewById(R.id.back);
        Button btn5 = findViewById(R.id.five);
        Button btn10 = findViewById(R.id.ten);
        Button btn15 = findViewById(R.id.fifteen);
        Button btn20 = findViewById(R.id.twenty);
        Button btn25 = findViewById(R.id.twenty_five);
        Button btn30 = findViewById(R.id.thirty);

        rotateIv = findViewById(R.id.rotate_iv);
        rotateTv = findViewById(R.id.rotate_tv);
        rotateLayout = findViewById(R.id.rotate_layout);
        // The label starts with the "no" value, matching isRotation being false and the start-side
        // knob set below.
        String text = String.format(getString(R.string.rotate_piece), getString(R.string.no));
        rotateTv.setText(text);


        LinearLayout linearLayout1 = findViewById(R.id.linearLayout1);
        LinearLayout linearLayout2 = findViewById(R.id.linearLayout2);

        // One layout animation controller is shared by both rows of size buttons.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.recyclerview_animation);
        linearLayout1.setLayoutAnimation(controller);
        linearLayout2.setLayoutAnimation(controller);

        // The image extra is required; if it is missing, the getId() calls below throw a
        // NullPointerException.
        Image image = (Image) getIntent().getSerializableExtra("image");

        path = getIntent().getStringExtra("path");

        // The preview prefers the thumbnail named "thumbnail" plus the id. If only the imported
        // file exists, the path extra is used instead. If neither exists, no preview is shown.
        file = new File(directory, "thumbnail" + image.getId());

        importedFile = new File(importedImgDirectory, image.getId());
        if (file.exists()) {
            showSelectedImageWithAnimation(file.getAbsolutePath());
        } else if (importedFile.exists()) {
            showSelectedImageWithAnimation(path);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        rotateIv.setLayoutParams(params);

        // Handlers are attached only after 1000 ms, so taps made while the entry animations play
        // are ignored.
        new Handler().postDelayed(() -> {
            back.setOnClickListener(this);
            btn5.setOnClickListener(this);
            btn10.setOnClickListener(this);
            btn15.setOnClickListener(this);
            btn20.setOnClickListener(this);
            btn25.setOnClickListener(this);
            btn30.setOnClickListener(this);
            rotateLayout.setOnClickListener(v -> onClickRotationSwitch());
        }, 1000);
    }

    /**
     * Toggles rotation. The label and isRotation change immediately, while the knob slides with
     * one of two mirrored animations and settles on the end side with the on image, or on the
     * start side with the off image.
     */
    private void onClickRotationSwitch() {
        if (!isRotation) {
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_with_translate);
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Disabling the switch while the knob animates stops a second tap from
                    // starting another toggle mid-slide.
                    rotateLayout.setEnabled(false);
                    rotateLayout.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The knob is moved to the end side and given the on image only after the
                    // slide ends, so it does not jump before the animation plays.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.END;
                    rotateIv.setLayoutParams(params);
                    rotateIv.setImageResource(R.drawable.rotation_on);
                    rotateLayout.setEnabled(true);
                    rotateLayout.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            String text = String.format(getString(R.string.rotate_piece), getString(R.string.yes));
            rotateTv.setText(text);
            rotateIv.startAnimation(rotateAnim);
            // The flag flips right away, so a size button tapped during the slide already sends
            // the new value.
            isRotation = true;
        } else {
            // Mirror of the branch above: it slides back and settles on the start side with the
            // off image.
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_with_translate_in_right);
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    rotateLayout.setEnabled(false);
                    rotateLayout.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.START;
                    rotateIv.setLayoutParams(params);
                    rotateIv.setImageResource(R.drawable.rotation_off);
                    rotateLayout.setEnabled(true);
                    rotateLayout.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            String text = String.format(getString(R.string.rotate_piece), getString(R.string.no));
            rotateTv.setText(text);
            rotateIv.startAnimation(rotateAnim);
            isRotation = false;
        }
    }

    /**
     * Fades the preview in over 300 ms while Glide loads p, center-cropped, with the shared
     * options and a cross-fade. A null path closes the screen instead. That happens when only the
     * imported file exists and no "path" extra was passed.
     */
    private void showSelectedImageWithAnimation(String p) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);

        if (p == null) {
            onBackPressed();
            return;
        }

        ImageView selected_image_iv = findViewById(R.id.selected_image_iv);
        Glide.with(this).load(p).centerCrop().apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(selected_image_iv);
        selected_image_iv.setAnimation(anim);
    }

    /**
     * The PuzzleActivity intent is built on every click, reading the image extra again and
     * stamping the current rotation choice on it. The back button only calls onBackPressed. Every
     * other id puts its own number as "splitSize"; for example, the fifteen button sends 15.
     */
    @Override
    public void onClick(View v) {
        // splitSize starts at 10, but it is put into the intent only inside a matched case.
        int splitSize = 10;
        Intent intent = new Intent(this, PuzzleActivity.class);
        Image image = (Image) getIntent().getSerializableExtra("image");
        image.setRotation(isRotation);
        intent.putExtra("image", image);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.five:
                splitSize = 5;
                intent.putExtra("splitSize", splitSize);
                break;
            case R.id.ten:
                splitSize = 10;
                intent.putExtra("splitSize", splitSize);
                break;
            case R.id.fifteen:
                splitSize = 15;
                intent.putExtra("splitSize", splitSize);
                break;
            case R.id.twenty:
                splitSize = 20;
                intent.putExtra("splitSize", splitSize);
                break;
            case R.id.twenty_five:
                splitSize = 25;
                intent.putExtra("splitSize", splitSize);
                break;
            case R.id.thirty:
                splitSize = 30;
                intent.putExtra("splitSize", splitSize);
                break;
        }

        // When the thumbnail exists and no path came in, its absolute path is sent instead.
        // Otherwise the incoming path is sent unchanged, possibly null. Calling finish keeps this
        // screen out of the back stack, so going back from the puzzle skips the size picker.
        if (v.getId() != R.id.back) {
            if (file.exists()) {
                progress.setVisibility(View.INVISIBLE);
                if (path == null) path = file.getAbsolutePath();
                intent.putExtra("path", path);
                startActivity(intent);
                finish();
            } else {
                intent.putExtra("path", path);
                startActivity(intent);
                finish();
            }
        }
    }
}
