/*
 * Maps issue, trade, order and chat IDs to Android notification IDs, so callers can later look up
 * or cancel the notification for an item. Each key is a category prefix plus the item ID, so equal
 * IDs in different categories don't collide. The typed methods build the key and delegate to push,
 * getNotifyId or remove. These three, along with clear and getIds, synchronize on the singleton.
 */
package com.lorvario.first.Biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationIdManger {
	/**
	 * Created on the first getInstance call; the context given then is kept, and contexts passed
	 * later are ignored.
	 */
	private static NotificationIdManger _ins;
	private Map<String, Integer> _buff = new HashMap<String, Integer>();
	private Context _context;

	private NotificationIdManger(Context context) {
		_context = context;
	}
	
	public static NotificationIdManger getInstance( Context ctx ) {
		if ( _ins == null ) {
			_ins = new NotificationIdManger(ctx);
		}
		return _ins;
	}
	
	public void pushIssue(String issueID, int notifyID) {
		// Example: issue "7" becomes key "issue_7".
		String key = _PREFIX_ISSUE + issueID;
		push(key, notifyID);
	}
	
	public void pushTrade(String tradeID, int notifyID) {
		String key = _PREFIX_TRADE + tradeID;
		push(key, notifyID);
	}
	
	public void pushOrder(String orderID, int notifyID) {
		String key = _PREFIX_ORDER + orderID;
		push(key, notifyID);
	}
	
	public void pushChat(String msgID, int notifyID) {
		String key = _PREFIX_CHAT + msgID;
		push(key, notifyID);
	}
	
	private synchronized void push(String key, int notifyID) {
		// put overwrites, so a second push for the same item replaces its notification ID.
		_buff.put(key, notifyID);
	}
	
	public synchronized void clear() {
		_buff.clear();
	}
	
	public int getNotifyIdIssue(String issueId) {
		String key = _PREFIX_ISSUE + issueId;
		return getNotifyId(key);
	}
	
	public int getNotifyIdTrade(String tradeId) {
		String key = _PREFIX_TRADE + tradeId;
		return getNotifyId(key);
	}
	
	public int getNotifyIdOrder(String orderId) {
		String key = _PREFIX_ORDER + orderId;
		return getNotifyId(key);
	}
	
	public int getNotifyIdChat(String msgId) {
		String key = _PREFIX_CHAT + msgId;
		return getNotifyId(key);
	}
	
	private synchronized int getNotifyId(String key) {
		// -1 means no entry, so callers must treat -1 as absent.
		int ret = -1;
	     if (_buff.containsKey(key)) {
	        ret = _buff.get(key);
	     }
		return ret;
	}
	
	public void removeIssue(String issueId) {
		String key = _PREFIX_ISSUE + issueId;
		remove(key);
	}
	
	public void removeTrade(String tradeId) {
		String key = _PREFIX_TRADE + tradeId;
		remove(key);
	}
	
	public void removeOrder(String orderId) {
		String key = _PREFIX_ORDER + orderId;
		remove(key);
	}
	
	public void removeChat(String msgId) {
		String key = _PREFIX_CHAT + msgId;
		remove(key);
	}
	
	/**
	 * Public and takes the full prefixed key, unlike the typed remove methods.
	 */
	public synchronized void remove(String key) {
		if ( _buff.containsKey(key) ) {
			_buff.remove(key);
		}
	}
	
	/**
	 * Returns a new list, so callers can iterate without the lock. The order follows HashMap
	 * iteration, and the same ID appears twice if two keys map to it.
	 */
	public synchronized List<Integer> getIds() {
		List<Integer> lst = new ArrayList<Integer>();
		for( Map.Entry<String, Integer> entry : _buff.entrySet() ) {
			lst.add(entry.getValue());
		}
		return lst;
	}
	
	private static final String _PREFIX_ISSUE = "issue_";
	private static final String _PREFIX_TRADE = "trade_";
	private static final String _PREFIX_ORDER = "order_";
	private static final String _PREFIX_CHAT = "chat_";
}
