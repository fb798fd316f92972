/*
 * Reads the shared status fields through the base class, then, only on a success code, fills a
 * list of simple items from the array stored under a caller-chosen key.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleDataResponseBean extends ServerResponseBaseBean {
	public List<SimpleDataBean> dataBeanList;
	
	public boolean parseJson(String jstr,String key,String... fieldNames){
		try{
			JSONObject jroot=new JSONObject(jstr);
			super.parseJsonItem(jroot);
			
			if(super.errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
				JSONArray jsonArry=jroot.getJSONArray(key);
				if(jsonArry!=null){
					dataBeanList=new ArrayList<SimpleDataBean>();
					for(int idx=0;idx<jsonArry.length();idx++){
						SimpleDataBean citem=new SimpleDataBean();
						// An item whose own parse fails is dropped and the rest are kept. On a
						// non-success code the list stays null, and bad JSON or a missing array
						// ends in the catch with false.
						if(citem.parseJsonItem(jsonArry.getJSONObject(idx),fieldNames))
							dataBeanList.add(citem);
					}
				}
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
