/*
 * Shows the details of the order held in GlobalData.selectedOrder, either as a trade with
 * customer, price and take-order areas or, in goods mode, with those areas hidden. onCreate binds
 * the shared order bean to three view holders, fetches any missing head images, and then requests
 * either the trade or the goods detail. Every reply returns through onTaskSuccess or onTaskFailure
 * and is routed by task id; detail replies fill two WebViews through showGoods. Two header buttons
 * switch between those WebViews, and the take-order button goes through a yes/no dialog before the
 * take request, whose success opens the order detail.
 */
package com.lorvario.first.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvario.first.Adapter.ViewHolderCustInfoA;
import com.lorvario.first.Adapter.ViewHolderGoodsInfo;
import com.lorvario.first.Adapter.ViewHolderOrderPricesAndTake;
import com.lorvario.first.Base.BaseActivity;
import com.lorvario.first.Base.GenericTask;
import com.lorvario.first.Base.TaskResult;
import com.lorvario.first.Base.WebServiceTask;
import com.lorvario.first.Bean.GoodsBean;
import com.lorvario.first.Bean.GoodsDetailResponseBean;
import com.lorvario.first.Bean.OrderItemBean;
import com.lorvario.first.Bean.TakeOrderResponseBean;
import com.lorvario.first.Bean.TradeDetailResponseBean;
import com.lorvario.first.Biz.GlobalData;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.R;

public class GoodsDetailActivity extends BaseActivity {
	public static final String PARAM_START_MODE = "me.start.mode";
	/**
	 * Read from the intent under PARAM_START_MODE; when the extra is absent onCreate falls back to
	 * this trade mode.
	 */
	public static final int START_MODE_VIEW_TRADE = 1;//查看一个交易，需要获取Customer信息
	public static final int START_MODE_VIEW_GOODS = 2;//查看一件商品
		
	public static final String PARAM_TARGET_ID = "me.id";
	private static final int _YES_NO_ID_TAKE_ORDER = 1;
	/**
	 * Task ids are distinct, so one callback can tell every request of this screen apart by
	 * getTaskId().
	 */
	private static final int _TASK_ID_GET_TRADE_DETAIL = 1;
	private static final int _TASK_ID_GET_CUST_HEAD = 2;
	private static final int _TASK_ID_GET_GOODS_HEAD = 3;
	private static final int _TASK_ID_TRY_TAKE_ORDER = 11;
	private static final int _TASK_ID_GET_GOODS_DETAIL = 5;
	/**
	 * Orange marks the active header tab and grey the inactive one; ajustHeadUI always sets both
	 * buttons so exactly one looks selected.
	 */
	private static final int TEXT_COLOR_SELECTED = Color.rgb(235, 101, 2);
	private static final int TEXT_COLOR_NONE_SELECT = Color.rgb(92, 92, 92);
	
	private Button _btnSelectInstruction;//查看商品指南，页头上
	private Button _btnSelectDataSheet;//查看商品型号属性列表，页头上
	private Button _btnTakeOrder;
	
	private LinearLayout _layoutInstruction;
	private LinearLayout _layoutDataSheet;
	private WebView _webInstruction;
	private WebView _webDataSheet;
	
	private LinearLayout _layoutCustInfo;
	private LinearLayout _layoutPriceInfo;
	private LinearLayout _layoutButtons;
	
	private ViewHolderCustInfoA _holderCust;
	private ViewHolderGoodsInfo _holderGoods;
	private ViewHolderOrderPricesAndTake _holderPrice;
	
	/**
	 * Shared with GlobalData rather than read from the intent; image replies write bitmaps
	 * straight into it, and the holders are re-bound from it.
	 */
	private OrderItemBean _orderBean;
	
	private int _startMode;
	
	private WebChromeClient _webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any progress of 100 or more, or a negative value, closes the progress dialog opened
			// for the detail request; it is attached to the instruction WebView only.
			if (newProgress>=100 || newProgress<0) {
				 GoodsDetailActivity.this.stopProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
	};
	
