/*
 * Chat push bean that parses the header plus a nested "message" object and can write itself back
 * in the same layout with toJson. It can also be built from a stored ChatMessageItem, whose fields
 * map across directly.
 */
package com.lorvario.first.pushbean;

import com.lorvario.first.Bean.ChatMessageItem;

import java.io.Serializable;

import org.json.JSONObject;

public class PushChatMessageBean extends PushBaseBean implements Serializable {

    public int messageType;//0文字1图2语音
    public int threadType;//1issue2order

    public String msgId;//消息id，用于去重
    public String threadID;
    public String message;
    public String userID;
    public String userNick;
    public String mediaFile;
    public String mediaID;

    public int audioDuration;
    public boolean isIssue;

    /**
     * Gives the message for text items, a fixed label for audio or image, and an empty string for
     * any other type.
     */
    public String getMsgText(){
        String s = "";

        if(messageType==ChatMessageItem.CHAT_MESSAGE_TYPE_TEXT) s = message;
        else if(messageType==ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO) s = "[语音]";
        else if(messageType==ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE) s = "[图片]";

        return s;
    }

    @Override
    public boolean parseJsonItem(JSONObject jo) {
        try {
            super.parseJsonItem(jo);

            JSONObject jm = jo.getJSONObject("message");

            // This id is the key Notify uses to drop duplicate chat pushes.
            msgId = jm.getString("id");

            // Voice and image keep their content as mediaID; any other msgType, including an
            // unknown one, is treated as text with its content in message.
            String mt = jm.getString("msgType");
            if (mt.equals("voice")) {
                messageType = ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO;
                mediaID = jm.getString("content");
            } else if (mt.equals("image")) {
                messageType = ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE;
                mediaID = jm.getString("content");
            } else{
                messageType = ChatMessageItem.CHAT_MESSAGE_TYPE_TEXT;
                message = jm.getString("content");
            }
            // issueId wins when both thread keys are present; with neither, threadID and
            // threadType keep their previous values.
            if(jm.has("issueId")){
                threadID = jm.getString("issueId");
                threadType = ChatMessageItem.CHAT_THREAD_TYPE_ISSUE;
            }
            else if(jm.has("orderId")){
                threadID = jm.getString("orderId");
                threadType = ChatMessageItem.CHAT_THREAD_TYPE_ORDER;
            }
            // The sender is optional, but once present both nickname and id are required, or the
            // whole parse returns false.
            if(jm.has("wechatUser")){
                JSONObject ju = jm.getJSONObject("wechatUser");
                userNick = ju.getString("nickname");
                userID = ju.getString("id");
            }
            return true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parseJsonItem(jsonObject);
        } catch (Exception e) {

        }
        return false;
    }

    public PushChatMessageBean(){

    }

    /**
     * mediaID stays null here, so toJson writes the message text as content; msgId becomes the
     * text of _id, so an _id of 42 gives "42".
     */
    public PushChatMessageBean(ChatMessageItem bean){
        msgId = ""+bean._id;
        threadID = bean.getThreadID();
        threadType = bean.threadType;
        messageType = bean.messageType;
        message = bean.message;
        timestamp = bean.dateTime.getTime();
    }

    /**
     * Writes the push format with code 0. Any threadType other than an issue is written as an order.
     * content is the parsed media id when there is one, else the message. Returns an empty string
     * if building fails.
     */
    public String toJson(){
        String json = "";
        try{
            JSONObject jo = new JSONObject();
            jo.put("code",0);

            if(threadType==ChatMessageItem.CHAT_THREAD_TYPE_ISSUE) jo.put("name","IssueImMsg");
            else jo.put("name","OrderImMsg");

            jo.put("timestamp",timestamp);

            JSONObject jm = new JSONObject();
            jm.put("id",msgId);

            if(threadType==ChatMessageItem.CHAT_THREAD_TYPE_ISSUE) jm.put("issueId",threadID);
            else jm.put("orderId",threadID);

            String mt = "text";
            // Message types other than image and audio are written as text.
            switch (messageType){
                case ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE:
                    mt = "image";
                    break;
                case ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO:
                    mt = "voice";
                    break;
            }
            jm.put("content",mediaID!=null?mediaID:message);
            jm.put("msgType",mt);

            jo.put("message",jm);

            // The output uses the keys parseJsonItem reads, so a bean can be written and parsed
            // back, apart from the sender fields, which are not written.
            json = jo.toString();
        }
        catch (Exception e){
        }

        return json;
    }
}
