/*
 * Parses an upload-token reply. parseJson turns the text into a JSON object and delegates to
 * parseJsonItem, which reads the base status fields and, only on a success code, the fileName and
 * token inside uploadInfo.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class UpFileTokenBean extends ServerResponseBaseBean 
		implements IJsonPraser,IJsonToBean{

	/**
	 * Filled from uploadInfo.fileName.
	 */
	public String fileUID;
	
	public String token;
	
	@Override
	public boolean parseJsonItem(JSONObject jroot) {
		boolean rlt=false;
		
		try{
			
			super.parseJsonItem(jroot);
			
			if(super.errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
				JSONObject jup=jroot.getJSONObject("uploadInfo");
				fileUID=jup.getString("fileName");
				token=jup.getString("token");
			}
			
			rlt=true;			
		}
		catch(Exception e){
			rlt=false;
		}
		
		return rlt;
	}

	@Override
	public boolean parseJson(String jStr) {
		
		boolean rlt=false;
		
		try{
			JSONObject jroot=new JSONObject(jStr);
			rlt=parseJsonItem(jroot);			
		}
		catch(Exception e){
			rlt=false;
		}		
		
		return rlt;
	}

}
