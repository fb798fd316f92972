/*
 * Parses one page of the guide's order list into paging fields and orderList. Each data entry is
 * read as an OrderItemBean in ITEM_MODE_ORDER.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderListResponseBean extends ServerResponseBaseBean implements IJsonPraser {
	public List<OrderItemBean> orderList;
    public int total;
    public int countPerPage;
	public int currentPage;
	public int lastPage;
	public String nextPageUrl;
	public String prevPageUrl;
	public String idFrom;
	public String idTo;
	@Override
	public boolean parseJson(String jsonString) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			super.parseJsonItem(jsonObj);
			orderList = new ArrayList<OrderItemBean>();
			// This overwrites the errorCode set from the shared fields: the presence of total
			// alone decides success, otherwise -1. For example, {"total":0,"data":[]} yields
			// success, total 0, an empty orderList and true. A reply without total yields -1, an
			// empty list and still true.
			if(jsonObj.has("total"))
                errorCode = ServiceNet2.ERROR_CODE_SUCCESS;
            else 
                errorCode = -1;
			
			if(errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
				// Every paging key here is optional. A missing one leaves its field at its
				// previous value.
				if(jsonObj.has("total"))
                    total = jsonObj.getInt("total");
				if(jsonObj.has("per_page"))
                    countPerPage = jsonObj.getInt("per_page");
				if(jsonObj.has("current_page"))
				    currentPage = jsonObj.getInt("current_page");
				if(jsonObj.has("last_page"))
				    lastPage = jsonObj.getInt("last_page");
				if(jsonObj.has("next_page_url"))
				    nextPageUrl = jsonObj.getString("next_page_url");
				if(jsonObj.has("prev_page_url"))
				    prevPageUrl = jsonObj.getString("prev_page_url");
				if(jsonObj.has("from"))
				    idFrom = jsonObj.getString("from");
				if(jsonObj.has("to"))
				    idTo = jsonObj.getString("to");
				
				// Entries that fail to parse are left out. If data is present but not an array,
				// the exception is logged and false is returned with the list empty.
				if(jsonObj.has("data")){
				    JSONArray jsonArray = jsonObj.getJSONArray("data");
					for(int i = 0; i < jsonArray.length(); i ++){
						JSONObject orderJsonItem = jsonArray.getJSONObject(i);
						OrderItemBean item = new OrderItemBean(OrderItemBean.ITEM_MODE_ORDER);
						if(item.parseJsonItem(orderJsonItem))
						    orderList.add(item);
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
