/*
 * A developer screen with two lists: the upper one offers a server-switch toggle and three viewers
 * for local chat messages, chat rooms and threads, and the lower one shows the records of the
 * chosen viewer. Clicking a viewer row marks it as the only checked viewer, reloads every row of
 * that table into _data2 as id/debug-text pairs, and refreshes both adapters. Clicking the server
 * row opens a confirmation dialog whose "yes" logs out and then inverts the sandbox flag in the
 * shared config.
 */
package com.lorvario.first.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvario.first.Adapter.GuideInfoAdapter;
import com.lorvario.first.Adapter.ModifyGuideInfoAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.KeyValueBean;
import com.lorvario.first.Bean.NewThreadItem;
import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.DB.NewThreadDB;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilSys;

import java.util.ArrayList;
import java.util.List;

public class DeveloperActivity extends BaseActivity {
	/**
	 * Each id is stored as both code and id of one option row; rows are matched by string equality
	 * in onListItemClick and setList1Selected.
	 */
	private static final String _ID_SELECT_SERVER = "1";
	private static final String _ID_VIEW_CHAT = "2";
	private static final String _ID_VIEW_ROOM = "3";
	private static final String _ID_VIEW_THREADS = "4";
	
	private ModifyGuideInfoAdapter _adapter1;
	private GuideInfoAdapter _adapter2;
	/**
	 * _data1 holds the four option rows and _data2 the records of the current viewer; both are
	 * changed in place and the matching adapter is then notified.
	 */
	private List<SimpleDataBean> _data1;
	private List<KeyValueBean> _data2;
	private ListView _listView1;
	private ListView _listView2;
	
	/**
	 * Passed to showYesNoDialog and matched again in onConfirmClickYes to recognise the restart
	 * confirmation.
	 */
	private static final int _YES_NO_ID_RESTART = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer);
		initHeader(HEADER_MODE_BACK_TITLE);
		setBackMode(BACK_MODE_FINISH_ME);
		this.setTitleTextById(R.string.title_activity_developer);
		initView();
	}
	
	private void initView() {
		_listView1 = (ListView)findViewById(R.id.listView0);
		_listView2 = (ListView)findViewById(R.id.listView1);
		
		_data1 = new ArrayList<SimpleDataBean>();
		_data2 = new ArrayList<KeyValueBean>();
		
		SimpleDataBean d = new SimpleDataBean();
		d.code = _ID_SELECT_SERVER;
		d.id = d.code;
		d.name = "连接到测试服务器?";
		// The server row's check mirrors the current sandbox setting, while the three viewer rows
		// start unchecked.
		d.selected = this.getConfig().isServerSandbox();
		_data1.add(d);
		
		d = new SimpleDataBean();
		d.code = _ID_VIEW_CHAT;
		d.id = d.code;
		d.name = "查看聊天历史";
		d.selected = false;
		_data1.add(d);
		
		d = new SimpleDataBean();
		d.code = _ID_VIEW_ROOM;
		d.id = d.code;
		d.name = "查看聊天室";
		d.selected = false;
		_data1.add(d);
		
		d = new SimpleDataBean();
		d.code = _ID_VIEW_THREADS;
		d.id = d.code;
		d.name = "查看问题&交易";
		d.selected = false;
		_data1.add(d);
		
		_adapter1 = new ModifyGuideInfoAdapter(this, _data1, true);
		_listView1.setAdapter(_adapter1);
		_listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
		
		_adapter2 = new GuideInfoAdapter(this, _data2);
		_listView2.setAdapter(_adapter2);
		
	}
	
	/**
	 * Only the three viewer rows are updated, each checked exactly when its id equals the
	 * argument; the server row is skipped, so its check keeps showing the sandbox state. For
	 * example, id "3" checks the room row, unchecks chat and threads, and leaves row "1" as it
	 * was.
	 */
	private void setList1Selected(String id) {
		for (SimpleDataBean bean : _data1) {
			if (bean.id.equals(_ID_VIEW_THREADS)) {
				bean.selected = bean.id.equals(id);
			} else if (bean.id.equals(_ID_VIEW_ROOM)) {
				bean.selected = bean.id.equals(id);
			} else if (bean.id.equals(_ID_VIEW_CHAT)) {
				bean.selected = bean.id.equals(id);
			}
		}
	}
	
	/**
	 * Rows are found by id, not position, so reordering _data1 does not change which action runs.
	 */
	private void onListItemClick(int pos) {
		SimpleDataBean dd = (SimpleDataBean)this._listView1.getItemAtPosition(pos);
		if (dd.id.equals(_ID_SELECT_SERVER)) {
			String msg = "";
			msg += "当前服务器地址：\n";
			msg += "    =>"+UtilSys.getApiServerUri(this)+"\n";
			msg += "    =>"+UtilSys.getPushServerUri(this)+"\n";
			msg += "    =>"+UtilSys.getPushServerPort(this)+"\n";
			// The warning is added only when the app is currently on the sandbox, because
			// confirming will flip it to the production server.
			if (this.getConfig().isServerSandbox()) {
				msg += "将要切换到Product服务器，请谨慎！！！\n";
			}
			msg += "需要重新登录来使设置生效，退出？\n";
			this.showYesNoDialog(_YES_NO_ID_RESTART, msg, null, true, true);
		} else if (dd.id.equals(_ID_VIEW_CHAT)) {
			this.setList1Selected(dd.id);
			this._adapter1.notifyDataSetChanged();
			ChatMessageDB2 db = new ChatMessageDB2(this);
			// Every branch passes the always-true condition " 1=1 " so the whole table is listed.
			List<ChatMessageItem> items = db.find(" 1=1 ");
			// Cleared before refilling so rows from a previously chosen viewer do not stay mixed
			// into the lower list.
			this._data2.clear();
			for (ChatMessageItem item : items) {
				KeyValueBean kv = new KeyValueBean(item._id, ""+item._id, item.debugInfo(), false);
				this._data2.add(kv);
			}
			this._adapter2.notifyDataSetChanged();
		} else if (dd.id.equals(_ID_VIEW_ROOM)) {
			this.setList1Selected(dd.id);
			this._adapter1.notifyDataSetChanged();
			ChatRoomDB db = new ChatRoomDB(this);
			List<ChatRoomItem> items = db.getThreads(" 1=1 ");
			this._data2.clear();
			for (ChatRoomItem item : items) {
				KeyValueBean kv = new KeyValueBean(item._id, ""+item._id, item.debugInfo(), false);
				this._data2.add(kv);
			}
			this._adapter2.notifyDataSetChanged();
		} else if (dd.id.equals(_ID_VIEW_THREADS)) {
			this.setList1Selected(dd.id);
			this._adapter1.notifyDataSetChanged();
			NewThreadDB db = new NewThreadDB(this);
			List<NewThreadItem> items = db.getThreads(" 1=1 ");
			this._data2.clear();
			for (NewThreadItem item : items) {
				KeyValueBean kv = new KeyValueBean(item._id, ""+item._id, item.debugInfo(), false);
				this._data2.add(kv);
			}
			this._adapter2.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfirmClickYes(int yesNoID, DialogInterface dialog, Object param) {
		if (yesNoID==_YES_NO_ID_RESTART) {
			// Logout runs first and the flag is inverted afterwards; a sandbox value of true
			// becomes false, and the new server takes effect at the next login.
			this.goLogout();
			this.getConfig().setServerSandbox(!this.getConfig().isServerSandbox());
		}
	}
}
