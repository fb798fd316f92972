/*
 * Binds one customer row, with name, avatar, distance and last-changed date. initViewHolder looks
 * up these views in the given row view and blanks them. Either setViewHolderData overload then
 * fills them, and the OrderItemBean overload passes its fields to the string-and-bitmap one.
 */
package com.lorvario.first.Adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;

public class ViewHolderCustInfoA {
	TextView custName;
	ImageView custHead;
	TextView distance;
	TextView dateTime;
	ImageView unread;
	
	public void initViewHolder(View view) {
		custName = (TextView)view.findViewById(R.id.textViewTitle);
		custHead = (ImageView)view.findViewById(R.id.imageViewUser);
		distance = (TextView)view.findViewById(R.id.textViewDistance);
		dateTime = (TextView)view.findViewById(R.id.textViewLastModified);
		unread = (ImageView)view.findViewById(R.id.imageViewUnread);
		
		// Resetting to blanks and the default avatar keeps a new row from showing stale content.
		// initViewHolder must run before either setter, because the view fields are null until it
		// does.
		setViewHolderData("", "", "", null);
	}

	public void setViewHolderData(String name, String dist, String date, Bitmap head) {		
		custName.setText(name);
		distance.setText(dist);
		dateTime.setText(UtilCommon.getNearDateString(date));
		// With no bitmap the default head drawable is set, so a reused row never keeps the
		// previous customer's picture.
		if(head != null)
			custHead.setImageBitmap(head);
		else
			custHead.setImageResource(R.drawable.fi_def_user_head);
    }
	
	public void setViewHolderData(OrderItemBean item) {		
		// customerHead may be null, and then null is passed and the default avatar is shown.
		setViewHolderData(item.customerName, item.distance, item.getModifiedAt(), 
				item.customerHead == null ? null : item.customerHead.bitmap);
	}	
}
