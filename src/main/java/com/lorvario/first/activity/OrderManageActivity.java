/*
 * Shows the seller's orders in four tabs (all, awaiting shipment, awaiting signature,
 * return/exchange), each with its own paged list, adapter, next-page number and busy flag, kept in
 * parallel lists indexed by tab. Every network call is a task whose ID encodes its purpose: list
 * loads use 1–4 and product-image loads use 10–13, so the tab index is recovered by subtracting
 * the range start, while order actions use fixed IDs 100–105. onTaskSuccess and onTaskFailure
 * route results back by those IDs. initView must run before any tab is selected, because it builds
 * every per-tab list.
 */
package com.lorvario.first.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.first.Adapter.OrderMgrDetailDataAdapter;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.MyOrderListResponseBean;
import com.lorvario.first.Bean.OrderCountByStatusResponseBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class OrderManageActivity extends BaseActivity {
	/**
	 * Product-image tasks take IDs 10 + tab index, so a result with ID 12 belongs to tab 2.
	 */
	private static final int _TASK_ID_GET_GOODS_HEAD_START = 10;	// [10, 14)
	
	/**
	 * List-load task for tab i has ID 1 + i; tab 3 (return/exchange) uses ID 4.
	 */
	private static final int _TASK_ID_SELECT_ORDER_START = 1;		// [1, 5)
	private static final int _SELECT_ORDER_START = 0;				// [0, 4)
	private static final int _SELECT_ORDERS_ALL = 0;
	private static final int _SELECT_ORDERS_UNSEND = 1;
	private static final int _SELECT_ORDERS_UNSIGN = 2;
	private static final int _SELECT_ORDERS_EXCHANGE = 3;
	/**
	 * Number of tabs; it bounds both task-ID ranges and the tab switch in onTaskSuccess.
	 */
	private static final int _SELECT_ORDER_COUNT = 4;	// length of list options
	
	private static final int _TASK_ID_SEND_GOODS = 100;		// 发货
	private static final int _TASK_ID_REFUND = 101;			// 退款
	private static final int _TASK_ID_AGREE_RETURN = 102;	// 同意退货
	private static final int _TASK_ID_REFUSE_RETURN = 103;	// 拒绝退货
	private static final int _TASK_ID_AGREE_EXCHANGE = 104;	// 同意换货
	private static final int _TASK_ID_REFUSE_EXCHANGE = 105;// 拒绝换货

	/**
	 * Two icons per tab, the selected one first: tab i uses index i*2 when selected and i*2+1
	 * otherwise, so tab 2 uses 4 and 5.
	 */
	private static int[] _res_head_icon = {   
		R.drawable.fi_order_all_selected, R.drawable.fi_order_all,   
		R.drawable.fi_order_unsend_selected, R.drawable.fi_order_unsend,
		R.drawable.fi_order_unsign_selected, R.drawable.fi_order_unsign,
		R.drawable.fi_order_exchange_selected,  R.drawable.fi_order_exchange,
		
	};
	private List<ImageView> _imgHeads; 
	private List<TextView> _textHeads;
	private List<View> _layoutHeads;
	private List<View> _imageUnreads;
	private List<TextView> _textUnread;
	/**
	 * Tab index last chosen in onHeadButtonClick; onResume refreshes only this tab.
	 */
	private int _currentSelectedTab;
	private List<XListView> _listviews;
	private List<List<OrderItemBean>> _orderLists;
	private List<OrderMgrDetailDataAdapterEx> _adapters;
	/**
	 * Next page number to request per tab; 1 means the first page, and a successful load sets it
	 * to the server's currentPage + 1.
	 */
	private List<Integer> _afterIDs;
	/**
	 * Per-tab guard so a tab never has two list requests in flight; set in requestMyOrderList and
	 * cleared on success or failure.
	 */
	private List<Boolean> _isListBusys;
	/**
	 * Query suffix sent with each tab's list request; empty for the all-orders tab.
	 */
	private List<String> _requestParam1;
	
	
	/**
	 * Dispatches a finished task by ID range: list pages are merged into their tab, product images
	 * are attached to their order, and an order action that succeeds closes the screen.
	 */
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		processBaseTaskActions(task, result);
		
		if (task.getTaskId() >= _TASK_ID_SELECT_ORDER_START 
				&& task.getTaskId() < _TASK_ID_SELECT_ORDER_START + _SELECT_ORDER_COUNT) {
			// 我的订单列表
			stopProgressDialog();

			// Task ID 3 gives optIdx 2, the awaiting-signature tab.
			final int optIdx = task.getTaskId() - _TASK_ID_SELECT_ORDER_START;
			_listviews.get(optIdx).stopLoadMore();
			_listviews.get(optIdx).stopRefresh();
			// Updates the pull-to-refresh label with the current time in the device locale.
			_listviews.get(optIdx).setRefreshTime(new Date(System.currentTimeMillis()).toLocaleString());
			
			MyOrderListResponseBean resp = new MyOrderListResponseBean();
			resp.parseJson(result.getResponse());
			
			// A non-empty page is appended; when the page number is still 1 the old rows are
			// dropped first, so a refresh replaces the list instead of duplicating it.
			if (resp.orderList != null && resp.orderList.size() != 0) {
				// 列表非空
				
				if (_afterIDs.get(optIdx) == 1) {
					// 第一页
					_orderLists.get(optIdx).clear();
				}
				
				_adapters.get(optIdx).merge(resp.orderList);
				
				// Walks the whole tab list, not only the new page, and asks for an image for each
				// order that has a goodsHead; the order ID is the tag that routes the bitmap back.
				for (OrderItemBean q : _orderLists.get(optIdx)) {
					if (q.goodsHead != null) {
						requestGoodsHeadImage(optIdx, q.goodsHead.url, q.getOrderID());
					}
				}
				
				// Moves paging forward from what the server reports; if it returns currentPage 2,
				// the next load asks for page 3.
				_afterIDs.set(optIdx, resp.currentPage + 1);
				_adapters.get(optIdx).notifyDataSetChanged();
				
			} else {
				// 列表为空
				
				if (_adapters.get(optIdx).getCount() == 0) {
					// 已经没有数据
					switch (optIdx) {
					case _SELECT_ORDERS_ALL:
						Toast.makeText(this, "没有订单。", Toast.LENGTH_SHORT).show();
						break;
					case _SELECT_ORDERS_UNSEND:
						Toast.makeText(this, "没有待发货订单。", Toast.LENGTH_SHORT).show();
						break;
					case _SELECT_ORDERS_UNSIGN:
						Toast.makeText(this, "没有待签收订单。", Toast.LENGTH_SHORT).show();
						break;
					case _SELECT_ORDERS_EXCHANGE:
						Toast.makeText(this, "没有退换货订单。", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					
				} else {
					// 没有更多了
					Toast.makeText(this, R.string.msg_no_more_result, Toast.LENGTH_SHORT).show();
				}
			}
			
			// Clearing the busy flag lets the next pull or tab click send a new request for this
			// tab.
			_isListBusys.set(optIdx, false);
			stopProgressDialog();
			
		} else if (task.getTaskId() >= _TASK_ID_GET_GOODS_HEAD_START 
					&& task.getTaskId() < _TASK_ID_GET_GOODS_HEAD_START + _SELECT_ORDER_COUNT) {
			// 商品头像
			
			final int optIdx = task.getTaskId() - _TASK_ID_GET_GOODS_HEAD_START;
			// The request's user tag is the order ID passed to requestGoodsHeadImage, which
			// identifies the order that gets this bitmap.
			setImageOrderGoodsHead(optIdx, result.request.getUserTag(), result.getResponseBitmap());
			
		} else if (task.getTaskId() == _TASK_ID_SEND_GOODS) {
            // Each of the six action results follows the same pattern: parse the base response,
            // then on ERROR_CODE_SUCCESS show a toast and finish; otherwise show the server's
            // errorDetail.
            stopProgressDialog();
            
            final ServerResponseBaseBean resp = new ServerResponseBaseBean();
            resp.parseJson(result.getResponse());
            if (resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
            	this.finish();
            } else {
				Toast.makeText(this, resp.errorDetail, Toast.LENGTH_SHORT).show();
            }
            
		} else if (task.getTaskId() == _TASK_ID_REFUND) {
            stopProgressDialog();
            
            final ServerResponseBaseBean resp = new ServerResponseBaseBean();
            resp.parseJson(result.getResponse());
            if (resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
            	this.finish();
            } else {
				Toast.makeText(this, resp.errorDetail, Toast.LENGTH_SHORT).show();
            }

		} else if (task.getTaskId() == _TASK_ID_AGREE_RETURN) {
            stopProgressDialog();
            
            final ServerResponseBaseBean resp = new ServerResponseBaseBean();
            resp.parseJson(result.getResponse());
            if (resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
            	this.finish();
            } else {
				Toast.makeText(this, resp.errorDetail, Toast.LENGTH_SHORT).show();
            }

		} else if (task.getTaskId() == _TASK_ID_REFUSE_RETURN) {
            stopProgressDialog();
            
            final ServerResponseBaseBean resp = new ServerResponseBaseBean();
            resp.parseJson(result.getResponse());
            if (resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
            	this.finish();
            } else {
				Toast.makeText(this, resp.errorDetail, Toast.LENGTH_SHORT).show();
            }

			

		} else if (task.getTaskId() == _TASK_ID_AGREE_EXCHANGE) {
            stopProgressDialog();
            
            final ServerResponseBaseBean resp = new ServerResponseBaseBean();
            resp.parseJson(result.getResponse());
            if (resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
            	this.finish();
            } else {
				Toast.makeText(this, resp.errorDetail, Toast.LENGTH_SHORT).show();
            }

			
		} else if (task.getTaskId() == _TASK_ID_REFUSE_EXCHANGE) {
            stopProgressDialog();
            
            final ServerResponseBaseBean resp = new ServerResponseBaseBean();
            resp.parseJson(result.getResponse());
            if (resp.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
            	this.finish();
            } else {
				Toast.makeText(this, resp.errorDetail, Toast.LENGTH_SHORT).show();
            }

		}
		
		// The base class result is returned, so its handling still runs after the routing above.
		return super.onTaskSuccess(task, result);
	}
	
	
	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		// On a list failure the busy flag is cleared and both pull indicators are stopped, so the
		// user can retry by pulling again.
		if (task.getTaskId() >= _TASK_ID_SELECT_ORDER_START 
				&& task.getTaskId() < _TASK_ID_SELECT_ORDER_START + _SELECT_ORDER_COUNT) {
			// 我的订单列表
			
			final int optIdx = task.getTaskId() - _TASK_ID_SELECT_ORDER_START;
			_isListBusys.set(optIdx, false);
			_listviews.get(optIdx).stopLoadMore();
			_listviews.get(optIdx).stopRefresh();

			showNetworkErrorDialog(result.getErrorMessage());
			stopProgressDialog();
			
		} else if (task.getTaskId() >= _TASK_ID_GET_GOODS_HEAD_START 
				&& task.getTaskId() < _TASK_ID_GET_GOODS_HEAD_START + _SELECT_ORDER_COUNT) {
			// 商品头像: failures are ignored
			
		} else if (task.getTaskId() == _TASK_ID_SEND_GOODS) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			
		} else if (task.getTaskId() == _TASK_ID_REFUND) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			
		} else if (task.getTaskId() == _TASK_ID_AGREE_RETURN) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			
		} else if (task.getTaskId() == _TASK_ID_REFUSE_RETURN) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());

		} else if (task.getTaskId() == _TASK_ID_AGREE_EXCHANGE) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			
		} else if (task.getTaskId() == _TASK_ID_REFUSE_EXCHANGE) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());

		}
		
		return super.onTaskFailure(task, result);
	}

	
	
	/**
	 * Finds the first order in the tab whose ID equals the tag, stores the bitmap and redraws; a
	 * null tag, a null bitmap or no match leaves everything unchanged.
	 */
	private void setImageOrderGoodsHead(int optIdx, Object orderID, Bitmap bmp) {
		if (orderID == null || bmp == null) { return; }
		
		for (OrderItemBean q : _orderLists.get(optIdx)) {
			if (q.getOrderID().equals(orderID)) {
				if (q.goodsHead != null) {
					q.goodsHead.bitmap = bmp;
				}
				_adapters.get(optIdx).notifyDataSetChanged();
				return;
			}
		}
	}

	
	/**
	 * Sends one list request for a tab using its query suffix and its current page number. If the
	 * tab is busy it returns at once, so callers that reset the page first still send nothing
	 * until the pending reply arrives.
	 */
	private void requestMyOrderList(int optIdx, boolean showProg) {
		if (_isListBusys.get(optIdx) == true) { return; }
		_isListBusys.set(optIdx, true);
		
		final WebServiceTask ntask = getNewSimplePostTask(_TASK_ID_SELECT_ORDER_START + optIdx);
		if (showProg) {
			startProgressDialog();
			// Binding ties the shared progress dialog to this task; without showProg (as in
			// onResume) the reload runs with no dialog.
			bindProgressDialog(ntask);
		}
		
		ServiceNet2.reqGetMyOrderList(ntask, _requestParam1.get(optIdx), _afterIDs.get(optIdx));
	}
	
	
	/**
	 * Skips the request when the URL is empty or the tag is null, because the tag is the only way
	 * setImageOrderGoodsHead finds the order.
	 */
	private void requestGoodsHeadImage(int optIdx, String imgUrl, Object tag) {
		if ((TextUtils.isEmpty(imgUrl) == false) && tag != null) {
			requestNewImageTask(imgUrl, _TASK_ID_GET_GOODS_HEAD_START + optIdx, tag);
		}
	}
	
	
	/**
	 * The order is handed over through the GlobalData singleton rather than intent extras, so it
	 * must be set before startActivity.
	 */
	private void goViewLogistics(OrderItemBean orderItemBean) {
		Intent intent = new Intent(this, ViewLogisticsActivity.class);
		GlobalData.getInstance().selectedOrder = orderItemBean;
		startActivity(intent);
	}
	
	
	/**
	 * Each action method starts a task with its own fixed ID and a bound progress dialog; its
	 * result comes back through the matching branch in onTaskSuccess or onTaskFailure.
	 */
	private void actionSendGoods(String orderID, String company, String ems) {
		final WebServiceTask ntask = getNewSimplePostTask(_TASK_ID_SEND_GOODS);
		startProgressDialog();
		bindProgressDialog(ntask);
		ServiceNet2.reqOrderSendGoods(ntask, orderID, company, ems);
	}
	
	
	private void actionAgreeExchangeGoods(String orderID) {
		final WebServiceTask ntask = getNewSimplePostTask(_TASK_ID_AGREE_EXCHANGE);
		startProgressDialog();
		bindProgressDialog(ntask);
		ServiceNet2.reqOrderAgreeExchange(ntask, orderID);
	}
	
	
	private void actionRejectExchangeGoods(String orderID, String comment) {
		final WebServiceTask ntask = getNewSimplePostTask(_TASK_ID_REFUSE_EXCHANGE);
		startProgressDialog();
		bindProgressDialog(ntask);
		ServiceNet2.reqOrderRefuseExchange(ntask, orderID, comment);
	}
	
	
	private void actionAgreeReturnGoods(String orderID) {
		final WebServiceTask ntask = getNewSimplePostTask(_TASK_ID_AGREE_RETURN);
		startProgressDialog();
		bindProgressDialog(ntask);
		ServiceNet2.reqOrderAgreeReturn(ntask, orderID);
	}
	
	
	private void actionRejectReturnGoods(String orderID, String comment) {
		final WebServiceTask ntask = getNewSimplePostTask(_TASK_ID_REFUSE_RETURN);
		startProgressDialog();
		bindProgressDialog(ntask);
		ServiceNet2.reqOrderRefuseReturn(ntask, orderID, comment);
	}
	
	
	private void actionRefundGoods(String orderID) {
		final WebServiceTask ntask = getNewSimplePostTask(_TASK_ID_REFUND);
		startProgressDialog();
		bindProgressDialog(ntask);
		ServiceNet2.reqOrderRefund(ntask, orderID);
	}
	
	
	/**
	 * Highlights the chosen tab with its selected icon and header color, shows only its list, then
	 * reloads it. An id outside 0–3 matches no tab, so every list is hidden.
	 */
	private void onHeadButtonClick(int id)
	{
		for (int i = 0; i < _imgHeads.size(); ++i) {
			if (i == id) {
				_imgHeads.get(i).setImageResource(_res_head_icon[i * 2 + 0]);
				_textHeads.get(i).setTextColor(getResources().getColor(R.color.header_text_color));
				
				_listviews.get(i).setVisibility(View.VISIBLE);
			} else {
				_imgHeads.get(i).setImageResource(_res_head_icon[i * 2 + 1]);
				_textHeads.get(i).setTextColor(getResources().getColor(R.color.income_detail_header_fg));
				
				_listviews.get(i).setVisibility(View.GONE);
			}
		}
		_currentSelectedTab = id;
		
		onClickButton(id);
	}
	

	/**
	 * Switching tabs always restarts from page 1 with a cleared list, and asks for fresh order
	 * counts alongside the list.
	 */
	private void onClickButton(int id) {
		switch (id) {
		case _SELECT_ORDERS_ALL:
		case _SELECT_ORDERS_UNSEND:
		case _SELECT_ORDERS_UNSIGN:
		case _SELECT_ORDERS_EXCHANGE:
			_orderLists.get(id).clear();
			_afterIDs.set(id, 1);
			
			requestMyOrderList(id, true);
			requestGetOrderCounts();
			break;
		}
	}
	
	
	/**
	 * isOrderManagerActivityAlive in GlobalData is true only between onStart and onStop of this
	 * screen.
	 */
	@Override
	protected void onStart() {
		GlobalData.getInstance().isOrderManagerActivityAlive = true;
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		GlobalData.getInstance().isOrderManagerActivityAlive = false;
		super.onStop();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);

		// initView must come before onHeadButtonClick, which reads the per-tab lists it fills.
		initHeader(HEADER_MODE_BACK_TITLE);
		setTitleTextById(R.string.title_activity_order_manage);
		initView();
		onHeadButtonClick(_SELECT_ORDERS_ALL);

		
		// onHeadButtonClick has already started a request for tab 0, so while that one is
		// pending the busy flag makes this call return without sending another.
		requestMyOrderList(_SELECT_ORDERS_ALL, true);

		// Set here so the first onResume after creation takes the refresh path.
		GlobalData.getInstance().forceRefreshOrder = true;
	}

	
	/**
	 * Builds the four tabs in the fixed order all, awaiting shipment, awaiting signature,
	 * return/exchange. That order must match the _SELECT_ORDERS_* constants and _res_head_icon,
	 * because every parallel list is indexed by the same tab number.
	 */
	private void initView() {
		_imgHeads = new ArrayList<ImageView>();
		_textHeads = new ArrayList<TextView>();
		_layoutHeads = new ArrayList<View>();
		
		_listviews = new ArrayList<XListView>();
		_orderLists = new ArrayList<List<OrderItemBean>>();
		_adapters = new ArrayList<OrderMgrDetailDataAdapterEx>();
		_afterIDs = new ArrayList<Integer>();
		_isListBusys = new ArrayList<Boolean>();
		_requestParam1 = new ArrayList<String>();
		_imageUnreads = new ArrayList<View>();
		_textUnread = new ArrayList<TextView>();
		
		// 全部订单
		{
			
			XListView lv1 = (XListView) findViewById(R.id.listViewH1);
			View layoutHead = findViewById(R.id.layoutOH1);
			// Each header layout reuses the same child IDs, so the lookups are scoped to that
			// header rather than the whole activity.
			ImageView imgHead = (ImageView) layoutHead.findViewById(R.id.imageviewH1);
			TextView textHead = (TextView) layoutHead.findViewById(R.id.textviewH1);
			ImageView imageUnread = (ImageView) layoutHead.findViewById(R.id.imageViewUnreadH1);
			TextView textUnread = (TextView) layoutHead.findViewById(R.id.textViewUnread);
			
			textHead.setText("全部订单");
			_imageUnreads.add(imageUnread);
			_textUnread.add(textUnread);
			_listviews.add(lv1);
			_layoutHeads.add(layoutHead);
			_imgHeads.add(imgHead);
			_textHeads.add(textHead);
			_requestParam1.add("");
		}

		// 待发货
		{
			XListView lv1 = (XListView) findViewById(R.id.listViewH2);
			View layoutHead = findViewById(R.id.layoutOH2);
			ImageView imgHead = (ImageView) layoutHead.findViewById(R.id.imageviewH1);
			TextView textHead = (TextView) layoutHead.findViewById(R.id.textviewH1);
			ImageView imageUnread = (ImageView) layoutHead.findViewById(R.id.imageViewUnreadH1);
			TextView textUnread = (TextView) layoutHead.findViewById(R.id.textViewUnread);
			textHead.setText("待发货");
			_imageUnreads.add(imageUnread);
			_textUnread.add(textUnread);
			_listviews.add(lv1);
			_layoutHeads.add(layoutHead);
			_imgHeads.add(imgHead);
			_textHeads.add(textHead);
			// The awaiting-shipment tab asks the server for orders with status created or paid.
			_requestParam1.add("/?status=created,paid");
		}

		// 待签收
		{
			XListView lv1 = (XListView) findViewById(R.id.listViewH3);
			View layoutHead = findViewById(R.id.layoutOH3);
			ImageView imgHead = (ImageView) layoutHead.findViewById(R.id.imageviewH1);
			TextView textHead = (TextView) layoutHead.findViewById(R.id.textviewH1);
			ImageView imageUnread = (ImageView) layoutHead.findViewById(R.id.imageViewUnreadH1);
			TextView textUnread = (TextView) layoutHead.findViewById(R.id.textViewUnread);
			textHead.setText("待签收");
			_imageUnreads.add(imageUnread);
			_textUnread.add(textUnread);
			_listviews.add(lv1);
			_layoutHeads.add(layoutHead);
			_imgHeads.add(imgHead);
			_textHeads.add(textHead);
			_requestParam1.add("/?status=delivered");
		}
		
		// 退换货
		{
			XListView lv1 = (XListView) findViewById(R.id.listViewH4);
			View layoutHead = findViewById(R.id.layoutOH4);
			ImageView imgHead = (ImageView) layoutHead.findViewById(R.id.imageviewH1);
			TextView textHead = (TextView) layoutHead.findViewById(R.id.textviewH1);
			ImageView imageUnread = (ImageView) layoutHead.findViewById(R.id.imageViewUnreadH1);
			TextView textUnread = (TextView) layoutHead.findViewById(R.id.textViewUnread);
			textHead.setText("退/换货");
			_imageUnreads.add(imageUnread);
			_textUnread.add(textUnread);
			_listviews.add(lv1);
			_layoutHeads.add(layoutHead);
			_imgHeads.add(imgHead);
			_textHeads.add(textHead);
			_requestParam1.add("/?status=refund");
		}
		
		
		
		// Second pass, run once per tab after all four are collected: sets paging state, wires the
		// header click, and gives each list its own backing list and adapter.
		for (int i = 0; i < _layoutHeads.size(); ++i) {
			// A final copy of the loop index, so each listener captures its own tab number instead
			// of the changing loop variable.
			final int id = i;

			_listviews.get(i).setPullLoadEnable(true);
			_listviews.get(i).setPullRefreshEnable(true);

			_afterIDs.add(1);
			_isListBusys.add(false);
			
			// 按钮点击
			_layoutHeads.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHeadButtonClick(id);
				}
			});
			
			// 载入详情
			List<OrderItemBean> datas = new ArrayList<OrderItemBean>();
			_orderLists.add(datas);
			OrderMgrDetailDataAdapterEx adapter = new OrderMgrDetailDataAdapterEx(this, datas);
			_adapters.add(adapter);
			_listviews.get(i).setAdapter(adapter);
			_listviews.get(i).setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh empties the visible list at once, then reloads from page 1.
					_orderLists.get(id).clear();
					_adapters.get(id).notifyDataSetChanged();
					
					_afterIDs.set(id, 1);
					requestMyOrderList(id, true);
				}
				
				@Override
				public void onLoadMore() {
					// Loading more on an empty tab restarts at page 1, so it behaves like a first
					// load.
					if (_adapters.get(id).getCount() == 0) {
						_afterIDs.set(id, 1);
					}
					requestMyOrderList(id, true);
				}
			});
			_listviews.get(i).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list returns the item from its adapter, which is an OrderItemBean, and
					// the detail screen is opened with it.
					final OrderItemBean bean = (OrderItemBean) parent.getItemAtPosition(position);
					goViewOrderDetail(bean);
				}
			});
		}
	
	
	}

	
	
	@Override
	protected void onResume() {
		
		// Only the currently selected tab is reloaded, from page 1 and with no progress dialog;
		// the flag is cleared afterwards so later resumes do not reload again.
		if (GlobalData.getInstance().forceRefreshOrder) {
			for (int i = 0; i < _afterIDs.size(); ++i) {
				if (i == _currentSelectedTab) {
					_afterIDs.set(i, 1);
					requestMyOrderList(i, false);
				}
			}
			
			GlobalData.getInstance().forceRefreshOrder = false;
		}
		
		super.onResume();
	}
	
	
	
	@Override
	public void onEventRefreshOrderCount(OrderCountByStatusResponseBean bean) {
		super.onEventRefreshOrderCount(bean);
		
		refreshUnreadAll(bean);
	}
	
	
	
	/**
	 * Badge counts per tab: with paid 2, exchanges 1 and returns 3, the all tab shows 6, awaiting
	 * shipment 2, and return/exchange 4. The awaiting-signature badge is passed 0, so it stays
	 * hidden.
	 */
	private void refreshUnreadAll(OrderCountByStatusResponseBean bean) {
		// 全部
		refreshUnread(_SELECT_ORDERS_ALL, bean.paid + bean.exchanges + bean.returns);
		
		// 待发货
		refreshUnread(_SELECT_ORDERS_UNSEND, bean.paid);
		
		// 待签收
		refreshUnread(_SELECT_ORDERS_UNSIGN, 0);
		
		// 退/换货
		refreshUnread(_SELECT_ORDERS_EXCHANGE, bean.exchanges + bean.returns);
		
	}
	
	
	/**
	 * The badge text is hidden when the count is zero or less, and shown with the number
	 * otherwise.
	 */
	private void refreshUnread(int pageID, int count) {
		_textUnread.get(pageID).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		_textUnread.get(pageID).setText("" + count);
	}

	

	

	/**
	 * Maps adapter button clicks to actions on this screen, then calls the base handler for each
	 * one. Shipping opens the detail screen in send-goods mode rather than posting directly. The
	 * two refusal actions send an empty comment.
	 */
	class OrderMgrDetailDataAdapterEx extends OrderMgrDetailDataAdapter {

		public OrderMgrDetailDataAdapterEx(Context context, List<OrderItemBean> displays) {
			super(context, displays);
		}

		@Override
		public void onClickSendGoods(OrderItemBean bean) {
			goViewOrderDetail(bean, OrderDetailActivity.START_MODE_SEND_GOODS);
			super.onClickSendGoods(bean);
		}

		@Override
		public void onClickAgreeReturn(OrderItemBean bean) {
			actionAgreeReturnGoods(bean.getOrderID());
			super.onClickAgreeReturn(bean);
		}

		@Override
		public void onClickDisAgreeReturn(OrderItemBean bean) {
			actionRejectReturnGoods(bean.getOrderID(), "");
			super.onClickDisAgreeReturn(bean);
		}

		@Override
		public void onClickRefund(OrderItemBean bean) {
			actionRefundGoods(bean.getOrderID());
			super.onClickRefund(bean);
		}

		@Override
		public void onClickAgreeExchange(OrderItemBean bean) {
			actionAgreeExchangeGoods(bean.getOrderID());
			super.onClickAgreeExchange(bean);
		}

		@Override
		public void onClickDisAgreeExchange(OrderItemBean bean) {
			actionRejectExchangeGoods(bean.getOrderID(), "");
			super.onClickDisAgreeExchange(bean);
		}

		@Override
		public void onClickViewLogistics(OrderItemBean bean) {
			goViewLogistics(bean);
			super.onClickViewLogistics(bean);
		}
	}
	
	
	@SuppressWarnings("unused")
	private class ViewHolderMgrHead {
		ImageView imgHead;
		TextView textHead;
		View layoutHead;
		View imageUnread;
		TextView textUnread;
		
	}
}
