package com.lorvario.first.Utils;

import android.content.Context;

public class UtilSys {
    public static String getApiServerUri(Context context) {
        return "http://api.shopapp.example";
    }

    public static String getPushServerUri(Context context) {
        return "203.0.113.10";
    }

    public static int getPushServerPort(Context context) {
        return 5112;
    }
}
