/*
 * Runs the donation screen: it connects to the billing library, loads product details for six
 * donation SKUs, and starts a purchase flow when one of three buttons is tapped. Once connected,
 * and again after each completed purchase, it reloads owned purchases into purchasedItems,
 * consuming the three repeatable SKUs and acknowledging the three permanent ones. A completed
 * purchase shows a thank-you dialog and marks the user as pro. If the user was not pro when the
 * screen opened, leaving it by back restarts PokedexActivity. The options menu offers a code
 * prompt, the owned list, a restore from purchase history and a price list.
 */
package com.norrora.pocketdexter.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import app.device.DeviceUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.Analytics;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.DevLog;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.ui.AlertDialogsKt;
import com.google.android.material.snackbar.Snackbar;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own click listener for the three donation buttons and as the billing client's
 * purchase listener, so onClick starts purchases and onPurchasesUpdated receives their results.
 */
public final class DonationActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener {

	/**
	 * Product details from the last successful query; it stays empty until then, so onClick and
	 * the price list have nothing to offer before that query answers.
	 */
	private final ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
	/**
	 * Holds at most one owned purchase per known SKU and is rebuilt by queryPurchases. It decides
	 * which SKU each button buys and what the inventory dialog lists.
	 */
	private final ArrayList<Purchase> purchasedItems = new ArrayList<>();

	/**
	 * Built by setupBillingClient during onCreate and closed in onDestroy.
	 */
	private BillingClient billingClient;
	/**
	 * True when the user was not pro as the screen opened; onPurchaseFinished copies it into
	 * restartOnExit.
	 */
	private boolean adsEnabled;
	/**
	 * When true, a back press restarts PokedexActivity with the appReset extra before this screen
	 * closes.
	 */
	private boolean restartOnExit;

	/**
	 * Picks the message by response code: 3 gives the billing-unavailable text and any other code
	 * the generic one. The code is then appended, so code 6 gives the generic text plus a line
	 * reading Error code (6), and the code is logged through DevLog.
	 */
	private void showBillingError(int billingResponseCode) {
		String error = (billingResponseCode != 3) ? getString(R.string.donation_failed_generic_error) : getString(R.string.donation_failed_billing_unavailable);
		error += "\nError code (" + billingResponseCode + ")";
		AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog(this);
		builder.setTitle("Oops");
		builder.setMessage(error);
		builder.setPositiveButton("OK", null);
		builder.show();
		DevLog.logEventWithInt(this, 4, billingResponseCode);
	}

