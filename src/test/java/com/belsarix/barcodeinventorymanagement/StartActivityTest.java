/*
 * Checks the home activity against the billing stub. Start must show the home view with the stub's
 * 9.99 USD yearly price and no pro, and a saved PROKEY preference turns pro on at the next start.
 * The menu tests go through homeMenu indices 0, 2, 3 and 4 and onMenuItem(109), asserting the
 * dialog shown or the intent started. restorePurchase, shared with LabelsTest, unlocks pro by
 * handing a purchase to the activity's query listener, as the billing service would.
 */
package com.belsarix.barcodeinventorymanagement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StartActivityTest extends AppTest
{
	@Test
	public void startShowsHomeScreenWithSavedProStateAndBilling()
	{
		start();
		assertSame(activity.mainView, shadowOf(activity).getContentView());
		// The billing stub gives 9.99 USD only for subscription SKUs and 2.99 USD otherwise, so
		// this also shows the yearly price was queried as subs.
		assertEquals("9.99 USD", activity.billingState.yearPrice);
		assertFalse(activity.billingState.proUnlocked);
		assertBackgroundKeepsShape(activity.mainView, activity.mainView.drawable);

		// commit() writes synchronously, so the fresh activity from start() reads pro as unlocked
		// even though the billing stub reports no purchases.
		RuntimeEnvironment.getApplication().getSharedPreferences("BarcodeInventoryPrefs", Context.MODE_PRIVATE)
				.edit().putBoolean("PROKEY", true).commit();
		assertTrue(start().billingState.proUnlocked);
	}

	// A test-only purchase, handed in as the billing service would on restoring it
	static void restorePurchase(StartActivity activity)
	{
		// PurchaseQueryListener is a non-static inner class, so it has to be created on the
		// activity it updates.
		activity.new PurchaseQueryListener().onQueryPurchasesResponse(
				new BillingResult(BillingClient.BillingResponseCode.OK),
				Arrays.asList(new Purchase("com.belsarix.barcodeinventorymanagement.year", Purchase.PurchaseState.PURCHASED, "token")));
	}

	@Test
	public void unlockEndsUnpaidAndARestoredPurchaseUnlocks()
	{
		start();
		homeMenu(0);
		AlertDialog dlg = latestAlert();
		assertTrue(dlg instanceof PaidFeatureDialog);
		assertTrue(shadowOf(dlg).getMessage().toString().contains("9.99 USD"));
		// With the billing stub every purchase flow ends USER_CANCELED, so once the main looper is
		// idle pro must still be locked.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTest.idle();
		assertFalse(activity.billingState.proUnlocked);

		restorePurchase(activity);
		assertTrue(activity.billingState.proUnlocked);
		// The unlock is also stored under PROKEY, the key the start test shows is read at startup.
		assertTrue(activity.getSharedPreferences("BarcodeInventoryPrefs", Context.MODE_PRIVATE).getBoolean("PROKEY", false));
		// Once unlocked, the menu's unlock item is disabled.
		homeMenu(0);
		// A new dialog would replace latestAlert, so finding the old one proves the disabled item
		// opened nothing.
		assertSame(dlg, latestAlert());
	}

	@Test
	public void labelsStartWithIsPro()
	{
		start();
		homeMenu(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LabelsActivity.class.getName(), intent.getComponent().getClassName());
		// The default of true makes this meaningful: false can only come from an isPro extra that
		// is present and false.
		assertFalse(intent.getBooleanExtra("isPro", true));
	}

	@Test
	public void aboutShowsWhatTheAppIs()
	{
		start();
		homeMenu(3);
		assertTrue(latestAlert().isShowing());
		assertTrue(shadowOf(latestAlert()).getMessage().toString().contains("inventory"));
	}

	@Test
	public void homepageOpensInABrowser()
	{
		start();
		homeMenu(4);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://homepage.example/", intent.getDataString());
	}

	@Test
	public void availabilityCheckNeedsNetworkAndFetchesPrices()
	{
		start();
		// Clearing the price first lets the test see whether a fetch happened.
		activity.billingState.yearPrice = null;
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved, removed and later put back, so the same check runs both
		// without and with a connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.mainView.onMenuItem(109);
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertNull(activity.billingState.yearPrice);

		shadowOf(cm).setActiveNetworkInfo(network);
		activity.mainView.onMenuItem(109);
		// The billing stub answers synchronously, so the price is already set when onMenuItem
		// returns.
		assertEquals("9.99 USD", activity.billingState.yearPrice);
	}
}
