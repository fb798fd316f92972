/*
 * Shows one order and, depending on the start mode passed in the intent, lets the user run one
 * action on it: send goods, refund, or agree to or refuse a return or exchange. onCreate takes the
 * order from GlobalData.selectedOrder, builds the view holders and sets up the controls for the
 * mode and that order's status, then requests the full detail. The detail reply replaces
 * _orderBean, fills the holders and starts two image downloads. Every server reply arrives in
 * onTaskSuccess or onTaskFailure and is routed by task ID. A successful action sets
 * GlobalData.forceRefreshOrder and closes the screen; the carrier is picked in
 * ModifyGuideInfoActivity and read back from GlobalData guide item slot 8.
 */
package com.lorvario.first.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvario.first.Adapter.ViewHolderCustAddr;
import com.lorvario.first.Adapter.ViewHolderCustInfo;
import com.lorvario.first.Adapter.ViewHolderEmsInfo;
import com.lorvario.first.Adapter.ViewHolderGoodsInfo;
import com.lorvario.first.Adapter.ViewHolderOrderNumber;
import com.lorvario.first.Adapter.ViewHolderOrderPrices;
import com.lorvario.first.Adapter.ViewHolderOrderStatus;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.OrderDetailResponseBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.SendGoodsResponseBean;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Bean.SimpleDataBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

public class OrderDetailActivity extends BaseActivity {

	/**
	 * Intent extra that holds one of the START_MODE values. When it is absent, onCreate falls back
	 * to START_MODE_VIEW_ORDER.
	 */
	public static final String KEY_START_MODE = "key.start.mode";
	public static final int START_MODE_VIEW_ORDER = 1;
	public static final int START_MODE_SEND_GOODS = 2; // 发货
	public static final int START_MODE_REFUND = 3;	// 退款
	public static final int START_MODE_AGREE_RETURN = 4;	// 同意退货
	public static final int START_MODE_REFUSE_RETURN = 5;	// 拒绝退货
	public static final int START_MODE_AGREE_EXCHANGE = 6;	// 同意换货
	public static final int START_MODE_REFUSE_EXCHANGE = 7;	// 拒绝换货
	/**
	 * These two modes have no case in initControlByStartMode or onClickAction, so they show the
	 * order with the button row hidden, just like view mode.
	 */
	public static final int START_MODE_RETURN = 10;
	public static final int START_MODE_EXCHANGE = 11;
	
	/**
	 * Each request kind has its own ID so that onTaskSuccess and onTaskFailure can tell the
	 * replies apart; the IDs must stay distinct.
	 */
	private static final int _TASK_ID_GET_ORDER_DETAIL = 1;
	private static final int _TASK_ID_GET_IMAGE_ORDER_USER_HEAD = 20;
	private static final int _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD = 21;
	private static final int _TASK_ID_SEND_GOODS = 100;
	private static final int _TASK_ID_REFUND = 101;
	private static final int _TASK_ID_AGREE_RETURN = 102;
	private static final int _TASK_ID_REFUSE_RETURN = 103;
	private static final int _TASK_ID_AGREE_EXCHANGE = 104;
	private static final int _TASK_ID_REFUSE_EXCHANGE = 105;
	
	/**
	 * Starts as the order chosen in GlobalData and is replaced by the server's copy once the
	 * detail arrives. The image setters write the downloaded bitmaps into it.
	 */
	private OrderItemBean _orderBean;
	private int _startMode;
	private EditText _editRefuseDescription;
	
	private View _layoutButtons; // 操作按钮的布局
	private View _layoutGoodsArea; // 订单宝贝
	private View _layouInputArea;
	private Button _btnAction;
	private View _layoutCustAddr;
	private View _layoutEmsInfo;
	private View _layoutOrderStatus;
	
