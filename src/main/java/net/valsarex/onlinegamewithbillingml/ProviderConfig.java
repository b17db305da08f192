package net.valsarex.onlinegamewithbillingml;

/**
 * The referrer data that one provider gave. The string fields start as "" so reads never see null unless a caller
 * sets null.
 */
public class ProviderConfig {
    public int provider;
    public String channel = "";
    public String extra = "";
    public String url = "";
    public String friend = "";
    public String source = "";
    public String referrer = "";

    public ProviderConfig(int provider) {
        this.provider = provider;
    }

    public String getProviderName() {
        return nameForProvider(provider);
    }

    /**
     * Maps 1 to "google" and 2 to "adjust". Any other number, including 0 or a negative one, gives
     * "default".
     */
    public static String nameForProvider(int provider) {
        String name;
        switch (provider) {
            case 1:
                name = "google";
                break;
            case 2:
                name = "adjust";
                break;
            default:
                name = "default";
        }
        return name;
    }

    /**
     * Accepts 1 to 6 digits with no leading zero: "42" and "999999" pass, while "0", "0123" and
     * "1234567" fail.
     */
    public boolean isValidChannel() {
        return null != channel && channel != "" && channel.matches("[1-9][0-9]{0,5}");
    }

}
