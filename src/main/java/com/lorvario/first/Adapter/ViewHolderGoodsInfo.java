/*
 * Fills a goods row with an image, a description and up to four tag labels. initViewHolder
 * collects the tag TextViews in _TAG_IDS order into textViewTags and blanks the row.
 * setViewHolderData then hides every tag and shows one label per supplied string.
 */
package com.lorvario.first.Adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderGoodsInfo {
	ImageView goodsHead;
	public TextView goodsDescription;
	List<TextView> textViewTags;
	
	private static final int[] _TAG_IDS = {
		R.id.textViewGoodsTag1,
		R.id.textViewGoodsTag2, 
		R.id.textViewGoodsTag3, 
		R.id.textViewGoodsTag4,	
	};
	
	public void initViewHolder(View view) {
		goodsHead = (ImageView)view.findViewById(R.id.imageViewGoodsHead);
		goodsDescription = (TextView)view.findViewById(R.id.textViewGoodsDescription);
		
		textViewTags = new ArrayList<TextView>();
		for(int i=0;i<_TAG_IDS.length;i++) {
			TextView tag = (TextView)view.findViewById(_TAG_IDS[i]);
			textViewTags.add(tag);
		}	
		
		setViewHolderData("", null, null);
	}
	
	public void setViewHolderData(String desc, Bitmap goodsBitmap, List<String> tags) {		
		if(goodsHead != null && goodsBitmap != null){
			goodsHead.setImageBitmap(goodsBitmap);
		} else {
			// Without a bitmap the gallery placeholder drawable is shown.
			goodsHead.setImageResource(R.drawable.signin_local_gallry);
		}
		goodsDescription.setText(desc);
		
		// All tags are hidden first, using INVISIBLE so they keep their layout space. A row reused
		// for goods with fewer tags then shows none of the old ones.
		for(int i=0;i<textViewTags.size();i++)
			textViewTags.get(i).setVisibility(View.INVISIBLE);
		if(tags != null)
			for(int i=0;i<tags.size();i++) {
				// Tags past the four slots are dropped: with six tags, indices 0 to 3 are shown
				// and 4 and 5 are skipped.
				if(i+1 <= _TAG_IDS.length) {
					textViewTags.get(i).setText(tags.get(i));
					textViewTags.get(i).setVisibility(View.VISIBLE);
				} 
			}
    }
	
	public void setViewHolderData(OrderItemBean item) {		
		setViewHolderData(item.goodsName, 
				item.goodsHead == null ? null : item.goodsHead.bitmap,
				item.goodsTags);
	}	
}
