/*
 * Robolectric tests drive the subscription screen, the main menu and the lock icons of the picture
 * and colour pickers against the stub BillingClient. The stub's static catalogue and pending
 * purchase are set in each test and cleared in resetBilling. Billing answers arrive as posted
 * main-looper messages, so every tap is followed by idle() before the test checks Global's stored
 * subscription state. locks() counts visible lock icons across two activities as the measure of
 * what is unlocked.
 */
package com.almevex.playtimecoloring;

import static com.almevex.playtimecoloring.MenuTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almevex.playtimecoloring.activities.ColorActivity;
import com.almevex.playtimecoloring.activities.MainActivity;
import com.almevex.playtimecoloring.activities.SelectPictureActivity;
import com.almevex.playtimecoloring.activities.SubscriptionInfoActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Product ids are this prefix plus the plan name, e.g. playtimecoloring_subscription_yearly,
     * and Global's stored old SKU is compared against that full id.
     */
    private static final String PLAN = "playtimecoloring_subscription_";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The stub's products and purchases are static, so without this reset one test's catalogue or
     * held purchase would leak into the next; withoutPurchaseTheMenuRestoresUnpaid relies on no
     * purchase being held.
     */
    @After
    public void resetBilling() {
        BillingClient.setTestProducts(Collections.emptyList());
        BillingClient.setTestPurchase(null);
    }

    /** A plan with its pricing phases, given as price and billing period pairs. */
    private static ProductDetails plan(String name, String... phases) {
        // Phases come in (price, period) pairs, so ("Free", "P1W", "€0.99", "P1W") gives a free
        // week and then €0.99 weekly; an odd count throws ArrayIndexOutOfBoundsException at
        // phases[i + 1].
        List<ProductDetails.PricingPhase> list = new ArrayList<>();
        for (int i = 0; i < phases.length; i += 2) {
            list.add(new ProductDetails.PricingPhase(phases[i], phases[i + 1]));
        }
        return new ProductDetails(PLAN + name, Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(list)));
    }

    private static void idle() {
        // Running 1.5 s of looper time delivers the billing stub's posted answers, so callers can
        // assert right after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Locks shown on the coloring picker's grid and on the shades of the first colour. */
    private int locks() {
        // Three images in one category, with image_free_count set to 1, give the grid pictures to
        // lock; apply() updates the in-memory preferences at once, before the activity reads them.
        app.getSharedPreferences("PlayTimeColoring", 0).edit().putInt("image_free_count", 1)
                .putString("category_list", "[{\"category\":\"Animals\"}]")
                .putString("image_list", "[{\"id\":\"a\",\"category\":\"Animals\"},{\"id\":\"b\",\"category\":\"Animals\"},"
                        + "{\"id\":\"c\",\"category\":\"Animals\"}]").apply();
        RecyclerView grid = start(SelectPictureActivity.class, new Intent(app, SelectPictureActivity.class).putExtra("type", 0))
                .findViewById(R.id.grid_view);
        // getChildCount covers only the children the RecyclerView has laid out, not the whole
        // adapter.
        int locks = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.locked_img).getVisibility() == View.VISIBLE) locks++;
        }
        ColorActivity color = start(ColorActivity.class, new Intent(app, ColorActivity.class).putExtra("type", "none"));
        ((RecyclerView) color.findViewById(R.id.color_rv)).getChildAt(0).performLongClick();
        ViewGroup shades = color.findViewById(R.id.my_circular_list);
        for (int i = 0; i < shades.getChildCount(); i++) {
            if (shades.getChildAt(i).findViewById(R.id.lock).getVisibility() == View.VISIBLE) locks++;
        }
        return locks;
    }

    @Test
    public void subscriptionShowsPlansBuysAndUnlocks() {
        // Weekly has a free P1W trial and then €0.99 per P1W, so its button is expected to read "7
        // days free", with the follow-on price in sub_text.
        BillingClient.setTestProducts(Arrays.asList(plan("yearly", "€19.99", "P1Y"),
                plan("weekly", "Free", "P1W", "€0.99", "P1W"), plan("monthly", "€2.99", "P1M")));
        // Only a yearly flow can complete, because the stub cancels flows for any other product;
        // it also holds no purchase until then, so locks() still expects nine.
        BillingClient.setTestPurchase(new Purchase(PLAN + "yearly", "token"));
        assertEquals(2 + 7, locks());
        SubscriptionInfoActivity screen = start(SubscriptionInfoActivity.class, null);
        assertEquals("7 days free|then €0.99 per week|Monthly €2.99|Yearly €19.99", text(screen, R.id.weekly) + "|"
                + text(screen, R.id.sub_text) + "|" + text(screen, R.id.monthly) + "|" + text(screen, R.id.yearly));

        // The user leaves the weekly payment unfinished: still unpaid.
        tap(screen, R.id.weekly);
        // The weekly flow came back USER_CANCELED because the pending purchase is for yearly, so
        // nothing was stored.
        assertFalse(Global.getSubscription(app));
        tap(screen, R.id.yearly);
        assertTrue(Global.getSubscription(app));
        assertEquals(PLAN + "yearly", Global.getSubscriptionOldSku(app));
        assertFalse(screen.findViewById(R.id.yearly).hasOnClickListeners());
        assertTrue(screen.findViewById(R.id.monthly).hasOnClickListeners());
        assertEquals(0, locks());

        // A new install restores the held plan from the menu.
        app.getSharedPreferences("PlayTimeColoring", 0).edit().clear().commit();
        // The preferences are wiped, so the old SKU can only come back from the menu querying the
        // stub, which now holds the yearly purchase made above.
        start(MainActivity.class, null);
        assertEquals(PLAN + "yearly", Global.getSubscriptionOldSku(app));
    }

    @Test
    public void withoutPurchaseTheMenuRestoresUnpaid() {
        // The stored state claims a monthly plan, but the stub holds no purchase, so the menu's
        // query returns an empty list and both values are cleared.
        Global.setSubscription(app, true);
        Global.setSubscriptionOldSku(app, PLAN + "monthly");
        start(MainActivity.class, null);
        assertFalse(Global.getSubscription(app));
        assertNull(Global.getSubscriptionOldSku(app));
    }

    @Test
    public void offlineTapShowsCheckConnectionDialog() {
        BillingClient.setTestProducts(Collections.singletonList(plan("monthly", "€2.99", "P1M")));
        BillingClient.setTestPurchase(new Purchase(PLAN + "monthly", "token"));
        SubscriptionInfoActivity online = start(SubscriptionInfoActivity.class, null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped after the plans have loaded, which checks that a tap on a loaded
        // plan still raises the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(online, R.id.monthly);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please check your internet connection and try again.", message.getText().toString());
        assertFalse(Global.getSubscription(app));

        // Opened offline, the screen has no plans, and a tap says the same.
        SubscriptionInfoActivity offline = start(SubscriptionInfoActivity.class, null);
        // When started with no active network, the screen fills in no prices, so the label keeps
        // its string resource.
        assertEquals(app.getString(R.string.sub_monthly), text(offline, R.id.monthly));
        tap(offline, R.id.weekly);
        // One dialog for each offline tap.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void freeTrialDaysFromBillingPeriod() {
        SubscriptionInfoActivity screen = start(SubscriptionInfoActivity.class, null);
        // Worked lengths: P3D is 3 days, P2W is 2 × 7 = 14, and P1W3D is 7 + 3 = 10; P1M gives an
        // empty count, so months are not turned into days.
        String[] periods = {"P3D", "P2W", "P1W3D", "P1M"};
        String[] shown = {"3 days free", "14 days free", "10 days free", " days free"};
        for (int i = 0; i < periods.length; i++) {
            screen.getProductDetailsList(Collections.singletonList(plan("weekly", "Free", periods[i], "€0.99", "P1W")));
            assertEquals(shown[i], text(screen, R.id.weekly));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.sub_text).getVisibility());
        }
        // No trial phase, or a weekly subscriber: the plain price.
        screen.getProductDetailsList(Collections.singletonList(plan("weekly", "€0.99", "P1W")));
        assertEquals("Weekly €0.99", text(screen, R.id.weekly));
        // With no trial, the price line is hidden but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.sub_text).getVisibility());
        Global.setSubscriptionWeekly(app, true);
        screen.getProductDetailsList(Collections.singletonList(plan("weekly", "Free", "P1W", "€0.99", "P1W")));
        assertEquals("Weekly €0.99", text(screen, R.id.weekly));
    }
}
