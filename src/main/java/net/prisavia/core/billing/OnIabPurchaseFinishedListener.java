package net.prisavia.core.billing;

import net.sollelor.sku.IabResult;
import net.sollelor.sku.Purchase;

/**
 * Called when a purchase flow ends; the purchase is null unless it succeeded.
 */
public interface OnIabPurchaseFinishedListener {
	/**
	 * Argument order differs from OnConsumeFinishedListener: the result comes first here.
	 */
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
