/*
 * Parses an order-count response: after the base fields are read, and only when the code is the
 * success code, the "count" array is scanned and the count of the entry whose status is "paid" is
 * stored.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCountByStatusResponseBean extends ServerResponseBaseBean {
	
	public int paid;
	public int exchanges;
	public int returns;
	
	@Override
    public boolean parseJson(String json) {
		boolean ret=false;
		try {
			JSONObject jo=new JSONObject(json);
			super.parseJsonItem(jo);
			if(errorCode==ServiceNet2.ERROR_CODE_SUCCESS) {
				JSONArray ja = jo.optJSONArray("count");
				if(ja!=null) {
					for (int i = 0; i < ja.length(); i++) {
						String status=ja.optJSONObject(i).optString("status");
						// A missing count reads as 0; a non-object entry throws, and the empty
						// catch leaves the result false.
						int cnt=ja.optJSONObject(i).optInt("count", 0);
						if(status.equals("paid")) {
							paid=cnt;
						}
					}
				}
			}
			ret=true;
		} catch (Exception e) {
		}
		return ret;
    }
	
}
