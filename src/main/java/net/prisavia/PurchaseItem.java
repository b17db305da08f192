package net.prisavia;

/**
 * One row of the purchase list. The inventory listener uses the special ids "action" and
 * "personal" alongside the store sku ids.
 */
public class PurchaseItem {
	public String itemId;
	public String title;
	public String description;
	public String iconKey;
	
	public PurchaseItem(String itemId, String title, String description, String iconKey)
	{
		this.itemId = itemId;
		this.title = title;
		this.description = description;
		this.iconKey = iconKey;
	}
}
