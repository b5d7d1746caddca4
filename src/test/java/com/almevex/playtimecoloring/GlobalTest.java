/*
 * Checks two kinds of value that Global keeps in the "PlayTimeColoring" preferences, under
 * Robolectric. The first is the once-a-day check, which compares the current day with the day
 * stored under "last_day" and then stores the current day. The second is the JSON round trip of
 * image and category lists under a key the caller chooses. Each test starts from fresh
 * preferences, so the first day check reports a new day.
 */
package com.almevex.playtimecoloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.almevex.playtimecoloring.models.Category;
import com.almevex.playtimecoloring.models.Image;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Global: the stored values the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void isSameDayComparesWithThePreviousCallsDay() {
        assertFalse("first launch", Global.isSameDay(app));
        // The first call stored the current day, so a second call on the same day returns true.
        assertTrue(Global.isSameDay(app));
        // Overwriting the stored day with another value acts like a launch on a different day,
        // without moving the clock.
        app.getSharedPreferences("PlayTimeColoring", Context.MODE_PRIVATE).edit().putString("last_day", "20000101").apply();
        assertFalse("stored day is another day", Global.isSameDay(app));
        assertTrue("today is stored again", Global.isSameDay(app));
    }

    @Test
    public void listsRoundTripThroughStoredJson() {
        assertTrue(Global.getImageList(app, "image_list").isEmpty());
        String images = "[{\"id\":\"7\",\"path\":\"/p/7\",\"thumbnailPath\":\"/p/t7\",\"order\":3,\"category\":\"A\","
                + "\"subCategory\":\"B\",\"completedPer\":0.5,\"splitSize\":16,\"rotation\":true,\"collectedPiecesList\":[2,5]}]";
        List<Image> list = new Gson().fromJson(images, new TypeToken<List<Image>>() {}.getType());
        Global.setImageList(app, list, "in_progress_image_list");
        // Comparing the re-serialised JSON with the input text shows that every field survives,
        // including the float, the boolean and the nested piece list. A field that was not stored
        // would be missing from the output.
        assertEquals(images, new Gson().toJson(Global.getImageList(app, "in_progress_image_list")));

        String categories = "[{\"category\":\"A\",\"order\":1,\"subCategories\":[{\"subCategory\":\"B\",\"order\":2}],"
                + "\"languages\":[{\"name\":\"es\",\"value\":\"Ae\"}]}]";
        List<Category> tree = new Gson().fromJson(categories, new TypeToken<List<Category>>() {}.getType());
        Global.setCategoryList(app, tree, "category_list");
        assertEquals(categories, new Gson().toJson(Global.getCategoryList(app, "category_list")));
    }
}
