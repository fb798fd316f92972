/*
 * Shows the user's issues as a paged, pull-to-refresh list that is fetched from the server and
 * combined with locally stored chat data. onCreate builds the list and asks for page _afterID.
 * onTaskSuccess parses each page, saves its threads to ChatRoomDB, merges them into the adapter,
 * asks for missing head images and then reloads unread counts. _isBusyList allows only one list
 * request at a time. A receiver registered in onStart and removed in onStop applies pushed
 * issue-status changes and chat messages to the rows already shown.
 */
package com.lorvario.first.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorvario.first.Adapter.QuestionDataAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.IssueListResponseBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.R;
import com.lorvario.first.pushbean.PushIssueStatusChangedBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class IssueManageActivity extends BaseActivity {
	private static final String TAG = IssueManageActivity.class.getSimpleName();

	/**
	 * Both kinds of reply arrive in the same callbacks, so these IDs tell list pages and head
	 * images apart.
	 */
	private static final int _TASK_ID_GET_LIST = 1;
	private static final int _TASK_ID_GET_IMAGE = 3;
	private static final int _TASK_ID_REFRESH_LIST = 5;

	private XListView _lv = null;

	private List<QuestionItem> _questionList = null;
	private QuestionDataAdapter _adapter = null;

	/**
	 * Page number to request next. It starts at 1, is reset to 1 on refresh, and is set to
	 * currentPage + 1 after each reply, so a reply for page 2 makes the next load-more ask for
	 * page 3.
	 */
	private int _afterID;
	DataReceiver _receiver;

	/**
	 * True from the moment a list request is sent until its success or failure callback runs, so
	 * overlapping page requests are dropped.
	 */
	private boolean _isBusyList;

	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		if (task.getTaskId() == _TASK_ID_GET_LIST) {
			stopProgressDialog();

			_lv.stopLoadMore();
			_lv.stopRefresh();
			_lv.setRefreshTime(new Date(System.currentTimeMillis()).toLocaleString());

			try {

				IssueListResponseBean rb = new IssueListResponseBean();

				rb.parseJson(result.getResponse());

				// The next page is advanced before the emptiness check, so an empty page still
				// moves the paging forward.
				_afterID = rb.currentPage + 1;
				if (rb == null || rb.issueList == null || rb.issueList.size() == 0) {
					if (_adapter.getCount() == 0) {
						Toast.makeText(this, R.string.msg_no_messages, Toast.LENGTH_SHORT).show();
					} else {
						// Trigger the "no more result" toast
						Toast.makeText(this, R.string.msg_no_more_result, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Page 1 is a fresh start, so the old rows are cleared before merging and are
					// not kept alongside the new copy.
					if (rb.currentPage == 1) {
						clearList();
					}

					for (QuestionItem o : rb.issueList) {
						mergeChatLatestMessage(o);
					}

					// Threads are stored before the adapter merge so that a later getClosingStatus
					// can find them in ChatRoomDB.
					mergeThreadToDB(rb.issueList);
					_adapter.merge(rb.issueList);

					// 前端异步请求图片
					for (QuestionItem o : _questionList) {
						// Only rows without a cached bitmap get an image request, and the issueID
						// goes in as the tag so that setImage can match the reply to its row.
						if (o.headImage == null) {
							requestImage(o.user_head_portrait, o.issueID);
						}
					}

					_adapter.sort();
					_adapter.notifyDataSetChanged();
				}
				// Unread counts are refreshed even when the page was empty, so rows already shown
				// stay current.
				getUnreadStatus();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.msg_get_failed, Toast.LENGTH_SHORT).show();
			}

			// Parse errors are caught above, so the busy flag is always released here after a list
			// reply.
			_isBusyList = false;

		} else if (task.getTaskId() == _TASK_ID_GET_IMAGE) {
			// The request's user tag is the issueID that requestImage passed in.
			setImage(result.request.getUserTag(), result.getResponseBitmap());
		}

		return super.onTaskSuccess(task, result);
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		if (task.getTaskId() == _TASK_ID_GET_LIST) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			// The flag is cleared on failure too, so a later pull or load-more can retry.
			_isBusyList = false;
		} else if (task.getTaskId() == _TASK_ID_GET_IMAGE) {

		}
		return super.onTaskFailure(task, result);
	}

	/**
	 * Stops at the first row whose issueID matches and redraws once; a null tag or bitmap is
	 * ignored.
	 */
	private void setImage(Object issueID, Bitmap bmp) {
		if (issueID == null || bmp == null) {
			return;
		}

		for (QuestionItem o : _questionList) {
			if (o.issueID.equals(issueID)) {
				o.headImage = bmp;
				_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Empty or missing URLs and null tags are skipped without sending anything.
	 */
	private void requestImage(String url, Object tag) {
		if (url != null && url.length() > 0 && tag != null) {
			requestNewImageTask(url, _TASK_ID_GET_IMAGE, tag);
		}
	}

	/**
	 * A call made while a list request is pending does nothing; otherwise it shows progress bound
	 * to the request and asks for page _afterID.
	 */
	private void requestMyQuestions(boolean showProg) {
		if (!_isBusyList) {
			_isBusyList = true;

			WebServiceTask request = getNewSimplePostTask(_TASK_ID_GET_LIST);
			startProgressDialog();
			bindProgressDialog(request);
			ServiceNet2.reqGetMyIssueList(request, _afterID);

		}

	}

	/**
	 * This list is the one handed to the adapter, so clearing it empties what the view shows.
	 */
	private void clearList() {
		if (_questionList != null) {
			_questionList.clear();
		}
		_adapter.notifyDataSetChanged();
	}

	private void refreshView() {
		for (QuestionItem o : _questionList) {
			mergeChatLatestMessage(o);
		}

		_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_message_list);
		initView();
		refreshView();
		// 加载数据
		requestMyQuestions(true);
	}

	/**
	 * Only broadcasts from senders holding the app's broadcast permission reach the receiver;
	 * onStop unregisters the same instance.
	 */
	protected void onStart() {
		_receiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_MY_QUESTION);
		filter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_CHAT_MSG);
		this.registerReceiver(_receiver, filter, Constants.PERMISSION_APP_BROADCAST, null);
		super.onStart();
	}

	protected void onStop() {
		this.unregisterReceiver(_receiver);
		super.onStop();
	}

	@Override
	protected void onResume() {
		// A global force-refresh restarts from page 1 only when no request is pending. If one is
		// busy, the flag stays set so the next resume tries again.
		if (GlobalData.getInstance().forceRefreshIssue && !_isBusyList) {
			_afterID = 1;
			requestMyQuestions(false);
			GlobalData.getInstance().forceRefreshIssue = false;
		}

		for (QuestionItem o : _questionList) {
			mergeChatLatestMessage(o);
		}

		getUnreadStatus();
		// Status stored in ChatRoomDB overrides the status from the server for each listed issue.
		getClosingStatus();
		_adapter.notifyDataSetChanged();

		super.onResume();
	}

	/**
	 * 初始化界面显示
	 */
	private void initView() {
		_afterID = 1;

		// 列表
		_lv = (XListView) findViewById(R.id.listView);
		super.initHeader(HEADER_MODE_BACK_TITLE);// 初始化标题和返回按钮

		setTitleTextById(R.string.title_activity_issue_manage);

		_lv.setPullRefreshEnable(true);
		_lv.setPullLoadEnable(true);

		_lv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				// A pull while busy only closes the refresh header; otherwise paging restarts at
				// page 1 on an emptied list.
				if (_isBusyList) { _lv.stopRefresh(); return; }
				_afterID = 1;
				clearList();
				requestMyQuestions(true);
			}

			public void onLoadMore() {
				requestMyQuestions(true);
			}
		});

		_questionList = new ArrayList<QuestionItem>();

		// 设置Adapter
		_adapter = new QuestionDataAdapter(this, _questionList, true);

		_lv.setAdapter(_adapter);

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 转到chatactivity
				QuestionItem q = (QuestionItem) _lv.getItemAtPosition(position);
				goChatActivity(q);
			}
		});
	}

	/**
	 * One intent may carry a new-question payload, a chat payload or both, and each is handled on
	 * its own; exceptions such as missing extras are only logged.
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle data = intent.getExtras();
				Serializable s1 = data.getSerializable(Constants.KEY_SERVICE_DATA_NEW_MY_QUESTION);
				if (s1 != null) {
					onReceivePushIssue(s1);
				}

				Serializable s2 = data.getSerializable(Constants.KEY_SERVICE_DATA_NEW_CHAT_MESSAGE);
				if (s2 != null) {
					onReceivePushChat(s2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A closed issue updates just the status and last answer time for its issueID, an ongoing one
	 * is merged as a whole item, and other statuses change nothing before unread counts are
	 * reloaded.
	 */
	private synchronized void onReceivePushIssue(Serializable s) {
		if (s == null) {
			return;
		}

		PushIssueStatusChangedBean b = (PushIssueStatusChangedBean) s;
		QuestionItem q = new QuestionItem(b);

		if (q.status == QuestionItem.ISSUE_STATUS_CLOSED) {
			_adapter.merge(q.issueID, q.status, q.anwserLastTime);
		} else if (q.status == QuestionItem.ISSUE_STATUS_ONGO) {
			_adapter.merge(q);
		}

		getUnreadStatus();
		_adapter.notifyDataSetChanged();
	}

	private synchronized void onReceivePushChat(Serializable s) {
		getUnreadStatus();
	}

	/**
	 * Opens ChatMessageDB2 for each call, counts unread issue-type messages per row, reapplies the
	 * latest message, and closes the database before redrawing.
	 */
	private void getUnreadStatus() {
		ChatMessageDB2 db = new ChatMessageDB2(this);
		for (QuestionItem o : _questionList) {
			o.unread = db.getUnreadedMsgCountByThreadId(o.issueID, ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
			mergeChatLatestMessage(o);
		}
		db.close();

		_adapter.notifyDataSetChanged();
	}

	private void getClosingStatus() {
		ChatRoomDB db = new ChatRoomDB(this);
		for (int i = 0; i < _adapter.getCount(); i++) {
			QuestionItem issue = (QuestionItem) _adapter.getItem(i);
			ChatRoomItem item = db.getThread(issue.issueID, ChatMessageItem.CHAT_THREAD_TYPE_ISSUE);
			if (item != null) {
				issue.status = item.status;
			}
		}
		db.close();

		_adapter.notifyDataSetChanged();
	}

	private void mergeThreadToDB(QuestionItem issue) {
		List<QuestionItem> list = new ArrayList<QuestionItem>();
		list.add(issue);

		mergeThreadToDB(list);
	}

	/**
	 * Each issue is written with addOrUpdate as a ChatRoomItem, and a null list opens no database;
	 * the single-issue overload wraps its argument in a list.
	 */
	private void mergeThreadToDB(List<QuestionItem> issues) {
		if (issues != null) {
			ChatRoomDB db = new ChatRoomDB(this);
			for (QuestionItem issue : issues) {
				db.addOrUpdate(new ChatRoomItem(issue));
			}
			db.close();
		}
	}
}
