/*
 * Combines the customer, goods and price-and-take holders over one row view. A single call
 * initializes or fills all three from the same OrderItemBean.
 */
package com.lorvario.first.Adapter;

import android.view.View;

import com.lorvario.first.Bean.OrderItemBean;

public class ViewHolderOrder {
	ViewHolderCustInfoA custInfo;
	ViewHolderGoodsInfo goodsInfo;
	ViewHolderOrderPricesAndTake pricesAndTake;
	
	public ViewHolderOrder() {
		custInfo = new ViewHolderCustInfoA();
		goodsInfo = new ViewHolderGoodsInfo();
		pricesAndTake = new ViewHolderOrderPricesAndTake();
	}
	
	public void initViewHolder(View view) {
		// Each sub-holder looks up only its own ids and sets only its own fields, so their order
		// here has no effect. All must run before setViewHolderData.
		pricesAndTake.initViewHolder(view);
		goodsInfo.initViewHolder(view);	
		custInfo.initViewHolder(view);
	}

	public void setViewHolderData(OrderItemBean item) {
		custInfo.setViewHolderData(item);
		goodsInfo.setViewHolderData(item);
		pricesAndTake.setViewHolderData(item);
	}	
}
