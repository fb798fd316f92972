/*
 * Header of a push message: reads code, the "name" field into msgType, and timestamp from a JSON
 * object; subclasses run this first.
 */
package com.lorvario.first.pushbean;

import com.lorvario.first.Bean.IJsonPraser;
import com.lorvario.first.Bean.IJsonToBean;

import java.io.Serializable;

import org.json.JSONObject;

public class PushBaseBean implements IJsonPraser, IJsonToBean, Serializable {
    public int code;
    public String msgType;
    public long timestamp;

    @Override
    public boolean parseJsonItem(JSONObject jo) {
        try {
            code = jo.getInt("code");
            msgType = jo.getString("name");
            timestamp = jo.getLong("timestamp");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any missing or mistyped field ends here with false, leaving the fields read before it
        // set.
        return false;
    }

    @Override
    public boolean parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parseJsonItem(jsonObject);
        } catch (Exception e) {

        }
        // A malformed JSON string also yields false, but without a stack trace.
        return false;
    }


}
