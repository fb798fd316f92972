package com.lorvario.first.Bean;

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
			
			if(super.errorCode==0){
				orderItemBean=new OrderItemBean(2);
				JSONObject jorder=jroot.getJSONObject("order");			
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
