package net.prisavia.core.billing;

import net.sollelor.sku.IabResult;
import net.sollelor.sku.Purchase;

/**
 * Called when consuming a purchase ends.
 */
public interface OnConsumeFinishedListener {
	/**
	 * The result tells whether the given purchase was actually consumed.
	 */
	void onConsumeFinished(Purchase purchase, IabResult result);
}
