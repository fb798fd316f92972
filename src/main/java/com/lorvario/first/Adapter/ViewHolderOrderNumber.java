/*
 * Shows an order's number and status text. initViewHolder blanks both, and the bean overload fills
 * them from orderNum and getStatusText().
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderOrderNumber {
	TextView orderNumber;
	TextView orderStatus;

	public void initViewHolder(View view) {
		orderNumber = (TextView)view.findViewById(R.id.textViewOrderNo);
		orderStatus = (TextView)view.findViewById(R.id.textViewOrderStatus);
		
		// Blanking here means a row shows nothing until it is bound, rather than leftover text.
		setViewHolderData("", "");
	}

	public void setViewHolderData(String num, String status) {		
		orderNumber.setText(num);
		orderStatus.setText(status);
	}
	
	public void setViewHolderData(OrderItemBean item) {		
		setViewHolderData(item.orderNum, item.getStatusText());
	}	
}
