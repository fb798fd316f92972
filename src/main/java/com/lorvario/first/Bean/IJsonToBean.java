/*
 * Contract for beans that fill themselves from one JSONObject and report whether it parsed.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public interface IJsonToBean {
	public boolean parseJsonItem(JSONObject itemJsonObject);
}