	/**
	 * Reached only from the reset_all code prompt; it changes no purchase and only logs and shows
	 * a snackbar.
	 */
	private void consumeAllPurchases() {
		Log.e("PKDX - DonationActivity", "consumeAllPurchases call in production !!");
		View mainLayout = findViewById(R.id.donation_main_layout);
		makeSnackbar(mainLayout, "This code cannot be used with this app", Snackbar.LENGTH_LONG).show();
	}
	/**
	 * Walks purchasedItems and skips any purchase not in the PURCHASED state, so pending ones wait
	 * for a later query. Results arrive asynchronously in one ConsumeListener or
	 * AcknowledgeListener per purchase.
	 */
	private void consumeOrAcknowledgePurchases() {
		for (Purchase item : purchasedItems) {
			if (item.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
				continue;
			if (isConsumable(item)) {
				ConsumeParams.Builder builder = ConsumeParams.newBuilder();
				builder.setPurchaseToken(item.getPurchaseToken());
				billingClient.consumeAsync(builder.build(), new ConsumeListener(item));
			} else {
				AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
				builder.setPurchaseToken(item.getPurchaseToken());
				billingClient.acknowledgePurchase(builder.build(), new AcknowledgeListener(item));
			}
		}
	}

	/**
	 * These three lookups are linear searches that return the first entry with a matching SKU, or
	 * null when none matches. Objects.equals lets a null SKU be passed without throwing.
	 */
	private SkuDetails findSkuDetails(String sku) {
		for (SkuDetails detail : skuDetailsList)
			if (Objects.equals(detail.getSku(), sku))
				return detail;
		return null;
	}
	private Purchase findPurchase(List<Purchase> purchases, String sku) {
		for (Purchase p : purchases)
			if (Objects.equals(p.getSku(), sku))
				return p;
		return null;
	}
	private PurchaseHistoryRecord findPurchaseHistoryRecord(List<PurchaseHistoryRecord> purchases, String sku) {
		for (PurchaseHistoryRecord p : purchases)
			if (Objects.equals(p.getSku(), sku))
				return p;
		return null;
	}

	/**
	 * Shows a thank-you text matched to the size of the donation, whether permanent or repeatable,
	 * and falls back to a fixed English line for any other SKU or a null one.
	 */
	private void onPurchaseFinished(Purchase purchase) {
		Log.d("PKDX - DonationActivity", "onIabPurchaseFinished");
		Log.d("PKDX - DonationActivity", "User just purchased " + purchase.getSku());
		DevLog.logEventWithText(this, 3, purchase.getSku());
		String thankYouMessage = null;
		if (purchase.getSku() != null) {
			switch (purchase.getSku()) {
				case "pocketdex_donation_small":
				case "pocketdex_donation_small_permanent":
					thankYouMessage = getString(R.string.donation_small_thanks);
					break;
				case "pocketdex_donation_medium":
				case "pocketdex_donation_medium_permanent":
					thankYouMessage = getString(R.string.donation_medium_thanks);
					break;
				case "pocketdex_donation_large":
				case "pocketdex_donation_large_permanent":
					thankYouMessage = getString(R.string.donation_large_thanks);
					break;
			}
		}
		if (thankYouMessage == null)
			thankYouMessage = "Thank you for your donation !";

		AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog(this);
		builder.setTitle(R.string.donation_success);
		builder.setMessage(thankYouMessage);
		builder.setPositiveButton("OK", null);
		builder.show();
		// Pro status is saved before the purchase is consumed or acknowledged; the queryPurchases
		// call below takes that step.
		AppSettings.setProUser(this, true);
		DevLog.logEvent(this, 6);
		Log.d("PKDX - DonationActivity", "DevLog.PURCHASE_SUCCESS");
		// Only a user who was not pro on opening needs the restart on exit.
		restartOnExit = adsEnabled;
		queryPurchases();
	}

	/**
	 * Uses the same match rule as findPurchase on the given list, but returns only whether a match
	 * exists.
	 */
	private boolean hasPurchase(ArrayList<Purchase> purchasedItems, String sku) {
		for (Purchase item : purchasedItems)
			if (Objects.equals(item.getSku(), sku))
				return true;
		return false;
	}

	/**
	 * Registers this activity as the purchase listener and enables pending purchases. Product and
	 * purchase queries wait for a setup result of code 0. A failed setup leaves the screen open
	 * with no product details, so every button shows the error snackbar. A lost connection closes
	 * the screen with result code 3.
	 */
	private void setupBillingClient() {
		BillingClient.Builder builder = BillingClient.newBuilder(this);
		builder.setListener(this);
		builder.enablePendingPurchases();
		billingClient = builder.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
			    if (billingResult.getResponseCode() == 0) {
			        querySkuDetails();
			        queryPurchases();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				setResult(3);
				finish();
			}
		});
	}

	// Only the non-permanent donations can be bought again, so they get consumed
	private boolean isConsumable(Purchase purchase) {
		return "pocketdex_donation_small".equals(purchase.getSku())
				|| "pocketdex_donation_medium".equals(purchase.getSku())
				|| "pocketdex_donation_large".equals(purchase.getSku());
	}

	/**
	 * Requests details for all six SKUs as in-app products. The list is replaced only on code 0
	 * with a non-null result; otherwise the old contents stay, and they may be empty.
	 */
	private void querySkuDetails() {
		List<String> skuList = new ArrayList<>();
		skuList.add("pocketdex_donation_small");
		skuList.add("pocketdex_donation_medium");
		skuList.add("pocketdex_donation_large");
		skuList.add("pocketdex_donation_small_permanent");
		skuList.add("pocketdex_donation_medium_permanent");
		skuList.add("pocketdex_donation_large_permanent");

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList);
		params.setType("inapp");
		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
					DonationActivity.this.skuDetailsList.clear();
					DonationActivity.this.skuDetailsList.addAll(skuDetailsList);
				}
			}
		});
	}

	/**
	 * Reads the owned in-app purchases synchronously. On code 0 it rebuilds purchasedItems in a
	 * fixed order, keeping the first purchase found for each of the six SKUs and ignoring any
	 * other SKU, then consumes or acknowledges them. On failure or a null list, purchasedItems
	 * keeps its old contents.
	 */
	private void queryPurchases() {
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
		if (purchasesResult.getBillingResult().getResponseCode() == 0) {
			List<Purchase> purchaseList = purchasesResult.getPurchasesList();
			if (purchaseList != null) {
				purchasedItems.clear();
				Purchase temp;
				if ((temp = findPurchase(purchaseList, "pocketdex_donation_small")) != null)
					purchasedItems.add(temp);
				if ((temp = findPurchase(purchaseList, "pocketdex_donation_medium")) != null)
					purchasedItems.add(temp);
				if ((temp = findPurchase(purchaseList, "pocketdex_donation_large")) != null)
					purchasedItems.add(temp);
				if ((temp = findPurchase(purchaseList, "pocketdex_donation_small_permanent")) != null)
					purchasedItems.add(temp);
				if ((temp = findPurchase(purchaseList, "pocketdex_donation_medium_permanent")) != null)
					purchasedItems.add(temp);
				if ((temp = findPurchase(purchaseList, "pocketdex_donation_large_permanent")) != null)
					purchasedItems.add(temp);
				consumeOrAcknowledgePurchases();
			}
		}
	}

	/**
	 * Each PURCHASED entry goes through onPurchaseFinished, so two purchases in one update show
	 * two dialogs and run two queries; pending entries are left for later. Any failure except code
	 * 1 shows the error dialog.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if ((billingResult.getResponseCode() == 0) && purchases != null) {
			for (Purchase p : purchases)
				if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
					onPurchaseFinished(p);
		} else if (billingResult.getResponseCode() != 1) {
			showBillingError(billingResult.getResponseCode());
		}// else Purchases cancelled by user
	}

	@Override
	public void onBackPressed() {
		// The restart is started first, and super still runs afterwards, so this screen closes
		// either way.
		if (restartOnExit) {
			Intent intent = new Intent(this, PokedexActivity.class);
			intent.putExtra("appReset", true);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Example: with the small permanent donation already in purchasedItems, the small button
		// buys the repeatable small SKU. An id outside the three leaves sku null, which finds no
		// details and shows the generic error snackbar.
		String sku = null;
		// The permanent donation is offered first, the repeatable one once it is owned
		switch (v.getId()) {
			case R.id.donation_small:
			    sku = "pocketdex_donation_small_permanent";
				if (hasPurchase(purchasedItems, "pocketdex_donation_small_permanent"))
					sku = "pocketdex_donation_small";
				break;
			case R.id.donation_medium:
			    sku = "pocketdex_donation_medium_permanent";
				if (hasPurchase(purchasedItems, "pocketdex_donation_medium_permanent"))
					sku = "pocketdex_donation_medium";
				break;
			case R.id.donation_large:
			    sku = "pocketdex_donation_large_permanent";
				if (hasPurchase(purchasedItems, "pocketdex_donation_large_permanent"))
					sku = "pocketdex_donation_large";
				break;
		}
		// A purchase flow starts only when details for that SKU were loaded and the client is
		// connected; otherwise the generic error snackbar appears. The analytics event is logged
		// right after launch, whatever the purchase outcome.
		SkuDetails details = findSkuDetails(sku);
		if (details != null && billingClient.isReady()) {
			BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
			builder.setSkuDetails(details);
			billingClient.launchBillingFlow(this, builder.build());
			Analytics.shared.logDonationClicked(this, details.getSku());
		}else {
			View mainLayout = findViewById(R.id.donation_main_layout);
			makeSnackbarFromResId(mainLayout, R.string.donation_failed_generic_error, Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);
		findViewById(R.id.donation_main_layout).setBackgroundColor(ThemeManager.INSTANCE.getBackgroundColor());
		int themeColor = R.color.app_color;
		int darkerThemeColor = R.color.app_color_dark;
		int amoledThemeColor = R.color.app_color_darker;
		int theme = AppSettings.getTheme(this);
		// A theme value of 2 gives the app bar the dark color and the status bar the darker one.
		// Any other value gives the normal app bar and a dark status bar.
		int appBarColor = (theme != 2) ? themeColor : darkerThemeColor;
		int statusBarColor = (theme == 2) ? amoledThemeColor : darkerThemeColor;

		// Pro status is read before billing starts, so a purchase completed on this screen is
		// compared with the state at opening.
		adsEnabled = !AppSettings.isProUser(this);
		setupBillingClient();

		Toolbar toolbar = findViewById(R.id.donation_toolbar);
		toolbar.setTitle(R.string.donation_toolbar_title);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
        // The toolbar icons may be absent, so each one is tinted only when present.
        if (toolbar.getNavigationIcon() != null)
			toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN));
        if (toolbar.getOverflowIcon() != null)
            toolbar.getOverflowIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN));

		((TextView) findViewById(R.id.donation_title)).setTextColor(ThemeManager.getOverlayColor());

		findViewById(R.id.donation_appbar).setBackgroundColor(ContextCompat.getColor(this, appBarColor));
		getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColor));

        LinearLayout adLayout = findViewById(R.id.donation_ad_layout);
        adLayout.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getActionColor()));

        // Each button gets the action tint and the overlay text color, and reports taps to
        // onClick, which maps its id to a SKU.
        TextView donationSmall = findViewById(R.id.donation_small);
		donationSmall.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getActionColor()));
		donationSmall.setTextColor(ThemeManager.getOverlayColor());
		donationSmall.setOnClickListener(this);

		TextView donationMedium = findViewById(R.id.donation_medium);
		donationMedium.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getActionColor()));
		donationMedium.setTextColor(ThemeManager.getOverlayColor());
		donationMedium.setOnClickListener(this);

		TextView donationLarge = findViewById(R.id.donation_large);
		donationLarge.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getActionColor()));
		donationLarge.setTextColor(ThemeManager.getOverlayColor());
		donationLarge.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_donation, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		Log.d("PKDX - DonationActivity", "IabHelper dispose");
		// Closes the billing connection opened in setupBillingClient before the activity is torn
		// down.
		billingClient.endConnection();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_code: {
				// 24 dp converted to pixels, used as side padding, with half of it above and below
				// the input.
				final int margin = DeviceUtils.dpToPx(24F);
				final AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog(this);
				final EditText input = new EditText(this);
				input.setTextColor(ThemeManager.getTextPrimaryColorValue());
				input.setHintTextColor(ThemeManager.getTextSecondaryColor());
				input.setPadding(margin, margin / 2, margin, margin / 2);
				input.setHint("Secret code");
				builder.setView(input);
                builder.setTitle("Enter activation code");
                builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						String code = input.getEditableText().toString();
						// Only the exact text reset_all reaches consumeAllPurchases; anything
						// else, including an empty entry, shows the wrong-code snackbar.
						if (!code.equals("reset_all")) {
							View mainLayout = findViewById(R.id.donation_main_layout);
							makeSnackbar(mainLayout, "The code you entered is wrong...", Snackbar.LENGTH_LONG).show();
						}else consumeAllPurchases();
					}
				});
				builder.show();
				break;
			}
			case R.id.menu_purchase_list:
				final AlertDialog.Builder invBuilder = AlertDialogsKt.createThemedDialog(this);
                invBuilder.setTitle("Inventory");
                final StringBuilder builder = new StringBuilder();
				// Lists one SKU per line from purchasedItems, so it shows only what the last
				// successful purchase query kept.
				if (purchasedItems.isEmpty())
					builder.append("Inventory is empty");
				else for (Purchase p : purchasedItems)
					builder.append(p.getSku() + "\n");
                invBuilder.setMessage(builder.toString());
                invBuilder.setPositiveButton("OK", PurchaseListDismissListener.INSTANCE);
                invBuilder.show();
				break;
            case R.id.menu_restore: {
				// When the client is not ready, this menu item does nothing visible.
				if (billingClient.isReady())
					billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
						@Override
						public final void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchases) {
							// Only the three permanent SKUs count, and each one found in the
							// history adds one to the count.
							if (result.getResponseCode() == 0 && purchases != null) {
								int restoredItemCount = 0;
								if (findPurchaseHistoryRecord(purchases, "pocketdex_donation_small_permanent") != null){
									restoredItemCount++;
									AppSettings.setProUser(DonationActivity.this, true);
									Log.d("PKDX - DonationActivity", "Found pocketdex_donation_small_permanent");
								}
								if (findPurchaseHistoryRecord(purchases, "pocketdex_donation_medium_permanent") != null){
									restoredItemCount++;
									AppSettings.setProUser(DonationActivity.this, true);
									Log.d("PKDX - DonationActivity", "Found pocketdex_donation_medium_permanent");
								}
								if (findPurchaseHistoryRecord(purchases, "pocketdex_donation_large_permanent") != null){
									restoredItemCount++;
									AppSettings.setProUser(DonationActivity.this, true);
									Log.d("PKDX - DonationActivity", "Found pocketdex_donation_large_permanent");
								}
								// This last write decides pro status: true if any permanent SKU
								// was found, otherwise false. A restore that finds none therefore
								// clears an earlier pro flag.
								AppSettings.setProUser(DonationActivity.this, restoredItemCount > 0);

								Snackbar towedSnackbar;
								if(restoredItemCount == 0) {
									Log.d("PKDX - DonationActivity", "No item found in inventory");
									View mainLayout = findViewById(R.id.donation_main_layout);
									towedSnackbar = makeSnackbarFromResId(mainLayout, R.string.donation_restore_purchase_nothing, Snackbar.LENGTH_LONG);
								}else{
									// The text is chosen by count; for example, 2 restored items
									// picks the plural form with 2 filled in.
									String inventoryMessage = getResources().getQuantityString(R.plurals.donation_restore_purchase_items, restoredItemCount, restoredItemCount);
									View mainLayout = findViewById(R.id.donation_main_layout);
									towedSnackbar = makeSnackbar(mainLayout, inventoryMessage, Snackbar.LENGTH_LONG);
								}
								towedSnackbar.show();
							}
						}
					});
            	break;
			}
			case R.id.menu_price: {
				final AlertDialog.Builder priceBuilder = AlertDialogsKt.createThemedDialog(this);
				priceBuilder.setTitle("Item prices");
				final StringBuilder priceMessage = new StringBuilder();
				ArrayList<SkuDetails> skuDetails = new ArrayList<>();
				// Entries whose SKU contains perm are left out, so only the repeatable donations
				// are priced, sorted highest price first.
				for (SkuDetails details : skuDetailsList)
					if (!details.getSku().contains("perm"))
						skuDetails.add(details);
				CollectionsKt.sortWith(skuDetails, PriceComparator.INSTANCE);
				for (SkuDetails s : skuDetails)
					priceMessage.append(s.getTitle() + ": " + s.getPrice() + "\n");
				priceBuilder.setMessage(priceMessage.toString());
				priceBuilder.setPositiveButton("OK", ItemPricesDismissListener.INSTANCE);
				priceBuilder.show();
				break;
			}
		}
		// Every menu case breaks to here, so the superclass still receives the item after the work
		// above.
		return super.onOptionsItemSelected(item);
	}
}
