package com.welrotor.diamondcoming.isavemoneygo.utils;

/**
 * Licence test and Cloud Functions base URL used by the older export screens. The licence strings
 * are the ones the checkout stores (MyPreferences.setLicence): "premium" and "subscribe" are PRO,
 * "free" or the never-stored "unknown" are not.
 */
public class AppConfig {

    public static boolean isPRO(String licence) {
        // Calling equals on the constant returns false for a null licence instead of throwing.
        return "premium".equals(licence) || "subscribe".equals(licence);
    }

    public static String getCloudFunctionUrl() {
        return app.config.AppConfig.functionsBaseUrl;
    }
}
