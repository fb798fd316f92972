/*
 * Parses an order-detail response into one order-mode OrderItemBean, reading the "order" object
 * only when the base code is the success code.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class OrderDetailResponseBean extends ServerResponseBaseBean implements IJsonPraser {
	
	public OrderItemBean order;
	
	@Override
	public boolean parseJson(String json) {
		boolean ret=false;
		try {
			JSONObject jo = new JSONObject(json);
			super.parseJsonItem(jo);
			// Created before the code check, so an error response still returns true with an empty
			// order rather than null.
			order=new OrderItemBean(OrderItemBean.ITEM_MODE_ORDER);
			if(errorCode==ServiceNet2.ERROR_CODE_SUCCESS) {
				JSONObject jx = jo.getJSONObject("order");
				ret=order.parseJsonItem(jx);
			} else {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
}
