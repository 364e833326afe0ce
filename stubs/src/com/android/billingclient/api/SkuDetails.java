// Stand-in for Play Billing's SkuDetails: a SKU and its price string.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;
	private final String price;

	public SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String b() {
		return price;
	}
}
