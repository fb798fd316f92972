/*
 * Stores chat messages in one SQLite table and reads them back as ChatMessageItem lists, counts
 * and flags. Every public method opens the database through the helper, runs one statement and
 * closes it again, so no connection stays open between calls. Reads go through query, which maps
 * each cursor row onto a new item, and through count, which runs count(1). Writes go through add
 * and update. Thread lookups match the pair of thread id and thread type.
 */
package com.lorvario.first.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Utils.UtilCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The signed-in guide's chat messages, one row per message, kept by thread id and thread type
 * (question or order). Lists come back oldest first.
 */
public class ChatMessageDB2 extends SQLiteOpenHelper implements BaseColumns {

	public static final String TABLE_CHAT_MESSAGE = "chatMessages";

	private static final String THREAD_ID = "thread_id";
	private static final String THREAD_TYPE = "thread_type";
	private static final String MESSAGE = "message";
	private static final String DATE = "date";
	private static final String IS_COMING = "is_coming";
	private static final String READED = "readed";
	private static final String MESSAGE_TYPE = "message_type";
	private static final String MEDIA_FILE = "media_file";
	private static final String AUDIO_DURATION = "audio_duration";
	private static final String SEND_STATUS = "send_status";
	private static final String RECV_STATUS = "recv_status";
	private static final String SERVER_ID = "server_id";

	/**
	 * DATE holds epoch milliseconds, the flag columns hold 1 or 0, and SERVER_ID holds the item's
	 * message_id.
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_MESSAGE + " (" +
					_ID + " INTEGER PRIMARY KEY," +
					THREAD_ID + " TEXT," +
					THREAD_TYPE + " INTEGER," +
					MESSAGE + " TEXT," +
					DATE + " LONG," +
					IS_COMING + " INTEGER," +
					READED + " INTEGER," +
					MESSAGE_TYPE + " INTEGER," +
					MEDIA_FILE + " TEXT," +
					AUDIO_DURATION + " INTEGER," +
					SEND_STATUS + " INTEGER," +
					RECV_STATUS + " INTEGER," +
					SERVER_ID + " TEXT" +
			");";

	/**
	 * Shared filter with two placeholders; threadArgs builds the matching arguments in the same
	 * order.
	 */
	private static final String THREAD_WHERE = THREAD_ID + " = ? and " + THREAD_TYPE + " = ?";

	public static final int DATABASE_VERSION = 1;

