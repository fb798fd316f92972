/*
 * Shows unit price, amount and total price. initViewHolder blanks the three views, and the bean
 * overload turns each value into text.
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderOrderPrices {

	TextView  price;
	TextView  amount;
	TextView  totalPrices;

	public void initViewHolder(View view) {		
		price = (TextView)view.findViewById(R.id.textViewOrderPrice);
        amount = (TextView)view.findViewById(R.id.textViewOrderAmount);
        totalPrices = (TextView)view.findViewById(R.id.textViewOrderTotalPrices);
		
		setViewHolderData("", "", "");
	}

	public void setViewHolderData(String pr, String am, String tp) {		
		price.setText(pr);
		amount.setText(am);		     
		totalPrices.setText(tp);
	}
	
	public void setViewHolderData(OrderItemBean item) {		
		// Concatenating with "" gives Java's default string form of each value, so no currency
		// symbol or decimal formatting is added.
		setViewHolderData(""+item.price, ""+item.amount, ""+item.totalPrices);
	}	
}
