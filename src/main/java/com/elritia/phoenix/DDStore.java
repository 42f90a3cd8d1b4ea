package com.elritia.phoenix;

import android.util.Log;

/**
 * Cross-platform store class.
 * The engine names the products, asks for purchases and validates them; a subclass talks to the
 * platform's billing service.
 * State flags handed to the engine: 1 = set up, 4 = prices fetched, 8 = unavailable.
 */
public abstract class DDStore
{
	/**
	 * A product the engine sells, with the price the store last reported for it.
	 */
	public static class Product
	{
		String id;
		String price;
		long priceMicros;
		String currencyCode;
	}

	/**
	 * Log tag.
	 */
	private static final String TAG = "DDStore";

	/**
	 * The products, in the engine's order; null until the engine sets them.
	 */
	protected Product[] products = null;

	/**
	 * The state flags, all of them handed to the engine on every change.
	 */
	private int stateFlags = 0;

	/**
	 * Called by createInstance: sets up the billing service.
	 */
	protected void setup()
	{
		// The same call retrySetup makes, but without clearing flag 8.
		setupIAB();
	}

	/**
	 * Called by the engine with its product ids; each id is converted for the store.
	 * @param productIds The engine's product ids.
	 */
	public void setProducts(String[] productIds)
	{
		// Replaces any earlier products, along with their prices.
		products = new Product[productIds.length];
		for(int i = 0; i < productIds.length; ++i)
		{
			products[i] = new Product();
			// The converted id is what getProductIndex and getProduct compare against.
			products[i].id = convertProductID(productIds[i]);
		}
	}

	/**
	 * Set a state flag and hand the flags to the engine.
	 * @param flag The flag to set.
	 */
	protected void applyStateFlag(int flag)
	{
		// All flags go each time, so the engine needs no earlier calls to know the state.
		stateFlags |= flag;
		nativeSetStateFlags(stateFlags);
	}

	/**
	 * Clear a state flag and hand the flags to the engine.
	 * @param flag The flag to clear.
	 */
	protected void removeStateFlag(int flag)
	{
		stateFlags &= ~flag;
		nativeSetStateFlags(stateFlags);
	}

	/**
	 * @return true when the store is set up (flag 1) and not unavailable (flag 8).
	 */
	public boolean canPurchase()
	{
		// Flag 4 plays no part here: a purchase may begin before prices arrive.
		return((stateFlags & 1) != 0 && (stateFlags & 8) == 0);
	}

	/**
	 * Clear the unavailable flag and set up the billing service again.
	 */
	public void retrySetup()
	{
		// Cleared first, so the engine sees the store as not unavailable while setup runs again;
		// flag 1 stays as it was.
		removeStateFlag(8);
		setupIAB();
	}

	/**
	 * @param productIndex The product's index.
	 * @return The product's store id.
	 */
	public String getProductID(int productIndex)
	{
		// setProducts must have run and the index must be in range, or this throws.
		return(products[productIndex].id);
	}

	/**
	 * @param productId The product's store id.
	 * @return The product's index, or -1 when there is no such product.
	 */
	public int getProductIndex(String productId)
	{
		// A linear search; setProducts must have run first. A null productId matches nothing and
		// gives -1.
		for(int i = 0; i < products.length; ++i)
		{
			if(products[i].id.equals(productId))
			{
				return(i);
			}
		}
		return(-1);
	}

	/**
	 * @param productId The product's store id.
	 * @return The product, or null when there is no such product.
	 */
	public Product getProduct(String productId)
	{
		int index = getProductIndex(productId);
		// An index of -1 maps to null.
		return(index >= 0 ? products[index] : null);
	}

	/**
	 * Tell the engine that a purchase failed.
	 * @param productId The product's store id.
	 * @param errorCode The store's response code, or a negative code of this program.
	 */
	protected void doPurchaseError(String productId, int errorCode)
	{
		// Only the engine is told; the store state flags stay as they are.
		nativePurchaseError(productId, errorCode);
	}

	/**
	 * Hand a purchase to the engine, which validates it and grants the product.
	 */
	protected void doValidatePurchase(String orderId, String productId, String json, String payload, String signature, long priceMicros, String currencyCode, boolean isRestore)
	{
		// The purchase is passed on unchecked; the engine does the validating.
		nativeValidatePurchase(orderId, productId, json, payload, signature, priceMicros, currencyCode, isRestore);
	}

	/**
	 * Write a debug message to the log.
	 * @param msg The message.
	 */
	protected void logMsg(String msg)
	{
		Log.d(TAG, msg);
	}

	/**
	 * Convert an engine product id to the store's id.
	 */
	protected abstract String convertProductID(String in);

	/**
	 * Start the purchase of a product.
	 */
	public abstract void buy(int productIndex);

	/**
	 * Consume a validated purchase of a product.
	 */
	public abstract void consume(int productIndex);

	/**
	 * Set up the billing service.
	 */
	protected abstract void setupIAB();

	/**
	 * Called by the engine: revalidate the products the user owns.
	 */
	protected abstract void restore();

	/**
	 * Called by the engine: fetch the products' prices.
	 */
	protected abstract void queryAllProducts();

	/**
	 * Implemented natively.
	 */
	private native void nativeSetStateFlags(int flags);
	private native void nativePurchaseError(String productId, int errorCode);
	private native void nativeValidatePurchase(String orderId, String productId, String json, String payload, String signature, long priceMicros, String currencyCode, boolean isRestore);
}
