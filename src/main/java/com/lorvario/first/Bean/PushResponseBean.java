/*
 * Parses the push-poll response: base code and message first, then three required counters and
 * three keyed JSON objects whose values become QuestionItem lists for new and own issues and a
 * ChatMessageItem list for messages. Entries that fail their own parse are dropped, so a list can
 * be shorter than its counter. Any missing required key throws, prints the trace and returns false
 * with the fields filled up to that point.
 */
package com.lorvario.first.Bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Push类型：新抢问题，个人问题数量，新聊天消息
 *
 */
public class PushResponseBean extends ServerResponseBaseBean implements IJsonPraser {
	
	/**
	 * 新抢问题个数
	 */
	public int newIssueCount;
	
	/**
	 * 我处理中问题个数
	 */
	public int myIssueCount;
	
	/**
	 * 收到消息个数
	 */
	public int messageCount;
	
	/**
	 * 新抢问题列表
	 */
	public List<QuestionItem> newIssueList;
	
	/**
	 * 我处理中问题列表
	 */
	public List<QuestionItem> myIssueList;
	
	/**
	 * 收到消息列表
	 */
	public List<ChatMessageItem> messageList;

	@Override
    public boolean parseJson(String json) {
		boolean ret=false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			super.parseJsonItem(jsonObject);
			newIssueCount=jsonObject.getInt("new_issue_count");
			myIssueCount=jsonObject.getInt("my_issue_count");
			messageCount=jsonObject.getInt("message_count");
			// Fresh lists on each call, so reusing the bean does not mix in earlier results.
			newIssueList=new ArrayList<QuestionItem>();
			myIssueList=new ArrayList<QuestionItem>();
			messageList=new ArrayList<ChatMessageItem>();
			
			// Each list arrives as a JSON object, not an array; its keys are ignored and only the
			// values are parsed, in the object's key iteration order.
			JSONObject lst = jsonObject.getJSONObject("new_issue_list");
			if(lst!=null) {
				Iterator<String> keys = lst.keys();
	            while (keys.hasNext()) {
	            	String key=keys.next();
	            	QuestionItem nd=new QuestionItem();
		            JSONObject jsonObject1 = lst.getJSONObject(key);
					if(nd.parseJsonItem(jsonObject1)) {
						newIssueList.add(nd);
					}
	            }
			}
			
			lst = jsonObject.getJSONObject("my_issue_list");
			if(lst!=null) {
				Iterator<String> keys = lst.keys();
	            while (keys.hasNext()) {
	            	String key=keys.next();
	            	QuestionItem nd=new QuestionItem();
		            JSONObject jsonObject1 = lst.getJSONObject(key);
					if(nd.parseJsonItem(jsonObject1)) {
						myIssueList.add(nd);
					}
	            }
			}
			
			lst = jsonObject.getJSONObject("message_list");
			if(lst!=null) {
				Iterator<String> keys = lst.keys();
	            while (keys.hasNext()) {
	            	String key=keys.next();
	            	ChatMessageItem nd=new ChatMessageItem();
		            JSONObject jsonObject1 = lst.getJSONObject(key);
					if(nd.parseJsonItem(jsonObject1)) {
						messageList.add(nd);
					}
	            }
			}
			
			ret=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
    }
	
}
