/*
 * Helper that pulls the objects of a named array out of a JSON reply.
 */
package com.lorvario.first.Bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseBean {
    public static List<JSONObject> parseJsonArray(String json, String arrayName){
        List<JSONObject> lst=new ArrayList<JSONObject>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray jsonArray = root.getJSONArray(arrayName);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element throws, which stops the loop but keeps the elements already
                // added; a bad string or a missing array gives an empty list.
                lst.add((JSONObject)jsonArray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lst;
    }
}
