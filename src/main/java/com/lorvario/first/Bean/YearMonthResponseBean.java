/*
 * Parses a reply whose list_ymincome array holds year-month entries into YearMonthBean objects,
 * after reading the base status fields.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YearMonthResponseBean extends ServerResponseBaseBean
		implements IJsonPraser {

	public List<YearMonthBean> yearMonthBeans;
	
	@Override
	public boolean parseJson(String jstr) {
		
		try{
			JSONObject jroot=new JSONObject(jstr);
			super.parseJsonItem(jroot);
			
			// Created before the code check, so a non-success reply leaves an empty list rather
			// than null. Entries whose own parse fails are skipped.
			yearMonthBeans=new ArrayList<YearMonthBean>();
			
			if(super.errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
				JSONArray jary=jroot.getJSONArray("list_ymincome");
				if(jary!=null){
					for(int i=0;i<jary.length();i++){
						JSONObject jymi=jary.getJSONObject(i);
						YearMonthBean ymb=new YearMonthBean();
						if(ymb.parseJsonItem(jymi))
							yearMonthBeans.add(ymb);
					}
				}
				
			}
			
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

}
