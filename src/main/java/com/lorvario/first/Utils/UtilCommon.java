/*
 * Collects static helpers used across the app. They cover date formatting into absolute, relative
 * and spoken-style text, Base64 file conversion, HTTP download to a file, phone-number checks,
 * network and device identifiers, default images and per-user database file names. Many of them
 * swallow exceptions and return a fallback such as an empty string, null or false instead of
 * throwing.
 */
package com.lorvario.first.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class UtilCommon {
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * 60 * 1000;
    /**
     * Equals 86,400,000 ms; getNearDateString2 divides local time by it to get a day index.
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long ONE_WEEK = 7L * 24L * 60L * 60L * 1000;

    /**
     * Codes returned by isNetWorkAvaliable. UNKNOWN comes back only when there is no Context or no
     * ConnectivityManager, while any exception gives NONE.
     */
    public static final int NETWORK_STATUS_NONE = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;
    public static final int NETWORK_STATUS_UNKNOWN = 9;


    public static final int RES_IMAGE_DEFAULT_USER_HEAD = R.drawable.fi_def_user_head;
    public static final int RES_IMAGE_DEFAULT_GOOD_HEAD = R.drawable.signin_local_gallry;



    /**
     * Formats with the device's default time zone; getDateFromString parses the same pattern back.
     */
    public static String getDateString(Date dt) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(dt);
    }

    /**
     * Parses the fixed pattern and returns relative text; text that does not parse comes back
     * unchanged.
     */
    public static String getNearDateString(String dt) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            dt = getNearDateString(format.parse(dt));
        } catch (Exception ex) {
        }
        return dt;
    }

    /**
     * Falls back to the current time when parsing fails, including for null input, so it never
     * returns null.
     */
    public static Date getDateFromString(String s) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            date = format.parse(s);
        } catch (Exception ex) {
            date = new Date(System.currentTimeMillis());
        }
        return date;
    }

    /**
     * Builds a day word, a time-of-day word and the hour and minute. Adding the zone offset before
     * dividing by ONE_DAY turns both instants into local day numbers. A difference of 1 gives 昨天
     * (yesterday) and 2 gives 前天 (the day before). A difference of 0 leaves the day empty, and
     * anything else, future times included, shows the month and day.
     */
    public static String getNearDateString2(Date dt) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH时mm分");
        String rt = format.format(dt);
        // MM月dd日 is six characters, so substring(0, 6) takes it and substring(7) skips the space
        // to keep HH时mm分.
        String dtlDay = rt.substring(0, 6);
        String dtlTime = rt.substring(7);
        Date now = new Date(System.currentTimeMillis());
        long d1 = (dt.getTime() + TimeZone.getDefault().getOffset(dt.getTime())) / ONE_DAY;
        long d2 = (now.getTime() + TimeZone.getDefault().getOffset(now.getTime())) / ONE_DAY;
        String sDay = "", sTime = "";
        if (d2 - d1 == 0) {
            sDay = "";
        } else if (d2 - d1 == 1) {
            sDay = "昨天";
        } else if (d2 - d1 == 2) {
            sDay = "前天";
        } else {
            sDay = dtlDay;
        }

        // The hour uses the default time zone. Hour 23 falls to the last branch and gets the same
        // label as hours 19 to 22.
        int hour = dt.getHours();
        if (hour >= 0 && hour < 6) {
            sTime = "凌晨";
        } else if (hour >= 6 && hour < 8) {
            sTime = "早晨";
        } else if (hour >= 8 && hour < 12) {
            sTime = "上午";
        } else if (hour >= 12 && hour < 14) {
            sTime = "中午";
        } else if (hour >= 14 && hour < 17) {
            sTime = "下午";
        } else if (hour >= 17 && hour < 19) {
            sTime = "傍晚";
        } else if (hour >= 19 && hour < 23) {
            sTime = "晚上";
        } else {
            sTime = "晚上";
        }

        // With an empty day part the result starts with a space: at hour 9 on the current day it
        // is a space, 上午, a space, then the time.
        return sDay + " " + sTime + " " + dtlTime;
    }

    /**
     * Integer division rounds down: a 150,000 ms gap gives 2 分钟前 and a 90-minute gap gives 1 小时前.
     * Gaps of a week or more, and future times where diff is zero or negative, keep the full
     * timestamp.
     */
    public static String getNearDateString(Date dt) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String rt = format.format(dt);
        Date now = new Date(System.currentTimeMillis());

        long diff = now.getTime() - dt.getTime();
        if (diff > 0) {
            if (diff < ONE_MINUTE) {
                rt = "刚刚";
            } else if (diff < ONE_HOUR) {
                rt = diff / ONE_MINUTE + " 分钟前";
            } else if (diff < ONE_DAY) {
                rt = diff / ONE_HOUR + " 小时前";
            } else if (diff < ONE_WEEK) {
                rt = diff / ONE_DAY + " 天前";
            }
        }
        return rt;
    }

    /**
     * Gives the day of month followed by the weekday name in the device's default locale.
     */
    public static String getDayWeekDateString(Date dt) {
        SimpleDateFormat format = new SimpleDateFormat("dd日 - E");
        return format.format(dt);
    }

    /**
     * Reads the whole file into a buffer sized from its length and returns DEFAULT Base64, which
     * wraps lines with newlines. Any error returns an empty string.
     */
    public static String encodeBase64File(String path) {
        String s = "";
        try {
            File file = new File(path); // 要被读取的文件名
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            inputFile.close();
            s = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception ex) {
        }
        return s;
    }

    /**
     * Writes the decoded bytes over any existing file at savePath; malformed input or a write
     * error returns false.
     */
    public static boolean decoderBase64File(String base64Code, String savePath) {
        boolean result = false;
        try {
            byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
            FileOutputStream out = new FileOutputStream(savePath);
            out.write(buffer);
            out.close();
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * An existing file counts as already downloaded, so no request is made. Otherwise connect and
     * read each time out after 30 seconds, and any status other than 200 fails. The body is copied
     * in 4096-byte chunks until read reports end of stream.
     */
    public static boolean downloadFile(String url, String fileName) {
        InputStream input = null;
        OutputStream os = null;
        try {
            File ff = new File(fileName);
            if (!ff.exists()) {
                HttpGet httpGet = new HttpGet(url);
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                httpClient.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 30000);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() != 200) {
                    throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
                }

                HttpEntity entity = httpResponse.getEntity();

                // BufferedHttpEntity reads a non-repeatable body fully into memory, so the whole
                // response is fetched before the file is created.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                input = bufHttpEntity.getContent();

                ff.createNewFile();
                os = new FileOutputStream(ff);
                byte[] buff = new byte[4096];
                int readed = 0;
                while ((readed = input.read(buff)) > 0) {
                    os.write(buff, 0, readed);
                }
                os.flush();
                os.close();
                input.close();
                return true;
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (input != null) {
                    input.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            // a partial file would later pass for a finished download
            new File(fileName).delete();
            return false;
        }
    }

    /**
     * True only for exactly eleven ASCII digits; null, spaces, a plus sign or any other length
     * give false.
     */
    public static boolean isPhone(String strPhone) {
        boolean isFlag = false;
        String regExp = "^[0-9]{11}$";
        Pattern p = Pattern.compile(regExp);
        if (strPhone != null) {
            Matcher m = p.matcher(strPhone);
            isFlag = m.matches();
        }
        return isFlag;
    }

    /**
     * Wi-Fi is checked first, so a device with both connections reports WIFI. getNetworkInfo
     * returns null for a missing radio type, and the resulting exception is caught and reported as
     * NONE.
     */
    public static int isNetWorkAvaliable(Context ctx) {
        int status = NETWORK_STATUS_UNKNOWN;
        if (ctx == null) {
            return status;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager == null) {
                return status;
            }
            NetworkInfo.State wiFiState = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (wiFiState == NetworkInfo.State.CONNECTED) {
                status = NETWORK_STATUS_WIFI;
                return status;
            }
            NetworkInfo.State mobileState = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState();
            if (mobileState == NetworkInfo.State.CONNECTED) {
                status = NETWORK_STATUS_MOBILE;
                return status;
            }
        } catch (Exception ex) {
        }
        status = NETWORK_STATUS_NONE;
        return status;
    }

    /**
     * Returns null without a Context or when the call throws, for instance without the phone-state
     * permission.
     */
    public static String getDeviceID(Context ctx) {
        String s = null;
        if (ctx != null) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                s = tm.getDeviceId();
            } catch (Exception ex) {
            }
        }
        return s;
    }

    public static String getSimSerialNumber(Context ctx) {
        String s = null;
        if (ctx != null) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                s = tm.getSimSerialNumber();
            } catch (Exception ex) {
            }
        }
        return s;
    }

    public static String getSerialNumber() {
        return android.os.Build.SERIAL;
    }

    /**
     * Returns null without a Context or on any exception in the lookup.
     */
    public static String getMacAddress(Context ctx) {
        String s = null;
        if (ctx != null) {
            try {
                WifiManager wifiManager = (WifiManager) ctx
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                s = wifiInfo.getMacAddress();
            } catch (Exception ex) {
            }
        }
        return s;
    }

    /**
     * Tries four sources in order and keeps the first non-empty one: build serial, SIM serial,
     * UtilInstallation.id, then device ID. It returns null or empty only if all four are empty.
     */
    public static String getMyUID(Context ctx) {
        String uid = UtilCommon.getSerialNumber();
        if (TextUtils.isEmpty(uid)) {
            uid = UtilCommon.getSimSerialNumber(ctx);
        }
        if (TextUtils.isEmpty(uid)) {
            uid = UtilInstallation.id(ctx);
        }
        if (TextUtils.isEmpty(uid)) {
            uid = getDeviceID(ctx);
        }
        return uid;
    }

    /**
     * Decodes a new Bitmap on every call and returns null without a Context.
     */
    public static Bitmap getImageDefaultUserHead(Context ctx) {
        if (ctx == null)
            return null;
        return BitmapFactory.decodeResource(ctx.getResources(),
                RES_IMAGE_DEFAULT_USER_HEAD);
    }

    public static Bitmap getImageDefaultGoodsHead(Context ctx) {
        if (ctx == null)
            return null;
        return BitmapFactory.decodeResource(ctx.getResources(),
                RES_IMAGE_DEFAULT_GOOD_HEAD);
    }

    /**
     * Names a database file for each logged-in user from Configurations.getUserId, so user 42
     * gives chat_42.db. The room and thread variants differ only in prefix.
     */
    public static String getDatabaseFilenameChat(Context ctx) {
        Configurations cfg = new Configurations(ctx);
        String guideID = cfg.getUserId();
        return "chat_" + guideID + ".db";
    }

    public static String getDatabaseFilenameChatRoom(Context ctx) {
        Configurations cfg = new Configurations(ctx);
        String guideID = cfg.getUserId();
        return "room_" + guideID + ".db";
    }

    public static String getDatabaseFilenameThread(Context ctx) {
        Configurations cfg = new Configurations(ctx);
        String guideID = cfg.getUserId();
        return "thread_" + guideID + ".db";
    }

    /**
     * The default vendorChannel survives only if a call throws, such as when the app has no
     * meta-data. When meta-data exists but lacks the key, Bundle.getString returns null and that
     * null is returned.
     */
    public static String getApplicationChannelValue(Context ctx) {
        String distChannel = "vendorChannel";
        try {
            ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            distChannel = applicationInfo.metaData
                    .getString("BAIDU_APP_DISTRIBUTION_CHANNEL");
        } catch (Exception e) {
        }
        MyLog.d("Mqtt", distChannel);
        return distChannel;
    }
}