	@Override
	public boolean onTaskSuccess(GenericTask task, TaskResult result) {
		if (task.getTaskId()==_TASK_ID_GET_CUST_HEAD) {
			// The image is cached on the shared bean, so a later visit finds the bitmap non-null
			// and skips this request in onCreate.
			this._orderBean.customerHead.bitmap = result.getResponseBitmap();
			this._holderCust.setViewHolderData(this._orderBean);
		} else if (task.getTaskId()==_TASK_ID_GET_GOODS_HEAD) {
			this._orderBean.goodsHead.bitmap = result.getResponseBitmap();
			this._holderGoods.setViewHolderData(this._orderBean);
		} else if (task.getTaskId()==_TASK_ID_GET_TRADE_DETAIL) {
			// Detail and take-order replies close the progress dialog they opened before parsing,
			// so it is closed whether the server reports success or an error code.
			this.stopProgressDialog();
			TradeDetailResponseBean bean = new TradeDetailResponseBean();
			bean.parseJson(result.getResponse());
			if (bean.errorCode==ServiceNet2.ERROR_CODE_SUCCESS) {
				this.showGoods(bean.goodsBean);
			} else {
				Toast.makeText(this, bean.errorDetail, Toast.LENGTH_SHORT).show();
			}
		} else if (task.getTaskId()==_TASK_ID_TRY_TAKE_ORDER) {
			this.stopProgressDialog();
			TakeOrderResponseBean bean = new TakeOrderResponseBean();
			bean.parseJson(result.getResponse());
			if (bean.errorCode==ServiceNet2.ERROR_CODE_SUCCESS) {
				// On success the order returned by the server, not the local bean, is passed on to
				// the order detail screen.
				this.goViewOrderDetail(bean.orderItemBean);
			} else {
				this.showErrorDialog(bean.errorDetail);
			}
		} else if (task.getTaskId()==_TASK_ID_GET_GOODS_DETAIL) {
			this.stopProgressDialog();
			GoodsDetailResponseBean bean = new GoodsDetailResponseBean();
			bean.parseJson(result.getResponse());
			if (bean.errorCode==ServiceNet2.ERROR_CODE_SUCCESS) {
				this.showGoods(bean.goodsBean);
			} else {
				Toast.makeText(this, bean.errorDetail, Toast.LENGTH_SHORT).show();
			}
		}
		// Always returns true, including for unknown task ids.
		return true;
	}

	@Override
	public boolean onTaskFailure(GenericTask task, TaskResult result) {
		// Image failures are ignored: requestImage opens no progress dialog, and the holders keep
		// whatever they showed before.
		if (task.getTaskId()==_TASK_ID_GET_CUST_HEAD) {
		} else if (task.getTaskId()==_TASK_ID_GET_GOODS_HEAD) {
		} else if (task.getTaskId()==_TASK_ID_GET_TRADE_DETAIL) {
			stopProgressDialog();
			this.showNetworkErrorDialog(result.getErrorMessage());
		} else if (task.getTaskId()==_TASK_ID_TRY_TAKE_ORDER) {
			stopProgressDialog();
			this.showNetworkErrorDialog(result.getErrorMessage());
		} else if (task.getTaskId()==_TASK_ID_GET_GOODS_DETAIL) {
			stopProgressDialog();
			this.showNetworkErrorDialog(result.getErrorMessage());
		}
		return true;
	}

