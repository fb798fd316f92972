/*
 * Builds an order-management row from four sub-holders and a bar of action buttons. The
 * constructor creates the sub-holders, and initViewHolder connects them and the buttons to one row
 * view. setViewHolderData first hides every button, the divider and the bar. It then shows the set
 * that matches the order status and passes the remaining fields to the sub-holders.
 */
package com.lorvario.first.Adapter;

import android.view.View;
import android.widget.Button;

import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.R;

public class ViewHolderOrderMgr {
	ViewHolderGoodsInfo holderGoodsInfo;
	ViewHolderOrderStatus holderOrderStatus;
	ViewHolderOrderPrices holderOrderPrices;
	ViewHolderOrderNumber holderOrderNumber;
	
	View imageViewDividerButtons;
	Button btnAgreeExchange;
	Button btnAgreeReturnGoods;
	Button btnDisAgreeExchange;
	Button btnDisAgreeReturnGoods;
	Button btnRefund;
	Button btnSendGoods;
	
	View layoutLogistics;
	View layoutButtons;
	
	public ViewHolderOrderMgr() {
		holderGoodsInfo = new ViewHolderGoodsInfo();
		holderOrderNumber = new ViewHolderOrderNumber();
		holderOrderPrices = new ViewHolderOrderPrices();
		holderOrderStatus = new ViewHolderOrderStatus();
	}
	
	public void initViewHolder(View view) {
		// Each sub-holder blanks its own fields while it initializes, so a new row starts empty.
		holderOrderStatus.initViewHolder(view);
		holderOrderNumber.initViewHolder(view);
		holderOrderPrices.initViewHolder(view);
		holderGoodsInfo.initViewHolder(view);
		
		imageViewDividerButtons = view.findViewById(R.id.imageViewDividerButtons);
		btnAgreeExchange = (Button)view.findViewById(R.id.btnAgreeExchange);
		btnAgreeReturnGoods = (Button)view.findViewById(R.id.btnAgreeReturnGoods);
		btnDisAgreeExchange = (Button)view.findViewById(R.id.btnDisAgreeExchange);
		btnDisAgreeReturnGoods = (Button)view.findViewById(R.id.btnDisAgreeReturnGoods);
		btnRefund = (Button)view.findViewById(R.id.btnRefund);
		btnSendGoods = (Button)view.findViewById(R.id.btnSendGoods);
		
		layoutLogistics = view.findViewById(R.id.layoutOrderStatus);
		layoutButtons = view.findViewById(R.id.layoutButtons);
	}

	public void setViewHolderData(OrderItemBean item) {
		// Rows are reused, so everything is hidden first. A row that last showed a return request
		// must not keep its agree and disagree buttons when bound to an order with another status.
		btnRefund.setVisibility(View.GONE);
		btnSendGoods.setVisibility(View.GONE);
		btnAgreeReturnGoods.setVisibility(View.GONE);
		btnDisAgreeReturnGoods.setVisibility(View.GONE);
		btnAgreeExchange.setVisibility(View.GONE);
		btnDisAgreeExchange.setVisibility(View.GONE);
		imageViewDividerButtons.setVisibility(View.GONE);
		layoutButtons.setVisibility(View.GONE);
		
		// Only these four statuses show the bar and divider: unsent orders send goods, return
		// requests agree or disagree, received returns refund, exchange requests agree or
		// disagree. Any other status shows no buttons.
		switch(item.status) {
		case OrderItemBean.ORDER_STATUS_UNSEND:
		{
			btnSendGoods.setVisibility(View.VISIBLE);
			imageViewDividerButtons.setVisibility(View.VISIBLE);
			layoutButtons.setVisibility(View.VISIBLE);
		}
			break;
		case OrderItemBean.ORDER_STATUS_RETURN_REQ:
		{
			btnAgreeReturnGoods.setVisibility(View.VISIBLE);
			btnDisAgreeReturnGoods.setVisibility(View.VISIBLE);
			imageViewDividerButtons.setVisibility(View.VISIBLE);
			layoutButtons.setVisibility(View.VISIBLE);			
		}
			break;
		case OrderItemBean.ORDER_STATUS_RETURN_RECV:
		{
			btnRefund.setVisibility(View.VISIBLE);
			imageViewDividerButtons.setVisibility(View.VISIBLE);
			layoutButtons.setVisibility(View.VISIBLE);			
		}
			break;
		case OrderItemBean.ORDER_STATUS_EXCHANGE_REQ:
		{
			btnAgreeExchange.setVisibility(View.VISIBLE);
			btnDisAgreeExchange.setVisibility(View.VISIBLE);
			imageViewDividerButtons.setVisibility(View.VISIBLE);
			layoutButtons.setVisibility(View.VISIBLE);
		}
			break;
		default:
			break;
		}
		
		// Goods, status text, prices and order number are filled for every status, including those
		// that show no buttons.
		holderGoodsInfo.setViewHolderData(item);
		holderOrderStatus.setViewHolderData(item);
		holderOrderPrices.setViewHolderData(item);
		holderOrderNumber.setViewHolderData(item);
	}
}
