package com.lorvario.first.Utils;

import android.content.Context;

import com.lorvario.first.Base.Constants;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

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
        return Integer.parseInt(System.getProperty("shopapp.push.port", String.valueOf(Constants.PRODUCT_PUSH_SERVER_PORT)));
    }

    /**
     * Qiniu's uploader. With shopapp.upload.host set, uploads go to that host over http instead of
     * Qiniu's own hosts.
     */
    public static UploadManager newUploadManager() {
        String host = System.getProperty("shopapp.upload.host");
        if (host == null) {
            return new UploadManager();
        }
        return new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{host})).useHttps(false).build());
    }
}
