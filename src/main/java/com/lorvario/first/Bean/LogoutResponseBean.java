/*
 * Reads only the shared response fields of a logout reply. A true result means the string parsed
 * and those fields were read without an exception, not that errorCode shows success.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class LogoutResponseBean extends ServerResponseBaseBean implements IJsonPraser{

	@Override
	public boolean parseJson(String jsonString) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			super.parseJsonItem(jsonObj);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

}