	/**
	 * Groups the seven section holders so that the whole page can be bound, or rebound, with one
	 * call on one OrderItemBean.
	 */
	final class ViewHolderOrderDetail {
		ViewHolderOrderStatus orderStatus = new ViewHolderOrderStatus();
		ViewHolderOrderNumber orderNumber = new ViewHolderOrderNumber();
		ViewHolderGoodsInfo orderGoodsInfo = new ViewHolderGoodsInfo();
		ViewHolderOrderPrices orderPrice = new ViewHolderOrderPrices();
		ViewHolderCustInfo orderCustInfo = new ViewHolderCustInfo();
		ViewHolderCustAddr orderCustAddr = new ViewHolderCustAddr();
		ViewHolderEmsInfo orderEms = new ViewHolderEmsInfo();
		
		public ViewHolderOrderDetail() {
			
		}
		
		/**
		 * Binds every section holder to the given root, then forwards the chat, dial and
		 * carrier-name taps to the activity. The carrier tap opens the picker only while the
		 * carrier section is editable.
		 */
		public void initView(View root)
		{
			orderStatus.initViewHolder(root);
			orderNumber.initViewHolder(root);
			orderGoodsInfo.initViewHolder(root);
			orderPrice.initViewHolder(root);
			orderCustInfo.initViewHolder(root);
			orderCustAddr.initViewHolder(root);
			orderEms.initViewHolder(root);
			
			orderCustInfo.setOnClickChat(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCLickChatCustomer(v);
				}
			});
			
