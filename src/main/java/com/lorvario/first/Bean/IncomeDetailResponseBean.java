/*
 * Parses an income detail reply into two lists: list_income entries become IncomeItem and
 * list_total entries become per-category IncomeByCatelogItem totals. Both lists are replaced by
 * new empty ones before the success check. A non-success errorCode therefore leaves them empty,
 * and the method still returns true.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeDetailResponseBean extends ServerResponseBaseBean implements IJsonPraser{
	public List<IncomeItem> incomeItems;
	public List<IncomeByCatelogItem> incomeByCatelogItems;
	
	@Override
	public boolean parseJson(String jsonString) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			super.parseJsonItem(jsonObj);
			incomeItems = new ArrayList<IncomeItem>();
			incomeByCatelogItems = new ArrayList<IncomeByCatelogItem>();
			if(errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
                // On success both keys must exist. A missing list_income throws before list_total
                // is read. A missing list_total throws after incomeItems is filled, which returns
                // false with that list kept. A value that is present but not an array is skipped.
                if(jsonObj.get("list_income").getClass().equals(JSONArray.class)){
    				JSONArray incomeItemJSArray = jsonObj.getJSONArray("list_income");
   				if(incomeItemJSArray != null)
    				for(int i = 0; i < incomeItemJSArray.length(); i++){
    					JSONObject incomeItemJs = incomeItemJSArray.getJSONObject(i);
    					IncomeItem incomeItem = new IncomeItem();
    					// Entries that fail to parse are dropped rather than failing the whole
    					// reply.
    					if(incomeItem.parseJsonItem(incomeItemJs))
    					    incomeItems.add(incomeItem);
    				}
                }
                if(jsonObj.get("list_total").getClass().equals(JSONArray.class) ){
    				JSONArray incomeItemByCatelogJSArray = jsonObj.getJSONArray("list_total");
    				if(incomeItemByCatelogJSArray != null)
    				for(int i = 0; i < incomeItemByCatelogJSArray.length(); i++){
    					JSONObject incomeItemJs = incomeItemByCatelogJSArray.getJSONObject(i);
    					IncomeByCatelogItem incomeByCatelogItem = new IncomeByCatelogItem();
    					if(incomeByCatelogItem.parseJsonItem(incomeItemJs))
    					    incomeByCatelogItems.add(incomeByCatelogItem);
    				}
                }
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
