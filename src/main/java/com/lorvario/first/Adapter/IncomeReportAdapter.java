/*
 * Shows income grouped by category, one row each with the category name, the amount, the income
 * rounded to a whole number and a percent value. Child views are cached in a ViewHolder kept in
 * the row's tag, so recycled rows are rebound instead of inflated again.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Bean.IncomeByCatelogItem;
import com.lorvario.first.R;

import java.util.List;

public class IncomeReportAdapter extends BaseAdapter {
	private static final String TAG = "IncomeReportAdapter";

	private Context _context;
	private LayoutInflater _inflater;
	private List<IncomeByCatelogItem> _datas;

	public IncomeReportAdapter(Context context, List<IncomeByCatelogItem> datas) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_datas = datas;
	}

	@Override
	public int getCount() {
	// Logs the size every time the list asks for the count.
	MyLog.d(TAG, "getCount" + _datas.size());	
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
		// Used only for a newly inflated row; a recycled row's holder comes from its tag.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.list_item_income_report, null);
			holder.catelog = (TextView) convertView.findViewById(R.id.textViewIncomeCate);
			holder.amount = (TextView) convertView.findViewById(R.id.textViewIncomeAmount);
			holder.income = (TextView) convertView.findViewById(R.id.textViewIncomeIncome);
			holder.percent = (TextView) convertView.findViewById(R.id.textViewIncomePercent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.catelog.setText(_datas.get(position).cateName);
		// The amount is prefixed with "x", so an amount of 5 is shown as x5.
		holder.amount.setText("x" + _datas.get(position).amount);
		// Rounds income to the nearest whole number, so 99.6 shows as 100. Concatenating with ""
		// makes a String, so setText does not treat the number as a resource id.
		holder.income.setText("" + Math.round(_datas.get(position).income));
		holder.percent.setText(_datas.get(position).percent);
		
		return convertView;
	}

	final class ViewHolder {
		TextView catelog;
		TextView amount;
		TextView income;
		TextView percent;
	}
}
