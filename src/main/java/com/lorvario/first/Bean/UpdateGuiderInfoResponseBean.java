/*
 * Parses the reply to a guide info update: base status fields first, then, only on a success code,
 * update_guide_info is read into a new GuiderItem. The item's own result is ignored, and any
 * exception returns false.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class UpdateGuiderInfoResponseBean extends
		ServerResponseBaseBean implements IJsonPraser {

	public GuiderItem guiderItem;
	
	public UpdateGuiderInfoResponseBean(){
		super();
	}
	
	public boolean parseJson(String jstr){
		boolean rlt=false;
		try{
			JSONObject jroot=new JSONObject(jstr);
			super.parseJsonItem(jroot);
			
			if(super.errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
				guiderItem=new GuiderItem();
				JSONObject jguinfo=jroot.getJSONObject("update_guide_info");
				guiderItem.parseJsonItem(jguinfo);
			}
			
			rlt=true;
		}
		catch(Exception e){
			rlt=false;
		}
		return rlt;
	}

}
