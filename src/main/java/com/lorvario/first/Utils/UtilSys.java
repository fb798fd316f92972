package com.lorvario.first.Utils;

import android.content.Context;

/**
 * Server addresses. Each is a Java system property, with the product address as its default.
 */
public class UtilSys {
    public static String getApiServerUri(Context context) {
        return System.getProperty("shopapp.api.uri", "http://api.shopapp.example");
    }

    public static String getPushServerUri(Context context) {
        return System.getProperty("shopapp.push.host", "203.0.113.10");
    }

    public static int getPushServerPort(Context context) {
        return Integer.parseInt(System.getProperty("shopapp.push.port", "5112"));
    }
}
