/*
 * Home screen of the app: it applies the saved locale, inflates the menu, may start billing, wires
 * three menu tiles and a settings button, and plays staggered entrance and star animations. Each
 * tile opens SelectPictureActivity with an integer "type" extra of 0, 1 or 2. On every onStart it
 * checks the launch counters and timestamps stored through Global to decide whether to show a
 * rate-the-app dialog. That dialog's buttons either defer the prompt or open the store and stop it
 * for good. init must run before animate, because animateMenuButtons uses the layout fields that
 * init fills.
 */
package com.almevex.playtimecoloring.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.billing.BillingManager;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Menu tiles, filled by init and used both as click targets and by the delayed reveal
     * animations.
     */
    private ConstraintLayout coloringLayout;
    private RelativeLayout drawingLayout;
    private RelativeLayout puzzleLayout;

    @Override
    public void onClick(View v) {
        // The three tiles differ only in the "type" extra passed to the picture picker: coloring
        // sends 0, drawing 1 and puzzle 2.
        switch (v.getId()) {
            case R.id.btnSettings:
                startActivity(new Intent(this , SettingsActivity.class));
                break;
            case R.id.coloringLayout:
                Intent imagesIntent1 = new Intent(this, SelectPictureActivity.class);
                imagesIntent1.putExtra("type", 0);
                startActivity(imagesIntent1);
                break;
            case R.id.drawingLayout:
                Intent imagesIntent2 = new Intent(this, SelectPictureActivity.class);
                imagesIntent2.putExtra("type", 1);
                startActivity(imagesIntent2);
                break;
            case R.id.puzzleLayout:
                Intent imagesIntent3 = new Intent(this, SelectPictureActivity.class);
                imagesIntent3.putExtra("type", 2);
                startActivity(imagesIntent3);
                break;
        }
    }

    @Override
    @SuppressLint("WrongThread")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates with strings in the
        // stored language.
        Global.setLocale(this, Global.getLanguage(this));
        setContentView(R.layout.activity_main);
        // A BillingManager is built only when the network is available, and the instance is not
        // kept in a field.
        if (Global.isNetworkAvailable(this)) {
            new BillingManager(this);
        }
        init();
        animate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding the system UI in onResume re-applies it each time the activity returns to the
        // foreground.
        Global.hideSystemUI(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The rate check runs on every start, including returns from other screens, not only when
        // the activity is created.
        checkDialog();
    }

    /*
     * METHODS
     * */

    private void animate () {
        // Registration is sent only when the stored uid differs from the string "-1".
        if (!Global.getUid(this).equals("-1")) {
            Global.sendRegistrationToServer(this);
        }

        Animation anim;
        anim = AnimationUtils.loadAnimation(this, R.anim.anim);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(900);

        LinearLayout title = findViewById(R.id.title);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_in_right);
        title.setLayoutAnimation(animationController);

        findViewById(R.id.btnSettings).setAnimation(anim);

        animateMenuButtons();

        final ImageView leftTopStar = findViewById(R.id.left_top_star);
        final ImageView rightTopStar = findViewById(R.id.right_top_star);
        final ImageView rightBottomStar = findViewById(R.id.right_bottom_star);
        final ImageView leftBottomStar = findViewById(R.id.left_bottom_star);
        // Top-left and bottom-right stars share one looping alpha animation. The other diagonal
        // pair starts its own copy 2000 ms later, so the two pairs pulse out of step.
        Animation animStar1 = AnimationUtils.loadAnimation(this, R.anim.infinite_alpha_anim);
        leftTopStar.startAnimation(animStar1);
        rightBottomStar.startAnimation(animStar1);

        new Handler().postDelayed(() -> {
            Animation animStar2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.infinite_alpha_anim);
            rightTopStar.startAnimation(animStar2);
            leftBottomStar.startAnimation(animStar2);
        }, 2000);
    }

    /**
     * Reveals the tiles one after another with the bounce animation: puzzle at 200 ms, coloring at
     * 700 ms and drawing at 1200 ms. Coloring uses startAnimation, which plays at once; the other
     * two use setAnimation, which is picked up on the view's next draw.
     */
    private void animateMenuButtons () {
        new Handler().postDelayed(() -> {
            puzzleLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            puzzleLayout.setAnimation(anim);
        }, 200);

        new Handler().postDelayed(() -> {
            coloringLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            coloringLayout.startAnimation(anim);
        }, 700);

        new Handler().postDelayed(() -> {
            drawingLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            drawingLayout.setAnimation(anim);
        }, 1200);
    }

    /**
     * Nothing happens once the rate state has been saved. The first prompt comes after 15 recorded
     * launches or 15 days from the first-launch stamp, whichever is first, and it sets the
     * first-rate flag. Later prompts check only elapsed time against the longer interval, measured
     * from firstLaunch, which the Later button resets. Example: first launch on day 0 and 15th
     * launch on day 4 shows the prompt; tapping Later on day 4 puts the next prompt on a start
     * more than 91 days later.
     */
    private void checkDialog() {
        if (Global.loadRateState(this)) return;

        // 15 days × 86,400,000 ms per day = 1,296,000,000 ms.
        long millis_15Days = 1296000000L;

        int launchCount = Global.loadLaunchCount(this);
        long firstLaunch = Global.loadFirstLaunch(this);

        // A zero stamp means none was saved yet, so the current time becomes the first launch and
        // the 15-day window starts now.
        if (firstLaunch == 0)  {
            firstLaunch = System.currentTimeMillis();
            Global.saveFirstLaunch(this, firstLaunch);
        }

        if (!Global.loadFirstRateState(this)) {
            if (launchCount >= 15 || System.currentTimeMillis() >= firstLaunch + millis_15Days) {
                Global.saveFirstRateState(this);
                showRateDialog();
            }
        } else {
            // 7,889,400,000 ms is about 91.3 days.
            long millis_91Days = 7889400000L;
            if (System.currentTimeMillis() >= firstLaunch + millis_91Days) {
                showRateDialog();
            }
        }
    }

    /**
     * Looks up the three tiles and the settings button and makes this activity their click
     * listener. The tile fields must be set before the delayed callbacks in animateMenuButtons
     * run.
     */
    private void init() {
        coloringLayout = findViewById(R.id.coloringLayout);
        coloringLayout.setOnClickListener(this);
        drawingLayout = findViewById(R.id.drawingLayout);
        drawingLayout.setOnClickListener(this);
        puzzleLayout = findViewById(R.id.puzzleLayout);
        puzzleLayout.setOnClickListener(this);
        ImageView btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
    }

    /**
     * The stored launch count is reset to zero as soon as the prompt is built, whatever button the
     * user then picks. Cancelling with back or an outside tap leaves firstLaunch unchanged.
     */
    private void showRateDialog() {
        Global.saveLaunchCount(this, 0);

        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate_app);
        // The transparent window background lets the layout's own shape show through.
        // requireNonNull fails at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView later = dialog.findViewById(R.id.later);
        TextView now = dialog.findViewById(R.id.now);
        TextView msg = dialog.findViewById(R.id.message);

        // Each label gets a diagonal linear gradient from (0,0) to (text width, text size). The
        // width is measured from the string resource, and CLAMP keeps the end colors beyond that
        // box.
        float msgWidth = msg.getPaint().measureText(getString(R.string.rate_us_1));
        Shader textShader = new LinearGradient(0, 0, msgWidth, msg.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"),
                        Color.parseColor("#7782FF")
                }, null, Shader.TileMode.CLAMP);
        msg.getPaint().setShader(textShader);

        float laterWidth = later.getPaint().measureText(getString(R.string.later));
        Shader textShader1 = new LinearGradient(0, 0, laterWidth, later.getTextSize(),
                new int[]{
                        Color.parseColor("#74387E"),
                        Color.parseColor("#7782FF")
                }, null, Shader.TileMode.CLAMP);
        later.getPaint().setShader(textShader1);

        float nowWidth = now.getPaint().measureText(getString(R.string.rate_now));
        Shader textShader2 = new LinearGradient(0, 0, nowWidth, now.getTextSize(),
                new int[]{
                        Color.parseColor("#B64DD1"),
                        Color.parseColor("#FF7777")
                }, null, Shader.TileMode.CLAMP);
        now.getPaint().setShader(textShader2);

        // Later restarts the time window from now; the launch count was already reset above.
        later.setOnClickListener(v -> {
            Global.saveFirstLaunch(MainActivity.this, System.currentTimeMillis());
            dialog.dismiss();
        });

        // Rate now opens the store link and saves the rate state, which makes checkDialog return
        // early from then on.
        now.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.store_url))));
            Global.saveRateState(MainActivity.this);
            dialog.dismiss();
        });
        // The dialog is not shown over an activity that is already finishing.
        if (!isFinishing()) dialog.show();

        // The not-focusable flag set before show keeps the dialog from taking focus as it appears.
        // The activity's system UI visibility is then copied to the dialog's decor view, and the
        // flag is cleared so the buttons can take input.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
