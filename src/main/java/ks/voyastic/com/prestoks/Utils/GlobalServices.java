package ks.voyastic.com.prestoks.Utils;

public class GlobalServices {
    public static final String TEST_BASE_URL = "http://192.168.1.160:80/orders/servicio/";
    public static final String PRODUCTION_BASE_URL = "http://203.0.113.10/~orders/Orders/servicio/";

    public boolean onProduction = true;

    public String getBaseUrl() {
        return onProduction ? PRODUCTION_BASE_URL : TEST_BASE_URL;
    }
}
