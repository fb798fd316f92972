/*
 * Adapts a list of SimpleDataBean rows for a list view, showing each row's name and a check icon
 * picked from its selected flag and the single or multi mode fixed at construction. Each row is
 * inflated once and its child views are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the findViewById lookups. The caller's list is kept by reference, not copied,
 * so getCount and getView read any changes the caller makes to it.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.R;

import java.util.List;

public class ModifyGuideInfoAdapter extends BaseAdapter
{
    private Context _context;
    private static final String TAG = "ModifyGuideInfoAdapter";
    private List<SimpleDataBean> _datas;
    private LayoutInflater _inflater;

    /**
     * Set once in the constructor; it only chooses which pair of icon resources getView uses.
     */
    private boolean _isMultiMode = false;
    /**
     * The single and multi pairs point at the same drawables, so both modes show the same icons
     * until these fields differ.
     */
    private	int	_RES_ID_SINGLE_CHECK_ON		 = R.drawable.fi_btn_check_on;
    private	int	_RES_ID_SINGLE_CHECK_OFF	 = R.drawable.fi_btn_check_off;
    private	int	_RES_ID_MULTI_CHECK_ON		 = R.drawable.fi_btn_check_on;
    private	int	_RES_ID_MULTI_CHECK_OFF		 = R.drawable.fi_btn_check_off;

    public ModifyGuideInfoAdapter(Context context, List<SimpleDataBean> items, boolean isMultiMode)
    {
        _context		= context;
        _isMultiMode	= isMultiMode;
        _inflater		= LayoutInflater.from(context);
        _datas			= items;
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
        // The row position doubles as the ID, so an item's ID changes when items before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int idx, View view, ViewGroup viewGroup)
    {
        // This fresh holder is used only for a newly inflated row; for a recycled row it is
        // replaced by the holder saved in the tag.
        ViewHolder	viewHolder			=	new ViewHolder();
        if ( view == null )
        {
            // Inflating with a null parent means the layout params on the row's root are not
            // applied.
            view		= _inflater.inflate(R.layout.list_item_modify_guide_info, null);

            viewHolder.title			=	(TextView)	view.findViewById(R.id.textViewTitle);
            viewHolder.value			=	(TextView)	view.findViewById(R.id.textViewValue);
            viewHolder.image			=	(ImageView) view.findViewById(R.id.imageViewCheck);

            view.setTag(viewHolder);
        }
        else
            viewHolder				= (ViewHolder)		view.getTag();

        // idx must lie in 0..getCount()-1, or the list throws IndexOutOfBoundsException.
        final	SimpleDataBean		item			= _datas.get(idx);
        viewHolder.title.setText(item.name);

        // the check icon depends on both the selection state and the mode
        if ( item.selected )
        {
            if ( _isMultiMode )
                viewHolder.image.setImageResource(_RES_ID_MULTI_CHECK_ON);
            else
                viewHolder.image.setImageResource(_RES_ID_SINGLE_CHECK_ON);
        }
        else
        {
            if ( _isMultiMode )
                viewHolder.image.setImageResource(_RES_ID_MULTI_CHECK_OFF);
            else
                viewHolder.image.setImageResource(_RES_ID_SINGLE_CHECK_OFF);
        }

        return view;
    }

    final class ViewHolder
    {
        TextView	title;
        TextView	value;
        ImageView	image;
    }
}
