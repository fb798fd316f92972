/*
 * Builds a three-tab TabActivity, registers itself in GlobalData so the static refresh methods can
 * reach it, and starts MqttPushService. The refresh methods are static so other code can update a
 * tab's unread badge from any Context; they do nothing while no host is registered. Each badge is
 * a TextView taken from the tab indicator in addTab, so setBadge works only after onCreate has
 * added the tabs. Notification intents arrive at creation and through onNewIntent, and onNotify
 * routes both.
 */
package com.lorvario.first.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Biz.ActivityStack;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.MqttPushService;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.DB.NewThreadDB;
import com.lorvario.first.R;
import com.lorvario.first.pushbean.PushChatMessageBean;

/**
 * The home after login: the question board, the guide's conversations and "me" as tabs, each
 * with an unread badge. It starts the push service and routes notification taps.
 */
public class HostActivity extends TabActivity {
	public static final int TAB_MAIN = 0;
	public static final int TAB_MESSAGE = 1;
	public static final int TAB_SELF = 2;

	/**
	 * Indexed by TAB_MAIN, TAB_MESSAGE and TAB_SELF, and filled by addTab.
	 */
	private final TextView[] _badges = new TextView[3];

	/**
	 * Tab 0 badge: new questions not read yet.
	 */
	public static void refreshMainUnread(Context ctx) {
		// Host is set in onCreate and cleared in onDestroy; null means no host is alive and the
		// badge is left alone.
		HostActivity host = (HostActivity) GlobalData.getInstance().Host;
		if (host != null) {
			NewThreadDB db = new NewThreadDB(ctx);
			host.setBadge(TAB_MAIN, db.getUnreadedIssue());
			db.close();
		}
	}

	/**
	 * Tab 1 badge: unread incoming chat messages of the guide's question threads.
	 */
	public static void refreshChatUnread(Context ctx) {
		HostActivity host = (HostActivity) GlobalData.getInstance().Host;
		if (host != null) {
			ChatRoomDB rooms = new ChatRoomDB(ctx);
			ChatMessageDB2 db = new ChatMessageDB2(ctx);
			int count = 0;
			// "1=1" selects every stored thread, but only question threads are summed.
			for (ChatRoomItem room : rooms.getThreads("1=1")) {
				if (room.threadType == ChatMessageItem.CHAT_THREAD_TYPE_ISSUE) {
					count += db.getUnreadedMsgCountByThreadId(room.threadID, room.threadType);
				}
			}
			db.close();
			rooms.close();
			host.setBadge(TAB_MESSAGE, count);
		}
	}

	/**
	 * Tab 2 badge: orders waiting for the guide.
	 */
	public static void refreshOrderUnread(Context ctx, int count) {
		HostActivity host = (HostActivity) GlobalData.getInstance().Host;
		if (host != null) {
			// The count is used as given, not read from a database.
			host.setBadge(TAB_SELF, count);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// Registered before the refresh calls below, which return early without a host.
		GlobalData.getInstance().Host = this;
		GlobalData.getInstance().tabHost = tabHost;
		addTab(tabHost, TAB_MAIN, R.string.title_activity_main, MainActivity.class);
		addTab(tabHost, TAB_MESSAGE, R.string.tab_name_message_list, SelfMessageListActivity.class);
		addTab(tabHost, TAB_SELF, R.string.title_activity_self_activity2, SelfActivity2.class);

		startService(new Intent(this, MqttPushService.class));
		refreshMainUnread(this);
		refreshChatUnread(this);
		// Handles the launching intent; later intents arrive through onNewIntent.
		onNotify(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest notification.
		setIntent(intent);
		onNotify(intent);
	}

	@Override
	protected void onDestroy() {
		// The globals are cleared only if they still point here, so a newer host that registered
		// already is kept.
		if (GlobalData.getInstance().Host == this) {
			GlobalData.getInstance().Host = null;
			GlobalData.getInstance().tabHost = null;
		}
		super.onDestroy();
	}

	private void addTab(TabHost tabHost, int index, int titleId, Class<?> content) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		((TextView) indicator.findViewById(R.id.textViewTitle)).setText(titleId);
		// Keeps the indicator's unread TextView so setBadge can update it later.
		_badges[index] = (TextView) indicator.findViewById(R.id.textViewUnread);
		tabHost.addTab(tabHost.newTabSpec(content.getSimpleName()).setIndicator(indicator)
				.setContent(new Intent(this, content)));
	}

	private void setBadge(int index, int count) {
		_badges[index].setText(String.valueOf(count));
		// A count of zero or less hides the badge.
		_badges[index].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens what a tapped notification points at. The question board (tab 0) lives as long as
	 * this activity, so it takes the board switches and opens the chat.
	 */
	private void onNotify(Intent intent) {
		Activity main = ActivityStack.getInstance().get(MainActivity.class);
		// A missing extra gives -1, which falls to default and does nothing, as for a plain
		// launch.
		switch (intent.getIntExtra(Constants.KEY_NOTIFICATION_ACTIVITY, -1)) {
			case Constants.NOTIFY_TARGET_ACTIVITY_ISSUE_LIST:
			case Constants.NOTIFY_TARGET_ACTIVITY_TRADE_LIST:
				getTabHost().setCurrentTab(TAB_MAIN);
				// Passes the intent on to the board so it can switch its own list.
				if (main != null) {
					((MainActivity) main).onNewIntent(intent);
				}
				break;
			case Constants.NOTIFY_TARGET_ACTIVITY_ORDER_LIST:
				startActivity(new Intent(this, OrderManageActivity.class));
				break;
			case Constants.NOTIFY_TARGET_ACTIVITY_CHAT:
				// The chat opens only through the board; without the board nothing is opened.
				if (main != null) {
					((BaseActivity) main).goChatActivity(
							(PushChatMessageBean) intent.getSerializableExtra(Constants.KEY_NOTIFICATION_CHAT_BEAN));
				}
				break;
			default:
				break;
		}
	}
}
