/*
 * Posts and cancels system notifications for issue, trade, order and chat pushes. Each
 * per-category method first checks that its screen is not flagged alive in GlobalData and that
 * NotificationIdManger holds no positive id for the item. It then builds a HostActivity launch
 * intent with a target-screen extra, posts it through notifcation and records the id. Every item
 * of a category is posted under that category's fixed notification id, so a newer one replaces the
 * older in the tray. The static lastNotifyRingtoneTime is shared by all posts to space out sound
 * and vibration.
 */
package com.lorvario.first.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lorvario.first.Base.Constants;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.NotificationIdManger;
import com.lorvario.first.R;
import com.lorvario.first.activity.HostActivity;
import com.lorvario.first.pushbean.PushChatMessageBean;

import java.util.Random;

public class Notify {
    /**
     * Minimum gap in milliseconds since the previous post for a new post to get sound and
     * vibration.
     */
    private static final int MS_BETWEEN_NOTICE = 3000;
    /**
     * Time of the latest post of any kind, silent or not, compared against MS_BETWEEN_NOTICE.
     */
    public static long lastNotifyRingtoneTime;

    private static int MessageID = 10000;
    /**
     * Fixed per-category notification ids: all chat notifications share one, all issue
     * notifications another, and so on.
     */
    public static int MESSAGE_ID_CHAT = 100000;
    public static int MESSAGE_ID_ISSUE = 200000;
    public static int MESSAGE_ID_TRADE = 300000;
    public static int MESSAGE_ID_ORDER = 400000;

    /**
     * Posts one notification under msgID, replacing any shown with that id. Silent mode gives
     * lights only. Otherwise sound and vibration are added only when the previous post was at
     * least 3000 ms earlier. With no earlier post, posts at 0, 2000 and 4500 ms give a full alert,
     * then lights only, then lights only again, since 4500 − 2000 = 2500 < 3000.
     */
    public synchronized static void notifcation(Context context, String messageString, Intent intent, String notificationTitle, int msgID, long when) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence contentTitle = notificationTitle;
        String ticker = contentTitle + " " + messageString;

