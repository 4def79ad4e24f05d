package ks.voyastic.com.prestoks.Utils;

public class GlobalServices {
    public static final String TEST_BASE_URL = "http://192.168.1.160:80/orders/servicio/";
    public static final String PRODUCTION_BASE_URL = "http://203.0.113.10/~orders/Orders/servicio/";
    /**
     * System property that, when set, points every request at that server instead (runs and tests
     * on this machine use the stand-in of stubs/).
     */
    public static final String BASE_URL_PROPERTY = "prestoks.base_url";

    public boolean onProduction = true;

    public String getBaseUrl() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl != null) {
            return baseUrl;
        }
        return onProduction ? PRODUCTION_BASE_URL : TEST_BASE_URL;
    }
}
