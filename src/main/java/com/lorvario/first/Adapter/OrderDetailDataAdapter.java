/*
 * Keeps a list of orders for display, sorted in place into the reverse of OrderItemBean's natural
 * ordering. The single-item merge adds or drops orders by ID and status, the list merge feeds it
 * one order at a time, and remove drops one order by ID; all of them change the caller's list
 * itself. None of these calls notifyDataSetChanged. Rows come from list_item_order_info and are
 * bound through ViewHolderOrder. The row's take control forwards to onTakeOrderClick, an empty
 * hook a subclass can override.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderDetailDataAdapter extends BaseAdapter
{
    private Context _context;
    private static final String TAG = "OrderDetailDataAdapter";
    private List<OrderItemBean> _datas;
    private LayoutInflater _inflater;

    /**
     * Items are merged one at a time in list order, and each one that changes the list triggers
     * its own sort. A null list is ignored.
     */
    public synchronized void merge(List<OrderItemBean> newItems)
    {
        if ( newItems != null )
        {
            for ( int i = 0; i < newItems.size(); i ++ )
            {
                merge(newItems.get(i));
            }
        }
    }

    /**
     * Removes at most the first order whose stored ID equals id, so later duplicates stay. There
     * is no re-sort, because removing an element keeps the others in order. A stored order with a
     * null ID throws NullPointerException on equals.
     */
    public synchronized void remove(String id)
    {
        MyLog.d(TAG, "before remove."+ getCount());

        List<OrderItemBean> removes = new ArrayList<OrderItemBean>();

        int i = 0;
        for(i = 0;i < _datas.size();i ++)
        {
            if ( _datas.get(i).getOrderID().equals(id))
            {
                removes.add(_datas.get(i));
                break;
            }
        }
        for ( OrderItemBean q : removes )
        {
            _datas.remove(q);
        }
        MyLog.d(TAG, "after remove."+ getCount());

    }


    /**
     * With _isMyList false, an existing order is dropped when the incoming status is not untaken,
     * and a new ID is added only when it is untaken. For example, merging known A with status
     * taking removes A, new untaken B is added, and known untaken A is left untouched.
     */
    public synchronized void merge(OrderItemBean item)
    {
        if ( item == null )
            return;
        List<OrderItemBean> removes = new ArrayList<OrderItemBean>();

        boolean find = false;
        boolean changed = false;
        boolean _isMyList = false;
        // Every stored entry is checked rather than stopping at the first match, so all duplicates
        // of a non-untaken ID are collected for removal.
        for ( int i = 0; i < _datas.size(); i ++ )
        {
            if ( _datas.get(i).getOrderID().equals(item.getOrderID()))
            {
                find = true;
                if ( !_isMyList )
                {
                    if ( item.status != OrderItemBean.ORDER_STATUS_UNTAKE)
                        removes.add(_datas.get(i));
                }

                else
                {
                    _datas.get(i).status = item.status;
                    _datas.get(i).setModifiedAt(item.getModifiedAt());
                }
            }
        }

        if ( !_isMyList )
        {
            if ( !find && item.status == OrderItemBean.ORDER_STATUS_UNTAKE)
            {
                changed = true;
                _datas.add(item);
            }
        }
        else
        {
            if ( !find )
            {
                changed = true;
                _datas.add(item);
            }
        }
        for ( OrderItemBean q : removes )
        {
            changed = true;
            _datas.remove(q);
        }
        // Sorting happens only after an add or a removal. An untaken update for a known ID leaves
        // both the list and its order unchanged.
        if ( changed )
            sort();
    }

    /**
     * Sorts by OrderItemBean's natural ordering and then reverses, so the greatest order comes
     * first. Any exception, such as UnsupportedOperationException from an unmodifiable list, is
     * swallowed silently.
     */
    public void sort() {
        try {
            Collections.sort(_datas);
                Collections.reverse(_datas);


        } catch (Exception e) {
        }
    }

    /**
     * items must be non-null, and it is sorted in place here, so the caller's list order changes.
     */
    public OrderDetailDataAdapter(Context context, List<OrderItemBean> items)
    {
        _context		= context;
        _inflater		= LayoutInflater.from(context);
        _datas			= items;
        sort();
    }

    @Override
    public int getCount()
    {
        return _datas.size();
    }

    @Override
    public Object getItem(int i)
    {
        return _datas.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Binds the holder's child views from the row view. getView always passes a newly created,
     * non-null holder.
     */
    public static void getViewHolder(View view, Context context, ViewHolderOrder holder) {
        if ( holder == null)
            holder		    =	new ViewHolderOrder();
        holder.initViewHolder(view);
    }

    public static void setViewHolderData(final ViewHolderOrder holder, OrderItemBean item){
        holder.setViewHolderData(item);
    }

    @Override
    public View getView(int idx, View view, ViewGroup viewGroup)
    {
        ViewHolderOrder	viewHolder = null;
        if ( view == null )
        {
            view		= LayoutInflater.from(_context).inflate(R.layout.list_item_order_info, null);
            viewHolder = new ViewHolderOrder();


            getViewHolder(view, _context, viewHolder);
            view.setTag(viewHolder);
        }
        else
            viewHolder	= (ViewHolderOrder) view.getTag();


        final	OrderItemBean item = _datas.get(idx);
        setViewHolderData(viewHolder, item);


        // The listener is replaced on every bind, so a recycled row's take control acts on the
        // order it shows now, not the one it first showed.
        viewHolder.pricesAndTake.setOnClickTake(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onTakeOrderClick(item);
            }
        });

        return view;
    }

    /**
     * Empty hook called with the tapped row's order; a subclass can override it to act on the
     * take.
     */
    public void onTakeOrderClick(OrderItemBean itemBean)
    {
        return;
    }
}
