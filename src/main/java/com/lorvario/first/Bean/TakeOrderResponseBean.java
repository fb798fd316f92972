/*
 * Parses the reply to taking an order: base status fields first, then, only on a success code, the
 * order object is filled into an OrderItemBean in order mode.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class TakeOrderResponseBean extends ServerResponseBaseBean 
	implements IJsonPraser{
	
	public OrderItemBean orderItemBean;
	
	public TakeOrderResponseBean(){
		super();
	}
	
	public boolean parseJson(String jstr){
		boolean rlt=false;
		try{
			JSONObject jroot=new JSONObject(jstr);
			super.parseJsonItem(jroot);
			
			if(super.errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
				orderItemBean=new OrderItemBean(OrderItemBean.ITEM_MODE_ORDER);
				JSONObject jorder=jroot.getJSONObject("order");			
				// The item's boolean result is ignored, so only an exception makes this method
				// return false.
				orderItemBean.parseJsonItem(jorder);
			}
			
			rlt=true;
		}
		catch(Exception e){
			rlt=false;
		}
		return rlt;
	}

}
