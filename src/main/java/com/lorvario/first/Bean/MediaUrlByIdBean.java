/*
 * Reads the shared response fields and, on success, the url string of the reply.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class MediaUrlByIdBean extends ServerResponseBaseBean{
	public String url;
	@Override
	public boolean parseJson(String jsonString) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			super.parseJsonItem(jsonObj);
			// On success url is required; if it is missing, the exception is swallowed and false
			// is returned. On non-success url keeps its previous value.
			if(errorCode == ServiceNet2.ERROR_CODE_SUCCESS)
				url = jsonObj.getString("url");
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
