/*
 * Keeps income records and their categories in a private SQLite file. The constructor opens that
 * file and creates both tables when they are missing, so every other method can run right after
 * construction. Categories carry a reward rate. Adding an income stores the category id, the
 * amount times that rate as the total, and the year and month taken from the current clock. Reads
 * join each income to its category through the shared cate_id column, and the monthly report sums
 * those rows per category and turns each sum into a share of the month's total. All methods share
 * one connection, which stays open until close is called.
 */
package com.lorvario.first.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvario.first.Bean.IncomeByCatelogItem;
import com.lorvario.first.Bean.IncomeCatelogItem;
import com.lorvario.first.Bean.IncomeItem;
import com.lorvario.first.Bean.YearMonthBean;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncomeDB {
	
	private static final String DB_NAME = "income.db";
	
	private static final String TBL_CATELOG = "tbl_catelog";
	private static final String TBL_INCOME = "tbl_income";
	
	private static final String COL_CATE_ID = "cate_id";
	private static final String COL_CATE_NAME = "cate_name";
	private static final String COL_CATE_REWARD = "cate_reward";
	private static final String COL_CATE_CREATE_TIME = "create_time";
	private static final String COL_CATE_ALIVE = "cate_alive";
	
	private static final String COL_INCOME_ID = "income_id";
	/**
	 * Same column name as COL_CATE_ID (and create_time is likewise shared), so the joins compare
	 * a.cate_id with b.cate_id, and select a.* yields the income's own cate_id and create_time.
	 */
	private static final String COL_INCOME_CATE_ID = "cate_id";
	private static final String COL_INCOME_CREATE_TIME = "create_time";
	private static final String COL_INCOME_YEAR = "year";
	private static final String COL_INCOME_MONTH = "month";
	private static final String COL_INCOME_NOTE = "note";
	private static final String COL_INCOME_IMAGE_FILE = "image_file";
	private static final String COL_INCOME_AMOUNT = "amount";
	private static final String COL_INCOME_TOTAL = "total";
	
	/**
	 * The single connection opened in the constructor and used by every query; it must not be used
	 * again after close.
	 */
	private SQLiteDatabase _db;

	/**
	 * add new catelog
	 * @param catelog
	 * @return 
	 */
	public boolean addCatelog(IncomeCatelogItem catelog) {
		// cate_alive is left out of the insert, so the column default of 1 makes the new category
		// alive; the creation time is the current clock in milliseconds.
		_db.execSQL("insert into " + TBL_CATELOG + " (" + COL_CATE_NAME + "," + COL_CATE_REWARD
				+ "," + COL_CATE_CREATE_TIME + ") " + "values (?,?,?)",
				new Object[]{catelog.cateName,catelog.reward,System.currentTimeMillis()});
		return true;
	}
	
	/**
	 * modify catelog name
	 * @param catelog
	 * @return 
	 */
	public boolean modifyCatelogName(IncomeCatelogItem catelog) {
		_db.execSQL("update "+ TBL_CATELOG + " set " + COL_CATE_NAME + " = ? "
				+ " where " +COL_CATE_ID + " = ? ",
				new Object[]{catelog.cateName,catelog.cateID});
		return true;
	}
	
	/**
	 * delete(deactive) catelog
	 * @param catelog
	 * @return 
	 */
	public boolean deleteCatelog(IncomeCatelogItem catelog) {
		// Soft delete: the row stays and only cate_alive drops to 0. getAliveCatelog then hides
		// it, while getCatelog, getIncomes and the report still join to it and show its name.
		_db.execSQL("update "+ TBL_CATELOG + " set " + COL_CATE_ALIVE + " = 0 "
				+ " where " +COL_CATE_ID + " = ? ",
				new Object[]{catelog.cateID});
		return true;
	}
	
	/**
	 * check whether catelog is in use
	 * @param cate
	 * @return
	 */
	public boolean isCatelogInUse(IncomeCatelogItem cate) {
		// Counts income rows that point at this category id; the query yields one row, and any
		// count above zero means in use, so two incomes give cnt 2 and true.
		String sql = " select count(1) cnt from " + TBL_INCOME + " a "
				+ " where a." + COL_INCOME_CATE_ID + " = " + cate.cateID;
		Cursor c = _db.rawQuery(sql, null);
		int cnt = 0;
		if(c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return (cnt>0);
	}
	
	/**
	 * get alive catelog
	 * @return
	 */
	public List<IncomeCatelogItem> getAliveCatelog() {
		String where = COL_CATE_ALIVE + " = 1 ";
		return getCatelog(where);
	}
	
	/**
	 * get all catelog
	 * @return
	 */
	public List<IncomeCatelogItem> getCatelog() {
		// Always-true condition, so getCatelog(String) can append it after where and return every
		// category, alive or not.
		String where = "1 = 1";
		return getCatelog(where);
	}
	
	/**
	 * get catelog
	 * @param where
	 * @return
	 */
	public List<IncomeCatelogItem> getCatelog(String where) {
		List<IncomeCatelogItem> items = new ArrayList<IncomeCatelogItem>();
		// The caller's condition is pasted after where unchanged, so it must be a valid SQL
		// fragment that uses this table's column names.
		String sql = "select * from " + TBL_CATELOG + " where " + where;
		Cursor c = _db.rawQuery(sql, null);
		while(c.moveToNext()) {
			IncomeCatelogItem item = new IncomeCatelogItem();
			item.cateID = c.getInt(c.getColumnIndex(COL_CATE_ID));
			item.cateName = c.getString(c.getColumnIndex(COL_CATE_NAME));
			item.createTime = new Date(c.getLong(c.getColumnIndex(COL_CATE_CREATE_TIME)));
			// cate_alive is not read, so the returned items don't tell alive categories from
			// deleted ones.
			item.reward = c.getDouble(c.getColumnIndex(COL_CATE_REWARD));
			items.add(item);
		}
		c.close();
		return items;
	}
	
	/**
	 * add new income
	 * @param income
	 * @param cate
	 * @return
	 */
	public boolean addIncome(IncomeItem income,IncomeCatelogItem cate) {
		// One Date supplies the creation time, year and month, so the three agree. Date.getYear
		// gives the calendar year minus 1900 and getMonth is zero-based, so the fourth month is
		// stored as 3; getIncomes(int,int) and the report must be given values in the same form.
		Date dt = new Date(System.currentTimeMillis());
		// total is amount times the category's reward and is fixed at insert time: amount 3 with
		// reward 2.5 stores 7.5.
		_db.execSQL("insert into " + TBL_INCOME + " (" 
				+ COL_INCOME_AMOUNT + ","
				+ COL_INCOME_TOTAL + ","
				+ COL_INCOME_CATE_ID + ","
				+ COL_INCOME_CREATE_TIME + ","
				+ COL_INCOME_NOTE + ","
				+ COL_INCOME_YEAR + ","
				+ COL_INCOME_IMAGE_FILE + ","
				+ COL_INCOME_MONTH 
				+ ") values (?,?,?,?,?,?,?,?)",
				new Object[]{income.amount,income.amount*cate.reward,
				cate.cateID,dt.getTime(),income.note,dt.getYear(),income.imageFile,dt.getMonth()});
		return true;
	}
	
	/**
	 * delete income
	 * @param income
	 * @return
	 */
	public boolean deleteIncome(IncomeItem income) {
		// The image file is removed first, and any exception from that step is swallowed, so the
		// row is deleted even when the file can't be removed. File.delete's false return is not
		// checked either.
		try {
			//delete image file
			if(income.imageFile!=null&&income.imageFile.length()>0) {
				File f = new File(income.imageFile);
				f.delete();
			}
		} catch (Exception e) {
		}
		_db.execSQL("delete from " + TBL_INCOME + " where " + COL_INCOME_ID + "= ?",
				new Object[]{income.incomeID});
		return true;
	}
	
	/**
	 * get income
	 * @param year
	 * @param month
	 * @return
	 */
	public List<IncomeItem> getIncomes(int year,int month) {
		// The ordering is part of the condition string because getIncomes(String) appends the
		// string after its own join condition; the newest income comes first.
		String where = "a." + COL_INCOME_YEAR + "=" + year + " and " 
				+ "a." + COL_INCOME_MONTH + "=" + month + " order by a." + COL_INCOME_CREATE_TIME + " desc ";
		return getIncomes(where);
	}
	
	/**
	 * get income
	 * @param where
	 * @return
	 */
	public List<IncomeItem> getIncomes(String where) {
		List<IncomeItem> items = new ArrayList<IncomeItem>();
		// Inner join: an income whose cate_id has no category row is left out. The appended
		// condition may end with order by, as getIncomes(int,int) does.
		String sql = "select a.*,b." + COL_CATE_NAME
				+ " from " + TBL_INCOME + " a, " + TBL_CATELOG + " b"
				+ " where a." + COL_INCOME_CATE_ID + " = b." + COL_CATE_ID
				+ " and "+ where;
		Cursor c = _db.rawQuery(sql, null);
		while(c.moveToNext()) {
			IncomeItem item = new IncomeItem();
			item.incomeID = c.getInt(c.getColumnIndex(COL_INCOME_ID));
			item.cateID = c.getInt(c.getColumnIndex(COL_INCOME_CATE_ID));
			item.amount = c.getInt(c.getColumnIndex(COL_INCOME_AMOUNT));
			item.note = c.getString(c.getColumnIndex(COL_INCOME_NOTE));
			item.createTime = new Date(c.getLong(c.getColumnIndex(COL_INCOME_CREATE_TIME)));
			item.total = c.getDouble(c.getColumnIndex(COL_INCOME_TOTAL));
			item.imageFile = c.getString(c.getColumnIndex(COL_INCOME_IMAGE_FILE));
			item.cateName = c.getString(c.getColumnIndex(COL_CATE_NAME));
			items.add(item);
		}
		c.close();
		return items;
	}
	
	public IncomeDB(Context context) {
		// createTable uses IF NOT EXISTS, so building the object again keeps the existing data.
		_db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		
		createTable();
	}
	
	/**
	 * 取得数据期间
	 * @return
	 */
	public List<YearMonthBean> getPossibleRange() {
		List<YearMonthBean> items = new ArrayList<YearMonthBean>();
		// Distinct pairs in the stored form, year minus 1900 and a zero-based month. There is no
		// order by, so the list comes back in whatever order SQLite returns.
		String sql = "select distinct year,month from tbl_income";
		Cursor c = _db.rawQuery(sql, null);
		while(c.moveToNext()) {
			YearMonthBean item = new YearMonthBean();
			item.year = c.getInt(c.getColumnIndex(COL_INCOME_YEAR));
			item.month = c.getInt(c.getColumnIndex(COL_INCOME_MONTH));
			items.add(item);
		}
		c.close();
		return items;
	}
	
	/**
	 * 按内容汇总
	 * @param year
	 * @param month
	 * @return
	 */
	public List<IncomeByCatelogItem> getReportByCatelog(int year,int month) {
		List<IncomeByCatelogItem> items = new ArrayList<IncomeByCatelogItem>();
		// Inner join grouped by category id, so a category with no income in that month gets no
		// row; cAmount sums the raw amounts and cIncome sums the stored totals.
		String sql = "select " +
				" c." + COL_CATE_ID + " cID, " +
				" c." + COL_CATE_NAME + " cName, " +
				" sum(a."+COL_INCOME_AMOUNT+") cAmount, " +
				" sum(a."+COL_INCOME_TOTAL+") cIncome " +
				" from "+TBL_CATELOG+" c,"+TBL_INCOME+" a" +
						" where  c." + COL_CATE_ID + "=a." + COL_INCOME_CATE_ID
						+ " and a." + COL_INCOME_YEAR + "=" + year
						+ " and a." + COL_INCOME_MONTH + "=" + month
						+ " group by c."+ COL_CATE_ID;
		double sumAll = 0d;
		Cursor c = _db.rawQuery(sql, null);
		while(c.moveToNext()) {
			IncomeByCatelogItem item = new IncomeByCatelogItem();
			item.cateID = c.getInt(c.getColumnIndex("cID"));
			item.cateName = c.getString(c.getColumnIndex("cName"));
			item.amount = c.getInt(c.getColumnIndex("cAmount"));
			item.income = c.getDouble(c.getColumnIndex("cIncome"));
			sumAll += item.income;
			items.add(item);
		}
		c.close();
		for(IncomeByCatelogItem cate : items) {
			// Share of the month's total, rounded half up to one decimal: totals 1 and 2 give
			// 1*100/3 = 33.33, shown as 33.3 %, and 66.67, shown as 66.7 %. When the totals sum to
			// zero the text is N/A %, which avoids dividing by zero.
			cate.percent = ((sumAll==0d)?"N/A":new BigDecimal(cate.income*100d/sumAll).setScale(1,BigDecimal.ROUND_HALF_UP))+" %";
		}
		return items;
	}
	
	/**
	 * 释放DB
	 */
	public void close() {
		// The isOpen check makes a second call do nothing.
		if(_db!=null&&_db.isOpen()) _db.close();
	}
	
	private void createTable(){
		// long is not a SQLite type name, so by SQLite's affinity rules the column gets NUMERIC
		// affinity, which still keeps the millisecond values as integers; cate_alive defaults to 1
		// for new rows.
		_db.execSQL("CREATE table IF NOT EXISTS "+TBL_CATELOG+" ("
				+ COL_CATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_CATE_NAME + " TEXT, " 
				+ COL_CATE_CREATE_TIME + " long , " 
				+ COL_CATE_ALIVE +" int default 1 ,"
				+ COL_CATE_REWARD +" real"
				+ "); ");
		
		_db.execSQL("CREATE table IF NOT EXISTS "+TBL_INCOME+" ("
				+ COL_INCOME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_INCOME_CATE_ID + " int , " 
				+ COL_INCOME_CREATE_TIME + " long , " 
				+ COL_INCOME_TOTAL +" real ,"
				+ COL_INCOME_AMOUNT +" int ,"
				+ COL_INCOME_YEAR +" int ,"
				+ COL_INCOME_MONTH +" int ,"
				+ COL_INCOME_IMAGE_FILE + " text ," 
				+ COL_INCOME_NOTE +" TEXT"
				+ "); ");
	}

	private void dropTable() {
		_db.execSQL("drop table if exists " + TBL_CATELOG);
		_db.execSQL("drop table if exists " + TBL_INCOME);
	}
	
}
