/*
 * Parses one page of a paged issue list into paging fields and issueList. It never reads the
 * shared response fields; errorCode comes only from whether the top-level total key exists.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueListResponseBean extends ServerResponseBaseBean implements IJsonPraser{
	public List<QuestionItem> issueList;
	public int total;
	public int countPerPage;
	public int currentPage;
	public String nextPageUrl;
	public String prevPageUrl;
	public int lastPage;
	public String idFrom;
	public String idTo;
	
	@Override
	public boolean parseJson(String jsonString) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			issueList = new ArrayList<QuestionItem>();
			    // A reply with total counts as success and one without gets -1, whatever error
			    // fields it carries.
			    if(jsonObj.has("total"))
			        errorCode = ServiceNet2.ERROR_CODE_SUCCESS;
			    else 
			        errorCode = -1;
			if(errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
				// On success per_page, current_page, last_page, next_page_url, prev_page_url, from
				// and to are all required. A missing one throws, is swallowed without logging, and
				// returns false with the fields read so far kept.
				total = jsonObj.getInt("total");
				countPerPage = jsonObj.getInt("per_page");
				currentPage = jsonObj.getInt("current_page");
				lastPage = jsonObj.getInt("last_page");
				nextPageUrl = jsonObj.getString("next_page_url");
				prevPageUrl = jsonObj.getString("prev_page_url");
				idFrom = jsonObj.getString("from");
				idTo = jsonObj.getString("to");
				
				// data is optional, and entries that fail to parse are left out of issueList.
				if(jsonObj.has("data")){
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					for(int i = 0; i < jsonArray.length(); i ++){
						JSONObject issueJsonItem = jsonArray.getJSONObject(i);
						QuestionItem item = new QuestionItem();
						if(item.parseJsonItem(issueJsonItem))
	    					issueList.add(item);
					}
				}
			}
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