	public ChatMessageDB2(Context context) {
		super(context, UtilCommon.getDatabaseFilenameChat(context), null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(ChatMessageItem item) {
		ContentValues values = new ContentValues();
		values.put(THREAD_ID, item.getThreadID());
		values.put(THREAD_TYPE, item.threadType);
		values.put(MESSAGE, item.message);
		// A message without a date gets the insertion time, so DATE is never left empty.
		values.put(DATE, item.getDateTime() == null ? System.currentTimeMillis() : item.getDateTime().getTime());
		values.put(IS_COMING, item.isComing ? 1 : 0);
		values.put(READED, item.isReaded ? 1 : 0);
		values.put(MESSAGE_TYPE, item.messageType);
		values.put(MEDIA_FILE, item.mediaFile);
		values.put(AUDIO_DURATION, item.audioDuration);
		values.put(SEND_STATUS, item.sendStatus);
		values.put(RECV_STATUS, item.recvStatus);
		values.put(SERVER_ID, item.message_id);
		SQLiteDatabase db = getWritableDatabase();
		// The new row id from insert is not handed back, so callers do not learn the stored _id.
		db.insert(TABLE_CHAT_MESSAGE, null, values);
		db.close();
	}

	/**
	 * All messages of a thread, oldest first.
	 */
	public List<ChatMessageItem> find(String threadID, int threadType) {
		return query(THREAD_WHERE, threadArgs(threadID, threadType), _ID + " asc", null);
	}

	/**
	 * One page of a thread's messages; page 1 holds the newest. The page comes back oldest first.
	 */
	public List<ChatMessageItem> find(String threadID, int threadType, int page, int pageSize) {
		// Reading newest first lets LIMIT "offset,count" count from the top: page 2 with pageSize
		// 20 gives "20,20", the 21st to 40th newest rows. The reverse call then restores
		// oldest-first order.
		List<ChatMessageItem> items = query(THREAD_WHERE, threadArgs(threadID, threadType), _ID + " desc",
				(page - 1) * pageSize + "," + pageSize);
		Collections.reverse(items);
		return items;
	}

	/**
	 * where is raw SQL with no arguments; a null where returns every message.
	 */
	public List<ChatMessageItem> find(String where) {
		return query(where, null, _ID + " asc", null);
	}

	public List<ChatMessageItem> findByTimestamp(String threadID, int threadType, long timestamp) {
		// Matches the exact millisecond value written to DATE by add.
		return query(THREAD_WHERE + " and " + DATE + " = ?",
				new String[]{threadID, String.valueOf(threadType), String.valueOf(timestamp)}, _ID + " asc", null);
	}

	public void updateSended(int id, int sendStatus) {
		update(SEND_STATUS, sendStatus, _ID + " = ?", new String[]{String.valueOf(id)});
	}

	public void updateReaded(String threadID, int threadType) {
		// Marks every message of the thread read, outgoing ones included.
		update(READED, 1, THREAD_WHERE, threadArgs(threadID, threadType));
	}

	public void updateReaded(int id) {
		update(READED, 1, _ID + " = ?", new String[]{String.valueOf(id)});
	}

	public int getMsgCountByThreadId(String threadID, int threadType) {
		return count(THREAD_WHERE, threadArgs(threadID, threadType));
	}

	/**
	 * Incoming messages of the thread that are not read yet.
	 */
	public int getUnreadedMsgCountByThreadId(String threadID, int threadType) {
		return count(THREAD_WHERE + " and " + IS_COMING + " = 1 and " + READED + " = 0", threadArgs(threadID, threadType));
	}

	public boolean isExistByServerID(String threadID, int threadType, String serverID) {
		// Returns true when one or more rows of the thread already carry this server id.
		return count(THREAD_WHERE + " and " + SERVER_ID + " = ?",
				new String[]{threadID, String.valueOf(threadType), serverID}) > 0;
	}

	private static String[] threadArgs(String threadID, int threadType) {
		return new String[]{threadID, String.valueOf(threadType)};
	}

	/**
	 * Sets one integer column on each row the where clause matches, then closes the database.
	 */
	private void update(String column, int value, String where, String[] args) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_CHAT_MESSAGE, values, where, args);
		db.close();
	}

	private int count(String where, String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_CHAT_MESSAGE, new String[]{"count(1)"}, where, args, null, null, null);
		// A count(1) query gives one row; the 0 fallback covers a cursor that has none.
		int count = c.moveToNext() ? c.getInt(0) : 0;
		c.close();
		db.close();
		return count;
	}

	private List<ChatMessageItem> query(String where, String[] args, String orderBy, String limit) {
		List<ChatMessageItem> items = new ArrayList<ChatMessageItem>();
		SQLiteDatabase db = getReadableDatabase();
		// A null column list selects every column, and each value below is looked up by name, so
		// the table's column order does not matter.
		Cursor c = db.query(TABLE_CHAT_MESSAGE, null, where, args, null, null, orderBy, limit);
		while (c.moveToNext()) {
			ChatMessageItem item = new ChatMessageItem();
			item._id = c.getInt(c.getColumnIndex(_ID));
			item.setThreadID(c.getString(c.getColumnIndex(THREAD_ID)));
			item.threadType = c.getInt(c.getColumnIndex(THREAD_TYPE));
			item.message = c.getString(c.getColumnIndex(MESSAGE));
			item.dateTime = new Date(c.getLong(c.getColumnIndex(DATE)));
			// Only an exact 1 reads as true, matching the 1 or 0 that add writes.
			item.isComing = c.getInt(c.getColumnIndex(IS_COMING)) == 1;
			item.isReaded = c.getInt(c.getColumnIndex(READED)) == 1;
			item.messageType = c.getInt(c.getColumnIndex(MESSAGE_TYPE));
			item.mediaFile = c.getString(c.getColumnIndex(MEDIA_FILE));
			item.audioDuration = c.getInt(c.getColumnIndex(AUDIO_DURATION));
			item.sendStatus = c.getInt(c.getColumnIndex(SEND_STATUS));
			item.recvStatus = c.getInt(c.getColumnIndex(RECV_STATUS));
			item.message_id = c.getString(c.getColumnIndex(SERVER_ID));
			items.add(item);
		}
		c.close();
		// All rows are copied into items before the database closes, so the returned list does not
		// depend on the cursor.
		db.close();
		return items;
	}
}
