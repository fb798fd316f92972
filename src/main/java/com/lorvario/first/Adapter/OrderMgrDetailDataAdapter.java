/*
 * Holds the order-management list: each merge upserts orders by ID and then re-sorts the caller's
 * list in place into reverse natural order. Order status plays no part in merging here. Rows come
 * from list_item_order_mgr_info and are bound through ViewHolderOrderMgr. getView wires six
 * buttons and the logistics layout to onClick hooks for the row's order. Every hook is empty here,
 * so a subclass must override them to act.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

import java.util.Collections;
import java.util.List;

public class OrderMgrDetailDataAdapter extends BaseAdapter
{
    private static final String TAG = "OrderMgrDetailDataAdapter";
    private Context _context;
    private List<OrderItemBean> _datas;
    private LayoutInflater _inflater;

    /**
     * items must be non-null and is sorted in place, so the caller's list order changes.
     */
    public OrderMgrDetailDataAdapter(Context context, List<OrderItemBean> items)
    {
        _context		= context;
        _inflater		= LayoutInflater.from(context);
        _datas			= items;
        sort();
    }

    /**
     * Merges items in list order. Every item re-sorts the whole list, so a batch of n items costs
     * n sorts. A null list is ignored.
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
     * Upsert by order ID: the first stored entry with the same ID takes the incoming fields
     * through copyFrom and stays the same object; with no match the incoming object itself is
     * appended. Example: with stored [A], merging a newer A updates the stored A in place, while
     * merging B appends B; either way the list is then re-sorted.
     */
    public synchronized void merge(OrderItemBean item)
    {
        if ( item == null )
            return;
        boolean find = false;
        for ( int i = 0; i < _datas.size(); i ++ )
        {
            // Stored entries with a null ID are skipped instead of throwing, so an incoming order
            // with a null ID never matches and is always appended.
            if ( _datas.get(i).getOrderID() != null &&_datas.get(i).getOrderID().equals(item.getOrderID()))
            {
                find = true;
                _datas.get(i).copyFrom(item);
                break;
            }
        }
        if ( !find )
        {
            _datas.add(item);
        }
        // The list is re-sorted after both an update and an add, unlike OrderDetailDataAdapter,
        // which sorts only after an add or a removal.
        sort();
    }

    /**
     * Same ordering as the constructor: natural order reversed. Any exception from the sort is
     * swallowed.
     */
    public void sort() {
        try {
            Collections.sort(_datas);
            Collections.reverse(_datas);

        } catch (Exception e) {
        }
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
     * holder must be non-null; it fills its view fields from the row view.
     */
    public static void getViewHolder(View view, Context context, ViewHolderOrderMgr holder) {
        holder.initViewHolder(view);
    }

    public static void setViewHolderData(final ViewHolderOrderMgr holder, OrderItemBean item){
        holder.setViewHolderData(item);
    }

    @Override
    public View getView(int idx, View view, ViewGroup viewGroup)
    {
        ViewHolderOrderMgr	viewHolder = null;
        if ( view == null )
        {
            view		= LayoutInflater.from(_context).inflate(R.layout.list_item_order_mgr_info, null);
            viewHolder = new ViewHolderOrderMgr();

            getViewHolder(view, _context, viewHolder);
            view.setTag(viewHolder);
        }
        else
            viewHolder	= (ViewHolderOrderMgr) view.getTag();


        final	OrderItemBean item = _datas.get(idx);
        setViewHolderData(viewHolder, item);

        // All seven listeners are reset on every bind, so a recycled row's controls act on the
        // order it now shows.
        viewHolder.btnAgreeReturnGoods.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onClickAgreeReturn(item);
            }
        });

        viewHolder.btnRefund.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onClickRefund(item);
            }
        });

        viewHolder.btnAgreeExchange.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onClickAgreeExchange(item);
            }
        });

        viewHolder.btnDisAgreeExchange.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onClickDisAgreeExchange(item);
            }
        });
        viewHolder.btnSendGoods.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onClickSendGoods(item);
            }
        });

        viewHolder.btnDisAgreeReturnGoods.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onClickDisAgreeReturn(item);
            }
        });
        viewHolder.layoutLogistics.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onClickViewLogistics(item);
            }
        });

        return view;
    }
    /**
     * The seven hooks below are empty and receive the bound row's order; a subclass overrides the
     * ones it needs.
     */
    public void onClickViewLogistics(OrderItemBean itemBean) {
        return;
    }
    public void onClickSendGoods(OrderItemBean itemBean) {
        return;
    }
    public void onClickAgreeReturn(OrderItemBean itemBean) {
        return;
    }
    public void onClickDisAgreeReturn(OrderItemBean itemBean) {
        return;
    }
    public void onClickRefund(OrderItemBean itemBean) {
        return;
    }
    public void onClickAgreeExchange(OrderItemBean itemBean) {
        return;
    }
    public void onClickDisAgreeExchange(OrderItemBean itemBean) {
        return;
    }
}
