/*
 * Holds one chat message (text, image or audio, incoming or sent), filled from a push message,
 * from a server JSON item, or through the newTextMessage, newAudioMessage and newImageMessage
 * helpers. copyFrom moves the stored fields from one instance to another, and compareTo orders
 * items by the local _id. The int constants give the message types, play, send and receive states,
 * and thread kinds that the fields hold.
 */
package com.lorvario.first.Bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorvario.first.Utils.AudioPlayerUtil;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.pushbean.PushChatMessageBean;

import java.util.Date;

import org.json.JSONObject;

public class ChatMessageItem implements IJsonToBean,Comparable<ChatMessageItem>{

public final static int CHAT_BY_OTHER = 1;
	public final static int CHAT_BY_SELF = 0;

	public final static int CHAT_MESSAGE_TYPE_TEXT = 0;
	public final static int CHAT_MESSAGE_TYPE_IMAGE = 1;
    public final static int CHAT_MESSAGE_TYPE_AUDIO = 2;

    public final static int CHAT_MEDIA_PLAY_STATUS_NONE = 0;
    public final static int CHAT_MEDIA_PLAY_STATUS_PLAYING = 1;
    public final static int CHAT_MEDIA_PLAY_STATUS_STOP = 2;
    public final static int CHAT_MEDIA_PLAY_STATUS_START=3;

    public final static int CHAT_MESSAGE_SEND_STATUS_SENDING=1;
    public final static int CHAT_MESSAGE_SEND_STATUS_SUCCESS=2;
    public final static int CHAT_MESSAGE_SEND_STATUS_FAILED=3;

    public final static int CHAT_MESSAGE_RECV_STATUS_RECEIVING=1;
    public final static int CHAT_MESSAGE_RECV_STATUS_SUCCESS=2;
    public final static int CHAT_MESSAGE_RECV_STATUS_FAILED=3;

    public final static int CHAT_THREAD_TYPE_ISSUE=1;
    public final static int CHAT_THREAD_TYPE_ORDER=2;

	public int messageType;
	public String mediaFile;
	/**
	 * Holds one of the CHAT_MEDIA_PLAY_STATUS values and starts at NONE.
	 */
	public int playingStatus = CHAT_MEDIA_PLAY_STATUS_NONE;
    public String mediaUID;

    public boolean isReaded;

	public String message;
	public Date dateTime;
	/**
	 * True when the message came from the other side; parseJsonItem sets it for direction "left",
	 * and the push constructor always sets it.
	 */
	public boolean isComing;
	public int threadType;
	private String threadID;
    public int sendStatus;
    public int recvStatus;
    public int audioDuration;
    public Bitmap image;
	private int icon;
    public int recordSize;
    /**
     * Local row id used by compareTo; parseJsonItem does not set it, and message_id holds the
     * server's id.
     */
    public int _id;
    public String message_id;

    public ChatMessageItem(){

    }
    public ChatMessageItem(PushChatMessageBean msg){
        this.message_id = msg.msgId;
        this.audioDuration = msg.audioDuration;
        this.threadID = msg.threadID;
        this.threadType = msg.threadType;
        this.messageType = msg.messageType;
        this.message = msg.message;
        this.dateTime = new Date(msg.timestamp);
        // For an image or audio push without a file path, message holds the media id instead of
        // text.
        if(msg.messageType!= ChatMessageItem.CHAT_MESSAGE_TYPE_TEXT )
        {
            if(TextUtils.isEmpty(msg.mediaFile))
                this.message = msg.mediaID;
        }
        this.mediaFile = msg.mediaFile;
        // A pushed message is always incoming and unread.
        this.isComing = true;
        this.isReaded = false;
        // recvStatus is FAILED until a media file path exists, otherwise SUCCESS. A text message
        // with no file is therefore also FAILED.
        this.recvStatus=TextUtils.isEmpty(msg.mediaFile)?CHAT_MESSAGE_RECV_STATUS_FAILED:CHAT_MESSAGE_RECV_STATUS_SUCCESS;
    }

    /**
     * Each new*Message helper stamps the current time and sets only type, direction and content;
     * sendStatus and recvStatus keep their earlier values.
     */
    public void newTextMessage(String text,boolean isComing){
        messageType = ChatMessageItem.CHAT_MESSAGE_TYPE_TEXT;
        this.isComing = isComing;
        dateTime = new Date(System.currentTimeMillis());
        this.message = text;

    }

