/*
 * Stores one row per chat thread, identified in practice by thread id plus thread type, together
 * with its status, read and closed flags and a last-touched time, in a SQLite file managed through
 * SQLiteOpenHelper. Each public method opens the database itself, runs its statement and closes it
 * again, so combined methods such as addOrUpdate run several open-and-close rounds one after
 * another. Writes through add or update stamp the current time. Reads list open threads before
 * closed ones and newest first, and the unread counters and bulk mark-as-read work per thread
 * type. Flags are stored as 1 and 0.
 */
package com.lorvario.first.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.NewThreadItem;
import com.lorvario.first.Utils.UtilCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BaseColumns supplies _ID, which the table uses as its integer primary key.
 */
public class NewThreadDB extends SQLiteOpenHelper implements BaseColumns {

	private static final String TAG = "NewThreadDB";
	
	public static final String TABLE_NEW_THREAD = "newThreads";
	
	private static final String THREAD_ID = "thread_id";
	private static final String THREAD_TYPE = "thread_type";
	private static final String STATUS = "status";
	private static final String READED = "readed";
	private static final String CLOSED = "closed";
	private static final String TIMSTAMP = "timstamp";
	/**
	 * Spare columns, created but never written by add or update, so new rows leave them null.
	 */
	private static final String RESERVE_1 = "s_reserve_1";
	private static final String RESERVE_2 = "s_reserve_2";
	private static final String RESERVE_3 = "s_reserve_3";
	private static final String RESERVE_4 = "i_reserve_1";
	private static final String RESERVE_5 = "i_reserve_2";
	private static final String RESERVE_6 = "i_reserve_3";
	
