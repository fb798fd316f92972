/*
 * Handles one push message per call. Each message is parsed on a new thread, and its effect is
 * written to the local stores: a new-thread snapshot for issue and trade broadcasts, a closed chat
 * room for an issue close, or a saved chat message with its media file fetched. An Intent
 * broadcast then names the list that changed, and a system notification is shown or cancelled
 * while a statistics event is logged. All of this runs in actionRecv under the instance lock, and
 * the store writes finish before the broadcast goes out.
 */
package com.lorvario.first.pushbean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaStatistics;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.MediaUrlByIdBean;
import com.lorvario.first.Bean.NewThreadItem;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.DB.NewThreadDB;
import com.lorvario.first.R;
import com.lorvario.first.Utils.AudioPlayerUtil;
import com.lorvario.first.Utils.HttpClientX;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.mqtt.Notify;
import com.lorvario.first.pushbean.PushResponseBean.PushResponseDataType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Messages given to the same instance are handled one at a time, because actionRecv is
 * synchronized on the instance even though each message runs on its own thread.
 */
public class PushMessageAction {
    private static final String TAG = "PushMessageAction";
    private static final int _TOPIC_CATALOG_GUIDE_ISSUE_CTRL = 1;
    private static final int _TOPIC_CATALOG_GUIDE_ISSUE_IM = 2;
    private static final int _TOPIC_CATALOG_USER_ISSUE_IM = 3;
    private static final int _TOPIC_CATALOG_GUIDE_ORDER_CTRL = 4;
    private static final int _TOPIC_CATALOG_GUIDE_ORDER_IM = 5;
    private static final int _TOPIC_CATALOG_USER_ORDER_IM = 6;

    /**
     * Used for databases, the files directory, broadcasts and notifications; sendNewPushNotify and
     * logBaiduEvent skip their work when it is null, but actionRecv uses it directly.
     */
    private Context _context;

    public PushMessageAction(Context ctx) {
        _context = ctx;
    }

    /**
     * 统一处理接收消息
     *
     * @param topic   消息主题
     * @param custResponse 消息内容
     */
    public void processReceiveMsg(String topic, String custResponse) {
        // Returns at once. Threads start in call order, but Java's lock on actionRecv is not fair,
        // so two quick messages may be handled in either order.
        new Thread() {
            @Override
            public void run() {
                actionRecv(topic, custResponse);
            }
        }.start();
    }

