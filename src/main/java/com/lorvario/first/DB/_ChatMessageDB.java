/*
 * Stores chat messages in a private SQLite file with one table per user, reached through one
 * shared instance. tableName turns a user id into a table name and createTable makes that table on
 * demand. Each per-user public method runs createTable first, so a user with no messages gives
 * empty results instead of a missing-table error. add writes a ChatMessageItem as a row, find
 * pages rows back into items, and the count and update methods work on the is_coming, readed and
 * send_status columns. getAllUsers recovers user ids from table names, and isHavingUnreadMessage
 * walks that list.
 */
package com.lorvario.first.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvario.first.Bean.ChatMessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class _ChatMessageDB {
    private static final String TAG = "ChatMessageDB";
    /**
     * Set by getInstance and cleared by close, so the next getInstance after a close opens a new
     * connection.
     */
    private static _ChatMessageDB _instance = null;
    private static final String DB_NAME = "message.db";
    private SQLiteDatabase mDb = null;
    private static final String TBL_USER_LIST = "user_list";

    private static final String COL_USER_ID = "user_id";

    /**
     * add fills this from getThreadID and find reads it back into setThreadID, so it holds the
     * item's thread id rather than the table's user.
     */
    private static final String COL_USER_USER_ID = "user_id";
    private static final String COL_ICON = "icon";
    private static final String COL_IS_COMING = "is_coming";
    private static final String COL_MESSAGE = "message";
    private static final String COL_NICKNAME = "nickname";
    private static final String COL_DATE = "date";
    private static final String COL_MESSAGE_TYPE = "message_type";
    private static final String COL_MEDIA_FILE = "media_file";
    private static final String COL_AUDIO_DURATION = "audio_duaration";
    private static final String COL_SEND_STATUS = "send_status";
    private static final String COL_SERVER_ID = "server_id";
    private static final String COL_READED = "readed";

    /**
     * Creates the instance on the first call only; later calls return it and ignore the Context
     * they pass.
     */
    public static _ChatMessageDB getInstance(Context context) {
        if (_instance == null) {
            _instance = new _ChatMessageDB(context);
        }
        return _instance;
    }

    public static void closeInstance() {
        if (_instance != null) {
            _instance.close();
        }
        _instance = null;
    }



    /**
     * Does nothing for a null or empty user_id. Flags are stored as 0 or 1, the date as epoch
     * milliseconds and the nickname as the fixed text nick. The twelve placeholders pair with the
     * twelve column names by position, so both lists must change together.
     */
    public void add(String user_id, ChatMessageItem chatMessage) {
        if (user_id == null || user_id.length() == 0)
            return;
        createTable(user_id);
        int iscome = 0;
        if (chatMessage.isComing) {
            iscome = 1;
        }
        int readed = 0;
        if (chatMessage.isReaded) {
            readed = 1;
        }
        mDb.execSQL("insert into "
                        + tableName(user_id)
                        + " ("
                        + COL_USER_USER_ID
                        + ","
                        + COL_ICON
                        + ","
                        + COL_IS_COMING
                        + ","
                        + COL_MESSAGE
                        + ","
                        + COL_NICKNAME
                        + ","
                        + COL_READED
                        + ","
                        + COL_DATE
                        + ","
                        + COL_MESSAGE_TYPE
                        + ","
                        + COL_MEDIA_FILE+ ","+ COL_AUDIO_DURATION+ ","+ COL_SEND_STATUS +","+ COL_SERVER_ID
                        + ") values(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[] { chatMessage.getThreadID(),
                        chatMessage.getIcon(), iscome, chatMessage.getMessage(),"nick",readed,
                        chatMessage.getDateTime().getTime(), chatMessage.getMessageType(),
                        chatMessage.getMediaFile(),chatMessage.audioDuration,chatMessage.sendStatus,chatMessage.message_id});
    }



    /**
     * Returns one page of a user's messages, oldest first. _id rises with each insert, so
     * descending order is newest first. With page 2 and page_max 20, begin is 20: the 20 newest
     * rows are skipped and the next 20 read, then the reverse puts the oldest of them first.
     */
    public List<ChatMessageItem> find(String user_id, int page, int page_max) {
        List<ChatMessageItem> chatMessages = new ArrayList<ChatMessageItem>();
        if (user_id == null || user_id.length() == 0)
            return chatMessages;

        createTable(user_id);
        int begin = (page - 1) * page_max;


        String sql = "select * from " + tableName(user_id) + " order by _id " + " desc limit  " + begin+" , " +page_max;
        Cursor c = mDb.rawQuery(sql, null);
        while (c.moveToNext()) {
            long date = c.getLong(c.getColumnIndex(COL_DATE));
            int icon = c.getInt(c.getColumnIndex(COL_ICON));
            int iscome = c.getInt(c.getColumnIndex(COL_IS_COMING));
            String msg = c.getString(c.getColumnIndex(COL_MESSAGE));
            String nickname = c.getString(c.getColumnIndex(COL_NICKNAME));
            int readed = c.getInt(c.getColumnIndex(COL_READED));
            String user_id_t = c.getString(c.getColumnIndex(COL_USER_USER_ID));
            String mediaFile = c.getString(c.getColumnIndex(COL_MEDIA_FILE));
            int messageType = c.getInt(c.getColumnIndex(COL_MESSAGE_TYPE));

            int dur = c.getInt(c.getColumnIndex(COL_AUDIO_DURATION));

            ChatMessageItem chatMessage = new ChatMessageItem();
            chatMessage.setMessage(msg);
            chatMessage.setIsComing(iscome == 1);
            chatMessage.setThreadID(user_id_t);
            chatMessage.setIcon(icon);
            chatMessage.setIsReaded(readed == 1);
            chatMessage.setDateTime(new Date(date));
            chatMessage.setMediaFile(mediaFile);
            chatMessage.setMessageType(messageType);
            chatMessage.audioDuration = dur;
            chatMessage.sendStatus = c.getInt(c.getColumnIndex(COL_SEND_STATUS));
            chatMessage.message_id = c.getString(c.getColumnIndex(COL_SERVER_ID));
            // The local row key; updateSended needs this value to change one message's send
            // status.
            chatMessage._id = c.getInt(c.getColumnIndex("_id"));
            chatMessages.add(chatMessage);
        }
        c.close();

        Collections.reverse(chatMessages);
        return chatMessages;
    }


    /**
     * Runs one count query per id; a repeated id overwrites its own entry and a null or empty id
     * maps to 0.
     */
    public Map<String, Integer> getUserUnReadMsgs(List<String> user_id_list) {
        Map<String, Integer> userUnReadMsgs = new HashMap<String, Integer>();
        for (String user_id : user_id_list) {
            int n = getUnreadedMsgsCountByUserId(user_id);
            userUnReadMsgs.put(user_id, n);
        }
        return userUnReadMsgs;
    }



    /**
     * True when any row in the user's table has this server id; a null or empty user_id returns
     * false without a query.
     */
    public boolean isExistByServerID(String user_id,String server_id) {

        if (user_id == null || user_id.length() == 0)
            return false;

        createTable(user_id);
        String sql = "select count(1) as cnt from " + tableName(user_id)
                + " where "+  COL_SERVER_ID + " = ?";
        Cursor c = mDb.rawQuery(sql, new String[] { String.valueOf(server_id) });
        int cnt = 0;
        if (c.moveToNext()) {
            cnt = c.getInt(c.getColumnIndex("cnt"));
        }
        c.close();

        if(cnt>0)
            return true;
        return false;
    }


    /*获取用户 消息总数*/
    public int getMsgsCountByUserId(String user_id) {
        if (user_id == null || user_id.length() == 0)
            return 0;

        createTable(user_id);
        String sql = "select count(*) as cnt from " + tableName(user_id)
                 ;
        Cursor c = mDb.rawQuery(sql, null);
        int cnt = 0;
        if (c.moveToNext()) {
            cnt = c.getInt(c.getColumnIndex("cnt"));
        }
        c.close();
        return cnt;
    }



    /*获取当前用户未读信息数目*/
    public int getUnreadedMsgsCountByUserId(String user_id) {
        if (user_id == null || user_id.length() == 0)
            return 0;

        createTable(user_id);
        // Counts only incoming rows still marked unread, so messages sent from this side never
        // raise the count.
        String sql = "select count(*) as cnt from " + tableName(user_id)
                + " where "
                + COL_IS_COMING + " = 1 and " + COL_READED + " = 0 ";
        Cursor c = mDb.rawQuery(sql, null);
        int cnt = 0;
        if (c.moveToNext()) {
            cnt = c.getInt(c.getColumnIndex("cnt"));
        }
        c.close();
        return cnt;
    }


    /**
     * Marks every unread row as read, outgoing ones included, which the unread count ignores
     * anyway.
     */
    public void updateReaded(String user_id) {
        if (user_id == null || user_id.length() == 0)
            return;
        createTable(user_id);
        mDb.execSQL("update  "
                + tableName(user_id) + " set " + COL_READED + " = 1 where " + COL_READED + " = 0 ", new Object[] {  });

    }

    /**
     * Targets one row by the local _id that find put on the item; an unknown id changes nothing.
     */
    public void updateSended(String user_id,int _id,int sendstatus) {
        if (user_id == null || user_id.length() == 0)
            return;
        createTable(user_id);
        mDb.execSQL("update " + tableName(user_id)  + " set "
                    + COL_SEND_STATUS +"="+ sendstatus+ " where "+ "_id="+_id );

    }

    private static final String TBL_PREFIX = "_";

    /**
     * Prefixes an underscore and wraps the result in double quotes, doubling any quote inside, so
     * the name stays one quoted identifier: user 42 maps to table _42.
     */
    private static String tableName(String user_id) {
        return "\"" + (TBL_PREFIX + user_id).replace("\"", "\"\"") + "\"";
    }

    /**
     * IF NOT EXISTS lets this run before every query at little cost. AUTOINCREMENT keeps _id
     * rising without reuse, which the ordering in find relies on.
     */
    private void createTable(String user_id) {
        mDb.execSQL("CREATE table IF NOT EXISTS "
                + tableName(user_id)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_USER_USER_ID
                + " TEXT, "
                + COL_ICON
                + " integer, "
                + COL_IS_COMING
                + " integer ,"
                + COL_MESSAGE
                + " text , "
                + COL_NICKNAME
                + " text , "
                + COL_DATE
                + " long , "
                + COL_MEDIA_FILE
                + " text , "
                + COL_MESSAGE_TYPE
                + " int , "
                + COL_AUDIO_DURATION
                + " int , "
                + COL_SEND_STATUS
                + " int , "
                + COL_SERVER_ID
                + " int,"
                + COL_READED
                + " integer); ");
    }

    private _ChatMessageDB(Context context) {
        mDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    private void createUserList() {
        mDb.execSQL("create table if not exists " + TBL_USER_LIST
                + "(user_id integer primary key);");
    }


    /**
     * sqlite_master lists every table, including the sqlite_sequence table that AUTOINCREMENT
     * creates, so only an underscore followed by digits counts as a user table. Tables for
     * non-numeric user ids are left out.
     */
    public List<String> getAllUsers(){
        String sql = "select name from sqlite_master where type='table' order by name;";
        Cursor c = mDb.rawQuery(sql, null);
        List<String> r = new ArrayList<String>();
        while (c.moveToNext()) {
            String nm = c.getString(c.getColumnIndex("name"));
            if(nm.startsWith("_") && isNumeric(nm.substring(1))){
                r.add(nm.substring(1));
            }
        }
        c.close();
        return r;
    }

    /**
     * Scans from the last character back and returns false at the first non-digit, or true once
     * the index drops below zero: 123 gives true, and 12a fails on its first check.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        do {
            if (--i < 0) {
                return true;
            }
        } while (Character.isDigit(str.charAt(i)));
        return false;
    }


    /**
     * Returns at the first user table with an unread incoming message; in the worst case it runs
     * one count per table.
     */
    public boolean isHavingUnreadMessage(){
        boolean r = false;
        List<String> ids = getAllUsers();
        for(String u : ids){
            int c = getUnreadedMsgsCountByUserId(u);
            if(c > 0){
                r = true;
                break;
            }
        }
        return r;
    }


    /**
     * Closes the connection only if it is open, then drops both references so getInstance builds a
     * fresh object.
     */
    public void close() {
        if (mDb != null && mDb.isOpen())
            mDb.close();
        mDb = null;
        _instance = null;
    }

}
