/*
 * Shows an income list made of two kinds of rows, chosen by each item's isHeader flag. Header rows
 * show the item's createTime as a day-and-week date string. Detail rows show the category name,
 * the amount and the rounded total. A new row is inflated on every call, so a header layout is
 * never reused for a detail item or the other way round.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvario.first.Bean.IncomeItem;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;

import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {
	private static final String TAG = "IncomeDetailAdapter";

	private Context _context;
	private LayoutInflater _inflater;
	private List<IncomeItem> _datas;

	public IncomeDetailAdapter(Context context, List<IncomeItem> datas) {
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
		// The holder is only a local group of view references here; it is never stored as a tag
		// because rows are not reused.
		ViewHolder holder = new ViewHolder();
		
		View view;
		if (_datas.get(position).isHeader) {
			view = _inflater.inflate(R.layout.list_item_incom_detail_header, null);
			holder.date = (TextView) view.findViewById(R.id.textViewIncomeDetailHeader);			
			holder.date.setText(UtilCommon.getDayWeekDateString(_datas.get(position).createTime));
		} else {
			view = _inflater.inflate(R.layout.list_item_income_detail, null);
			holder.amount = (TextView) view.findViewById(R.id.textViewIncomeAmount);
			holder.catelog = (TextView) view.findViewById(R.id.textViewIncomeCate);
			holder.sum = (TextView) view.findViewById(R.id.textViewIncomeSum);
			holder.catelog.setText(_datas.get(position).cateName);
			// The amount is prefixed with "x", so an amount of 3 is shown as x3.
			holder.amount.setText("x" + _datas.get(position).amount);
			// Rounds the total to the nearest whole number, so 12.5 shows as 13. Adding "" makes a
			// String, which keeps setText from reading the number as a resource id.
			holder.sum.setText("" + Math.round(_datas.get(position).total));
		}
		
		return view;
	}

	final class ViewHolder {
		TextView catelog;
		TextView amount;
		TextView sum;
		TextView date;
	}
}
