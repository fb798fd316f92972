/*
 * Parses an issue status push whose issue object sits under a key named by the caller, on top of
 * the base header fields. The inherited one-argument parse reads only the header.
 */
package com.lorvario.first.pushbean;

import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Utils.UtilCommon;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class PushIssueStatusChangedBean extends PushBaseBean implements Serializable {

    public String title;
    public String issueID;
    public String lastModify;
    public int status;
    public String distance;
    public boolean isMine;
    public String source;

    public String userHead;
    public String userNick;

    /**
     * name selects the nested object; its id is required, and every other field is optional.
     */
    public boolean parseJsonItem(JSONObject jo,String name) {
        try {
            super.parseJsonItem(jo);

            JSONObject jm = jo.getJSONObject(name);

            issueID = jm.getString("id");

            if(jm.has("status")) {
                String statusText = jm.getString("status");
                // Status codes: created maps to new and taken to ongoing. Anything else, or a
                // missing status, maps to closed.
                if(statusText.equalsIgnoreCase("created")) status = QuestionItem.ISSUE_STATUS_NEW;
                else if(statusText.equalsIgnoreCase("taken")) status = QuestionItem.ISSUE_STATUS_ONGO;
                else status = QuestionItem.ISSUE_STATUS_CLOSED;
            }
            else{
                status = QuestionItem.ISSUE_STATUS_CLOSED;
            }

            // Needs the timestamp from the base parse above; this formatted time is a fallback
            // that createAt replaces when present.
            lastModify = UtilCommon.getDateString(new Date(timestamp));

            if(jm.has("distance")) distance = jm.getString("distance");
            if(jm.has("title")) title = jm.getString("title");
            if(jm.has("createAt")) lastModify = jm.getString("createAt");

            // A user entry must carry both headimgurl and nickname, or the parse returns false
            // with the earlier fields already set.
            if(jm.has("user")) {
                JSONObject ju = jm.getJSONObject("user");

                userHead = ju.getString("headimgurl");
                userNick = ju.getString("nickname");
            }

            if(jm.has("platform")) source = jm.getString("platform");

            return true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false, without a stack trace, when the string is not a JSON object.
     */
    public boolean parseJson(String json,String name) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parseJsonItem(jsonObject,name);
        } catch (Exception e) {

        }
        return false;
    }
}
