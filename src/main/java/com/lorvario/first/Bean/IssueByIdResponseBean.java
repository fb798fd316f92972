/*
 * Reads the shared response fields and the issue object of a single-issue reply.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class IssueByIdResponseBean extends ServerResponseBaseBean {
	public QuestionItem issue;
	
	@Override
	public boolean parseJson(String jsonString) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			super.parseJsonItem(jsonObj);
            // Once the JSON parses, issue is always a new QuestionItem, even without an issue key
            // or on a non-success errorCode. Its own parse result is not checked. Exceptions are
            // swallowed without logging and give false.
            issue = new QuestionItem();
            if(jsonObj.has("issue"))
                issue.parseJsonItem(jsonObj.getJSONObject("issue"));
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
