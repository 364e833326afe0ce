// Stand-in for Play Billing's Purchase: one SKU, a state and a token; never acknowledged.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final String sku;
	private final int purchaseState;
	private final String purchaseToken;

	public Purchase(String sku, int purchaseState, String purchaseToken) {
		this.sku = sku;
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(sku);
		return skus;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	/**
	 * Always false, while the library reports the purchase's real acknowledgement state.
	 */
	public boolean isAcknowledged() {
		return false;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
