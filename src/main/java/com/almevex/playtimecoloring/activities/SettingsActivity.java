/*
 * Settings screen: it applies the saved locale, lists the actions and plays the star animations. A
 * single onClick routes back, subscription info, the feedback email, sharing, store rating and
 * language choice. A footer shows a name with the current year, and the version label reveals the
 * version code after five taps. Feedback builds a mailto intent whose body carries app, Android
 * and device details.
 */
package com.almevex.playtimecoloring.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.almevex.playtimecoloring.BuildConfig;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;

import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Counts taps on the version label; it resets to zero each time it reaches 5.
     */
    private int tapCount = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.info:
                startActivity(new Intent(this , SubscriptionInfoActivity.class));
                break;
            case R.id.feedback:
                sendFeedback();
                break;
            case R.id.shareApp:
                // Plain-text share through a chooser, combining the localized share_info string
                // with store links for both platforms; the subject is left empty.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_info)
                        + "\nAndroid: "
                        + "\nhttps://play.google.com/store/apps/details?id=PLAY_STORE_APP_ID"
                        + "\n iOS: "
                        + "\nhttps://itunes.apple.com/us/app/playtime-world/idAPP_STORE_ID");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"");

                startActivity(Intent.createChooser(shareIntent, "Share link!"));
                break;
            case R.id.rate:
                // Opens the store_url resource with ACTION_VIEW, the same link the rate dialog on
                // the home screen uses.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.store_url))));
                break;
            case R.id.languages:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before inflation so that labels appear in the chosen language.
        Global.setLocale(this, Global.getLanguage(this));
        setContentView(R.layout.activity_settings);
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
            Animation animStar2 = AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.infinite_alpha_anim);
            rightTopStar.startAnimation(animStar2);
            leftBottomStar.startAnimation(animStar2);
        }, 2000);
    }

    /**
     * Uppercases only the first character. Null or empty input gives "", and a string that already
     * starts upper-case is returned as is; for example, "xyz" becomes "Xyz".
     */
    private String capitalize(String str) {
        if(str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    private void init() {
        ImageView back = findViewById(R.id.btnBack);
        TextView info = findViewById(R.id.info);
        TextView feedback = findViewById(R.id.feedback);
        TextView shareApp = findViewById(R.id.shareApp);
        TextView rate = findViewById(R.id.rate);
        TextView languages = findViewById(R.id.languages);
        TextView almevex = findViewById(R.id.almevex);
        // The footer text ends with the current year read from Calendar, so it updates by itself.
        almevex.setText("Examplesoft \u00a9 ".concat(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        almevex.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplesoft.example"))));
        TextView versionName = findViewById(R.id.version_name);
        String version = BuildConfig.VERSION_NAME;
        versionName.setText("PlayTime World ".concat(version));
        versionName.setOnClickListener(v -> {
            // The pre-increment compares the new count: the fifth tap shows VERSION_CODE in a
            // toast and restarts the counting.
            if (++tapCount == 5) {
                tapCount = 0;
                Toast.makeText(SettingsActivity.this, String.valueOf(BuildConfig.VERSION_CODE), Toast.LENGTH_SHORT).show();
            }
        });
        back.setOnClickListener(this);
        info.setOnClickListener(this);
        feedback.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        rate.setOnClickListener(this);
        languages.setOnClickListener(this);
    }

    /**
     * The report starts with four blank lines, leaving room for the user's message above the app
     * version, Android release and capitalized manufacturer with model.
     */
    private void sendFeedback() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String body = "\n\n\n\n" +
                "App version: " + BuildConfig.VERSION_NAME +
                "\nAndroid version: " + Build.VERSION.RELEASE +
                "\nDevice name: " + capitalize(manufacturer) + " " + model + "\n";
        Uri emailUri = Uri.parse("mailto:" + getResources().getString(R.string.feedback_email));

        // ACTION_SENDTO with a mailto URI limits handlers to email apps. If none is installed,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
        intent.putExtra(Intent.EXTRA_SUBJECT,"Feedback from PlayTime Coloring!");
        intent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(this, "There are no email clients installed.");
        }
    }
}
