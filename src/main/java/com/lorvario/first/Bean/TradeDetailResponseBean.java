/*
 * Parses a trade detail reply into a GoodsBean. The trade object is read whatever the error code
 * is, so a failure reply without that key ends in the catch and returns false.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class TradeDetailResponseBean extends ServerResponseBaseBean {
	
	public GoodsBean goodsBean;
	
	public TradeDetailResponseBean(){
		super();
	}
	
	public boolean parseJson(String jstr){
		boolean rlt=false;
		try{
			JSONObject jroot=new JSONObject(jstr);
			super.parseJsonItem(jroot);
			
			goodsBean=new GoodsBean();
			JSONObject jgoods=jroot.getJSONObject("trade");
			goodsBean.parseJsonItem(jgoods);
			
			rlt=true;
		}
		catch(Exception e){
			rlt=false;
		}
		return rlt;
	}

}
