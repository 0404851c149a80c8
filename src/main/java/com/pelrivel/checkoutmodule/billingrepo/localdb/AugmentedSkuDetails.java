/*
 * Immutable value object holding one product's purchase flag and text details, kept in the
 * AugmentedSkuDetails table that LocalBillingDb_Impl creates. equals and hashCode cover all seven
 * fields, whereas the table's primary key is sku alone.
 */
package com.pelrivel.checkoutmodule.billingrepo.localdb;

import java.util.Objects;

public final class AugmentedSkuDetails {
	private final boolean canPurchase;
	private final String description;
	private final String originalJson;
	private final String price;
	/**
	 * Stored as the TEXT NOT NULL primary key, so this must be non-null for a row to be written,
	 * even though the constructor accepts null.
	 */
	private final String sku;
	private final String title;
	private final String type;

	public AugmentedSkuDetails(boolean canPurchase, String sku, String type, String price, String title, String description, String originalJson) {
		this.canPurchase = canPurchase;
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.title = title;
		this.description = description;
		this.originalJson = originalJson;
	}

	public final boolean getCanPurchase() {
		return this.canPurchase;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getOriginalJson() {
		return this.originalJson;
	}

	public final String getPrice() {
		return this.price;
	}

	public final String getSku() {
		return this.sku;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getType() {
		return this.type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AugmentedSkuDetails)) {
			return false;
		}
		AugmentedSkuDetails other = (AugmentedSkuDetails) o;
		// Objects.equals treats two nulls as equal, so null text fields compare without throwing.
		return this.canPurchase == other.canPurchase
				&& Objects.equals(this.sku, other.sku)
				&& Objects.equals(this.type, other.type)
				&& Objects.equals(this.price, other.price)
				&& Objects.equals(this.title, other.title)
				&& Objects.equals(this.description, other.description)
				&& Objects.equals(this.originalJson, other.originalJson);
	}

	@Override
	public int hashCode() {
		// Each step adds the next field's hash (0 for null) and multiplies by 31, letting int
		// overflow wrap. With canPurchase true and every string null the result is 31^6 =
		// 887503681; with canPurchase false and all nulls it is 0.
		int result = (this.canPurchase ? 1 : 0) * 31;
		result = (result + (this.sku != null ? this.sku.hashCode() : 0)) * 31;
		result = (result + (this.type != null ? this.type.hashCode() : 0)) * 31;
		result = (result + (this.price != null ? this.price.hashCode() : 0)) * 31;
		result = (result + (this.title != null ? this.title.hashCode() : 0)) * 31;
		result = (result + (this.description != null ? this.description.hashCode() : 0)) * 31;
		return result + (this.originalJson != null ? this.originalJson.hashCode() : 0);
	}

	@Override
	public String toString() {
		// Includes originalJson in full, so the text grows with the stored JSON.
		return "AugmentedSkuDetails(canPurchase=" + this.canPurchase + ", sku=" + this.sku + ", type=" + this.type
				+ ", price=" + this.price + ", title=" + this.title + ", description=" + this.description
				+ ", originalJson=" + this.originalJson + ")";
	}
}
