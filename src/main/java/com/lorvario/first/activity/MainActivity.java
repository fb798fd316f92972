/*
 * Shows two paged, pull-to-refresh lists, open issues and open orders, and lets the user answer an
 * issue or take an order; only one list is visible at a time, chosen by layout visibility. Each
 * server call goes out through ServiceNet2 on a WebServiceTask tagged with a task ID, and
 * onTaskSuccess/onTaskFailure branch on that ID to merge parsed beans into the lists behind the
 * two adapters. After a page loads, a separate image request is sent for each row avatar, and the
 * row ID carried as the request's user tag routes each bitmap back to its row. Between onStart and
 * onStop a broadcast receiver merges pushed issue and trade changes into the same lists, and
 * NewThreadDB supplies the unread counts for the header badges.
 */
package com.lorvario.first.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorvario.first.Adapter.OrderDetailDataAdapter;
import com.lorvario.first.Adapter.QuestionDataAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.Constants;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.ChatMessageItem;
import com.lorvario.first.Bean.ChatRoomItem;
import com.lorvario.first.Bean.CheckForUpdateBean;
import com.lorvario.first.Bean.IssueListResponseBean;
import com.lorvario.first.Bean.NewThreadItem;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.QuestionItem;
import com.lorvario.first.Bean.TakeIssueResponseBean;
import com.lorvario.first.Bean.TakeOrderResponseBean;
import com.lorvario.first.Bean.TradeListResponseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.DB.ChatMessageDB2;
import com.lorvario.first.DB.ChatRoomDB;
import com.lorvario.first.DB.NewThreadDB;
import com.lorvario.first.R;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.mqtt.Notify;
import com.lorvario.first.pushbean.PushChatMessageBean;
import com.lorvario.first.pushbean.PushIssueStatusChangedBean;
import com.lorvario.first.pushbean.PushOrderStatusChangedBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

public class MainActivity extends BaseActivity{

	private static final String TAG = "MainActivity";
	public static final String PARAM_START_MODE = "start.mmode";
	public static final int START_MODE_ISSUE_LIST = 1;
	public static final int START_MODE_ORDER_LIST = 2;
	
	/**
	 * Each request is created with one of these IDs and the result callbacks branch on it, so the
	 * values must stay distinct from one another.
	 */
	private static final int _TASK_ID_GET_ISSUE_LIST = 1;
	private static final int _TASK_ID_GET_ORDER_LIST = 10;
	private static final int _TASK_ID_TRY_TAKE_ORDER = 11;
	private static final int _TASK_ID_TRY_ANSWER_QUESTION = 2;
	private static final int _TASK_ID_UPDATE_LBS = 3;
	private static final int _TASK_ID_GET_IMAGE_ISSUE_HEAD = 4;
	private static final int _TASK_ID_CHECK_FOR_UPDATE = 5;
	private static final int _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD = 21;
	private static final int _TASK_ID_GET_IMAGE_ORDER_USER_HEAD = 20;
	
	/**
	 * Passed to showYesNoDialog and handed back to onConfirmClickYes/onConfirmClickNo, which
	 * branch on them.
	 */
	private static final int _YES_NO_ID_UPGRADE = 1;
	private static final int _YES_NO_ID_TAKE_ORDER = 2;
	

	/**
	 * These are the same list instances given to the adapters in initView, so clearing them or
	 * merging through an adapter changes the rows shown; notifyDataSetChanged must follow each
	 * change.
	 */
	private List<QuestionItem> _issueList = null;
	private List<OrderItemBean> _orderList = null;
	private XListView _lvIssue = null;
	private LocationListener _locationListener = null;
	private XListView _lvOrder = null;
	private QuestionDataAdapterEx _adapterIssue = null;
	private OrderDetailDataAdapterEx _adapterOrder = null;
	
	private View _layoutNoDataIssue;
	private View _layoutNoDataOrder;
	
	private View _layoutIssue;
	private View _layoutOrder;
	
	/**
	 * Set when a list request is sent and cleared in both the success and failure branches; while
	 * set, further page requests for that list are dropped, so two loads cannot append the same
	 * page twice.
	 */
	private boolean _isBusyListQuestion = false;
	private boolean _isBusyListOrder = false;
	
	/**
	 * Page number sent with the next list request. It is reset to 1 on refresh or tab switch and
	 * becomes currentPage + 1 after a load, e.g. a response with currentPage 3 makes the next
	 * load-more ask for page 4.
	 */
	private int _afterIDIssue;
	private int _afterIDOrder;
	
