/*
 * Shows an order's status description and the time of its last change. initViewHolder blanks both,
 * and the bean overload reads getStatusDesciption() and getModifiedAt().
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderOrderStatus {
	TextView  statusDescription;
	TextView  dateTime;

	public void initViewHolder(View view) {		
		statusDescription = (TextView)view.findViewById(R.id.textViewStatusDescription);
		dateTime = (TextView)view.findViewById(R.id.textViewStatusDateTime);
        
		setViewHolderData("", "");
	}

	public void setViewHolderData(String desc, String time) {		
		statusDescription.setText(desc);
		// The time is shown exactly as given. ViewHolderCustInfoA instead passes the same
		// getModifiedAt() value through UtilCommon.getNearDateString.
		dateTime.setText(time);		     
	}
	
	public void setViewHolderData(OrderItemBean item) {		
		setViewHolderData(item.getStatusDesciption(), item.getModifiedAt());
	}
}
