/*
 * View ID constants for the purchase screen, passed to findViewById, for example by
 * PurchaseItemAdapter for menuPurchaseItem_title, _price, _image and _bg. Some are initialized
 * inline as compile-time constants. The rest are blank finals set in the static block. Those are
 * not constant expressions, so callers read them from this class at run time instead of having the
 * value copied in, and they cannot be used as switch case labels. Both kinds hold the same kind of
 * value at run time.
 */
package net.prisavia;

//==============================================================================
public final class IdResources
{
	//--------------------------------------------------------------------------
    public static final int paTextSafePurchases = 2131492889;
    public static final int paImageGoogleWallet = 2131492888;
    public static final int paTableRow4 = 2131492890;
    public static final int paBottomButtons = 2131492893;
    public static final int paBottomButtonsRow = 2131492892;
    public static final int paImageView2 = 2131492891;
    public static final int menuPurchaseItem_bg;
    public static final int menuPurchaseItem_image;
    public static final int paWait = 2131492883;
    public static final int menuPurchaseItem_price;
    public static final int paWaitRow;
    public static final int paTextTitle;
    public static final int paButtonSupport;
    public static final int paProgressBar = 2131492884;
    public static final int paTextWait = 2131492885;
    public static final int paTextAppName;
    public static final int paItemsListRow;
    public static final int menuPurchaseListView;
    public static final int paTableRow2;
    public static final int paTableRow1 = 2131492979;
    public static final int paButtonOtherMethods;
    public static final int paImageIcon;
    public static final int paTableRowAction;
    public static final int paTextActionText;
    public static final int paTableRowActionDiv;
    public static final int paButtonAction;
    public static final int menuPurchaseItem_title;
    
	//--------------------------------------------------------------------------
    static
    {
    	// Every blank final declared above must be assigned exactly once here: leaving one out, or
    	// assigning one twice, fails to compile.
    	menuPurchaseItem_bg         = 2131492973;
    	menuPurchaseItem_image      = 2131492974;
    	menuPurchaseItem_price      = 2131492976;
    	paWaitRow                   = 2131492882;
    	paTextTitle                 = 2131492980;
    	paButtonSupport             = 2131492894;
    	paTextAppName               = 2131492982;
    	paItemsListRow              = 2131492886;
    	menuPurchaseListView        = 2131492978;
    	paTableRow2                 = 2131492887;
    	paButtonOtherMethods        = 2131492895;
    	paImageIcon                 = 2131492983;
    	paTableRowAction            = 2131492984;
    	paTextActionText            = 2131492985;
    	paTableRowActionDiv         = 2131492986;
    	paButtonAction              = 2131492923;
    	menuPurchaseItem_title      = 2131492975;
    }
}