			orderCustInfo.setOnClickDial(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDialCustomer(v);
				}
			});

			orderEms.emsName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickEmsList();
				}
			});
		}
		
		/**
		 * Pushes the same bean into all seven sections. This runs after the detail loads and again
		 * after each image arrives, so the whole page is redrawn each time.
		 */
		public void setViewHolderData(OrderItemBean orderBean)
		{
			orderStatus.setViewHolderData(orderBean);
			orderNumber.setViewHolderData(orderBean);
			orderGoodsInfo.setViewHolderData(orderBean);
			orderPrice.setViewHolderData(orderBean);
			orderCustInfo.setViewHolderData(orderBean);
			orderCustAddr.setViewHolderData(orderBean);
			orderEms.setViewHolderData(orderBean);
		}
	}
	
	private ViewHolderOrderDetail _holderOrder;
	
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {

		// In the detail reply, only errorCode decides the outcome. On success the server copy
		// replaces the local order, both image downloads start and the page is bound. On error the
		// message is shown and the screen closes, because there is no order to show.
		if(task.getTaskId() == _TASK_ID_GET_ORDER_DETAIL)
		{
			stopProgressDialog();
			
			OrderDetailResponseBean beanOrder = new OrderDetailResponseBean();
			beanOrder.parseJson(result.getResponse());

			if (beanOrder.errorCode == ServiceNet2.ERROR_CODE_SUCCESS)
			{
				_orderBean = beanOrder.order;
				
				// The reference 0 is autoboxed to a non-null Integer, so it passes the null check
				// in the request helpers. A null or empty URL still skips the download.
				requestImageOrderUserHead(_orderBean.customerHead.url, 0);
				requestImageOrderGoodsHead(_orderBean.goodsHead.url, 0);

				_holderOrder.setViewHolderData(_orderBean);
			}
			else
			{
				Toast.makeText(this, beanOrder.errorDetail, Toast.LENGTH_SHORT).show();
				finish();
			}
				
			stopProgressDialog();
		}
		else if(task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_USER_HEAD)
		{
			// The setter skips a null bitmap and leaves the page as it is.
			setImageOrderUserHead(result.getResponseBitmap());
		}
		else if(task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD)
		{
			setImageOrderGoodsHead(result.getResponseBitmap());
		}
		else if(task.getTaskId() == _TASK_ID_SEND_GOODS) {
			stopProgressDialog();
			
			SendGoodsResponseBean beanResponse = new SendGoodsResponseBean();
			beanResponse.parseJson(result.getResponse());
			
			if(beanResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_send_goods_success, Toast.LENGTH_SHORT).show();
				GlobalData.getInstance().forceRefreshOrder = true;
				finish();
			} else {
				Toast.makeText(this, beanResponse.errorDetail, Toast.LENGTH_SHORT).show();
			}
		}
		else if(task.getTaskId() == _TASK_ID_REFUND) {
			stopProgressDialog();
			
			ServerResponseBaseBean beanResponse = new ServerResponseBaseBean();
			beanResponse.parseJson(result.getResponse());
			
			if(beanResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
				GlobalData.getInstance().forceRefreshOrder = true;
				finish();
			} else {
				Toast.makeText(this, beanResponse.errorDetail, Toast.LENGTH_SHORT).show();
			}
		}
		else if(task.getTaskId() == _TASK_ID_AGREE_RETURN) {
			stopProgressDialog();
			
			ServerResponseBaseBean beanResponse = new ServerResponseBaseBean();
			beanResponse.parseJson(result.getResponse());
			
			if(beanResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
				GlobalData.getInstance().forceRefreshOrder = true;
				finish();
			} else {
				Toast.makeText(this, beanResponse.errorDetail, Toast.LENGTH_SHORT).show();
			}
		}
		else if(task.getTaskId() == _TASK_ID_REFUSE_RETURN) {
			stopProgressDialog();
			
			ServerResponseBaseBean beanResponse = new ServerResponseBaseBean();
			beanResponse.parseJson(result.getResponse());
			
			if(beanResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
				GlobalData.getInstance().forceRefreshOrder = true;
				finish();
			} else {
				Toast.makeText(this, beanResponse.errorDetail, Toast.LENGTH_SHORT).show();
			}
		}
		else if(task.getTaskId() == _TASK_ID_AGREE_EXCHANGE) {
			stopProgressDialog();
			
			ServerResponseBaseBean beanResponse = new ServerResponseBaseBean();
			beanResponse.parseJson(result.getResponse());
			
			if(beanResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
				GlobalData.getInstance().forceRefreshOrder = true;
				finish();
			} else {
				Toast.makeText(this, beanResponse.errorDetail, Toast.LENGTH_SHORT).show();
			}
		}
		else if(task.getTaskId() == _TASK_ID_REFUSE_EXCHANGE) {
			stopProgressDialog();
			
			ServerResponseBaseBean beanResponse = new ServerResponseBaseBean();
			beanResponse.parseJson(result.getResponse());
			
			if(beanResponse.errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
				Toast.makeText(this, R.string.msg_post_success, Toast.LENGTH_SHORT).show();
				GlobalData.getInstance().forceRefreshOrder = true;
				finish();
			} else {
				Toast.makeText(this, beanResponse.errorDetail, Toast.LENGTH_SHORT).show();
			}
		}
		
		// Every task, including the image downloads, reaches the base handler after its own
		// branch.
		return super.onTaskSuccess(task, result);
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		// The screen cannot work without the order detail, so a failed detail request shows the
		// error and closes it. A failed image download is ignored and that picture is simply not
		// set.
		if(task.getTaskId() == _TASK_ID_GET_ORDER_DETAIL)
		{
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
			finish();
		}
		else if(task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_USER_HEAD)
		{
			
		}
		else if(task.getTaskId() == _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD)
		{
			
		}
		else if(task.getTaskId() == _TASK_ID_SEND_GOODS) {
			// An action failure shows the error dialog but keeps the screen open, so the action
			// can be repeated.
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		else if(task.getTaskId() == _TASK_ID_REFUND) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		else if(task.getTaskId() == _TASK_ID_AGREE_RETURN) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		else if(task.getTaskId() == _TASK_ID_REFUSE_RETURN) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		else if(task.getTaskId() == _TASK_ID_AGREE_EXCHANGE) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		else if(task.getTaskId() == _TASK_ID_REFUSE_EXCHANGE) {
			stopProgressDialog();
			showNetworkErrorDialog(result.getErrorMessage());
		}
		
		return true;
	}
	
	/**
	 * The progress dialog opened here is closed in whichever task handler receives the reply.
	 */
	private void requestOrderDetail(String orderID)
	{
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_GET_ORDER_DETAIL);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		
		ServiceNet2.reqGetOrderDetail(task, orderID);
	}
	
	/**
	 * Returns without sending a request when the URL is null or empty or when no reference is
	 * given. Otherwise the bitmap comes back under _TASK_ID_GET_IMAGE_ORDER_USER_HEAD.
	 */
	private void requestImageOrderUserHead(String url, Object reference)
	{
		if(url == null || url.length() <= 0)
			return;
		
		if(reference == null)
			return;
		
		requestNewImageTask(url, _TASK_ID_GET_IMAGE_ORDER_USER_HEAD, reference);
	}

	/**
	 * Works the same way as the user-head request, but the reply is routed to the goods image.
	 */
	private void requestImageOrderGoodsHead(String url, Object reference)
	{
		if(url == null || url.length() <= 0)
			return;
		
		if(reference == null)
			return;
		
		requestNewImageTask(url, _TASK_ID_GET_IMAGE_ORDER_GOODS_HEAD, reference);
	}

	// 发货
	private void actionSendGoods(String orderId, String emsID, String emsOrderNumber) {
		// Sends the order ID together with the carrier ID and tracking number from the carrier
		// section; the reply arrives under _TASK_ID_SEND_GOODS.
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_SEND_GOODS);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		
		ServiceNet2.reqOrderSendGoods(task, orderId, emsID, emsOrderNumber);
	}
	
	// 同意换货
	private void actionAgreeExchangeGoods(String orderId) {
		// Each action request follows the same order: create the task, start the progress dialog,
		// bind it to the task, then send.
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_AGREE_EXCHANGE);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		
		ServiceNet2.reqOrderAgreeExchange(task, orderId);
	}
	
	// 拒绝换货
	private void actionRejectExchangeGoods(String orderId, String refuseDescription) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_REFUSE_EXCHANGE);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		
		ServiceNet2.reqOrderRefuseExchange(task, orderId, refuseDescription);
	}
	
	// 同意退货
	private void actionAgreeReturnGoods(String orderId) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_AGREE_RETURN);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		
		ServiceNet2.reqOrderAgreeReturn(task, orderId);
	}
	
	// 拒绝退货
	private void actionRejectReturnGoods(String orderId, String refuseDescription) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_REFUSE_RETURN);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		
		ServiceNet2.reqOrderRefuseReturn(task, orderId, refuseDescription);
	}
	
	// 退款
	private void actionRefundGoods(String orderId) {
		WebServiceTask task = getNewSimplePostTask(_TASK_ID_REFUND);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		
		ServiceNet2.reqOrderRefund(task, orderId);
	}
	
	// 设置头像图片
	private void setImageOrderUserHead(Bitmap bmp) {
		// Ignores a failed download; otherwise it stores the bitmap in the order and rebinds every
		// section so the picture appears.
		if(bmp == null)
			return;
		
		_orderBean.customerHead.bitmap = bmp;
		_holderOrder.setViewHolderData(_orderBean);
	}
	
	// 设置商品主图
	private void setImageOrderGoodsHead(Bitmap bmp) {

		if(bmp == null)
			return;
		
		// Works like the user-head setter but stores the bitmap in goodsHead.
		_orderBean.goodsHead.bitmap = bmp;
		_holderOrder.setViewHolderData(_orderBean);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initHeader(HEADER_MODE_BACK_TITLE);
		setTitleTextById(R.string.title_activity_order_detail);
		
		// The mode must be read before initView, because initView sets the button state and the
		// visible controls from it.
		_startMode = getIntent().getIntExtra(KEY_START_MODE, START_MODE_VIEW_ORDER);
		// Both the ID and the status of this locally selected order are used before the server
		// copy arrives.
		_orderBean = GlobalData.getInstance().selectedOrder;

		initView();
		// The detail is requested after initView, so the controls are first set up from the local
		// order and then rebound when the server copy arrives.
		requestOrderDetail("" + _orderBean.getOrderID());
	}
	
	private void refreshView()
	{
		_holderOrder.setViewHolderData(_orderBean);
	}
	
	// 查看物流
	private void goViewLogistics(View v) {
		// The order is handed to the next screen through GlobalData.selectedOrder, not through the
		// intent.
		Intent i = new Intent(this, ViewLogisticsActivity.class);
		GlobalData.getInstance().selectedOrder = _orderBean;
		startActivity(i);
	}
	
	// 根据快递公司和单号设置操作按钮是否可用
	private void changesButtonSendGoodsStatus() {
		String emsID = _holderOrder.orderEms.getEmsID();
		String emsNumber = _holderOrder.orderEms.getEmsNumber();
		// In send-goods mode, enabled only when a carrier is chosen and the tracking number has at
		// least 8 characters. For example, "1234567" keeps it off and "12345678" turns it on.
		_btnAction.setEnabled(_startMode != START_MODE_SEND_GOODS || (emsID.length() > 0 && emsNumber.length() >= 8));
	}
	
	// 初始化控件
	private void initView() {
		_layoutButtons = findViewById(R.id.layoutButtons);
		_layoutGoodsArea = findViewById(R.id.layoutGoodsArea);
		
		_layouInputArea = findViewById(R.id.layoutInputArea);
		_layoutCustAddr = findViewById(R.id.layoutCustomerAddress);
		_layoutEmsInfo = findViewById(R.id.layoutEmsInfo);
		_editRefuseDescription = (EditText)findViewById(R.id.editRefuseDescription);
		_layoutOrderStatus = findViewById(R.id.layoutOrderStatus);
		
		// The section holders look up their views starting from the window's decor view.
		View rootView = getWindow().getDecorView();
		
		_holderOrder = new ViewHolderOrderDetail();
		_holderOrder.initView(rootView);
		
		_btnAction = (Button)findViewById(R.id.btnAction);
		// In send-goods mode it starts disabled, and changesButtonSendGoodsStatus enables it after
		// typing in the number field or after returning from the picker. The other actions need no
		// input.
		_btnAction.setEnabled(_startMode != START_MODE_SEND_GOODS); // 发货时停用，等到有发货单号后才启用
		
		_btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAction(v);
			}
		});
		
		_layoutOrderStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goViewLogistics(v);
			}
		});
		
		_layoutGoodsArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goViewGoodsDetail(_orderBean);
			}
		});

		// 设置默认为空
		GlobalData.getInstance().setSelectedGuideItem(8, new SimpleDataBean());
		
		// Every edit of the tracking number re-checks whether the action button may be enabled; in
		// modes other than send goods the check leaves it enabled.
		_holderOrder.orderEms.edNumber.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changesButtonSendGoodsStatus();
			}
		});
		
		// Runs last, once every view field and holder exists, because it changes their visibility,
		// label and read-only state.
		initControlByStartMode();
	}
	
	// 查看商品详情
	private void goViewGoodsDetail(OrderItemBean orderBean) {
		// Opens the goods in view mode and hands over the order through GlobalData.selectedOrder.
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra(GoodsDetailActivity.PARAM_START_MODE, GoodsDetailActivity.START_MODE_VIEW_GOODS);
		GlobalData.getInstance().selectedOrder = orderBean;
		startActivity(intent);
	}
	
	private void initControlByStartMode()
	{
		// The carrier section is read-only by default and only send-goods mode makes it editable.
		// While it is read-only, onClickEmsList does nothing.
		_holderOrder.orderEms.setReadonly(true); //只读模式，除非需要发货操作
		
		// 默认不显示
		_layoutButtons.setVisibility(View.GONE);
		_layouInputArea.setVisibility(View.GONE);

		// 按订单状态隐藏客户地址、物流信息和联系方式
		if(_orderBean.status <= OrderItemBean.ORDER_STATUS_CUST_UNPAY || _orderBean.status == OrderItemBean.ORDER_STATUS_CLOSED) {
			_layoutCustAddr.setVisibility(View.GONE);
			_layoutEmsInfo.setVisibility(View.GONE);
			_holderOrder.orderCustInfo.setChatVisible(false);
			_holderOrder.orderCustInfo.setDialVisible(false);
		}
		
		// Modes without a case (view, return and exchange) keep the button row hidden.
		switch(_startMode) {
		case START_MODE_SEND_GOODS:
			_holderOrder.orderEms.setReadonly(false);
			_layoutButtons.setVisibility(View.VISIBLE);
			_btnAction.setText(R.string.button_confirm_send_goods);
			break;
		case START_MODE_REFUND:
			_layoutButtons.setVisibility(View.VISIBLE);
			_btnAction.setText(R.string.button_confirm_refund);
			break;
		case START_MODE_AGREE_RETURN:
			_layoutButtons.setVisibility(View.VISIBLE);
			_btnAction.setText(R.string.button_confirm_agree_return);
			break;
		case START_MODE_REFUSE_RETURN:
			_layoutButtons.setVisibility(View.VISIBLE);
			_btnAction.setText(R.string.button_confirm_refuse_return);
			break;
		case START_MODE_AGREE_EXCHANGE:
			_layoutButtons.setVisibility(View.VISIBLE);
			_btnAction.setText(R.string.button_confirm_agree_exchange);
			break;
		case START_MODE_REFUSE_EXCHANGE:
			_layoutButtons.setVisibility(View.VISIBLE);
			_btnAction.setText(R.string.button_confirm_refuse_exchange);
			break;
		}
	}
	
	private void onClickAction(View v) {
		// Dispatches on the same start mode that chose the button label, so the request sent
		// matches the label shown.
		switch(_startMode)
		{
		case START_MODE_SEND_GOODS:
			{
				String emsID = _holderOrder.orderEms.getEmsID();
				String emsNumber = _holderOrder.orderEms.getEmsNumber();
				
				// With no carrier chosen, the tap opens the picker. With a carrier but no number,
				// it flags the number field. Only when both are present is the request sent.
				if(_holderOrder.orderEms.getEmsID().length() == 0) {
					onClickEmsList();
				}
				else if(emsNumber.length() == 0) {
					_holderOrder.orderEms.setEmsNumberError();
				}
				else {
					actionSendGoods(_orderBean.getOrderID(), emsID, emsNumber);
				}
			}
			break;
		case START_MODE_REFUND:
			actionRefundGoods(_orderBean.getOrderID());
			break;
		case START_MODE_AGREE_RETURN:
			actionAgreeReturnGoods(_orderBean.getOrderID());
			break;
		case START_MODE_REFUSE_RETURN:
			// The refusal is sent with an empty description. The input area stays hidden, so no
			// text is collected.
			actionRejectReturnGoods(_orderBean.getOrderID(), "");
			break;
		case START_MODE_AGREE_EXCHANGE:
			actionAgreeExchangeGoods(_orderBean.getOrderID());
			break;
		case START_MODE_REFUSE_EXCHANGE:
			actionRejectExchangeGoods(_orderBean.getOrderID(), "");
			break;
		}
	}
	 
	// 拨打电话给客户
	private void onClickDialCustomer(View v) {
		super.startPhoneCall(_orderBean.getCustomerPhone());
	}
	
	// 发聊天消息给客户
	private void onCLickChatCustomer(View v) {
		goChatActivity(_orderBean);
	}
	
	// 选择快递物流公司
	private void onClickEmsList() {
		// A read-only carrier section means the mode is not send goods, so the picker stays
		// closed.
		if(_holderOrder.orderEms.isReadonly())
			return;
		
		Intent intent = new Intent(this, ModifyGuideInfoActivity.class);
		// The picker is started with request code 21, which onActivityResult matches. Its choice
		// is read back from GlobalData guide item slot 8, which initView resets to an empty bean.
		intent.putExtra(ModifyGuideInfoActivity.START_STEP, ModifyGuideInfoActivity.START_MODE_STEP9);
		intent.putExtra(ModifyGuideInfoActivity.START_PARAM, "");
		
		startActivityForResult(intent, 21);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick for request 21 updates the carrier ID and name, taken from the
		// first bean in slot 8.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case 21:
				{
					SimpleDataBean bean = GlobalData.getInstance().getSelectedGuideItem(8).get(0);
					_holderOrder.orderEms.setEmsID(bean.id);
					_holderOrder.orderEms.setEmsName(bean.name);
				}
				break;
			}
		}
		// Runs for any result, including a cancelled pick, so the button state follows whatever
		// carrier and number are shown now.
		changesButtonSendGoodsStatus();
	}
}
