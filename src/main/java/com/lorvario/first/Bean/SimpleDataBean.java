/*
 * A small id, name and code record filled from JSON by position-based keys, with toString
 * returning the name.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class SimpleDataBean {
	
	public String id;
	public String name;
	public String code;
	public String parentCode;
	public boolean selected;
	
	/**
	 * keys map in order to id, name, code and parentCode, and an empty key skips its field, e.g.
	 * ("", "title") sets only name from "title". A missing key throws and returns false, keeping
	 * fields already set.
	 */
	public boolean parseJsonItem(JSONObject jo,String ... keys) {
		boolean ret=false;
		if(jo!=null && keys!=null) {
			try {
				if(keys.length>0 && keys[0].length()>0) {
					id=jo.getString(keys[0]);
				}
				if(keys.length>1 && keys[1].length()>0) {
					name=jo.getString(keys[1]);
				}
				if(keys.length>2 && keys[2].length()>0) {
					code=jo.getString(keys[2]);
				}
				if(keys.length>3 && keys[3].length()>0) {
					parentCode=jo.getString(keys[3]);
				}
				ret=true;
			} catch(Exception e) {
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		return name;
	}
	
}