	private static final String STRING_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String LONG_TYPE = " LONG";
	private static final String COMMA_SEP = ",";
	/**
	 * Only _ID is a key and thread_id has no unique constraint, so duplicate rows are kept out
	 * only by the existence checks in addOrUpdate, addIfNotExisted and addOrUpdateIfNotReaded.
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + TABLE_NEW_THREAD + " (" +
					_ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
					THREAD_ID + STRING_TYPE + COMMA_SEP +
					THREAD_TYPE + INTEGER_TYPE + COMMA_SEP +
					STATUS + INTEGER_TYPE + COMMA_SEP +
					READED + INTEGER_TYPE + COMMA_SEP +
					TIMSTAMP + LONG_TYPE + COMMA_SEP +
					CLOSED + INTEGER_TYPE + COMMA_SEP +
					RESERVE_1 + STRING_TYPE + COMMA_SEP +
					RESERVE_2 + STRING_TYPE + COMMA_SEP +
					RESERVE_3 + STRING_TYPE + COMMA_SEP +
					RESERVE_4 + INTEGER_TYPE + COMMA_SEP +
					RESERVE_5 + INTEGER_TYPE + COMMA_SEP +
					RESERVE_6 + INTEGER_TYPE +
			");";
	
	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS " + TABLE_NEW_THREAD;
	
	/**
	 * Raising this number makes the helper call onUpgrade on the next open, and onUpgrade drops
	 * the table.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "newthread.db";
	
	public NewThreadDB(Context context) {
		// The file name comes from UtilCommon.getDatabaseFilenameThread, not from DATABASE_NAME.
		// SQLiteOpenHelper opens or creates the file on the first getReadableDatabase or
		// getWritableDatabase call, and onCreate runs only when the file is new.
		super(context, UtilCommon.getDatabaseFilenameThread(context), null, DATABASE_VERSION);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}
	 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so every stored thread is
		// lost; onDowngrade reuses this path.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
	
	/**
	 * add new thread
	 * @param item
	 * @return true 添加成功，false 添加失败
	 */
	public boolean add(NewThreadItem item) {
		boolean result = false;
		if(item!=null) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(THREAD_ID,item.threadID);
			values.put(THREAD_TYPE, item.threadType);
			values.put(STATUS, item.status);
			// Flags go in as 1 or 0; getThreads reads a flag back as true only when it equals
			// exactly 1.
			values.put(READED, item.readed?1:0);
			values.put(CLOSED, item.closed?1:0);
			values.put(TIMSTAMP, System.currentTimeMillis());
			// A return of -1 signals a failed insert and becomes false. _ID is not supplied, so
			// SQLite assigns it.
			long newRowId = db.insert(TABLE_NEW_THREAD, null, values);//插入DB,返回插入行的行ID号。
			db.close();
			result = (newRowId!=-1);
		}
		return result;
	}
	
	/**
	 * update thread
	 * @param item
	 */
	public void update(NewThreadItem item) {
		if(item!=null) {
			SQLiteDatabase db = this.getWritableDatabase();
			StringBuilder sql = new StringBuilder();
			// Matches on the thread id, bound as a parameter, and on the thread type. It
			// overwrites closed, status and read and restamps the time. When no row matches,
			// nothing changes and nothing is reported.
			sql.append("update ")
					.append(TABLE_NEW_THREAD)
					.append(" set ")
					.append(CLOSED)
					.append(" = ")
					.append(item.closed?1:0)
					.append(" , ")
					.append(STATUS)
					.append(" = ")
					.append(item.status)
					.append(" , ")
					.append(READED)
					.append(" = ")
					.append(item.readed?1:0)
					.append(" , ")
					.append(TIMSTAMP)
					.append(" = ")
					.append(System.currentTimeMillis())
					.append(" where ")
					.append(THREAD_ID)
					.append(" = ? ")
					.append(" and ")
					.append(THREAD_TYPE)
					.append(" = ")
					.append(item.threadType);
			db.execSQL(sql.toString(), new Object[]{item.threadID});
			db.close();
		}
	}
	
	/**
	 * get threads
	 * @param where
	 * @return
	 */
	public List<NewThreadItem> getThreads(String where) {
		List<NewThreadItem> threads = new ArrayList<NewThreadItem>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The caller's condition goes in unchanged. The ordering puts closed=0 rows before
		// closed=1 rows and the latest timestamp first within each group, so item 0 is the newest
		// open thread whenever one exists.
		String sql = "select * from " + TABLE_NEW_THREAD 
				+ " where "
				+ where
				+ " order by "
				+ CLOSED
				+ " asc , "
				+ TIMSTAMP
				+ " desc";
		Cursor c = db.rawQuery(sql, null);
		while(c.moveToNext()) {
			String threadID = c.getString(c.getColumnIndex(THREAD_ID));
			int threadType = c.getInt(c.getColumnIndex(THREAD_TYPE));
			int status = c.getInt(c.getColumnIndex(STATUS));
			boolean closed = (c.getInt(c.getColumnIndex(CLOSED))==1);
			boolean readed = (c.getInt(c.getColumnIndex(READED))==1);
			// The constructor takes id, type, status, closed and readed in that order; _id and
			// dateTime are set afterwards.
			NewThreadItem item = new NewThreadItem(threadID,threadType,status,closed,readed);
			item._id = c.getInt(c.getColumnIndex(_ID));
			item.dateTime = new Date(c.getLong(c.getColumnIndex(TIMSTAMP)));
			threads.add(item);
		}
		c.close();
		db.close();
		return threads;
	}
	
	/**
	 * get all threads of the given type
	 * @param threadType
	 * @return
	 */
	public List<NewThreadItem> getThreads(int threadType) {
		return getThreads(THREAD_TYPE + " = " + threadType);
	}
	
	/**
	 * get all unclosed threads
	 * @param threadType
	 * @return
	 */
	public List<NewThreadItem> getUnclosedThreads(int threadType) {
		return getThreads(CLOSED + "=0 and " + THREAD_TYPE + " = " + threadType);
	}
	
	/**
	 * get thread from database by id and type
	 * @param threadID
	 * @param threadType
	 * @return
	 */
	public NewThreadItem getThread(String threadID,int threadType) {
		NewThreadItem item = null;
		// quotes are doubled so the id stays inside the SQL string literal
		String escapedID = (threadID == null) ? null : threadID.replace("'", "''");
		// The id is wrapped in quotes because getThreads takes a raw condition. If several rows
		// match, the ordering in getThreads decides which one is returned first.
		String where = THREAD_ID + " = '" + escapedID + "' " + " and " + THREAD_TYPE + " = " + threadType;
		List<NewThreadItem> items = getThreads(where);
		if(items!=null&&items.size()!=0) {
			item = items.get(0);
		}
		return item;
	}
	
	/**
	 * check whether thread is already in database
	 * @param threadID
	 * @param threadType
	 * @return
	 */
	public boolean isExisted(String threadID,int threadType) {
		boolean result = false;
		// A null or empty id counts as not existing, and the database is not opened.
		if(threadID==null||threadID.length()==0) return result;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqls = "select count(1) as cnt from newThreads "+
					"where "+THREAD_ID+" = ? "+ 
					" and "+THREAD_TYPE+" = " + threadType;
		// Here the id is bound as a parameter, so it needs no quoting.
		Cursor c = db.rawQuery(sqls, new String[]{threadID});
		int count = 0;
		if(c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		db.close();
		if(count>0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * add or update thread
	 * @param item
	 * @return
	 */
	public boolean addOrUpdate(NewThreadItem item) {
		// The existence check and the write each open and close the database. add's result is not
		// passed on, so any non-null item yields true.
		if(item==null) return false;
		if(isExisted(item.threadID,item.threadType)) {
			update(item);
		} else {
			add(item);
		}
		return true;
	}
	
	/**
	 * add thread to database if not existed
	 * @param item
	 */
	public boolean addIfNotExisted(NewThreadItem item) {
		boolean isInserted = false;
		if(item!=null&&!isExisted(item.threadID,item.threadType)) {
			// isInserted is set once add has been called, without looking at add's result.
			add(item);
			isInserted = true;
		}
		return isInserted;
	}
	
	/**
	 * update readed if necessary 
	 * @param item
	 * @return
	 */
	public boolean addOrUpdateIfNotReaded(NewThreadItem item) {
		if(item==null) return false;
		// Three cases. With no stored row, the item is added and add's result is returned. If the
		// stored row is unread and the incoming flag differs, update runs and also overwrites
		// status, closed and time: stored false with incoming true gives an update. If the stored
		// row is already read, nothing is written, so it never turns back to unread here.
		NewThreadItem oldItem = getThread(item.threadID,item.threadType);
		if(oldItem==null) {
			return add(item);
		} else if(oldItem!=null&&!oldItem.readed) {
			if(item.readed!=oldItem.readed) update(item);
		}
		return true;
	}
	
	/**
	 * update readed state
	 * @param threadType
	 */
	public void updateReaded(int threadType) {
		SQLiteDatabase db = this.getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		// Marks every unread thread of one type as read in a single statement, leaving timestamps
		// as they are. The readed = 0 condition limits the rows touched, so after three unread
		// issue threads are marked, getUnread returns 0 for that type.
		sql.append("update ")
				.append(TABLE_NEW_THREAD)
				.append(" set ")
				.append(READED)
				.append(" = 1 ")
				.append(" where ")
				.append(THREAD_TYPE)
				.append(" = ")
				.append(threadType)
				.append(" and ")
				.append(READED)
				.append(" = 0 ");
		db.execSQL(sql.toString());
		db.close();
	}
	
	/**
	 * update
	 */
	public void updateReadedIssue() {
		// The issue and trade variants fix the type to ChatMessageItem's ISSUE and ORDER
		// constants.
		updateReaded(ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
	}
	
	public void updateReadedTrade() {
		updateReaded(ChatMessageItem.CHAT_THREAD_TYPE_ORDER);
	}
	
	/**
	 * get unread
	 * @param threadType
	 * @return
	 */
	public int getUnread(int threadType) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Counts rows of the given type whose readed value is exactly 0.
		String sql = "select count(1) as cnt from " + TABLE_NEW_THREAD
				+ " where "
				+ THREAD_TYPE
				+ " = "
				+ threadType
				+ " and "
				+ READED
				+ " =0 ";
		Cursor c = db.rawQuery(sql, null);
		int count = 0;
		if(c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		db.close();
		return count;
	}
	
	public int getUnreadedIssue() {
		return getUnread(ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
	}
	
	/**
	 * Trade counts use the ORDER thread type, matching updateReadedTrade.
	 */
	public int getUnreadedTrade() {
		return getUnread(ChatMessageItem.CHAT_THREAD_TYPE_ORDER);
	}
	
}
