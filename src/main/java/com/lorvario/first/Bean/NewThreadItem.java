/*
 * Records a chat thread, for either an issue or an order, with its status and whether it is read
 * and closed. The constructors derive these from a pushed issue change, a fetched QuestionItem, an
 * OrderItemBean or a pushed order change. Pushed sources start unread, fetched ones start read,
 * and closed follows each type's terminal statuses. No constructor sets dateTime, so it stays null
 * until assigned.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.pushbean.PushIssueStatusChangedBean;
import com.lorvario.first.pushbean.PushOrderStatusChangedBean;

import java.util.Date;

public class NewThreadItem {
    public int _id;
    public String threadID;
    // CHAT_THREAD_TYPE_ISSUE or CHAT_THREAD_TYPE_ORDER
    public int threadType;
    public Date dateTime;
    public int status;
    public boolean readed;
    public boolean closed;
    /**
     * Takes every value as given; closed is not derived from status.
     */
    public NewThreadItem(String threadid, int threadtype, int status, boolean closed, boolean readed){
        threadID = threadid;
        threadType = threadtype;
        this.status = status;
        this.closed = closed;
        this.readed = readed;
    }
    /**
     * Pushed issue changes start unread. Issue threads count as closed only at ISSUE_STATUS_CLOSED.
     */
    public NewThreadItem(PushIssueStatusChangedBean pushIssue) {
        this.threadID = pushIssue.issueID;
        this.threadType = ChatMessageItem.CHAT_THREAD_TYPE_ISSUE;
        this.status = pushIssue.status;
        this.closed = pushIssue.status == QuestionItem.ISSUE_STATUS_CLOSED;
        this.readed = false;
    }
    /**
     * A fetched issue starts read and is closed only at ISSUE_STATUS_CLOSED, the same rule as for
     * a pushed issue.
     */
    public NewThreadItem(QuestionItem question){
        this.threadID = question.issueID;
        this.threadType = ChatMessageItem.CHAT_THREAD_TYPE_ISSUE;
        this.status = question.status;
        this.closed = question.status == QuestionItem.ISSUE_STATUS_CLOSED;
        this.readed = true;
    }
    /**
     * Order threads are closed when closed or successful; a fetched order starts read.
     */
    public NewThreadItem(OrderItemBean order) {
        this.threadID = order.getOrderID();
        this.threadType = ChatMessageItem.CHAT_THREAD_TYPE_ORDER;
        this.status = order.status;
        this.closed = order.status == OrderItemBean.ORDER_STATUS_CLOSED || order.status == OrderItemBean.ORDER_STATUS_SUCCESS;
        this.readed = true;
    }
    /**
     * A pushed order change starts unread. closed follows the same two statuses as for an
     * OrderItemBean.
     */
    public NewThreadItem(PushOrderStatusChangedBean pushOrder) {
        this.threadID = pushOrder.tradeID;
        this.threadType = ChatMessageItem.CHAT_THREAD_TYPE_ORDER;
        this.status = pushOrder.status;
        this.closed = pushOrder.status == OrderItemBean.ORDER_STATUS_CLOSED || pushOrder.status == OrderItemBean.ORDER_STATUS_SUCCESS;
        this.readed = false;
    }
    /**
     * Builds a multi-line dump of the fields. If formatting throws, the result is the empty string
     * rather than a partial dump.
     */
    public  String debugInfo(){
        String info = "";
        try {
            info = "threadId="+threadID+"\n"+
                   "threadType="+threadType+"\n"+
                   "status="+status+"\n"+
                   "readed="+readed+"\n"+
                   "closed="+closed+"\n"+
                   "time="+UtilCommon.getDateString(dateTime);
        } catch (Exception e) {
        }
        return info;
    }

}
