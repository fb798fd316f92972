/*
 * Keeps question rows in the caller's list, sorted in place and shown in reverse natural order.
 * The item merge matches stored entries by issueID and applies the mode rules. The status-only
 * merge patches one existing entry and never adds or re-sorts, and keepOnlyNew prunes entries that
 * are not new. sort also applies the size cap. Rows use list_item_question bound through
 * ViewHolderIssue, and the answer button calls onAnswerClick, an empty hook a subclass can
 * override.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Question rows in two modes. With isMyList every question is kept and its status updated.
 * Otherwise only new questions are held, capped near MAX_ISSUE_COUNT.
 */
public class QuestionDataAdapter extends BaseAdapter
{
    private Context _context;
    private static final String TAG = "QuestionDataAdapter";
    private boolean _isMyList;
    private List<QuestionItem> _datas;
    private LayoutInflater _inflater;
    /**
     * sort removes at most one entry per call. Adding items one at a time through merge keeps the
     * list at 100, but a list constructed with 150 items only drops to 149.
     */
    final static int MAX_ISSUE_COUNT = 100;

    public QuestionDataAdapter(Context context, List<QuestionItem> items, boolean isMyList)
    {
        _context		= context;
        _isMyList		= isMyList;
        _inflater		= LayoutInflater.from(context);
        _datas			= items;
        sort();
    }

    /**
     * Keeps only new questions. Removals are collected first because removing inside the
     * for-each would throw ConcurrentModificationException.
     */
    public synchronized void keepOnlyNew(){
        // No re-sort follows, because removing elements keeps the rest in their existing order.
        List<QuestionItem> removes = new ArrayList<QuestionItem>();
        for ( QuestionItem q : _datas ){
            if (q.status != QuestionItem.ISSUE_STATUS_NEW)
                removes.add(q);
        }
        for ( QuestionItem q : removes ){
            _datas.remove(q);
        }
    }

    /**
     * Patches status and answer time on the first entry with this issueID. An unknown ID is
     * ignored, nothing is added, and the list is not re-sorted, even if the new values would
     * change the order.
     */
    public synchronized void merge(String issueID, int status, String timestamp)
    {
        if ( issueID == null )
            return;
        int i = 0;
        for(i = 0;i < _datas.size();i ++)
        {
            if (_datas.get(i).issueID.equals(issueID))
            {
                _datas.get(i).status = status;
                _datas.get(i).anwserLastTime = timestamp;
                break;
            }
        }
        return;
    }

    public synchronized void merge(List<QuestionItem> newItems)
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
     * In my-list mode every matching entry is updated and a new ID is always added. Otherwise a
     * match is dropped unless the incoming status is new, and a new ID is added only with status
     * new.
     */
    public synchronized void merge(QuestionItem item)
    {
        if ( item == null )
            return;
        List<QuestionItem> removes = new ArrayList<QuestionItem>();
        boolean find = false;
        boolean changed = false;
        // Every entry is checked rather than stopping at the first match, so in my-list mode all
        // duplicates are updated, and otherwise all of them are dropped.
        for ( int i = 0; i < _datas.size(); i ++ )
        {
            if (_datas.get(i).issueID.equals(item.issueID))
            {
                find = true;
                if ( !_isMyList )
                {
                    if ( item.status != QuestionItem.ISSUE_STATUS_NEW)
                        removes.add(_datas.get(i));
                }

                else
                {
                    _datas.get(i).status = item.status;
                    _datas.get(i).anwserLastTime = item.anwserLastTime;
                }
            }
        }
        if ( !_isMyList )
        {
            if ( !find && item.status == QuestionItem.ISSUE_STATUS_NEW)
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


        for ( QuestionItem q : removes )
        {
            changed = true;
            _datas.remove(q);
        }
        // Updates made in place in my-list mode do not set changed, so they are not followed by a
        // re-sort.
        if ( changed )
            sort();
    }

    /**
     * Sorts ascending, drops index 0 (the smallest) when not in my-list mode and over the cap,
     * then reverses. Example: 101 items are sorted, the smallest is removed, and the remaining 100
     * are reversed so the greatest shows first. Any exception from the sort is swallowed.
     */
    public void sort() {
        try {
            Collections.sort(_datas);
            if (!_isMyList && _datas.size() > MAX_ISSUE_COUNT)
                _datas.remove(0);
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

    @Override
    public View getView(int idx, View view, ViewGroup viewGroup)
    {
        ViewHolderIssue	viewHolder = null;
        if ( view == null )
        {
            view		= LayoutInflater.from(_context).inflate(R.layout.list_item_question, null);

            viewHolder	=	new ViewHolderIssue();
            getViewHolder(view, _context, viewHolder);
            view.setTag(viewHolder);
        }
        else
            viewHolder	= (ViewHolderIssue)	view.getTag();


        final	QuestionItem	questionItem			= _datas.get(idx);
        setViewHolderData(questionItem, viewHolder, _isMyList);
		// The listener is reset on every bind, so a recycled row's answer button acts on the
		// question now shown.
		viewHolder.btnAnswer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                onAnswerClick(questionItem);
			}
		});

        return view;
    }

    public static void getViewHolder(View view, Context context, ViewHolderIssue holder) {
        holder.initViewHolder(view);
    }
    /**
     * isMyList is passed through so the holder renders the row in the same mode as the list.
     */
    public static void setViewHolderData(final QuestionItem item,
                                         final ViewHolderIssue holder, boolean isMyList) {
        holder.setViewHolderData(item, isMyList);


    }
    public void onAnswerClick(QuestionItem item)
    {
        return;
    }
}
