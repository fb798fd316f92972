/*
 * Represents one customer issue row, filled from a JSON issue object, a status-change push, or a
 * list response through the static parseJson. The textual status becomes one of three codes, and
 * isNew mirrors the new code. Items sort by anwserLastTime as a string, falling back to issueID.
 */
package com.lorvario.first.Bean;

import android.graphics.Bitmap;

import com.lorvario.first.pushbean.PushIssueStatusChangedBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionItem implements IJsonToBean, Comparable<QuestionItem> {

	/**
	 * Issue codes start at 100, apart from the order status codes in OrderItemBean.
	 */
	public static final int ISSUE_STATUS_NEW=100;
	public static final int ISSUE_STATUS_ONGO=101;
	public static final int ISSUE_STATUS_CLOSED=102;
	
	public String issueID;
	public String distance;
	public String userNick;
	public Bitmap headImage;
	public String user_head_portrait;
	public String source;//平台
	public int status;
	public String closeTime;
	public String anwserFirstTime;
	public String anwserLastTime;
	public String poi_id;
	public int newMessageCount;
	public int unread;
	public String targetUserID;
	public String channel;
	public String productLink;
	public String lastMessage;

	public boolean isNew;
	public String createTime;
	
	public QuestionItem() {
	}
	
	/**
	 * Takes its timestamp and title from the push; channel, targetUserID and the counters stay at
	 * their defaults.
	 */
	public QuestionItem(PushIssueStatusChangedBean bean) {
		this.issueID=bean.issueID;
		this.userNick=bean.userNick;
		this.user_head_portrait=bean.userHead;
		this.distance=bean.distance;
		this.source=bean.source;
		this.status=bean.status;
		this.anwserLastTime=bean.lastModify;
		this.lastMessage=bean.title;
		this.isNew=this.status==ISSUE_STATUS_NEW;
	}
	
	@Override
	public int compareTo(QuestionItem another) {
		int ret = 0;
		try {
			if(anwserLastTime!=null && another!=null && another.anwserLastTime!=null) {
				ret = anwserLastTime.compareTo(another.anwserLastTime);
			} else {
				ret = issueID.compareTo(another.issueID);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public boolean parseJsonItem(JSONObject jo) {
		boolean ret=false;
		try {
			issueID=jo.getString("id");
			// user and distance must be JSON objects; a missing one throws and the issue is
			// rejected with false.
			userNick=jo.getJSONObject("user").optString("nickname");
			user_head_portrait=jo.getJSONObject("user").optString("headimgurl");
			distance=jo.getJSONObject("distance").optString("distance");
			source=jo.optString("platform");
			String statusText = jo.optString("status");
			// Case-insensitive: "created" gives NEW, "taken" gives ONGO, and anything else,
			// including an absent status read as "", gives CLOSED.
			if(statusText.equalsIgnoreCase("created")) {
				status=ISSUE_STATUS_NEW;
			} else 
			if(statusText.equalsIgnoreCase("taken")) {
				status=ISSUE_STATUS_ONGO;
			} else {
				status=ISSUE_STATUS_CLOSED;
			}
			targetUserID=jo.optString("wechat_user_id");
			// created_at is the fallback; updated_at wins when present, so this holds the latest
			// known change.
			anwserLastTime=jo.optString("created_at");
			if(jo.has("updated_at")) {
				anwserLastTime=jo.optString("updated_at");
			}
			lastMessage=jo.optString("title");
			isNew=status==ISSUE_STATUS_NEW;
			ret=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Reads the "issue_list" array through BaseBean.parseJsonArray and keeps only items that
	 * parse; the result is a new list, empty when that call returns null.
	 */
	public static List<QuestionItem> parseJson(String json) {
		List<JSONObject> lst = BaseBean.parseJsonArray(json, "issue_list");
		List<QuestionItem> items=new ArrayList<QuestionItem>();
		if(lst!=null) {
			for(int i=0;i<lst.size();i++) {
				QuestionItem nd=new QuestionItem();
				if(nd.parseJsonItem(lst.get(i))) {
					items.add(nd);
				}
			}
		}
		return items;
	}
	
}
