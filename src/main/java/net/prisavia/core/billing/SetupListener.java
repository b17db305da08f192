package net.prisavia.core.billing;

import net.sollelor.sku.IabResult;

/**
 * Called when the billing helper's setup ends.
 */
public interface SetupListener {
	/**
	 * result.isSuccess() is true only for response code 0.
	 */
	void onSetupFinished(IabResult result);
}
