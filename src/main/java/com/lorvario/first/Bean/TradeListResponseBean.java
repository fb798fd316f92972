/*
 * Parses one page of a paged trade list: the paging fields plus order items built in trade mode.
 * The reply has no error code of its own, so success is inferred from the presence of total. Page
 * fields and rows are read only in that case.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeListResponseBean extends ServerResponseBaseBean implements IJsonPraser {

	/**
	 * 记录总数
	 */
	public int total;
	
	/**
	 * 每页记录数
	 */
	public int countPerPage;
	
	/**
	 * 当前 页码
	 */
	public int currentPage;
	
	/**
	 * 最后页码
	 */
	public int lastPage;
	
	/**
	 * 下一页地址
	 */
	public String nextPageUrl;
	
	/**
	 * 上一页地址
	 */
	public String prevPageUrl;
	
	/**
	 * 当前页从哪条记录
	 */
	public String idFrom;
	
	/**
	 * 当前页到哪条记录
	 */
	public String idTo;
	
	public List<OrderItemBean> orderList;
	
	public TradeListResponseBean(){
		super();
	}
	
	@Override
	public boolean parseJson(String jStr) {
		
		boolean rlt=true;
		
		try{
			JSONObject jroot=new JSONObject(jStr);
			// Replaced on every call once the text parses as JSON, so a reply without total leaves
			// it empty rather than keeping the old page.
			orderList=new ArrayList<OrderItemBean>();
			
			// Sets errorCode here instead of calling the base parser; e.g. a reply lacking total
			// gets -1, yet parseJson still returns true with an empty list.
			if(jroot.has("total"))
				errorCode=ServiceNet2.ERROR_CODE_SUCCESS;
			else
				errorCode=-1;
			
			if(super.errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
				total=jroot.getInt("total");
				countPerPage=jroot.getInt("per_page");
				currentPage=jroot.getInt("current_page");
				lastPage=jroot.getInt("last_page");
				nextPageUrl=jroot.getString("next_page_url");
				prevPageUrl=jroot.getString("prev_page_url");
				idFrom=jroot.getString("from");
				idTo=jroot.getString("to");
				
				
				if(jroot.has("data")){
					JSONArray jsonarry=jroot.getJSONArray("data");				
					for(int i=0;i<jsonarry.length();i++){
						OrderItemBean citem=new OrderItemBean(OrderItemBean.ITEM_MODE_TRADE);
						// Rows that fail their own parse are skipped, so orderList can be shorter
						// than the page's data array.
						if(citem.parseJsonItem(jsonarry.getJSONObject(i)))
							orderList.add(citem);
					}
				}
			}
		}
		catch(Exception ee){
			rlt=false;
		}
		
		
		return rlt;
	}

}
