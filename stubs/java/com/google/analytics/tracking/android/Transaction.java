/*
 * Stand-in for the analytics SDK v2 (an outside service, not rebuilt here): a purchase and its
 * items, amounts in micros, as the Tracker logs it.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Each builder turns its fields into one fixed text when build is called, so setters called
 * afterwards leave a built Transaction or Item unchanged. toString gives that text plus the items'
 * bracketed texts, and an unset affiliation or category shows as null.
 */
public class Transaction
{
	private final String mFields;
	private final List<Item> mItems = new ArrayList<Item>();

	private Transaction(String fields)
	{
		mFields = fields;
	}

	public void addItem(Item item)
	{
		mItems.add(item);
	}

	@Override
	public String toString()
	{
		return mFields + " items=" + mItems;
	}

	public static class Builder
	{
		private final String mTransactionId;
		private final long mTotalCostInMicros;
		private String mAffiliation;
		private long mTotalTaxInMicros;
		private long mShippingCostInMicros;

		public Builder(String transactionId, long totalCostInMicros)
		{
			mTransactionId = transactionId;
			mTotalCostInMicros = totalCostInMicros;
		}

		public Builder setAffiliation(String affiliation)
		{
			mAffiliation = affiliation;
			return this;
		}

		public Builder setTotalTaxInMicros(long totalTaxInMicros)
		{
			mTotalTaxInMicros = totalTaxInMicros;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros)
		{
			mShippingCostInMicros = shippingCostInMicros;
			return this;
		}

		public Transaction build()
		{
			return new Transaction("id=" + mTransactionId + " totalCostInMicros=" + mTotalCostInMicros + " affiliation="
					+ mAffiliation + " totalTaxInMicros=" + mTotalTaxInMicros + " shippingCostInMicros=" + mShippingCostInMicros);
		}
	}

	public static class Item
	{
		private final String mFields;

		private Item(String fields)
		{
			mFields = fields;
		}

		@Override
		public String toString()
		{
			return "[" + mFields + "]";
		}

		public static class Builder
		{
			private final String mSku;
			private final String mName;
			private final long mPriceInMicros;
			private final long mQuantity;
			private String mProductCategory;

			public Builder(String sku, String name, long priceInMicros, long quantity)
			{
				mSku = sku;
				mName = name;
				mPriceInMicros = priceInMicros;
				mQuantity = quantity;
			}

			public Builder setProductCategory(String productCategory)
			{
				mProductCategory = productCategory;
				return this;
			}

			public Item build()
			{
				return new Item("sku=" + mSku + " name=" + mName + " priceInMicros=" + mPriceInMicros + " quantity=" + mQuantity
						+ " category=" + mProductCategory);
			}
		}
	}
}
