package net.valsarex.onlinegamewithbillingml;

/**
 * Settings for one provider. The string fields start as "" so reads never see null unless a caller
 * sets null.
 */
public class ProviderConfig {
    public int provider;
    public String id = "";
    public String token = "";
    public String account = "";
    public String secret = "";
    public String extra = "";
    public String prefix = "";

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
    public boolean isValidId() {
        return null != id && id != "" && id.matches("[1-9][0-9]{0,5}");
    }

}
