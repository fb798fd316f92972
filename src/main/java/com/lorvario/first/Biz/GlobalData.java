/*
 * Keeps process-wide UI state that activities share through one lazily created singleton. It holds
 * the host activity and tab host, the selected question and order, the registration step
 * activities, and refresh flags and counters for issues, trades and other screens. The guide
 * selection is stored as 20 fixed slots of lists, created on first access.
 */
package com.lorvario.first.Biz;

import android.app.Activity;
import android.widget.TabHost;

import com.lorvario.first.Bean.GuiderItem;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.activity.MainActivity;
import com.lorvario.first.activity.OrderManageActivity;
import com.lorvario.first.activity.SelfActivity2;
import com.lorvario.first.activity.SelfMessageListActivity;

import java.util.ArrayList;
import java.util.List;

public class GlobalData {
	private static GlobalData _ins;
	
	private GlobalData(){
		
	}
	
	public static GlobalData getInstance() {
		// Created on first call; getInstance has no locking.
		if ( _ins == null ) {
			_ins = new GlobalData();
		}
		return _ins;
	}
	
	public Activity Host;
	public TabHost tabHost;
	private boolean alreadyLogin;
	public boolean isMainActivityAlive;
	public boolean isChatActivityAlive;
	public boolean isOrderManagerActivityAlive;
	public QuestionItem selectedQuestion;
	public OrderItemBean selectedOrder;
	public Activity RegistStep1;
	public Activity RegistStep2;
	public Activity RegistStep3;
	public GuiderItem guiderItem;
	public GuiderItem tempGuiderInfo;
	public int dialogResult;
	//ISSUE刷新
	public long lastViewIssueTime;
	public boolean forceRefreshIssue;
	public int newIssueCount;
	
	//TRADE刷新
	public long lastViewTradeTime;
	public boolean forceRefreshOrder;
	public int newTradeCount;
	
	public boolean forceRefreshCashing;
	
	public boolean forceRefreshMain;
	public boolean forceRefreshSelf;
	
	/**
	 * Slot index pos must be 0 to 19 once initialised, or get throws IndexOutOfBoundsException.
	 */
	public List<List<SimpleDataBean>> SelectedGuideItems;
	public List< List<SimpleDataBean> > getSelectedGuideItems() {
		if ( SelectedGuideItems == null ) {
			SelectedGuideItems = new ArrayList< List<SimpleDataBean> >();
			for (int i = 0;i < 20;++i ) {
				List<SimpleDataBean> lst = new ArrayList<SimpleDataBean>();
				SelectedGuideItems.add(lst);
			}
		}
		return SelectedGuideItems;
	}
	public List<SimpleDataBean> getSelectedGuideItem( int pos ) {
		// Called only for its side effect of creating the slots.
		getSelectedGuideItems();
		return SelectedGuideItems.get(pos);
	}
	public void setSelectedGuideItem( int pos, SimpleDataBean val ) {
		getSelectedGuideItems();
		// The slot list object is reused, so any reference to it that a caller already holds sees
		// the new contents.
		SelectedGuideItems.get(pos).clear();
		SelectedGuideItems.get(pos).add(val);
	}
	public void setSelectedGuideItem( int pos, List<SimpleDataBean> val ) {
		getSelectedGuideItems();
		// If val is the slot's own list, clear empties it first and addAll then adds nothing.
		SelectedGuideItems.get(pos).clear();
		SelectedGuideItems.get(pos).addAll(val);
	}
	
	public List<Activity> ModifyGuideInfoActivities ;
	public List<Activity> getModifyGuideInfoActivities() {
		// Created empty on first access, so callers never get null.
		if ( ModifyGuideInfoActivities == null ) {
			ModifyGuideInfoActivities = new ArrayList<Activity>();
		} 
		return ModifyGuideInfoActivities;
	}
	
	public boolean isAlreadyLogin() {
		return alreadyLogin;
	}

	public void setAlreadyLogin(boolean alreadyLogin) {
		this.alreadyLogin = alreadyLogin;
	}
	
	/**
	 * Returns true only when act's exact class is one of these four; subclasses don't match
	 * because Class.equals is used, and null gives false.
	 */
	public boolean isRequestOrderCountActivity(Activity act) {
		boolean ret = false;
		Class[] actList = new Class[] {
			MainActivity.class,
			SelfMessageListActivity.class,
			SelfActivity2.class,
			OrderManageActivity.class
		};
		if ( act != null) {
			for (Class tp : actList) {
				if (tp.equals(act.getClass())) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
}
