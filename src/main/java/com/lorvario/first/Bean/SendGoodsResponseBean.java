/*
 * Parses the ship-goods response: after the base fields, a success code requires an "order" object
 * whose status string, shipment name and number, and updated_at date fill a fresh order-mode
 * OrderItemBean. A missing piece in that object or its nested ones makes parseJsonItem return
 * false without logging.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class SendGoodsResponseBean extends ServerResponseBaseBean {

	public OrderItemBean order;

	@Override
	public boolean parseJsonItem(JSONObject jo) {
		boolean ret=false;
		
		try {
			super.parseJsonItem(jo);
			if(errorCode==ServiceNet2.ERROR_CODE_SUCCESS) {
				// Throws when "order" is missing, so a success response without it fails the parse
				// before the item is created.
				jo.getJSONObject("order");
				order=new OrderItemBean(OrderItemBean.ITEM_MODE_ORDER);
				if(jo.has("order")) {
					JSONObject jx=jo.getJSONObject("order");
					order.status=OrderItemBean.parseOrderStatus(jx.getString("status"));
					order.setEmsName(jx.getJSONObject("order_shipment").getString("name"));
					order.setEmsNumber(jx.getJSONObject("order_shipment").getString("number"));
					// updated_at is read here as an object holding a "date" string, while
					// OrderItemBean.parseJsonItem reads it as a plain string.
					order.setModifiedAt(jx.getJSONObject("updated_at").getString("date"));
				}
			}
			
			ret=true;
		} catch(Exception e) {
		}
		
		return ret;
	}

	@Override
    public boolean parseJson(String json) {
		boolean ret=false;
		try {
			JSONObject jo=new JSONObject(json);
			ret=parseJsonItem(jo);
		} catch(Exception e) {
		}
		return ret;
    }
	
}
