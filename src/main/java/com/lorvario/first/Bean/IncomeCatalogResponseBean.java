/*
 * Parses a catalog reply. The shared response fields are read first through
 * ServerResponseBaseBean.parseJsonItem. Then, only when errorCode equals
 * ServiceNet2.ERROR_CODE_SUCCESS, each list_catalog entry becomes an IncomeCatelogItem.
 * catelogItems is replaced by a new list once the string parses, so a non-success reply leaves it
 * empty. A true result means the string was read, not that the server reported success.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeCatalogResponseBean extends ServerResponseBaseBean implements IJsonPraser{
	public List<IncomeCatelogItem> catelogItems;
	@Override
	public boolean parseJson(String jsonString) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			super.parseJsonItem(jsonObj);
			catelogItems = new ArrayList<IncomeCatelogItem>();
			if(errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
                // A missing list_catalog key throws and the method returns false. A value that is
                // present but not an array is skipped, leaving the list empty with a true result.
                // Entries that fail to parse are left out.
                if(jsonObj.get("list_catalog").getClass().equals(JSONArray.class)){
    				JSONArray catelogJsArray = jsonObj.getJSONArray("list_catalog");
    				if(catelogJsArray != null)
    				for(int i = 0; i < catelogJsArray.length(); i++){
    					JSONObject catelogJsonItem = catelogJsArray.getJSONObject(i);
    					IncomeCatelogItem catelog = new IncomeCatelogItem();
    					if(catelog.parseJsonItem(catelogJsonItem))
    					    catelogItems.add(catelog);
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
