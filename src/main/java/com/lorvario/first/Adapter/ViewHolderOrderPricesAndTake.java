/*
 * Shows price, amount and total like ViewHolderOrderPrices, but on different view ids, and adds a
 * take button. Clicks on the button are forwarded to a listener set through setOnClickTake. The
 * click handler is attached once in initViewHolder and reads _listener only when clicked, so the
 * listener can be set before or after init. With a null listener a click does nothing.
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderOrderPricesAndTake {

	TextView  price;
	TextView  amount;
	TextView  totalPrices;
	Button btnTake;
	
	public void initViewHolder(View view) {		
		price = (TextView)view.findViewById(R.id.textViewGoodPrice);
        amount = (TextView)view.findViewById(R.id.textViewGoodsAmount);
        totalPrices = (TextView)view.findViewById(R.id.textViewTotalPrice);
        // The button uses the btnAnswer id that the question list's answer button also uses.
        btnTake = (Button)view.findViewById(R.id.btnAnswer);

    	// Layouts without this button are allowed; in that case no handler is attached and only
    	// the price views are used.
    	if(btnTake != null) {
    		btnTake.setOnClickListener(new View.OnClickListener() {
    			@Override
				public void onClick(View v) {
					onClickTake(v);					
				}		
			});
    	}
		
		setViewHolderData("", "", "");
	}

	private void onClickTake(View view) {
		if(_listener != null) {
			_listener.onClick(view);
		}
	}
	
	public void setViewHolderData(String pr, String am, String tp) {		
		price.setText(pr);
		amount.setText(am);		     
		totalPrices.setText(tp);
	}
	
	public void setViewHolderData(OrderItemBean item) {		
		setViewHolderData(""+item.price, ""+item.amount, ""+item.totalPrices);
	}	
	
	public void setOnClickTake(View.OnClickListener listener) {
		this._listener = listener;
	}	
	
	private View.OnClickListener _listener;
}
