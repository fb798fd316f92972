/*
 * Parses one push message. The base class reads the message fields, including msgType, which is
 * matched case-insensitively to a data type. The payload is then parsed into the bean for that
 * type, and a few types have their status forced. PushMessageAction reads getDataType and then
 * only the field that matches it.
 */
package com.lorvario.first.pushbean;

import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.QuestionItem;

import org.json.JSONObject;

/**
 * 单次响应
 *
 */
public class PushResponseBean extends PushBaseBean {
    private static final String TAG = "PushResponseBean";
    /**
     * Starts as None from the constructor and stays None after a failed parse or an unknown
     * msgType.
     */
    private PushResponseDataType dataType;

    //IssueCreateBroadcastMsg,
    public PushIssueStatusChangedBean issueStatusChanged;
    //IssueImMessage:
    public PushChatMessageBean chatMessage;
    //TradeCreateBroadcastMsg,
    public PushOrderStatusChangedBean orderStatusChanged;


    //数据类型
    public enum PushResponseDataType {
        None, // 错误

        IssueImMsg,  IssueCreateBroadcastMsg, IssueCancelBroadcastMsg, // 求助帖
        IssueCloseMsg, IssueSelfStatusChanged, // 我的求助帖

        OrderImMsg, TradeCreateBroadcastMsg, TradeCancelBroadcastMsg, // 订单帖
        OrderSelfStatusChanged, // 我的订单帖
        ForceExit, // 强制用户重新登录
    }

    public PushResponseDataType getDataType() {
        return dataType;
    }

    public void setDataType(PushResponseDataType dataType) {
        this.dataType = dataType;
    }

    public PushResponseBean() {
        super();
        setDataType(PushResponseDataType.None);
    }

    @Override
    public boolean parseJsonItem(JSONObject jsonObject) {
        boolean ret = false;
        try {
            if (super.parseJsonItem(jsonObject)) {
                // Lowercasing does not change the outcome, since each comparison ignores case:
                // "issueimmsg" matches "IssueImMsg". A null msgType throws here, and the catch
                // returns false.
                String dtp = msgType.toLowerCase(); //IssueCreateBroadcastMsg

                // Reset first, so a bean that is parsed again does not keep the previous message's
                // type.
                setDataType(PushResponseDataType.None);

                if (dtp.equalsIgnoreCase("IssueCreateBroadcastMsg")) {
                    setDataType(PushResponseDataType.IssueCreateBroadcastMsg);
                } else if (dtp.equalsIgnoreCase("IssueCancelBroadcastMsg")) {
                    setDataType(PushResponseDataType.IssueCancelBroadcastMsg);
                } else if (dtp.equalsIgnoreCase("IssueCloseMsg")) {
                    setDataType(PushResponseDataType.IssueCloseMsg);
                } else if (dtp.equalsIgnoreCase("IssueImMsg")) {
                    setDataType(PushResponseDataType.IssueImMsg);
                }else if (dtp.equalsIgnoreCase("TradeCreateBroadcastMsg")) {
                    setDataType(PushResponseDataType.TradeCreateBroadcastMsg);
                } else if (dtp.equalsIgnoreCase("TradeCancelBroadcastMsg")) {
                    setDataType(PushResponseDataType.TradeCancelBroadcastMsg);
                } else if (dtp.equalsIgnoreCase("exit")) {
                    setDataType(PushResponseDataType.ForceExit);
                }else {
                    // The type stays None and false is returned.
                    MyLog.d(TAG, "unknown message.");
                    return ret;
                }

                switch (getDataType()) {
                    case IssueCreateBroadcastMsg:
                        issueStatusChanged = new PushIssueStatusChangedBean();
                        // The result of the nested parse is not checked, so the message counts as
                        // parsed even when its "issue" object failed to read.
                        issueStatusChanged.parseJsonItem(jsonObject, "issue");
                        // The fixed statuses here override whatever the payload carried: new for
                        // created, closed for cancelled or closed issues and for cancelled trades.
                        issueStatusChanged.status = QuestionItem.ISSUE_STATUS_NEW;
                        break;

                    case IssueCancelBroadcastMsg:
                        issueStatusChanged = new PushIssueStatusChangedBean();
                        issueStatusChanged.parseJsonItem(jsonObject, "issue");
                        issueStatusChanged.status = QuestionItem.ISSUE_STATUS_CLOSED;
                        break;

                    case IssueCloseMsg:
                        issueStatusChanged = new PushIssueStatusChangedBean();
                        issueStatusChanged.parseJsonItem(jsonObject, "issue");
                        issueStatusChanged.status = QuestionItem.ISSUE_STATUS_CLOSED;
                        break;

                    case IssueImMsg:
                        chatMessage = new PushChatMessageBean();
                        // The chat bean is parsed from the whole message object, not from a nested
                        // key.
                        chatMessage.parseJsonItem(jsonObject);
                        break;

                    case TradeCreateBroadcastMsg:
                        // ITEM_MODE_TRADE makes the order bean parse "status" as a trade status.
                        orderStatusChanged = new PushOrderStatusChangedBean(OrderItemBean.ITEM_MODE_TRADE);
                        // Trades are read from the nested "trade" object.
                        orderStatusChanged.parseJsonItem(jsonObject, "trade");
                        break;

                    case  TradeCancelBroadcastMsg:
                        orderStatusChanged = new PushOrderStatusChangedBean(OrderItemBean.ITEM_MODE_TRADE);
                        orderStatusChanged.parseJsonItem(jsonObject, "trade");
                        // A cancelled trade is forced to closed, while a created trade keeps the
                        // status parsed in trade mode.
                        orderStatusChanged.status = OrderItemBean.ORDER_STATUS_CLOSED;
                        break;
                }

                MyLog.d(TAG, "data = " + getDataType());
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean parseJson(String json) {
        boolean ret = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            ret = parseJsonItem(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
