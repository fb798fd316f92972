/*
 * Puts questions and orders into one list of SelfMessageBaseBean wrappers that the adapter owns,
 * unlike the other adapters, which share the caller's list. The constructor wraps issues and then
 * orders without sorting. Each merge call wraps an item, adds it only when no entry with the same
 * source and ID exists, and then sorts into reverse natural order. mergeIssueStatus patches a
 * question entry in place. getView inflates a new row on every call and picks the layout by
 * message source.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Bean.SelfMessageBaseBean;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One list mixing questions and orders, each wrapped in SelfMessageBaseBean. Message source
 * MESSAGE_SOURCE_ISSUE is a question; anything else is rendered as an order.
 */
public class SelfMessageDataAdapter extends BaseAdapter {
    private Context _context;
    private static final String TAG = "SelfMessageDataAdapter";

    /**
     * Owned by the adapter, so the caller's issue and order lists are never changed.
     */
    private List<SelfMessageBaseBean> _datas = new ArrayList<SelfMessageBaseBean>();

    /**
     * No sort here, so until the first merge or sort() the rows show the issues and then the
     * orders, each in their given order.
     */
    public SelfMessageDataAdapter(Context context, List<QuestionItem> issues, List<OrderItemBean> orders){
        if ( issues != null )
        {
           for ( QuestionItem issue : issues )
               _datas.add(new SelfMessageBaseBean(issue));
        }
        if ( orders != null)
        {
            for ( OrderItemBean order : orders )
                _datas.add(new SelfMessageBaseBean(order));
        }
        _context = context;
    }

    /**
     * A null order is ignored; otherwise it is wrapped and deduplicated by merge.
     */
    public synchronized void mergeOrder(OrderItemBean item){
        if ( item == null )
            return;
        SelfMessageBaseBean bean = new SelfMessageBaseBean(item);
        merge(bean);
    }
    public synchronized  void mergeOrder(List<OrderItemBean> items){
        if ( items != null )
        {
            for ( OrderItemBean item : items )
            {
                mergeOrder(item);
            }
        }
    }

    public synchronized void mergeOrderStatus(){}

    public synchronized void mergeIssue(QuestionItem item){
        if ( item == null )
            return;
        SelfMessageBaseBean bean = new SelfMessageBaseBean(item);
        merge(bean);
    }

    public synchronized void mergeIssue(List<QuestionItem> items){
        if ( items != null )
        {
            for ( QuestionItem item : items )
            {
                mergeIssue(item);
            }
        }
    }

    /**
     * Only question entries are considered, and the first one whose ID equals issueID is patched.
     * A status of 0 or less, or a null or empty dateTime, leaves that field alone. Example:
     * passing status 0 with an empty time changes nothing. No re-sort follows.
     */
    public synchronized void mergeIssueStatus(String issueID, int status, String dateTime){
        for ( SelfMessageBaseBean data : _datas){
            if ( data.getMessageSource() != SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE ){
                continue;
            }
            if ( data.getID().equals(issueID))
            {
                if ( status > 0 )
                    data.getIssue().status = status;
                if ( !TextUtils.isEmpty(dateTime))
                    data.getIssue().anwserLastTime = dateTime;
                break;
            }
        }
    }

    public synchronized void clear()
    {
        _datas.clear();
    }

    /**
     * An entry counts as a duplicate only with the same message source and the same ID, so a
     * question and an order sharing an ID both stay. On a duplicate, the incoming wrapper is
     * discarded and its issue status and time go through mergeIssueStatus under that method's
     * rules.
     */
    private synchronized void merge(SelfMessageBaseBean item){
        boolean find = false;
        for ( SelfMessageBaseBean data : _datas){
            if ( data.getMessageSource() != item.getMessageSource()){
                continue;
            }
            if ( data.getID().equals(item.getID()))
            {
                find = true;
                break;
            }
        }
        if ( !find ) {
            _datas.add(item);
        }
        else
        {
            mergeIssueStatus(item.getIssue().issueID, item.getIssue().status, item.getIssue().anwserLastTime);
        }

        // This sort is not wrapped in try, unlike sort(), so an exception from the comparison
        // reaches the caller.
        Collections.sort(_datas);
        Collections.reverse(_datas);
    }

    public void sort() {
        try {
            Collections.sort(_datas);
            Collections.reverse(_datas);

        } catch (Exception e) {}
    }

    public int getCount()
    {
        return _datas.size();
    }

    public Object getItem(int i)
    {
        return _datas.get(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The recycled view is ignored and a new row is inflated each time, so no holder is stored
        // and nothing stale carries over, at the cost of inflation on every call. Question rows
        // are always rendered in my-list mode, and no click listeners are wired here.
        View newView = null;
        SelfMessageBaseBean bean = _datas.get(position);
        if ( bean.getMessageSource() == SelfMessageBaseBean.MESSAGE_SOURCE_ISSUE ) {
            newView = LayoutInflater.from(_context).inflate(R.layout.list_item_question, null);
            ViewHolderIssue holderIssue = new ViewHolderIssue();
            holderIssue.initViewHolder(newView);
            MyLog.d("Self", position+"/"+bean.getTimeStamp());
            holderIssue.setViewHolderData(bean.getIssue(), true);
        }
        else {
            newView = LayoutInflater.from(_context).inflate(R.layout.list_item_order_mgr_info, null);
            ViewHolderOrderMgr holderOrderMgr = new ViewHolderOrderMgr();
            holderOrderMgr.initViewHolder(newView);
            holderOrderMgr.setViewHolderData(bean.getOrder());
        }
        return newView;
    }

}