	private void requestTakeOrder(OrderItemBean bean) {
		// The progress dialog is started before the request is sent and is closed in onTaskSuccess
		// or onTaskFailure under the same task id.
		WebServiceTask task = this.getNewSimplePostTask(_TASK_ID_TRY_TAKE_ORDER);
		this.startProgressDialog();
		// The order bean is tagged onto the task, although the success branch reads the order from
		// the reply.
		task.setTag(bean);
		this.bindProgressDialog(task);
		ServiceNet2.reqTakeOrder(task, bean.getOrderID());
	}
	private void requestGetTradeDetail(String orderID) {
		WebServiceTask task = this.getNewSimplePostTask(_TASK_ID_GET_TRADE_DETAIL);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		ServiceNet2.reqGetTradeDetail(task, orderID);
	}
	private void requestGetGoodsDetail(String goodsID) {
		WebServiceTask task = this.getNewSimplePostTask(_TASK_ID_GET_GOODS_DETAIL);
		this.startProgressDialog();
		this.bindProgressDialog(task);
		ServiceNet2.reqGetGoodsDetail(task, goodsID);
	}
	private void requestImage(String url, int taskID) {
		this.requestNewImageTask(url, taskID, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		this.initHeader(HEADER_MODE_BACK_TITLE);
		// Must be read before initView, because initView binds all three holders to this bean.
		this._orderBean = GlobalData.getInstance().selectedOrder;
		this._startMode = this.getIntent().getIntExtra(PARAM_START_MODE, START_MODE_VIEW_TRADE);
		this.initView();
		// Runs after initView, which looks up the buttons and layouts it changes; the instruction
		// tab is shown first.
		this.ajustHeadUI(true);
		if (this._orderBean.goodsHead.bitmap==null) {
			this.requestImage(this._orderBean.goodsHead.url, _TASK_ID_GET_GOODS_HEAD);
		}
		if (this._startMode==START_MODE_VIEW_TRADE) {
			this.setTitleTextById(R.string.title_activity_order_detail);
			if (this._orderBean.customerHead.bitmap==null) {
				this.requestImage(this._orderBean.customerHead.url, _TASK_ID_GET_CUST_HEAD);
			}
			// Trade mode also asks for the customer head, since the customer area is visible here.
			this.requestGetTradeDetail(this._orderBean.getOrderID());
		} else {//查看商品，没有购买按钮
			this.setTitleText("商品详情");
			// In goods mode the price, customer and button areas are hidden, so the take-order
			// button cannot be reached and no customer head is loaded.
			this._layoutPriceInfo.setVisibility(View.GONE);
			this._layoutCustInfo.setVisibility(View.GONE);
			this._layoutButtons.setVisibility(View.GONE);
			this.requestGetGoodsDetail(this._orderBean.getGoodsID());
		}
	}

	private void showGoods(GoodsBean b) {
		// Both pages are built as HTML by the goods bean and loaded with no base URL as UTF-8
		// text.
		this._webInstruction.loadDataWithBaseURL(null, b.getInstructionHtml(this), "text/html", "utf-8", null);
		this._webDataSheet.loadDataWithBaseURL(null, b.getAttributeHtml(this), "text/html", "utf-8", null);
	}
	
	/**
	 * True shows the instruction page and false the data sheet; the page being shown is scrolled
	 * back to the top each time.
	 */
	private void ajustHeadUI(boolean isInstruction) {
		if (isInstruction) {
			this._btnSelectInstruction.setTextColor(TEXT_COLOR_SELECTED);
			this._btnSelectDataSheet.setTextColor(TEXT_COLOR_NONE_SELECT);
			this._layoutInstruction.setVisibility(View.VISIBLE);
			this._layoutDataSheet.setVisibility(View.GONE);
			this._webInstruction.scrollTo(0, 0);
		} else {
			this._btnSelectInstruction.setTextColor(TEXT_COLOR_NONE_SELECT);
			this._btnSelectDataSheet.setTextColor(TEXT_COLOR_SELECTED);
			this._layoutInstruction.setVisibility(View.GONE);
			this._layoutDataSheet.setVisibility(View.VISIBLE);
			this._webDataSheet.scrollTo(0, 0);
		}
	}
	
	private void initView() {
		// The holders find their views under the window's decor view, so setContentView must
		// already have run.
		View root = this.getWindow().getDecorView();
		this._holderCust = new ViewHolderCustInfoA();
		this._holderGoods = new ViewHolderGoodsInfo();
		this._holderPrice = new ViewHolderOrderPricesAndTake();
		this._holderCust.initViewHolder(root);
		this._holderGoods.initViewHolder(root);
		this._holderPrice.initViewHolder(root);
		this._holderCust.setViewHolderData(this._orderBean);
		this._holderGoods.setViewHolderData(this._orderBean);
		this._holderPrice.setViewHolderData(this._orderBean);
		
		this._btnSelectInstruction = (Button)findViewById(R.id.btnSelectGoodsInstruction);
		this._btnSelectDataSheet = (Button)findViewById(R.id.btnSelectGoodsDataSheet);
		this._btnTakeOrder = (Button)findViewById(R.id.btnTakeOrder);
		this._layoutCustInfo = (LinearLayout)findViewById(R.id.layoutCustInfo);
		this._layoutPriceInfo = (LinearLayout)findViewById(R.id.layoutPriceInfo);
		this._layoutButtons = (LinearLayout)findViewById(R.id.layoutButtons);
		
		this._layoutInstruction = (LinearLayout)findViewById(R.id.layoutGoodsInstruction);
		this._layoutDataSheet = (LinearLayout)findViewById(R.id.layoutGoodsDataSheet);
		this._webInstruction = (WebView)findViewById(R.id.webViewInstruction);
		this._webDataSheet = (WebView)findViewById(R.id.webViewDataSheet);
		this._btnTakeOrder = (Button)findViewById(R.id.btnTakeOrder);
		
		this._btnSelectInstruction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ajustHeadUI(true);
			}
		});
		this._btnSelectDataSheet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ajustHeadUI(false);
			}
		});
		this._btnTakeOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickTakeOrder(v);
			}
		});
		
		// UTF-8 default encoding, JavaScript and zoom are set on the instruction WebView only; the
		// data-sheet WebView keeps its defaults.
		this._webInstruction.getSettings().setDefaultTextEncodingName("UTF-8");
		this._webInstruction.getSettings().setJavaScriptEnabled(true);
		this._webInstruction.getSettings().setSupportZoom(true); 
		this._webInstruction.setWebChromeClient(this._webChromeClient);
	}

	private void onClickTakeOrder(View v) {
		// The shared order bean is passed as the dialog parameter and comes back as param in
		// onConfirmClickYes.
		this.showYesNoDialog(_YES_NO_ID_TAKE_ORDER, this.getConfirmStringTakeOrder(this._orderBean), this._orderBean);
	}

	@Override
	public void onConfirmClickYes(int yesNoID, DialogInterface dialog, Object param) {
		if (yesNoID == _YES_NO_ID_TAKE_ORDER) {
			// The parameter is cast back to the OrderItemBean that was given when the dialog was
			// shown.
			this.requestTakeOrder((OrderItemBean)param);
		}
	}
}