	private DataReceiver _receiver;
	
	/**
	 * Holds the last successful update-check response; the confirm callbacks read its link and
	 * forceUpdate flag.
	 */
	private CheckForUpdateBean _checkForUpdateBean;
	
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		processBaseTaskActions(task, result);
		if (task.getTaskId() == _TASK_ID_GET_ISSUE_LIST) {
			stopProgressDialog();
			// The same request serves both pull-to-refresh and load-more, so both indicators are
			// stopped.
			_lvIssue.stopLoadMore();
			_lvIssue.stopRefresh();
			_lvIssue.setRefreshTime(new Date(System.currentTimeMillis()).toLocaleString());
			try {
				IssueListResponseBean res = new IssueListResponseBean();
				// A parse failure jumps to the catch below, which only prints the trace; the busy
				// flag is still cleared afterwards, so a bad response does not lock the list.
				res.parseJson(result.getResponse());
				setUnreadIcon();
				
				// On an empty page a toast appears only when rows already exist; an empty list
				// shows the no-data layout instead. The page number stays unchanged, so the next
				// load-more asks for the same page.
				if (res.issueList == null || res.issueList.size() == 0) {
					if (_adapterIssue.getCount() != 0) Toast.makeText(this, R.string.msg_no_more_result, Toast.LENGTH_SHORT).show();
				}
				else {
					// Records every received issue in NewThreadDB, the store that setUnreadIcon
					// counts from.
					final NewThreadDB newThreadDb = new NewThreadDB(this);
					for (QuestionItem itemBean : res.issueList) {
						newThreadDb.addOrUpdateIfNotReaded(new NewThreadItem(itemBean));
					}
					newThreadDb.close();
					
					_adapterIssue.merge(res.issueList);
					// Walks the whole backing list, not just the new page, so any earlier row
					// whose avatar is still missing (for example after a failed download) is
					// requested again.
					for (QuestionItem q : _issueList) {
						if (q.headImage == null && !TextUtils.isEmpty(q.user_head_portrait)) {
							MyLog.d(TAG, "REQ:"+q.issueID+"/"+q.user_head_portrait);
							requestImageIssue(q.user_head_portrait, q.issueID);
						}
					}
					_afterIDIssue = res.currentPage + 1;
					_adapterIssue.notifyDataSetChanged();
				}
				// The no-data view is visible exactly when the adapter holds no rows after the
				// merge.
				_layoutNoDataIssue.setVisibility(_adapterIssue.getCount() == 0 ? View.VISIBLE : View.GONE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			_isBusyListQuestion = false;
		}
		else if (task.getTaskId() == _TASK_ID_GET_ORDER_LIST) {
			stopProgressDialog();
			_lvOrder.stopLoadMore();
			_lvOrder.stopRefresh();
			_lvOrder.setRefreshTime(new Date(System.currentTimeMillis()).toLocaleString());
			try {
				TradeListResponseBean res = new TradeListResponseBean();
				res.parseJson(result.getResponse());
				setUnreadIcon();
				
				if (res.orderList == null || res.orderList.size() == 0) {
					if (_adapterOrder.getCount() != 0) Toast.makeText(this, R.string.msg_no_more_result, Toast.LENGTH_SHORT).show();
				}
				else {
					final NewThreadDB newThreadDb = new NewThreadDB(this);
					for (OrderItemBean itemBean : res.orderList) {
						newThreadDb.addOrUpdateIfNotReaded(new NewThreadItem(itemBean));
					}
					newThreadDb.close();
					
					_adapterOrder.merge(res.orderList);
					// Unlike the issue branch, both images are requested for every order with a
					// URL, whether or not a bitmap is already loaded.
					for (OrderItemBean q : _orderList) {
						if (q.customerHead != null && !TextUtils.isEmpty(q.customerHead.url)) {
							requestImageOrderUserHead(q.customerHead.url, q.getOrderID());
						}
						if (q.goodsHead != null && !TextUtils.isEmpty(q.goodsHead.url)) {
							requestImageOrderGoodsHead(q.goodsHead.url, q.getOrderID());
						}
					}
					
					_adapterOrder.notifyDataSetChanged();
				}
				// Advanced even when the page was empty: an empty currentPage 2 makes the next
				// load ask for page 3.
				_afterIDOrder = res.currentPage + 1;
				_layoutNoDataOrder.setVisibility(_adapterOrder.getCount() == 0 ? View.VISIBLE : View.GONE);
			} catch (Exception ex) {
				// Here a parse failure is reported to the user, whereas the issue branch only
				// prints the trace.
				Toast.makeText(this, R.string.msg_get_failed, Toast.LENGTH_SHORT).show();
			}
			_isBusyListOrder = false;
			stopProgressDialog();
		}
		else if (task.getTaskId() == _TASK_ID_TRY_ANSWER_QUESTION) {
			stopProgressDialog();
				TakeIssueResponseBean res = new TakeIssueResponseBean();
				// parseJson returning false means the body could not be read; that path shows the
				// generic wrong-response dialog and leaves the list alone.
				if (res.parseJson(result.getResponse())) {
					if (res.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
						// On success the issue's notification is cleared, the server copy is
						// merged, and then the tapped item (set as the task tag in
						// requestCanAnswer) gets the new target user and ONGO status.
						Notify.cancelNotificationIssue(this, res.questionItem.issueID);
						
						if (res.questionItem != null) {
							_adapterIssue.merge(res.questionItem);
							_adapterIssue.notifyDataSetChanged();
						}
						GlobalData.getInstance().forceRefreshSelf = true;
						
						// The first chat message and the chat room record are both written before
						// goChatActivity is called.
						addNewChatMessage((QuestionItem)task.getTag());
						QuestionItem q = (QuestionItem)task.getTag();
						q.targetUserID = res.questionItem.targetUserID;
						q.status = QuestionItem.ISSUE_STATUS_ONGO;
						mergeThreadToDB(q);
						goChatActivity(q);
					}
					else {
						// When the issue is already taken, the server copy is not needed: a bare
						// QuestionItem carrying only the tapped issue ID and CLOSED status is
						// merged to update that row.
						if (res.errorCode == ServiceNet2.ERROR_CODE_TRADE_HAS_BEEN_TAKEN) {
							QuestionItem org = (QuestionItem)task.getTag();
							if (org != null) {
								QuestionItem updatedIssue = new QuestionItem();
								updatedIssue.issueID = org.issueID;
								updatedIssue.status = QuestionItem.ISSUE_STATUS_CLOSED;
								_adapterIssue.merge(updatedIssue);
								_adapterIssue.notifyDataSetChanged();
							}
						}
						else if (res.questionItem != null) {
							_adapterIssue.merge(res.questionItem);
							_adapterIssue.notifyDataSetChanged();
						}
						// Every non-success code ends in the error dialog, shown after the list
						// has been updated.
						showErrorDialog(res.errorDetail);
					}
				}
				else {
					showWrongResponseDialog();
				}
			stopProgressDialog();
		}
		else if (task.getTaskId() == _TASK_ID_GET_IMAGE_ISSUE_HEAD) {
			// The user tag is the issue ID given to requestNewImageTask, which is what links the
			// bitmap back to its row.
			MyLog.d(TAG, "RES:"+result.request.getUserTag()+"/"+(result.getResponseBitmap() == null));
			setImageIssue(result.request.getUserTag(), result.getResponseBitmap());
		}
		else if (task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_USER_HEAD) {
			
			setImageOrderUserHead(result.request.getUserTag(), result.getResponseBitmap());
		}
		else if (task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD) {
			
			setImageOrderGoodsHead(result.request.getUserTag(), result.getResponseBitmap());
		}
		else if (_TASK_ID_CHECK_FOR_UPDATE == task.getTaskId()) {
			onAfterCheckForUpdate(result.getResponse());
		}
		else if (task.getTaskId() == _TASK_ID_TRY_TAKE_ORDER) {
			stopProgressDialog();
				TakeOrderResponseBean res = new TakeOrderResponseBean();
				res.parseJson(result.getResponse());
				// Success needs both the success code and a returned bean. The row is overwritten
				// with CLOSED status under the server's tradeID before the order detail opens.
				if (res.errorCode == ServiceNet2.ERROR_CODE_SUCCESS && res.orderItemBean != null) {
					Notify.cancelNotificationTrade(this, res.orderItemBean.tradeID);
					OrderItemBean updatedOrder = new OrderItemBean(OrderItemBean.ITEM_MODE_TRADE);
					updatedOrder.setOrderID(res.orderItemBean.tradeID);
					updatedOrder.status = OrderItemBean.ORDER_STATUS_CLOSED;
					_adapterOrder.merge(updatedOrder);
					_adapterOrder.notifyDataSetChanged();
					GlobalData.getInstance().forceRefreshSelf = true;
					goViewOrderDetail(res.orderItemBean);
				}
				else {
					// Mirrors the issue branch: an already-taken order is closed in the list by
					// the tapped bean's ID, kept as the task tag.
					if (res.errorCode == ServiceNet2.ERROR_CODE_TRADE_HAS_BEEN_TAKEN) {
						OrderItemBean org = (OrderItemBean)task.getTag();
						if (org != null) {
							OrderItemBean updatedOrder = new OrderItemBean(OrderItemBean.ITEM_MODE_TRADE);
							updatedOrder.setOrderID(org.getOrderID());
							updatedOrder.status = OrderItemBean.ORDER_STATUS_CLOSED;
							_adapterOrder.merge(updatedOrder);
							_adapterOrder.notifyDataSetChanged();
						}
					}
					else if (res.orderItemBean != null) {
						_adapterOrder.merge(res.orderItemBean);
						_adapterOrder.notifyDataSetChanged();
					}
					showErrorDialog(res.errorDetail);
				}
			stopProgressDialog();
		}
		
		return true;
	}
	
	/**
	 * Linear search by issue ID that stops at the first match. A null ID or bitmap is ignored,
	 * which leaves headImage null so the next page load requests the image again.
	 */
	private void setImageIssue(Object issueID, Bitmap bmp) {
		if (issueID == null || bmp == null) return;
		for (QuestionItem q : _issueList) {
			if (q.issueID.equals(issueID)) {
				if (bmp != null) {
					q.headImage = bmp;
				}
				_adapterIssue.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * The bitmap is kept only when the matched row has a customerHead; the adapter is refreshed
	 * whenever a match is found.
	 */
	private void setImageOrderUserHead(Object orderID, Bitmap bmp) {
		if (orderID == null || bmp == null) return;
		for (OrderItemBean q : _orderList) {
			if (q.getOrderID().equals(orderID)) {
				if (q.customerHead != null) {
					q.customerHead.bitmap = bmp;
				}
				_adapterOrder.notifyDataSetChanged();
				break;
			}
		}
	}
	
	private void setImageOrderGoodsHead(Object orderID, Bitmap bmp) {
		if (orderID == null || bmp == null) return;
		for (OrderItemBean q : _orderList) {
			if (q.getOrderID().equals(orderID)) {
				if (q.goodsHead != null) {
					q.goodsHead.bitmap = bmp;
				}
				_adapterOrder.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The bean travels in GlobalData.selectedOrder; only the view mode goes into the Intent.
	 */
	private void goViewTradeDetail(OrderItemBean bean){
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra(GoodsDetailActivity.PARAM_START_MODE, GoodsDetailActivity.START_MODE_VIEW_TRADE);
		GlobalData.getInstance().selectedOrder = bean;
		startActivity(intent);
	}
	
	
	/**
	 * List failures clear the busy flag and stop the indicators so the user can retry, and the
	 * page number is untouched, so the retry asks for the same page. Image, update-check and
	 * location failures are ignored.
	 */
	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		if (task.getTaskId() == _TASK_ID_GET_ISSUE_LIST) {
			stopProgressDialog();
			_isBusyListQuestion = false;
			_lvIssue.stopLoadMore();
			_lvIssue.stopRefresh();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		else if (task.getTaskId() == _TASK_ID_GET_ORDER_LIST) {
			stopProgressDialog();
			_isBusyListOrder = false;
			_lvOrder.stopLoadMore();
			_lvOrder.stopRefresh();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
		}
		else if (task.getTaskId() == _TASK_ID_TRY_ANSWER_QUESTION) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
		}
		else if (task.getTaskId() == _TASK_ID_TRY_TAKE_ORDER) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
		}
		else if (task.getTaskId() == _TASK_ID_GET_IMAGE_ISSUE_HEAD) {
		}
		else if (task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD) {
		}
		else if (task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_USER_HEAD) {
		}
		else if (_TASK_ID_CHECK_FOR_UPDATE == task.getTaskId()) {
		}
		else if (task.getTaskId() == _TASK_ID_UPDATE_LBS) {
		}
		return true;
	}
	
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it.
	 */
	private void downloadFileInBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	
	/**
	 * A dialog appears only when parsing succeeds with the success code and a new or forced
	 * version is reported; its last argument is false exactly when the update is forced.
	 */
	private void onAfterCheckForUpdate(String s) {
		CheckForUpdateBean rb = new CheckForUpdateBean();
		if (rb.parseJson(s)) {
			if (rb.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				_checkForUpdateBean = rb;
				if (_checkForUpdateBean != null) {
					if (_checkForUpdateBean.hasNewVersion || _checkForUpdateBean.forceUpdate) {
						showYesNoDialog(_YES_NO_ID_UPGRADE, _checkForUpdateBean.updateMessage, _checkForUpdateBean, false, !_checkForUpdateBean.forceUpdate);
					}
				}
			}
		}
	}
	
	/**
	 * For take-order, param is the OrderItemBean passed to showYesNoDialog by the order adapter.
	 */
	public void onConfirmClickYes(int yesNoID, DialogInterface dialog, Object param) {
		if (yesNoID == _YES_NO_ID_UPGRADE) {
			downloadFileInBrowser(_checkForUpdateBean.updateLink);
		}
		else if (yesNoID == _YES_NO_ID_TAKE_ORDER) {
			goTakeOrderClick((OrderItemBean)param);
		}
	}
	
	/**
	 * Declining a forced update skips the base handling and shows a toast instead.
	 */
	public void onConfirmClickNo(int yesNoID, DialogInterface dialog, Object param) {
		if (yesNoID == _YES_NO_ID_UPGRADE) {
			if (!_checkForUpdateBean.forceUpdate) {
				super.onConfirmClickNo(yesNoID, dialog, param);
			}
			else {
				Toast.makeText(this, R.string.msg_you_must_update, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Cleared before each check. The version code comes from the package manager, falling back to
	 * the app_version_code resource if that lookup throws.
	 */
	private void requestCheckForUpdate() {
		_checkForUpdateBean = null;
		int versionCode;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			versionCode = getResources().getInteger(R.integer.app_version_code);
		}
		MyLog.d(TAG, "versionCode=" + versionCode);
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_CHECK_FOR_UPDATE);
		ServiceNet2.reqCheckForUpdate(task, versionCode);
	}
	
	/**
	 * While a page is in flight the call does nothing. With isShowProgress the progress dialog is
	 * bound to the task.
	 */
	private void requestQuestionList(boolean isShowProgress) {
		if (!_isBusyListQuestion) {
			_isBusyListQuestion = true;
			WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_ISSUE_LIST);
			if (isShowProgress) {
				startProgressDialog();
				bindProgressDialog(task);
			}
			ServiceNet2.reqGetIssueList(task, _afterIDIssue);
		}
	}
	
	private void requestCanAnswer(QuestionItem item) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_TRY_ANSWER_QUESTION);
		startProgressDialog();
		// The item is kept as the task tag so the result handler can update the tapped row and
		// open its chat.
		task.setTag(item);
		bindProgressDialog(task);
		ServiceNet2.reqTakeIssue(task, item.issueID);
	}
	
	/**
	 * The response to this request is not used by any success branch.
	 */
	private void requestUpdateLbs(Location l) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_UPDATE_LBS);
		ServiceNet2.reqUpdateLbsInfo(task, l);
	}
	
	
	/**
	 * Skipped when the URL is empty or the ID is null, since the ID is the only link from the
	 * bitmap back to a row.
	 */
	private void requestImageIssue(String url, Object issueID) {
		if (url != null && url.length() > 0) {
			if (issueID != null) requestNewImageTask(url, _TASK_ID_GET_IMAGE_ISSUE_HEAD, issueID);
		}
	}
	
	private void requestImageOrderUserHead(String url, Object orderID) {
		if (url != null && url.length() > 0) {
			if (orderID != null) requestNewImageTask(url, _TASK_ID_GET_IMAGE_ORDER_USER_HEAD, orderID);
		}
	}
	
	private void requestImageOrderGoodsHead(String url, Object orderID) {
		if (url != null && url.length() > 0) {
			if (orderID != null) requestNewImageTask(url, _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD, orderID);
		}
	}
	
	private void requestOrderList(boolean isShowProgress) {
		if (!_isBusyListOrder) {
			_isBusyListOrder = true;
			WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_ORDER_LIST);
			if (isShowProgress) {
				startProgressDialog();
				bindProgressDialog(task);
			}
			ServiceNet2.reqGetOrderList(task, _afterIDOrder);
		}
	}
	
	private void requestTakeOrder(OrderItemBean item) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_TRY_TAKE_ORDER);
		startProgressDialog();
		// The tag lets the already-taken branch close the tapped row.
		task.setTag(item);
		bindProgressDialog(task);
		ServiceNet2.reqTakeOrder(task, item.getOrderID());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before the list clears below, because it creates the lists;
		// onSelectIssue then shows the issue tab and requests its first page with a progress
		// dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		super.initHeader(HEADER_MODE_TITLE);
		setTitleTextById(R.string.title_activity_main);
		setBackMode(BACK_MODE_EXIT_APP);
		initView();
		initLocation();
		_orderList.clear();
		_issueList.clear();
		_afterIDIssue = 1;
		_afterIDOrder = 1;
		onSelectIssue(null);
		requestCheckForUpdate();
		
	}
	
	@Override
	protected void onResume() {
		Notify.cancelNotificationThreads(this);
		if (GlobalData.getInstance().forceRefreshMain) {
			if (isSelectedHeaderIssue()) {
				_afterIDIssue = 1;
				clearIssueList();
				requestQuestionList(false);
			}
			else {
				_afterIDOrder = 1;
				clearOrderList();
				requestOrderList(false);
			}
			GlobalData.getInstance().forceRefreshMain = false;
		}
		if (isSelectedHeaderIssue()) {
			updateIssueReaded();
		}
		else {
			updateTradeReaded();
		}
		setUnreadIcon();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		GlobalData.getInstance().isMainActivityAlive = true;
		_receiver = new DataReceiver();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_QUESTION);
		intentFilter.addAction(Constants.KEY_SERVICE_ACTION_PUSH_NEW_TRADE);
		registerReceiver(_receiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);
		MyLog.d(TAG, "Start");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		try {
			GlobalData.getInstance().isMainActivityAlive = false;
			unregisterReceiver(_receiver);
		} catch (Exception e) {
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (_locationListener != null) {
			((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		switch (intent.getIntExtra(Constants.KEY_NOTIFICATION_ACTIVITY, -1)) {
		case Constants.NOTIFY_TARGET_ACTIVITY_ISSUE_LIST:
			if (!isSelectedHeaderIssue()) {
				onSelectIssue(null);
			}
			break;
		case Constants.NOTIFY_TARGET_ACTIVITY_TRADE_LIST:
			if (isSelectedHeaderIssue()) {
				onSelectOrder(null);
			}
			break;
		}
		super.onNewIntent(intent);
	}
		
	@Override
	public boolean isSelectedHeaderIssue() {
		return _layoutIssue.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onSelectIssue(View v) {
		super.onSelectIssue(v);
		_layoutIssue.setVisibility(View.VISIBLE);
		_layoutOrder.setVisibility(View.GONE);
		_afterIDIssue = 1;
		clearIssueList();
		requestQuestionList(true);
		updateIssueReaded();
		setUnreadIcon();
	}
	
	@Override
	public void onSelectOrder(View v) {
		super.onSelectOrder(v);
		_layoutIssue.setVisibility(View.GONE);
		_layoutOrder.setVisibility(View.VISIBLE);
		_afterIDOrder = 1;
		clearOrderList();
		requestOrderList(true);
		updateTradeReaded();
		setUnreadIcon();
	}
	
	private void initView() {
		_afterIDIssue = 1;
		_afterIDOrder = 1;
		
		_layoutNoDataIssue = findViewById(R.id.layoutNoDataIssue);
		_layoutNoDataOrder = findViewById(R.id.layoutNoDataOrder);
		_lvIssue = (XListView)findViewById(R.id.lvQuestions);
		_lvOrder = (XListView)findViewById(R.id.lvOrders);
		
		_layoutIssue = findViewById(R.id.layoutIssue);
		_layoutOrder = findViewById(R.id.layoutOrder);
		
		_issueList = new ArrayList<QuestionItem>();
		_orderList = new ArrayList<OrderItemBean>();
		
		_adapterIssue = new QuestionDataAdapterEx(this, _issueList);
		_adapterOrder = new OrderDetailDataAdapterEx(this, _orderList);
		
		_lvIssue.setAdapter(_adapterIssue);
		_lvOrder.setAdapter(_adapterOrder);
		
		_lvIssue.setPullRefreshEnable(true);
		_lvOrder.setPullRefreshEnable(true);
		
		_lvIssue.setPullLoadEnable(true);
		_lvOrder.setPullLoadEnable(true);
		
		// A refresh during a load just stops the indicator. Load-more on an empty list restarts
		// from page 1.
		_lvIssue.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (_isBusyListQuestion) { _lvIssue.stopRefresh(); return; }
				_afterIDIssue = 1;
				clearIssueList();
				requestQuestionList(true);
			}
			
			@Override
			public void onLoadMore() {
				if (_adapterIssue.getCount() == 0) _afterIDIssue = 1;
				requestQuestionList(true);
			}
		});
		
		_lvOrder.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (_isBusyListOrder) { _lvOrder.stopRefresh(); return; }
				_afterIDOrder = 1;
				clearOrderList();
				requestOrderList(true);
			}
			
			@Override
			public void onLoadMore() {
				if (_adapterOrder.getCount() == 0) _afterIDOrder = 1;
				requestOrderList(true);
			}
		});
		
		// getItemAtPosition resolves the position through the list view's own adapter rather than
		// by indexing _orderList.
		_lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goViewTradeDetail((OrderItemBean)_lvOrder.getItemAtPosition(position));
			}
		});
		
	}
	
	private void clearIssueList() {
		if (_issueList != null) _issueList.clear();
		_adapterIssue.notifyDataSetChanged();
	}
	
	private void clearOrderList() {
		if (_orderList != null) _orderList.clear();
		_adapterOrder.notifyDataSetChanged();
	}
	
	
	private void initBaiDuLocation() {
	}
	
	private void initLocation() {
		// Picks the best enabled provider for fine accuracy at low power. Updates come at most
		// every 100000 ms (100 s) or 100 m of movement, and each fix is sent to the server. With
		// no enabled provider no listener is registered.
		final LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		final Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		final String provider = locationManager.getBestProvider(criteria, true);
		if (locationManager != null && provider != null) {
			locationManager.requestLocationUpdates(provider, 100000, 100, _locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					requestUpdateLbs(location);
				}
				
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				
				@Override
				public void onProviderEnabled(String provider) {
				}
				
				@Override
				public void onProviderDisabled(String provider) {
				}
			});
		}
	}
	
	
	/**
	 * Ignored when the list is empty or the item is null; any exception from building the request
	 * is swallowed.
	 */
	public synchronized void goAnswerClick(QuestionItem item) {
		if (_adapterIssue.getCount() > 0 && item != null) {
			try {
				requestCanAnswer(item);	
			} catch (Exception e) {
			}
		 }
	}
	
	/**
	 * Routes the row's answer button to goAnswerClick before the base handling runs.
	 */
	private class QuestionDataAdapterEx extends QuestionDataAdapter {

		public QuestionDataAdapterEx(Context context, List<QuestionItem> itemList) {
			super(context, itemList, false);
		}
		
		public void onAnswerClick(QuestionItem itemBean) {
			goAnswerClick(itemBean);
			super.onAnswerClick(itemBean);
		}
		
	}
	
	/**
	 * Take-order first asks for confirmation; the request itself is sent only from
	 * onConfirmClickYes.
	 */
	private class OrderDetailDataAdapterEx extends OrderDetailDataAdapter {

		public OrderDetailDataAdapterEx(Context context, List<OrderItemBean> itemList) {
			super(context, itemList);
		}
		

		public void onTakeOrderClick(OrderItemBean itemBean) {
			showYesNoDialog(_YES_NO_ID_TAKE_ORDER, getConfirmStringTakeOrder(itemBean), itemBean);
			super.onTakeOrderClick(itemBean);
		}
	}
	
	
	public synchronized void goTakeOrderClick(OrderItemBean item) {
		if (_adapterOrder.getCount() > 0 && item != null) {
			try {
				requestTakeOrder(item);
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Opens, updates and closes its own NewThreadDB instance, as every NewThreadDB use here does.
	 */
	private void updateIssueReaded(){
		final NewThreadDB newThreadDb = new NewThreadDB(this);
		newThreadDb.updateReadedIssue();
		newThreadDb.close();
	}
	
	
	private void updateTradeReaded(){
		final NewThreadDB newThreadDb = new NewThreadDB(this);
		newThreadDb.updateReadedTrade();
		newThreadDb.close();
	}
	
	/**
	 * Reads both unread counts, sets the two header badges and asks HostActivity to refresh its
	 * own badge.
	 */
	private void setUnreadIcon() {
		final NewThreadDB newThreadDb = new NewThreadDB(this);
		final int unreadIssue = newThreadDb.getUnreadedIssue();
		final int unreadTrade = newThreadDb.getUnreadedTrade();
		newThreadDb.close();
		setHeaderIssueUnread(unreadIssue);
		setHeaderOrderUnread(unreadTrade);
		HostActivity.refreshMainUnread(this);
	}
	
	private void setIssueUnreadIcon() {
		final NewThreadDB newThreadDb = new NewThreadDB(this);
		final int unreadIssue = newThreadDb.getUnreadedIssue();
		newThreadDb.close();
		setHeaderIssueUnread(unreadIssue);
	}
	
	private void setTradeUnreadIcon() {
		final NewThreadDB newThreadDb = new NewThreadDB(this);
		final int unreadTrade = newThreadDb.getUnreadedTrade();
		newThreadDb.close();
		setHeaderOrderUnread(unreadTrade);
	}
	
	
	/**
	 * An intent may carry an issue extra, a trade extra or both, and each is handled on its own. A
	 * missing extras bundle throws here and is only printed.
	 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				MyLog.d(TAG, "onReceive");
				Bundle bundle = intent.getExtras();
				Serializable data = bundle.getSerializable(Constants.KEY_SERVICE_DATA_NEW_QUESTION);
				Serializable data2 = bundle.getSerializable(Constants.KEY_SERVICE_DATA_NEW_TRADE);
				if (data != null) onReceivePushIssue(data);
				if (data2 != null) onReceivePushTrade(data2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every pushed issue is merged whatever its status, but images are fetched only for NEW ones.
	 * When the issue tab is visible the thread is marked read at once, so its badge does not
	 * climb; a wrong payload type is swallowed by the catch.
	 */
	private synchronized void onReceivePushIssue(Serializable data) {
		if (data != null) {
			try {
				final PushIssueStatusChangedBean issueChangedBean = (PushIssueStatusChangedBean)data;
				final QuestionItem q = new QuestionItem(issueChangedBean);
				_adapterIssue.merge(q);
				if (issueChangedBean.status == QuestionItem.ISSUE_STATUS_NEW) {
					requestImageIssue(q.user_head_portrait, q.issueID);
				}
				_adapterIssue.notifyDataSetChanged();
				_layoutNoDataIssue.setVisibility(_adapterIssue.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (isSelectedHeaderIssue()) {
					updateIssueReaded();
				}
				setUnreadIcon();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * An UNTAKE status merges the order and fetches its images; any other status removes the row
	 * by tradeID. Trades are marked read only while the order tab is visible.
	 */
	private synchronized void onReceivePushTrade(Serializable data) {
		try {
			MyLog.d(TAG, "data="+((data==null)?"null":data));
			if (data != null) {
				final PushOrderStatusChangedBean tradeChangedBean = (PushOrderStatusChangedBean)data;
				if (tradeChangedBean.status == OrderItemBean.ORDER_STATUS_UNTAKE) {
					final OrderItemBean q = new OrderItemBean(tradeChangedBean);
					_adapterOrder.merge(q);
					if (q.customerHead != null && !TextUtils.isEmpty(q.customerHead.url)) {
						requestImageOrderUserHead(q.customerHead.url, q.getOrderID());
					}
					if (q.goodsHead != null && !TextUtils.isEmpty(q.goodsHead.url)) {
						requestImageOrderGoodsHead(q.goodsHead.url, q.getOrderID());
					}
				}
				else {
					_adapterOrder.remove(tradeChangedBean.tradeID);
				}
				_adapterOrder.notifyDataSetChanged();
				_layoutNoDataOrder.setVisibility(_adapterOrder.getCount() == 0 ? View.VISIBLE : View.GONE);
				if (!isSelectedHeaderIssue()) {
					updateTradeReaded();
				}
				setUnreadIcon();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Wraps a single issue so both overloads share one ChatRoomDB write path.
	 */
	private void mergeThreadToDB(QuestionItem issue) {
		List<QuestionItem> issues = new ArrayList<QuestionItem>();
		issues.add(issue);
		mergeThreadToDB(issues);
	}
	
	private void mergeThreadToDB(List<QuestionItem> issues) {
		if (issues != null) {
			final ChatRoomDB chatRoomDb = new ChatRoomDB(this);
			for (QuestionItem issue : issues) {
				chatRoomDb.addOrUpdate(new ChatRoomItem(issue));
			}
			chatRoomDb.close();
		}
	}
	
	/**
	 * Seeds the chat store with the issue's lastMessage as a text message with msgId "1",
	 * timestamped from the parsed anwserLastTime.
	 */
	private void addNewChatMessage(QuestionItem q) {
		final ChatMessageDB2 msgDb = new ChatMessageDB2(this);
		PushChatMessageBean m = new PushChatMessageBean();
		m.message = q.lastMessage;
		m.msgId = "1";
		m.threadID = q.issueID;
		m.threadType = ChatMessageItem.CHAT_THREAD_TYPE_ISSUE;
		m.timestamp = UtilCommon.getDateFromString(q.anwserLastTime).getTime(); 
		m.messageType = ChatMessageItem.CHAT_MESSAGE_TYPE_TEXT;
		msgDb.add(new ChatMessageItem(m));
		msgDb.close();
	}
	
}
