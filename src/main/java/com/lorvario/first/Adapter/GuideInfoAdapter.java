/*
 * Shows rows that each have a title plus either a text value or an image placed on the left or the
 * right. Some rows also show an expander icon when the item is editable, and an unread marker.
 * Child views are cached in a ViewHolder kept in the row's tag, so recycled rows are rebound
 * rather than inflated again.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.R;

import java.util.List;

public class GuideInfoAdapter extends BaseAdapter {
	private static final String TAG = "GuideInfoAdapter";

	private Context _context;
	private LayoutInflater _inflater;
	private List<KeyValueBean> _datas;

	public GuideInfoAdapter(Context context, List<KeyValueBean> datas) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_datas = datas;
	}

	@Override
	public int getCount() {
		return _datas.size();
	}

	@Override
	public Object getItem(int position) {
		return _datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Used only when a new row is inflated; a recycled row's tag holder replaces it.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.list_item_guide_info, null);
			holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.value = (TextView) convertView.findViewById(R.id.textViewValue);
			holder.imageLeft = (ImageView) convertView.findViewById(R.id.imageViewHeadA);
			holder.imageRight = (ImageView) convertView.findViewById(R.id.imageViewHead);
			holder.expander = (ImageView) convertView.findViewById(R.id.imageViewExpander);
			holder.unread = (ImageView) convertView.findViewById(R.id.imageViewUnread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		KeyValueBean item = _datas.get(position);
		holder.title.setText(item.title);
		
		// The image branch hides the value text and shows exactly one of the two image views. The
		// text branch hides both image views. Every path sets all three visibilities, so a
		// recycled row cannot keep views from its last item.
		if (item.isImage) {
			holder.value.setVisibility(View.GONE);
			
			if (item.imageOnLeft) {
				holder.imageLeft.setVisibility(View.VISIBLE);
				holder.imageRight.setVisibility(View.GONE);
				
				// The item's bitmap, or the default head when it has none.
				if (_datas.get(position).image != null) {
					holder.imageLeft.setImageBitmap(_datas.get(position).image);
				} else {
					holder.imageLeft.setImageResource(R.drawable.fi_def_user_head);
				}
			} else {
				holder.imageLeft.setVisibility(View.GONE);
				holder.imageRight.setVisibility(View.VISIBLE);
				
				if (_datas.get(position).image != null) {
					holder.imageRight.setImageBitmap(_datas.get(position).image);
				} else {
					holder.imageRight.setImageResource(R.drawable.fi_def_user_head);
				}
			}
		} else {
			holder.imageLeft.setVisibility(View.GONE);
			holder.imageRight.setVisibility(View.GONE);
			holder.value.setVisibility(View.VISIBLE);
			// The hint below is set on the value view even in the image branch, where that view is
			// GONE.
			holder.value.setText(item.value);
		}
		
		// A hint is applied only when non-empty; otherwise a recycled row's hint is cleared.
		if (item.hint != null && item.hint.length() > 0) {
			holder.value.setHint(item.hint);
		} else {
			holder.value.setHint(null);
		}
		
		// Non-editable items hide the expander completely.
		holder.expander.setVisibility(item.isEditable ? View.VISIBLE : View.GONE);
		// Any unread count above zero shows the marker, while zero or a negative count hides it.
		holder.unread.setVisibility(item.unread > 0 ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

	final class ViewHolder {
		TextView title;
		TextView value;
		ImageView imageLeft;
		ImageView imageRight;
		ImageView expander;
		ImageView unread;
	}
}
