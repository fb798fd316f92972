/*
 * Reads the code and message every server response carries; subclasses call its parseJsonItem
 * before reading their own keys.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class ServerResponseBaseBean implements IJsonToBean, IJsonPraser {
	
	public String command;
	public int errorCode;
	public String errorDetail;
	
	@Override
    public boolean parseJsonItem(JSONObject jo) {
		boolean ret=false;
		
		try {
			command="";
			// An absent code leaves -1; errorDetail is not reset, so without "message" it keeps
			// any earlier value.
			errorCode=-1;
			if(jo.has("code"))
				errorCode=jo.getInt("code");
			if(jo.has("message"))
				errorDetail=jo.getString("message");
			ret=true;
		} catch(Exception e) {
		}
		
		return ret;
    }

	@Override
    public boolean parseJson(String json) {
		boolean ret=false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			ret=parseJsonItem(jsonObject);
		} catch(Exception e) {
		}
		return ret;
    }
	
}