        // A random request code makes this PendingIntent unlikely to match an earlier one, so
        // FLAG_UPDATE_CURRENT rarely rewrites the extras of a still-pending earlier intent.
        Random r = new Random();
        int requestCode = r.nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Configurations config = new Configurations(context);
        int noticeMode = Notification.DEFAULT_ALL;
        if (config.isNoticeSilentMode()) {
            noticeMode = Notification.DEFAULT_LIGHTS;
        } else {
            long cur = System.currentTimeMillis();
            if (cur - lastNotifyRingtoneTime < MS_BETWEEN_NOTICE) {
                noticeMode = Notification.DEFAULT_LIGHTS;
            } else {
                noticeMode = Notification.DEFAULT_VIBRATE
                        | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
            }
        }

        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);
        notificationCompat.setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentIntent(pendingIntent).setContentText(messageString)
                .setTicker(ticker).setWhen(when)
                .setDefaults(noticeMode)
                .setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = notificationCompat.build();
        // Silent posts also update this time, so a steady burst keeps extending the quiet window.
        lastNotifyRingtoneTime = System.currentTimeMillis();
        mNotificationManager.notify(msgID, notification);
    }

    /**
     * Skips the post when the main activity is flagged alive or this issue already has a positive
     * recorded id. Otherwise it opens the issue list from the notification and records
     * MESSAGE_ID_ISSUE for the issue.
     */
    public synchronized static void notifcationIssue(Context context, String messageString, String notificationTitle, String issueId, long when) {
        if (!GlobalData.getInstance().isMainActivityAlive
                && NotificationIdManger.getInstance(context).getNotifyIdIssue(issueId) <= 0) { //要忽略重复消息
            Intent intent = new Intent(context, HostActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // KEY_NOTIFICATION_ACTIVITY tells HostActivity which screen to open.
            intent.putExtra(Constants.KEY_NOTIFICATION_ACTIVITY, Constants.NOTIFY_TARGET_ACTIVITY_ISSUE_LIST);

            int msgID = MESSAGE_ID_ISSUE;
            notifcation(context, messageString, intent, notificationTitle, msgID, when);

            // Recording after posting makes a second push for the same issueId a no-op until the
            // record is removed.
            NotificationIdManger.getInstance(context).pushIssue(issueId, msgID);
        }
    }

    public synchronized static void notifcationTrade(Context context, String messageString, String notificationTitle, String tradeId, long when) {
        if (!GlobalData.getInstance().isMainActivityAlive
                && NotificationIdManger.getInstance(context).getNotifyIdTrade(tradeId) <= 0) { //要忽略重复消息
            Intent intent = new Intent(context, HostActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constants.KEY_NOTIFICATION_ACTIVITY, Constants.NOTIFY_TARGET_ACTIVITY_TRADE_LIST);

            int msgID = MESSAGE_ID_TRADE;
            notifcation(context, messageString, intent, notificationTitle, msgID, when);

            NotificationIdManger.getInstance(context).pushTrade(tradeId, msgID);
        }
    }

    /**
     * Same flow as the issue case, but it is gated on the order manager screen being alive rather
     * than the main activity.
     */
    public synchronized static void notifcationOrder(Context context, String messageString, String notificationTitle, String orderId, long when) {
        if (!GlobalData.getInstance().isOrderManagerActivityAlive
                && NotificationIdManger.getInstance(context).getNotifyIdOrder(orderId) <= 0) { //要忽略重复消息
            Intent intent = new Intent(context, HostActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constants.KEY_NOTIFICATION_ACTIVITY, Constants.NOTIFY_TARGET_ACTIVITY_ORDER_LIST);

            int msgID = MESSAGE_ID_ORDER;
            notifcation(context, messageString, intent, notificationTitle, msgID, when);

            NotificationIdManger.getInstance(context).pushOrder(orderId, msgID);
        }
    }

    /**
     * Deduplicates on the message id rather than the thread, is gated on the chat screen, and uses
     * the push timestamp as the notification time.
     */
    public synchronized static void notifcationChat(Context context, String messageString, String notificationTitle, PushChatMessageBean bean) {
        if (!GlobalData.getInstance().isChatActivityAlive
                && NotificationIdManger.getInstance(context).getNotifyIdChat(bean.msgId) <= 0) { //要忽略重复消息
            Intent intent = new Intent(context, HostActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constants.KEY_NOTIFICATION_ACTIVITY, Constants.NOTIFY_TARGET_ACTIVITY_CHAT);
            // Passes the whole push bean to HostActivity as a Serializable extra.
            intent.putExtra(Constants.KEY_NOTIFICATION_CHAT_BEAN, bean);

            int msgID = MESSAGE_ID_CHAT;
            notifcation(context, messageString, intent, notificationTitle, msgID, bean.timestamp);

            NotificationIdManger.getInstance(context).pushChat(bean.msgId, msgID);
        }
    }

    /**
     * Cancels the notification of every category and clears all recorded ids, so a later push for
     * an item seen before can be posted again.
     */
    public static void cancelNotificationThreads(Context context){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int[] ids = new int[]{MESSAGE_ID_ISSUE,MESSAGE_ID_TRADE,MESSAGE_ID_ORDER,MESSAGE_ID_CHAT};
        for(int id : ids){
            if(id>0) nm.cancel(id);
        }

        NotificationIdManger.getInstance(context).clear();
    }

    /**
     * Every issue records the same MESSAGE_ID_ISSUE, so cancelling one issue removes whichever
     * issue notification is showing. A non-positive lookup cancels nothing, but the record is
     * still removed.
     */
    public static void cancelNotificationIssue(Context context,String issueId){
        int id = NotificationIdManger.getInstance(context).getNotifyIdIssue(issueId);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(id>0) nm.cancel(id);
        NotificationIdManger.getInstance(context).removeIssue(issueId);
    }

    public static void cancelNotificationTrade(Context context,String tradeId){
        int id = NotificationIdManger.getInstance(context).getNotifyIdTrade(tradeId);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(id>0) nm.cancel(id);
        NotificationIdManger.getInstance(context).removeTrade(tradeId);
    }

    public static void cancelNotificationOrder(Context context,String orderId){
    }

    /**
     * Shows a toast with the given Toast duration constant.
     */
    static void toast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
