/*
 * Shows a list of bank cards, one row each with the bank name, receiver name, card number and a
 * check icon that marks whether the card is selected. Each row's child views are looked up once,
 * kept in a ViewHolder stored as the row's tag, and reused when the list hands back a recycled
 * row.
 */
package com.lorvario.first.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.BankCardItemBean;
import com.lorvario.first.R;

import java.util.List;

public class BankCardDetailAdapter extends BaseAdapter {
	private static final String TAG = "BankCardDetailAdapter";

	private Context _context;
	private LayoutInflater _inflater;
	private List<BankCardItemBean> _datas;
	/**
	 * Check-box icons for selected and unselected cards; getView picks one of them per row from
	 * the card's selected flag.
	 */
	private int _RES_ID_SINGLE_CHECK_ON = R.drawable.fi_btn_check_on;
	private int _RES_ID_SINGLE_CHECK_OFF = R.drawable.fi_btn_check_off;
	
	public BankCardDetailAdapter(Context context, List<BankCardItemBean> datas) {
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
		// This fresh holder is used only when a new row is inflated; for a recycled row it is
		// replaced by the one saved in the row's tag.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			// Inflated with no parent, so the row's root layout params are not taken from the
			// list.
			convertView = _inflater.inflate(R.layout.list_item_bank_card_detail, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.textViewCardCatalog);
			holder.receiver = (TextView) convertView.findViewById(R.id.textViewReceiver);
			holder.cardNo = (TextView) convertView.findViewById(R.id.textViewCardNumber);
			holder.selected = (ImageView) convertView.findViewById(R.id.imageViewCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is rebound on each call, so a recycled row never keeps text or check state
		// from the card it showed before.
		BankCardItemBean card = _datas.get(position);
		holder.catalog.setText(card.bank.name);
		holder.receiver.setText(card.receiverName);
		holder.cardNo.setText(card.cardNo);
		holder.selected.setImageResource(card.selected ? _RES_ID_SINGLE_CHECK_ON : _RES_ID_SINGLE_CHECK_OFF);
		
		return convertView;
	}

	final class ViewHolder {
		TextView catalog;
		TextView receiver;
		TextView cardNo;
		ImageView selected;
	}
}
