/*
 * Builds the language picker and restarts the app when a language is chosen. It gathers language
 * codes from English plus the three stored category lists and shows each code by its native name
 * in a single-choice list. The stored language starts checked. A tap saves the new code and
 * relaunches MainActivity in a fresh task.
 */
package com.almevex.playtimecoloring.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists English and every language the stored categories carry, by language code.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved locale is applied before the layout is inflated, so the screen's own strings
        // appear in that language.
        Global.setLocale(this, Global.getLanguage(this));
        setContentView(R.layout.activity_language);
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        List<String> languages = new ArrayList<>();
        // English always comes first, whatever the categories carry.
        languages.add("en");
        for (String key : new String[]{"category_list", "drawing_category_list", "puzzle_category_list"}) {
            for (Category category : Global.getCategoryList(this, key)) {
                // A category with no language list adds nothing.
                if (category.getLanguages() == null) continue;
                for (Language language : category.getLanguages()) {
                    // The contains check drops duplicates and keeps the order in which codes are
                    // first met across the three lists.
                    if (!languages.contains(language.getName())) {
                        languages.add(language.getName());
                    }
                }
            }
        }
        // Each language is shown by its own name, e.g. "es" as "español".
        List<String> names = new ArrayList<>();
        for (String code : languages) {
            Locale locale = new Locale(code);
            names.add(locale.getDisplayLanguage(locale));
        }

        ListView listView = findViewById(R.id.language_list);
        // The names list shares its indexes with the languages list, so a row's position maps
        // straight back to its code.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // The stored code's index in the codes list picks the row to check.
        listView.setItemChecked(languages.indexOf(Global.getLanguage(this)), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Global.setLanguage(this, languages.get(position));
            // Screens apply the language when they are created, so the app restarts at the menu.
            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task drops every open screen, so none is left showing the old language.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the system bars are hidden again each time the screen returns.
        Global.hideSystemUI(this);
    }
}