    /**
     * The topic, not the payload, decides whether an IM message belongs to an issue or an order: a
     * topic ending in "/issues/im" gives an issue thread, and any other topic gives an order
     * thread.
     */
    private synchronized void actionRecv(String topic, String custResponse) {
        final String issuePostfix = "/issues/im";

        boolean isIssueIM = topic.endsWith(issuePostfix);

        PushResponseBean bean = new PushResponseBean();
        // If parsing fails, nothing is stored, broadcast or notified, and nothing is logged here.
        if (bean.parseJson(custResponse)) {
            MyLog.d(TAG, "" + bean.getDataType());

            if (bean.getDataType() == PushResponseDataType.None)//not support
                return;

            //先存储快照（可能会清除此新帖）
            NewThreadDB ndb = new NewThreadDB(_context);
            // First pass: write the local snapshot for the message type; IM messages are stored
            // later in the switch below.
            if (bean.getDataType() == PushResponseDataType.IssueCreateBroadcastMsg) {//新求助帖
                ndb.addOrUpdateIfNotReaded(new NewThreadItem(bean.issueStatusChanged));
            } else if (bean.getDataType() == PushResponseDataType.IssueCloseMsg) {//帖子被关闭
                try {
                    ChatRoomDB rdb = new ChatRoomDB(_context);
                    ChatRoomItem x = new ChatRoomItem(bean.issueStatusChanged);
                    x.readed = true;//用户未读帖子直接关闭
                    x.closed = true;
                    rdb.addOrUpdate(x);
                    rdb.close();
                } catch (Exception ex) {
                }
            } else if (bean.getDataType() == PushResponseDataType.TradeCreateBroadcastMsg) {//新订单帖
                ndb.addOrUpdateIfNotReaded(new NewThreadItem(bean.orderStatusChanged));
            } else if (bean.getDataType() == PushResponseDataType.IssueCancelBroadcastMsg) {//帖子被取消
                // A cancelled issue or trade is kept as a closed, read row rather than deleted,
                // and it goes through the same addOrUpdateIfNotReaded call as new ones.
                NewThreadItem x = new NewThreadItem(bean.issueStatusChanged);
                //mark as closed and read instead of removing
                x.closed = true;
                x.readed = true;
                ndb.addOrUpdateIfNotReaded(x);
            }else if (bean.getDataType() == PushResponseDataType.TradeCancelBroadcastMsg) {//订单帖被取消
                NewThreadItem x = new NewThreadItem(bean.orderStatusChanged);
                //mark as closed and read instead of removing
                x.closed = true;
                x.readed = true;
                ndb.addOrUpdateIfNotReaded(x);
            }

            // Closed on every path that gets past the None check, including types that wrote
            // nothing.
            ndb.close();

            // Create and cancel share one broadcast action, so a receiver tells them apart by the
            // bean's status: PushResponseBean sets it to new for created issues and to closed for
            // cancelled ones.
            switch (bean.getDataType()) {
                case IssueCreateBroadcastMsg:
                case IssueCancelBroadcastMsg:
                    sendNewPushNotify(Constants.KEY_SERVICE_ACTION_PUSH_NEW_QUESTION,
                            Constants.KEY_SERVICE_DATA_NEW_QUESTION, bean.issueStatusChanged);
                    break;
                case IssueCloseMsg:
                    sendNewPushNotify(Constants.KEY_SERVICE_ACTION_PUSH_NEW_MY_QUESTION,
                            Constants.KEY_SERVICE_DATA_NEW_MY_QUESTION, bean.issueStatusChanged);
                    break;
                case TradeCreateBroadcastMsg:
                case TradeCancelBroadcastMsg:
                    sendNewPushNotify(Constants.KEY_SERVICE_ACTION_PUSH_NEW_TRADE,
                            Constants.KEY_SERVICE_DATA_NEW_TRADE, bean.orderStatusChanged);
                    break;
                case IssueImMsg:
                    // Must be set before the ChatMessageItem is built, because the duplicate check
                    // below looks up by thread type.
                    bean.chatMessage.isIssue = isIssueIM;
                    bean.chatMessage.threadType = isIssueIM ? ChatMessageItem.CHAT_THREAD_TYPE_ISSUE : ChatMessageItem.CHAT_THREAD_TYPE_ORDER;

                    //check
                    PushChatMessageBean chatBean = bean.chatMessage;
                    // Only image and audio messages carry a media file, named by mediaID under the
                    // app's files directory.
                    if ((chatBean.messageType == ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE  || chatBean.messageType == ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO)
                            && chatBean.mediaID != null && chatBean.mediaID.length() > 0) {
                        try {
                            // The mediaID is used as a file name under the files directory.
                            // isInsideDir rejects an id whose canonical path leaves that
                            // directory; the IOException falls to the outer catch, so the message
                            // is still saved, only without a media file.
                            String filePath = _context.getFilesDir() + "/" + chatBean.mediaID;
                            if (!isInsideDir(_context.getFilesDir(), new File(filePath))) {
                                throw new IOException("invalid media id: " + chatBean.mediaID);
                            }
                            // A file already present for this id is reused without any network
                            // call.
                            if (!new File(filePath).exists()) {
                                HttpClientX post = new HttpClientX();
                                Map<String, String> headers = null;
                                try {
                                    Configurations cfg = new Configurations(_context);
                                    // The auth header is sent only with a non-empty user token;
                                    // otherwise headers stays null.
                                    if (cfg.getUserToken() != null && cfg.getUserToken().length() > 0) {
                                        headers = new HashMap<String, String>();
                                        headers.put(Constants.AUTH_KEY, cfg.getUserToken());
                                    }
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put(ServiceNet2.PARAM_NAME_FILE_ID, chatBean.mediaID);
                                    // Two steps: a POST exchanges the media id for a URL, then the
                                    // file at that URL is downloaded to filePath.
                                    String res = post.request(ServiceNet2.getBaseURL(_context) + ServiceNet2.REQ_PATH_GET_FILE_URL_BY_ID, headers, params, Constants.HTTP_REQ_METHOD_POST, Constants.NET_CONNECTION_TIMEOUT);
                                    MediaUrlByIdBean ub = new MediaUrlByIdBean();
                                    ub.parseJson(res);
                                    // mediaFile is set only when both the lookup and the download
                                    // succeed; on failure it stays unset and saving goes on.
                                    if (ub.errorCode == ServiceNet2.ERROR_CODE_SUCCESS && UtilCommon.downloadFile(ub.url, filePath)) {
                                        chatBean.mediaFile = filePath;
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Runs after the inner try, so the connection is closed whether or
                                // not the request threw.
                                post.closeConnection();
                            } else {
                                chatBean.mediaFile = filePath;
                            }

                            // Duration is read only for audio when a local file is present.
                            if (chatBean.messageType == ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO && !TextUtils.isEmpty(chatBean.mediaFile)) {
                                // The player is built only to read the duration and is stopped
                                // right away.
                                AudioPlayerUtil util = new AudioPlayerUtil(chatBean.mediaFile);
                                chatBean.audioDuration = util.getDuration();
                                util.stopPlay();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //save
                    ChatMessageDB2 db = new ChatMessageDB2(_context);
                    ChatMessageItem chat = new ChatMessageItem(chatBean);
                    // Every pushed chat message starts out unread.
                    chat.isReaded = false;
                    MyLog.d(TAG, chat.getThreadID() + "/" + chat.threadType + "/" + chat.message_id);
                    // Duplicates are matched by thread id, thread type and server message id, so a
                    // repeated push is stored once. The broadcast and the notification below are
                    // still sent each time.
                    if (!db.isExistByServerID(chat.getThreadID(), chat.threadType, chat.message_id)) {
                        db.add(chat);
                    }
                    db.close();

                    //send for list update
                    sendNewPushNotify(Constants.KEY_SERVICE_ACTION_PUSH_NEW_CHAT_MSG,
                            Constants.KEY_SERVICE_DATA_NEW_CHAT_MESSAGE, bean.chatMessage);
                    break;
            }

            // Second pass: notifications and statistics events, after the stores and broadcasts
            // above.
            Configurations config = new Configurations(_context);
            switch (bean.getDataType()) {
                case None:
                    //do nothing
                    break;
                case IssueCreateBroadcastMsg:
                    logPushEvent(bean.issueStatusChanged.issueID, true, true);


                    // New-issue and new-trade notifications depend on user settings; cancel
                    // notifications are removed regardless.
                    if (config.isEnableNoticeNewIssue()) {
                        Notify.notifcationIssue(_context, bean.issueStatusChanged.userNick + " : " + bean.issueStatusChanged.title, _context.getString(R.string.button_select_issue), bean.issueStatusChanged.issueID, bean.issueStatusChanged.timestamp);
                    }
                    break;
                case IssueCancelBroadcastMsg:
                    logPushEvent(bean.issueStatusChanged.issueID, true, false);
                    // Removes the notification shown earlier for this issue id, if any.
                    Notify.cancelNotificationIssue(_context, bean.issueStatusChanged.issueID);
                    break;
                case IssueCloseMsg:
                    // Writes the same closed, read room record as the first pass, then sets two
                    // global refresh flags that nothing here clears.
                    ChatRoomDB db = new ChatRoomDB(_context);
                    ChatRoomItem room = new ChatRoomItem(bean.issueStatusChanged);
                    room.readed = room.closed = true;
                    db.addOrUpdate(room);
                    db.close();

                    GlobalData.getInstance().forceRefreshSelf = true;
                    GlobalData.getInstance().forceRefreshIssue = true;
                    break;
                case TradeCreateBroadcastMsg:
                    if (config.isEnableNoticeNewTrade()) {
                        Notify.notifcationTrade(_context, bean.orderStatusChanged.userNick + " : 求购商品 : " + bean.orderStatusChanged.productName, _context.getString(R.string.button_select_order), bean.orderStatusChanged.tradeID, bean.orderStatusChanged.timestamp);
                    }
                    logPushEvent(bean.orderStatusChanged.tradeID, false, true);
                    break;
                case TradeCancelBroadcastMsg:
                    logPushEvent(bean.orderStatusChanged.tradeID, false, false);
                    Notify.cancelNotificationTrade(_context, bean.orderStatusChanged.tradeID);
                    break;
                case OrderSelfStatusChanged:
                    break;
                case IssueImMsg: {
                    // Chat notifications are not gated by any setting; the text is the sender's
                    // nick followed by the message text.
                    Notify.notifcationChat(_context, bean.chatMessage.userNick + " : " + bean.chatMessage.getMsgText(),
                            _context.getString(R.string.title_user_message_issue), bean.chatMessage);
                    break;
                }
            }
        }
    }

    /**
     * Sends an implicit broadcast that carries the given action and a single serializable extra
     * under dataKey; it does nothing when the context is null.
     */
    private void sendNewPushNotify(String action, String dataKey, Serializable data) {
        MyLog.d(TAG, "send : " + action + " / " + dataKey);

        if (_context != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(dataKey, data);

            intent.setAction(action);
            intent.putExtras(bundle);
            _context.sendBroadcast(intent);
        }
    }

    /**
     * A new FrontiaStatistics instance is created for every event logged.
     */
    private void logBaiduEvent(String tag, String msg) {
        if (_context != null) {
            FrontiaStatistics statistics = FrontiaStatistics.newInstance(_context);
            FrontiaStatistics.Event evt = new FrontiaStatistics.Event(tag, msg);
            statistics.logEvent(evt);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a sibling from matching: with base "/data/app/files", the path "/data/app/files2/x"
     * fails the prefix "/data/app/files/", and the directory itself also returns false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * The event name is built from the two flags, for example an issue that is new gives
     * "IssueNew" and a trade cancel gives "TradeCancel", and the item id is logged as the message.
     */
    private void logPushEvent(String id, boolean isIssue, boolean isNew) {
        String evt = (isIssue ? "Issue" : "Trade") + (isNew ? "New" : "Cancel");
        logBaiduEvent(evt, id);
    }
}
