// Stand-in for Play Billing's BillingClient: a service that answers unpaid, synchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	private PurchasesUpdatedListener listener;

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private final BillingClient client = new BillingClient();

		public Builder setListener(PurchasesUpdatedListener listener) {
			client.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return client;
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		// Calls back OK at once on the caller's thread; the library connects asynchronously.
		listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		String price = SkuType.SUBS.equals(params.getSkuType()) ? "9.99 USD" : "2.99 USD";
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		if (params.getSkusList() != null)
			for (String sku : params.getSkusList())
				details.add(new SkuDetails(sku, price));
		listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		// Always reports no purchases, whatever the library would find.
		listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Always USER_CANCELED, reported to the listener before returning; the library shows a
		// purchase screen and reports later.
		BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
		if (listener != null)
			listener.onPurchasesUpdated(result, null);
		return result;
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
	}
}
