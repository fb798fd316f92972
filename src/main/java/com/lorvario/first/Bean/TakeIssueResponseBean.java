/*
 * Parses the reply to taking an issue. The base status fields are read first, then, only on a
 * success code, the issue object is mapped onto a new QuestionItem; any exception, such as a
 * missing key, returns false.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class TakeIssueResponseBean extends ServerResponseBaseBean 
		implements IJsonPraser{
	
	public QuestionItem questionItem;
	
	public TakeIssueResponseBean(){
		super();
	}
	
	public boolean parseJson(String jstr){
		boolean rlt=false;
		try{
			JSONObject jroot=new JSONObject(jstr);
			super.parseJsonItem(jroot);
			
			if(super.errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
				questionItem=new QuestionItem();
				
				JSONObject jissue=jroot.getJSONObject("issue");			
				questionItem.issueID = jissue.getString("id");
				String stat = jissue.getString("status");
				// Status text is compared ignoring case: created maps to new, taken to ongoing,
				// and any other text, including unknown values, to closed.
				if(stat.equalsIgnoreCase("created"))
					questionItem.status = QuestionItem.ISSUE_STATUS_NEW;
				else if(stat.equalsIgnoreCase("taken"))
					questionItem.status = QuestionItem.ISSUE_STATUS_ONGO;
				else 
					questionItem.status = QuestionItem.ISSUE_STATUS_CLOSED;
				questionItem.anwserLastTime = jissue.getString("taken_at");
				questionItem.lastMessage = jissue.getString("title");
				questionItem.targetUserID = jissue.getString("wechat_user_id");
			}
			
			rlt=true;
		}
		catch(Exception e){
			rlt=false;
		}
		return rlt;
	}

}
