/*
 * Keeps one row per chat thread in SQLite, holding its status, its read and closed flags, and the
 * time of its last write. addOrUpdate writes by the pair of thread id and thread type. getThread
 * and getThreads read through query, and every call opens and closes its own database. Lists put
 * open threads before closed ones and, within each group, the most recently written first.
 */
package com.lorvario.first.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Utils.UtilCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The signed-in guide's chat threads (chat rooms), one row per thread id and type.
 */
public class ChatRoomDB extends SQLiteOpenHelper implements BaseColumns {

	public static final String TABLE_CHAT_ROOM = "chatRooms";

	private static final String THREAD_ID = "thread_id";
	private static final String THREAD_TYPE = "thread_type";
	private static final String STATUS = "status";
	private static final String READED = "readed";
	private static final String CLOSED = "closed";
	private static final String TIMSTAMP = "timstamp";

	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_ROOM + " (" +
					_ID + " INTEGER PRIMARY KEY," +
					THREAD_ID + " TEXT," +
					THREAD_TYPE + " INTEGER," +
					STATUS + " INTEGER," +
					READED + " INTEGER," +
					TIMSTAMP + " LONG," +
					CLOSED + " INTEGER" +
			");";

	private static final String THREAD_WHERE = THREAD_ID + " = ? and " + THREAD_TYPE + " = ?";

	public static final int DATABASE_VERSION = 1;

	public ChatRoomDB(Context context) {
		super(context, UtilCommon.getDatabaseFilenameChatRoom(context), null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the thread, replacing the status, closed and read state of a stored one.
	 */
	public boolean addOrUpdate(ChatRoomItem item) {
		if (item == null) return false;
		ContentValues values = new ContentValues();
		values.put(STATUS, item.status);
		values.put(READED, item.readed ? 1 : 0);
		values.put(CLOSED, item.closed ? 1 : 0);
		// TIMSTAMP is refreshed on every update or insert, so it records the last addOrUpdate, not
		// the time of any message.
		values.put(TIMSTAMP, System.currentTimeMillis());
		String[] args = new String[]{item.threadID, String.valueOf(item.threadType)};
		SQLiteDatabase db = getWritableDatabase();
		// The update runs first. Only when no row matched are the key columns added and a new row
		// inserted, so writes through here store a thread once per id and type.
		if (db.update(TABLE_CHAT_ROOM, values, THREAD_WHERE, args) == 0) {
			values.put(THREAD_ID, item.threadID);
			values.put(THREAD_TYPE, item.threadType);
			db.insert(TABLE_CHAT_ROOM, null, values);
		}
		db.close();
		return true;
	}

	public ChatRoomItem getThread(String threadID, int threadType) {
		List<ChatRoomItem> items = query(THREAD_WHERE, new String[]{threadID, String.valueOf(threadType)});
		// With several matches the first in query's order is returned; with none, null.
		return items.isEmpty() ? null : items.get(0);
	}

	public List<ChatRoomItem> getThreads(String where) {
		// where is raw SQL with no arguments; "1=1" returns every thread.
		return query(where, null);
	}

	private List<ChatRoomItem> query(String where, String[] args) {
		List<ChatRoomItem> threads = new ArrayList<ChatRoomItem>();
		SQLiteDatabase db = getReadableDatabase();
		// CLOSED asc puts open threads (0) first, and TIMSTAMP desc then lists the latest writes
		// first.
		Cursor c = db.query(TABLE_CHAT_ROOM, null, where, args, null, null,
				CLOSED + " asc, " + TIMSTAMP + " desc");
		while (c.moveToNext()) {
			ChatRoomItem item = new ChatRoomItem(c.getString(c.getColumnIndex(THREAD_ID)),
					c.getInt(c.getColumnIndex(THREAD_TYPE)),
					c.getInt(c.getColumnIndex(STATUS)),
					c.getInt(c.getColumnIndex(CLOSED)) == 1,
					c.getInt(c.getColumnIndex(READED)) == 1);
			item._id = c.getInt(c.getColumnIndex(_ID));
			item.dateTime = new Date(c.getLong(c.getColumnIndex(TIMSTAMP)));
			threads.add(item);
		}
		c.close();
		db.close();
		return threads;
	}
}
