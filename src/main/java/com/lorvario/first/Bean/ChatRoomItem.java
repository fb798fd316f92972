/*
 * Describes one chat thread, either an issue or an order, with its status, closed flag and read
 * flag. Constructors take raw values or derive them from a question, an issue-status push or an
 * order. Each one decides closed by that source's own status codes.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.pushbean.PushIssueStatusChangedBean;

import java.util.Date;

public class ChatRoomItem {

    public String threadID;
    public boolean closed;
    public int status;
    public int threadType;
    /**
     * No constructor sets dateTime, so it stays null until assigned.
     */
    public Date dateTime;
    public int _id;
    /**
     * Starts false; only the five-argument constructor can make it true at construction.
     */
    public boolean readed = false;

    public ChatRoomItem(){

    }
    public ChatRoomItem(String id, int type, int status, boolean closed){
        this.threadID =id;
        this.threadType =type;
        this.status = status;
        this.closed =closed;
        this.readed = false;
    }

    public ChatRoomItem(String id, int type, int status, boolean closed, boolean readed){
        this.threadID =id;
        this.threadType =type;
        this.status = status;
        this.closed =closed;
        this.readed = readed;
    }
    /**
     * Issue threads count as closed only at ISSUE_STATUS_CLOSED, the same rule the QuestionItem
     * constructor uses.
     */
    public ChatRoomItem(PushIssueStatusChangedBean item){
        this.threadID =item.issueID;
        this.threadType =ChatMessageItem.CHAT_THREAD_TYPE_ISSUE;
        this.status = item.status;
        this.closed =(item.status==QuestionItem.ISSUE_STATUS_CLOSED);
        this.readed = false;
    }
    /**
     * Same mapping as the push constructor, taking the id and status from a QuestionItem.
     */
    public ChatRoomItem(QuestionItem item){
        this.threadID =item.issueID;
        this.threadType =ChatMessageItem.CHAT_THREAD_TYPE_ISSUE;
        this.status = item.status;
        this.closed =(item.status==QuestionItem.ISSUE_STATUS_CLOSED);
        this.readed = false;
    }

    /**
     * Order threads close when closed or successful, because order and issue status codes differ.
     */
    public ChatRoomItem(OrderItemBean item){
        // The order id becomes the thread id. A status of ORDER_STATUS_SUCCESS gives closed = true
        // even though the order finished normally.
        this.threadID =item.getOrderID();
        this.threadType =ChatMessageItem.CHAT_THREAD_TYPE_ORDER;
        this.status = item.status;
        this.closed = (item.status== OrderItemBean.ORDER_STATUS_CLOSED ||item.status ==OrderItemBean.ORDER_STATUS_SUCCESS);
        this.readed = false;
    }

    /**
     * Returns a multi-line dump of the fields, or "" if building it throws.
     */
    public String debugInfo(){
        String info="";
        try{
            info ="threadId="+this.threadID
                    +"\nthreadType="+this.threadType
                    +"\nstatus="+this.status
                    +"\nreaded="+this.readed
                    +"\nclosed="+this.closed
                    +"\ntime="+UtilCommon.getDateString(this.dateTime);
        }catch (Exception x){

        }
        return info;
    }
}
