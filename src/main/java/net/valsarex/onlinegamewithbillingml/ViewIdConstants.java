/*
 * Maps each named view element to a fixed int id, so other code can refer to a view by name rather
 * than by number. Fields are ordered by name, not by value, so neighbouring fields seldom hold
 * neighbouring numbers. Because these are static final int literals, they are compile-time
 * constants: they are inlined into every class that reads them and can serve as switch case
 * labels. Any renumbering therefore needs those classes recompiled.
 */
package net.valsarex.onlinegamewithbillingml;

public final class ViewIdConstants {
	/**
	 * ImageButton1 through ImageButton6 hold the consecutive values 2131492962 to 2131492967, so
	 * the nth id equals ImageButton1 + n - 1; for n = 4 that gives 2131492965, which is
	 * ImageButton4.
	 */
	public static final int ImageButton1 = 2131492962;
	public static final int ImageButton2 = 2131492963;
	public static final int ImageButton3 = 2131492964;
	public static final int ImageButton4 = 2131492965;
	public static final int ImageButton5 = 2131492966;
	public static final int ImageButton6 = 2131492967;
	/**
	 * The select buttons and texts interleave by value: Text1 is 2131492907, Button1 to Button3
	 * are 2131492908 to 2131492910, Text2 is 2131492911, Continue is 2131492912 and Text3 is
	 * 2131492913, so neither group is a contiguous run to offset from.
	 */
	public static final int SNSelectButton1 = 2131492908;
	public static final int SNSelectButton2 = 2131492909;
	public static final int SNSelectButton3 = 2131492910;
	public static final int SNSelectButtonContinue = 2131492912;
	public static final int SNSelectText1 = 2131492907;
	public static final int SNSelectText2 = 2131492911;
	public static final int SNSelectText3 = 2131492913;
	public static final int attachmentLinkLayout = 2131493035;
	public static final int book_now = 2131492876;
	public static final int button2 = 2131492959;
	public static final int buttonAboutBackMenu = 2131492949;
	public static final int buttonAboutExit = 2131492950;
	public static final int buttonCancelProcessWait = 2131492970;
	public static final int buttonMenuAbout = 2131492934;
	public static final int buttonMenuMore = 2131492931;
	public static final int buttonMenuPlay = 2131492930;
	public static final int buttonMenuSetup = 2131492933;
	public static final int buttonMenuShare = 2131492932;
	/**
	 * buttonRate1 to buttonRate5 are consecutive (2131492942 to 2131492946), so a rating r from 1
	 * to 5 maps to buttonRate1 + r - 1; the negative, positive and later buttons sit apart at
	 * 2131492919 to 2131492921.
	 */
	public static final int buttonRate1 = 2131492942;
	public static final int buttonRate2 = 2131492943;
	public static final int buttonRate3 = 2131492944;
	public static final int buttonRate4 = 2131492945;
	public static final int buttonRate5 = 2131492946;
	public static final int buttonRateLater = 2131492921;
	public static final int buttonRateNegative = 2131492919;
	public static final int buttonRatePositive = 2131492920;
	public static final int buyButton = 2131492872;
	public static final int buy_now = 2131492877;
	public static final int buy_with_google = 2131492878;
	public static final int captchaAnswer = 2131493024;
	public static final int captcha_container = 2131493021;
	public static final int classic = 2131492879;
	public static final int copyUrl = 2131493026;
	/**
	 * dialog_exit_btn1 to dialog_exit_btn3 are consecutive at 2131492900 to 2131492902, directly
	 * after text_dialog_exit_message at 2131492899.
	 */
	public static final int dialog_exit_btn1 = 2131492900;
	public static final int dialog_exit_btn2 = 2131492901;
	public static final int dialog_exit_btn3 = 2131492902;
	public static final int grayscale = 2131492880;
	/**
	 * hybrid holds the smallest value in the class, 2131492864; it and seventeen other fields fill
	 * the unbroken run up to 2131492881 at monochrome.
	 */
	public static final int hybrid = 2131492864;
	public static final int imageAppTitle = 2131492897;
	/**
	 * imageButton1 (2131492898) differs from ImageButton1 (2131492962) only in case; Java names
	 * are case-sensitive, so these are two distinct ids, and picking the wrong one still compiles.
	 */
	public static final int imageButton1 = 2131492898;
	public static final int imageSNMenuIcon = 2131493011;
	public static final int imageSNSelectTitle = 2131492906;
	public static final int imageSplash = 2131492928;
	public static final int imageVKAccounUserPhoto = 2131493014;
	public static final int imageView = 2131493023;
	public static final int imagesContainer = 2131493034;
	public static final int imagesScrollView = 2131493033;
	public static final int layoutAboutInfo = 2131492935;
	public static final int layoutAboutRateButtons = 2131492941;
	public static final int layoutBrowser = 2131492951;
	public static final int layoutBrowserButtons = 2131492953;
	public static final int layoutBrowserError = 2131492956;
	public static final int layoutBrowserSocial = 2131492961;
	public static final int layoutBrowserWait = 2131492952;
	public static final int layoutDialog = 2131492925;
	public static final int layoutMain = 2131492924;
	public static final int layoutMainMenu = 2131492926;
	public static final int layoutMainMenuList = 2131492929;
	public static final int layoutProcessWait = 2131492969;
	public static final int layoutRateRequest = 2131492914;
	public static final int layoutRateRequestButtons = 2131492918;
	public static final int layoutRateRequestContent = 2131492916;
	public static final int layoutSNSelect = 2131492903;
	public static final int layoutSNSelectContent = 2131492905;
	public static final int layoutTitleBar = 2131492896;
	public static final int layoutVKMenu = 2131493008;
	public static final int layoutVKMenuContent = 2131493010;
	public static final int layoutVKMenuOuter = 2131493009;
	public static final int layoutWebViewHolder = 2131492960;
	public static final int linkHost = 2131493037;
	public static final int linkTitle = 2131493036;
	public static final int match_parent = 2131492874;
	public static final int menuPurchaseItem_bg = 2131492973;
	public static final int menuPurchaseItem_image = 2131492974;
	public static final int menuPurchaseItem_price = 2131492976;
	public static final int menuPurchaseItem_title = 2131492975;
	public static final int menuPurchaseListView = 2131492978;
	public static final int monochrome = 2131492881;
	public static final int none = 2131492865;
	public static final int normal = 2131492866;
	/**
	 * Fields prefixed pa fall into two value ranges. paWaitRow through paButtonOtherMethods take
	 * every value from 2131492882 to 2131492895, while paTableRow1, paTextTitle, paTextAppName,
	 * paImageIcon and the action-row fields lie between 2131492979 and 2131492986.
	 */
	public static final int paBottomButtons = 2131492893;
	public static final int paBottomButtonsRow = 2131492892;
	public static final int paButtonAction = 2131492923;
	public static final int paButtonOtherMethods = 2131492895;
	public static final int paButtonSupport = 2131492894;
	public static final int paImageGoogleWallet = 2131492888;
	public static final int paImageIcon = 2131492983;
	public static final int paImageView2 = 2131492891;
	public static final int paItemsListRow = 2131492886;
	public static final int paProgressBar = 2131492884;
	public static final int paTableRow1 = 2131492979;
	public static final int paTableRow2 = 2131492887;
	public static final int paTableRow4 = 2131492890;
	public static final int paTableRowAction = 2131492984;
	public static final int paTableRowActionDiv = 2131492986;
	public static final int paTextActionText = 2131492985;
	public static final int paTextAppName = 2131492982;
	public static final int paTextSafePurchases = 2131492889;
	public static final int paTextTitle = 2131492980;
	public static final int paTextWait = 2131492885;
	public static final int paWait = 2131492883;
	public static final int paWaitRow = 2131492882;
	public static final int postContentLayout = 2131493031;
	public static final int postSettingsLayout = 2131493038;
	public static final int production = 2131492869;
	public static final int progress = 2131493025;
	public static final int progressBar = 2131493022;
	public static final int progressBrowserWait = 2131492955;
	public static final int progressProcessWait = 2131492971;
	public static final int rateText1 = 2131492917;
	public static final int rateText2 = 2131492922;
	public static final int sandbox = 2131492870;
	public static final int satellite = 2131492867;
	public static final int scrollLayoutRateRequest = 2131492915;
	public static final int scrollLayoutSNSelect = 2131492904;
	public static final int scrollMainMenu = 2131492927;
	public static final int scrollView1 = 2131493004;
	public static final int selectionDetails = 2131492873;
	public static final int sendButton = 2131493030;
	public static final int sendButtonLayout = 2131493028;
	public static final int sendProgress = 2131493029;
	public static final int shareText = 2131493032;
	/**
	 * snMenuButton1 to snMenuButton6 run consecutively from 2131493015 to 2131493020, so
	 * snMenuButton1 + i - 1 yields the ith button; i = 6 gives 2131493020.
	 */
	public static final int snMenuButton1 = 2131493015;
	public static final int snMenuButton2 = 2131493016;
	public static final int snMenuButton3 = 2131493017;
	public static final int snMenuButton4 = 2131493018;
	public static final int snMenuButton5 = 2131493019;
	public static final int snMenuButton6 = 2131493020;
	public static final int strict_sandbox = 2131492871;
	/**
	 * svc_button0 is 2131493001, not one below svc_button1 (2131492991). Digits 1 to 9 are
	 * consecutive up to 2131492999, then svc_button_cancel takes 2131493000 before svc_button0, so
	 * svc_button1 + d - 1 works only for d from 1 to 9 and 0 needs its own case.
	 */
	public static final int svc_button0 = 2131493001;
	public static final int svc_button1 = 2131492991;
	public static final int svc_button2 = 2131492992;
	public static final int svc_button3 = 2131492993;
	public static final int svc_button4 = 2131492994;
	public static final int svc_button5 = 2131492995;
	public static final int svc_button6 = 2131492996;
	public static final int svc_button7 = 2131492997;
	public static final int svc_button8 = 2131492998;
	public static final int svc_button9 = 2131492999;
	public static final int svc_button_cancel = 2131493000;
	public static final int svc_button_close = 2131493007;
	public static final int svc_button_menu = 2131493006;
	public static final int svc_button_ok = 2131493002;
	public static final int svc_main = 2131493003;
	public static final int svc_pin_code = 2131492990;
	public static final int terrain = 2131492868;
	/**
	 * The textAbout fields do not form one block. Version, Developer, Author, Site and Rate take
	 * 2131492936 to 2131492940, Opinion and RateAccepted take 2131492947 and 2131492948 after the
	 * rate buttons, and textAboutEmail stands apart at 2131492972.
	 */
	public static final int textAboutAuthor = 2131492938;
	public static final int textAboutDeveloper = 2131492937;
	public static final int textAboutEmail = 2131492972;
	public static final int textAboutOpinion = 2131492947;
	public static final int textAboutRate = 2131492940;
	public static final int textAboutRateAccepted = 2131492948;
	public static final int textAboutSite = 2131492939;
	public static final int textAboutVersion = 2131492936;
	public static final int textBrowserError = 2131492957;
	public static final int textBrowserInternalError = 2131492958;
	public static final int textBrowserWait = 2131492954;
	public static final int textVKAccountUserName = 2131493013;
	public static final int textView1 = 2131493005;
	public static final int textView2 = 2131493012;
	public static final int text_dialog_exit_message = 2131492899;
	public static final int topBarLayout = 2131493027;
	public static final int userImageView = 2131492968;
	/**
	 * The vk_user fields form one run, but value order differs from declaration order:
	 * vk_user_photo is 2131492987, vk_user_name 2131492988 and vk_user_place 2131492989.
	 */
	public static final int vk_user_name = 2131492988;
	public static final int vk_user_photo = 2131492987;
	public static final int vk_user_place = 2131492989;
	public static final int web_view = 2131492977;
	public static final int wrap_content = 2131492875;
}