    public void newAudioMessage(String file,boolean isComing){
        messageType = ChatMessageItem.CHAT_MESSAGE_TYPE_AUDIO;
        this.isComing = isComing;
        setMediaFile(file);
        dateTime = new Date(System.currentTimeMillis());
        // The duration is read from an AudioPlayerUtil opened on the file, and stopPlay is called
        // on it right after.
        AudioPlayerUtil audioPlayerUtil = new AudioPlayerUtil(file);
        audioDuration = audioPlayerUtil.getDuration();
        audioPlayerUtil.stopPlay();
    }

    public void newImageMessage(String file,boolean isComing){
        messageType = ChatMessageItem.CHAT_MESSAGE_TYPE_IMAGE;
        this.isComing = isComing;
        setMediaFile(file);
        dateTime = new Date(System.currentTimeMillis());
    }

	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int msgType) {
		this.messageType = msgType;
	}
	public String getMediaFile() {
		return mediaFile;
	}
	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

    public String getMessage() {

        // Never returns null; a missing message reads as "".
        if(message==null)
            return "";
        else
            return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setIsReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public boolean isComing() {
        return isComing;
    }

    public void setIsComing(boolean isComing) {
        this.isComing = isComing;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    /**
     * Copies the content, statuses and both ids, but leaves image, icon, playingStatus, mediaUID
     * and recordSize unchanged. dateTime is shared by reference, not copied, and a null source
     * does nothing.
     */
    public void copyFrom(ChatMessageItem src){
        if(src!=null){
            this.isComing = src.isComing;
            this.threadID = src.threadID;
            this.threadType = src.threadType;
            this.isReaded = src.isReaded;
            this.dateTime = src.dateTime;
            this.mediaFile = src.mediaFile;
            this.messageType = src.messageType;
            this.audioDuration =src.audioDuration;
            this.sendStatus = src.sendStatus;
            this.recvStatus = src.recvStatus;
            this.message_id = src.message_id;
            this._id = src._id;
            this.message = src.message;
        }

    }


    /**
     * Every key read with getString is required. A missing one throws, the method returns false,
     * and the fields assigned before it keep their new values. sendStatus is always SUCCESS for a
     * parsed item.
     */
    public  boolean parseJsonItem(JSONObject jJsonObject){
        boolean b=false;
        try{
            threadID = jJsonObject.getString("issue_id");
            this.message_id = jJsonObject.getString("message_id");
            message = jJsonObject.getString("message_text");
            dateTime = UtilCommon.getDateFromString(jJsonObject.getString("last_update_time"));
            isComing ="left".equals(jJsonObject.getString("direction"));
            sendStatus =CHAT_MESSAGE_SEND_STATUS_SUCCESS;
            String mt =jJsonObject.getString("message_type");
            // "voice" reads voice_path as the media file and "image" reads image_path. Any other
            // type, for example "text", becomes a text message and leaves mediaFile untouched.
            if(mt.equals("voice")){
                messageType =CHAT_MESSAGE_TYPE_AUDIO;
                this.mediaFile = jJsonObject.getString("voice_path");
            }else if(mt.equals("image")){
                messageType =CHAT_MESSAGE_TYPE_IMAGE;
                this.mediaFile = jJsonObject.getString("image_path");
            }else
                messageType =CHAT_MESSAGE_TYPE_TEXT;
            b=true;
        }catch (Exception x){
            x.printStackTrace();
            b=false;

        }
        return b;
    }

    @Override
    public int compareTo(ChatMessageItem another) {
        // Orders by _id only: ids 3 and 7 give -1, and a null argument counts as equal (0).
        int n=0;
        if(another!=null)
            n = this._id<another._id?-1:(this._id>another._id?1:0);
        return n;
    }

    /**
     * Builds a multi-line dump of the main fields; if any part throws, the result is "".
     */
    public String debugInfo(){
        String info="";
        try{
            info ="thread_id:"+getThreadID()
            +"\nthread_type:"+this.threadType
            +"\nid:"+this._id
            +"\nserver_id:"+this.message_id
            +"\nmessage:"+this.message
            +"\nmedia:"+this.mediaFile
            +"\nis_coming:"+this.isComing
            +"\nis_read:"+this.isReaded
            +"\ntime="+UtilCommon.getDateString(this.dateTime);
        }catch (Exception x){

        }
        return info;
    }

}
