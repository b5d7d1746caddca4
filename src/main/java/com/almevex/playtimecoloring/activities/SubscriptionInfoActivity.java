/*
 * Shows the weekly, monthly and yearly subscription options with their store prices and starts a
 * purchase when one is tapped. onStart creates a BillingManager when the network is up, and
 * getProductDetailsList takes product details, caches them and fills the three price labels.
 * onResume resets all three buttons to the plain background with this activity as their click
 * listener, then highlights the stored current plan if a subscription is active. onClick hands a
 * cached product, picked by a fixed list index, to the billing manager, or shows the no-internet
 * dialog when offline.
 */
package com.almevex.playtimecoloring.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;
import com.almevex.playtimecoloring.Global;
import com.almevex.playtimecoloring.R;
import com.almevex.playtimecoloring.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionInfoActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Created only in billingManager() while online; it stays null otherwise and is released in
	 * onDestroy.
	 */
	private BillingManager mBillingManager;
	/**
	 * Cache of the latest product details; onClick reads it by index: 1 for weekly, 0 for monthly
	 * and 2 for yearly.
	 */
	private final List<ProductDetails> productDetailsList = new ArrayList<>();
	private TextView weekly;
	private TextView monthly;
	private TextView yearly;
	private boolean isButtonPressed;
	/**
	 * Weekly label with the regular price. It is null until getProductDetailsList has seen the
	 * weekly product, and initActiveBackgroundResource reuses it to replace the trial text.
	 */
	private String textWeekly;

	private void animate(){
		ImageView leftTop = findViewById(R.id.left_top_star);
		ImageView rightTop = findViewById(R.id.right_top_star);
		ImageView rightBottom = findViewById(R.id.right_bottom_star);
		ImageView lightBottom = findViewById(R.id.left_bottom_star);

		// One Animation instance drives both diagonal stars so they run in step; the other pair
		// starts 2000 ms later, which offsets the two diagonals.
		Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.infinite_alpha_anim);
		leftTop.startAnimation(animFadeIn);
		rightBottom.startAnimation(animFadeIn);

		new Handler().postDelayed(()->{
			Animation animFadeInn = AnimationUtils.loadAnimation(this, R.anim.infinite_alpha_anim);
			rightTop.startAnimation(animFadeInn);
			lightBottom.startAnimation(animFadeInn);
		},2000);
	}
	
	private void billingManager() {
		if (Global.isNetworkAvailable(this)) {
			// Called from every onStart; the null check keeps a restart from creating a second
			// manager. When offline, nothing is created and a later onStart tries again.
			if (mBillingManager == null) {
				mBillingManager = new BillingManager(this);
			}
		}
	}

	/**
	 * Turns an ISO 8601 billing period into a day count string, counting each week as 7 days.
	 * "P3D" gives "3", "P2W" gives "14" and "P1W3D" gives 1*7+3 = "10". Null or empty input, and
	 * periods with neither W nor D such as months or years, give "".
	 */
	private String getTheNumberOfFreeTrialDays(String duration) {
		String text = "";
		if (duration != null && !duration.isEmpty()) {
			String splitDuration = duration.replace("P", "");
			if (splitDuration.contains("D") && !splitDuration.contains("W")) {
				text = splitDuration.replace("D", "");
			} else if (splitDuration.contains("W") && !splitDuration.contains("D")) {
				int free = Integer.valueOf(splitDuration.replace("W", ""));
				text = String.valueOf(free * 7);
			} else if (splitDuration.contains("W") && splitDuration.contains("D")) {
				int weeks = Integer.valueOf(splitDuration.split("W")[0]);
				// D is removed first, so "1W3D" becomes "1W3" and the part after W is the day
				// count.
				int days = Integer.valueOf(splitDuration.replace("D", "").split("W")[1]);
				int total = weeks * 7 + days;
				text = String.valueOf(total);
			}
		}
		return text;
	}

	private void init() {
		Button back = findViewById(R.id.btnBack);
		back.setOnClickListener(v -> onBackPressed());
		weekly = findViewById(R.id.weekly);
		monthly = findViewById(R.id.monthly);
		yearly = findViewById(R.id.yearly);
		TextView terms = findViewById(R.id.terms);
		// LinkMovementMethod makes the links inside these texts tappable.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		TextView priv_pol = findViewById(R.id.priv_pol);
		priv_pol.setMovementMethod(LinkMovementMethod.getInstance());
		TextView face_fans = findViewById(R.id.face_fans);
		face_fans.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void initBackgroundResource() {
		weekly.setBackgroundResource(R.drawable.button_background_0);
		monthly.setBackgroundResource(R.drawable.button_background_0);
		yearly.setBackgroundResource(R.drawable.button_background_0);

		// Reattaching this activity as listener undoes any null listener that
		// initActiveBackgroundResource set for the previously active plan.
		weekly.setOnClickListener(this);
		monthly.setOnClickListener(this);
		yearly.setOnClickListener(this);

	}

	@SuppressLint("SetTextI18n")
	public void getProductDetailsList(List<ProductDetails> productDetailsList) {
		// Replaces the cache rather than appending to it, so repeated deliveries don't duplicate
		// products.
		this.productDetailsList.clear();
		this.productDetailsList.addAll(productDetailsList);
		Log.d("Tag", "getSkuDetails " + productDetailsList);
		for (int i = 0; i < this.productDetailsList.size(); i++) {

			// Only the first subscription offer is read. Its last pricing phase is used as the
			// regular price, and for weekly a first phase ahead of it is treated as the trial.
			List<ProductDetails.PricingPhase> pricingPhaseList = this.productDetailsList
					.get(i)
					.getSubscriptionOfferDetails()
					.get(0)
					.getPricingPhases()
					.getPricingPhaseList();

			switch (this.productDetailsList.get(i).getProductId()) {
				case "playtimecoloring_subscription_weekly": {
					textWeekly = getString(R.string.sub_weekly) + " " + pricingPhaseList
							.get(pricingPhaseList.size() - 1)
							.getFormattedPrice();
					TextView subText = findViewById(R.id.sub_text);
					// An existing weekly subscriber sees only the regular price, with the trial
					// note hidden.
					if (Global.getSubscriptionWeekly(this)) {
						weekly.setText(textWeekly);
						subText.setVisibility(View.INVISIBLE);
					} else {
						// Example: phases [P3D trial, 2.99 weekly] put "3" into sub_free and the
						// second phase's price into sub_text.
						if (pricingPhaseList.size() > 1) {
							String freeTime = getTheNumberOfFreeTrialDays(pricingPhaseList.get(0).getBillingPeriod());
							subText.setVisibility(View.VISIBLE);
							subText.setText(String.format(getString(R.string.sub_text), pricingPhaseList.get(1).getFormattedPrice()));
							weekly.setText(String.format(getString(R.string.sub_free), freeTime));
						} else {
							weekly.setText(textWeekly);
							subText.setVisibility(View.INVISIBLE);
						}
					}
				}
				break;
				case "playtimecoloring_subscription_monthly": {
					String monthly_ = getString(R.string.sub_monthly) + " " + pricingPhaseList
							.get(pricingPhaseList.size() - 1)
							.getFormattedPrice();
					monthly.setText(monthly_);
				}
				break;
				case "playtimecoloring_subscription_yearly": {
					String yearly_ = getString(R.string.sub_yearly) + " " + pricingPhaseList
							.get(pricingPhaseList.size() - 1)
							.getFormattedPrice();
					yearly.setText(yearly_);
				}
				break;
			}
		}
	}

	public void initActiveBackgroundResource() {
		// With no stored previous product there is nothing to highlight.
		if (Global.getSubscriptionOldSku(this) == null) {
			return;
		}
		// Highlights the stored plan and resets the other two. It also clears that plan's click
		// listener, so tapping the current plan starts no purchase.
		switch (Global.getSubscriptionOldSku(this)) {
			case "playtimecoloring_subscription_monthly": {
				monthly.setBackgroundResource(R.drawable.button_background_selected);
				weekly.setBackgroundResource(R.drawable.button_background_0);
				yearly.setBackgroundResource(R.drawable.button_background_0);
				monthly.setOnClickListener(null);
			}
			break;
			case "playtimecoloring_subscription_weekly": {
				// Swaps the trial text that getProductDetailsList may have set for the plain price
				// and hides the trial note.
				weekly.setText(textWeekly);
				findViewById(R.id.sub_text).setVisibility(View.INVISIBLE);
				weekly.setBackgroundResource(R.drawable.button_background_selected);
				monthly.setBackgroundResource(R.drawable.button_background_0);
				yearly.setBackgroundResource(R.drawable.button_background_0);
				weekly.setOnClickListener(null);
			}
			break;
			case "playtimecoloring_subscription_yearly": {
				yearly.setBackgroundResource(R.drawable.button_background_selected);
				weekly.setBackgroundResource(R.drawable.button_background_0);
				monthly.setBackgroundResource(R.drawable.button_background_0);
				yearly.setOnClickListener(null);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// With no product details cached yet, a tap only shows the no-internet dialog when offline
		// and otherwise does nothing.
		if (!productDetailsList.isEmpty()) {
			switch (v.getId()) {
				case R.id.weekly:
				if (Global.isNetworkAvailable(this)) {
					mBillingManager.launchBillingFlow(productDetailsList.get(1), 1);
				} else {
					Global.showCheckInetDialog(this);
				}
				break;

				case R.id.monthly:
					if (Global.isNetworkAvailable(this)) {
						// The second launchBillingFlow argument is 1 when switching from the
						// stored yearly plan to monthly and 3 otherwise; weekly always passes 1
						// and yearly always passes 3.
						if ("playtimecoloring_subscription_yearly".equals(Global.getSubscriptionOldSku(this))) {
							mBillingManager.launchBillingFlow(productDetailsList.get(0), 1);
						}else {
							mBillingManager.launchBillingFlow(productDetailsList.get(0), 3);
						}
					} else {
						Global.showCheckInetDialog(this);
					}
					break;

				case R.id.yearly:
					if (Global.isNetworkAvailable(this)) {
						mBillingManager.launchBillingFlow(productDetailsList.get(2), 3);
					} else {
						Global.showCheckInetDialog(this);
					}
					break;
			}
			isButtonPressed = true;
		} else {
			if (!Global.isNetworkAvailable(this)) {
				Global.showCheckInetDialog(this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_info);
		init();
		animate();
	}

	@Override
	protected void onDestroy() {
		// Ends the billing connection only if onStart created one.
		if (mBillingManager != null) {
			mBillingManager.endConnection();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Global.hideSystemUI(this);
		// The reset must run before the highlighting, or it would clear the selected background
		// and restore the cleared listener.
		initBackgroundResource();
		if (Global.getSubscription(this)) {
			initActiveBackgroundResource();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		billingManager();
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hides the system bars again on every focus change, in addition to onResume.
		Global.hideSystemUI(this);
	}
}
