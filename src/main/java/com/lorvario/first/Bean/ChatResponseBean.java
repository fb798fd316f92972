/*
 * Parses one page of chat history: paging numbers, plus a message_list object whose values each
 * become a ChatMessageItem.
 */
package com.lorvario.first.Bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatResponseBean extends ServerResponseBaseBean implements IJsonPraser{
    public List<ChatMessageItem> msgList;
    public int afterID;
    public int newAfterID;
    public int totalPage;
    public int totalCount;
    public  boolean parseJson(String jsonString){
        boolean b= false;
        try{
        JSONObject jo = new JSONObject(jsonString);
            super.parseJsonItem(jo);
            // after_id, new_after_id, total_count and total_page are all required; if any one is
            // missing the method throws and returns false.
            afterID = jo.getInt("after_id");
            this.newAfterID =jo.getInt("new_after_id");
            totalCount =   jo.getInt("total_count");
            totalPage =   jo.getInt("total_page");
            msgList = new ArrayList<ChatMessageItem>();
            JSONObject lst = jo.getJSONObject("message_list");
            if(lst!=null){
                // Each value under message_list is parsed in the order keys() yields them. Items
                // whose parse fails are skipped, so msgList can be shorter than the object.
                Iterator<String> it =  lst.keys();
                while(it.hasNext()){
                    String key = it.next();
                    ChatMessageItem nd = new ChatMessageItem();
                    JSONObject jsonObject =  lst.getJSONObject(key);
                    if(nd.parseJsonItem(jsonObject))
                        msgList.add(nd);
                }
            }
            b=true;
        }catch (Exception x){

        }
        return b;
    }

}
