/*
 * Holds one trade or order for display, built from one of three sources: a JSON object via
 * parseJsonItem, a status-change push via the second constructor, or another item via copyFrom.
 * itemMode, fixed at construction, decides whether status strings go through parseTradeStatus or
 * parseOrderStatus. Status labels and descriptions are derived from the numeric status on each
 * call, and items sort by modifiedAt as a string, falling back to orderID.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Base.MyLog;
import com.lorvario.first.Utils.UtilCommon;
import com.lorvario.first.pushbean.PushOrderStatusChangedBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItemBean implements  IJsonToBean, IJsonPraser, Comparable<OrderItemBean> {
	
	public static final int ITEM_MODE_TRADE=1;
	public static final int ITEM_MODE_ORDER=2;
	
	/**
	 * Caps how many attribute values parseJsonItem keeps in goodsTags.
	 */
	private static final int MAX_SUPPORT_TAGS_COUNT=4;
	
	public static final int ORDER_STATUS_NONE=0;
	public static final int ORDER_STATUS_UNTAKE=1;
	public static final int ORDER_STATUS_TAKING=2;
	public static final int ORDER_STATUS_TAKED=3;
	public static final int ORDER_STATUS_CUST_UNPAY=4;//商品已经抢到、等待买家付款
	public static final int ORDER_STATUS_UNSEND=5;//买家已付款、等待卖家发货
	public static final int ORDER_STATUS_CUST_UNRECV=6;//卖家已发货、等待买家收货
	public static final int ORDER_STATUS_CLOSED=7;//交易关闭
	public static final int ORDER_STATUS_SUCCESS=8;//买家已收货、款项转入卖家账户
	public static final int ORDER_STATUS_RETURN_REQ=10;//买家申请退货/卖家未申请退款之前的状态
	public static final int ORDER_STATUS_RETURNNING=11;//买家退货中
	public static final int ORDER_STATUS_RETURN_RECV=12;//卖家已确认收货
	public static final int ORDER_STATUS_REFUND=20;//退款
	public static final int ORDER_STATUS_EXCHANGE_REQ=30;//换货
	
	/**
	 * ITEM_MODE_TRADE or ITEM_MODE_ORDER; parseStatus branches on it, and the push constructor
	 * copies orderID only in trade mode.
	 */
	private int itemMode;
	
	/**
	 * 订单ID。 itemMode=TRADE 此ID为交易ID，itemMode=ORDER 此ID为订单ID
	 */
	private String orderID;
	
	private String goodsID;
	
	/**
	 * 订单号。 itemMode=TRADE 此ID为空，itemMode=ORDER 此ID为正常订单号
	 */
	public String orderNum;
	
	public String tradeID;

	/**
	 * 目标城市
	 */
	public String distance;
	public String targetUserID;
	
	private String customerUserID;
	
	public String customerName;
	
	public MediaBean goodsHead;
	
	public String goodsName;
	
	public int amount;
	public double price;
	public double totalPrices;
	
	public int status;
	private String statusText;
	
	private String statusDesciption;
	
	/**
	 * Holds created_at, updated_at or the last trace time, whichever parseJsonItem read last;
	 * compareTo and SelfMessageBaseBean order by it as plain strings.
	 */
	private String modifiedAt;
	
	public MediaBean customerHead;
	private String customerRealName;
	private String customerPhone;
	private String customerAddress;
	private String emsName;
	private String emsNumber;
	
	/**
	 * 商品标签
	 */
	public List<String> goodsTags;
	
	/**
	 * 物流跟踪
	 */
	public List<LogisticsBean> orderTraces;
	
	/**
	 * 商品URL
	 */
	public String goodsUrl;
	
	/**
	 * 退货原因
	 */
	public String returnWhy;
	
	public List<MediaBean> returnAttachment;
	
	/**
	 * Orders by modifiedAt when both sides have it, else by orderID; a null orderID or null
	 * argument throws inside the try and the pair compares as equal (0).
	 */
	@Override
	public int compareTo(OrderItemBean another) {
		int ret = 0;
		try {
			// Character order matches time order only when both stamps share one zero-padded
			// layout, such as year-month-day followed by hour and minute.
			if(modifiedAt!=null && another!=null && another.modifiedAt!=null) {
				ret = modifiedAt.compareTo(another.modifiedAt);
			} else {
				ret = orderID.compareTo(another.orderID);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	public String getModifiedAt() {
		return modifiedAt;
	}

	public void setModifiedAt(String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public String getStatusText() {
		return getStatusText(status);
	}
	
	/**
	 * Maps a status code to its display label; codes without a case, such as ORDER_STATUS_UNTAKE
	 * or ORDER_STATUS_RETURNNING, get the unknown-status label.
	 */
	public static String getStatusText(int s) {
		String text="状态不明";
		switch(s) {
		case ORDER_STATUS_CLOSED:
			text = "交易关闭";
			break;
		case ORDER_STATUS_CUST_UNPAY:
			text = "待支付";
			break;
		case ORDER_STATUS_CUST_UNRECV:
			text = "待买家收货";
			break;
		case ORDER_STATUS_REFUND:
			text = "退款";
			break;
		case ORDER_STATUS_RETURN_REQ:
			text = "退货";
			break;
		case ORDER_STATUS_SUCCESS:
			text = "交易成功";
			break;
		case ORDER_STATUS_UNSEND:
			text = "待发货";
			break;
			default:
				break;
		}
		return text;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * Rebuilds the description from status on every call and stores it in statusDesciption,
	 * overwriting any value set through the setter. In the shipped state the carrier name and
	 * waybill number come from the null-safe getters, so missing values show as empty text.
	 */
	public String getStatusDesciption() {
		String description="";
		switch(status) {
		case ORDER_STATUS_CLOSED:
			description = "交易已关闭";
			break;
		case ORDER_STATUS_CUST_UNPAY:
			description = "抢单成功，等待买家付款";
			break;
		case ORDER_STATUS_CUST_UNRECV:
			description = getEmsName()+"已揽件，运单号"+getEmsNumber()+"";
			break;
		case ORDER_STATUS_SUCCESS:
			description = "买家已收货，货款已转入您的余额";
			break;
		case ORDER_STATUS_UNSEND:
			description = "买家已付款，等待卖家发货";
			break;
			default:
				break;
		}
		statusDesciption=description;
		return statusDesciption;
	}

	public void setStatusDesciption(String statusDesciption) {
		this.statusDesciption = statusDesciption;
	}
	
	/**
	 * Returns "" instead of null, as the phone, address and shipping getters do, so callers can
	 * concatenate the result directly.
	 */
	public String getCustomerRealName() {
		if(customerRealName==null) {
			return "";
		} else {
			return customerRealName;
		}
	}

	public void setCustomerRealName(String customerRealName) {
		this.customerRealName = customerRealName;
	}

	public String getCustomerPhone() {
		if(customerPhone==null) {
			return "";
		} else {
			return customerPhone;
		}
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getCustomerAddress() {
		if(customerAddress==null) {
			return "";
		} else {
			return customerAddress;
		}
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getCustomerUserID() {
		return customerUserID;
	}

	public void setCustomerUserID(String customerUserID) {
		this.customerUserID = customerUserID;
	}
	
	public String getEmsName() {
		if(emsName==null) {
			return "";
		}
		return emsName;
	}

	public void setEmsName(String emsName) {
		this.emsName = emsName;
	}

	public String getEmsNumber() {
		if(emsNumber==null) {
			return "";
		}
		return emsNumber;
	}

	public void setEmsNumber(String emsNumber) {
		this.emsNumber = emsNumber;
	}

	/**
	 * Starts at ORDER_STATUS_NONE with empty media and list holders, so parseJsonItem can set
	 * goodsHead.url and add traces without null checks.
	 */
	public OrderItemBean(int itemMode) {
		status=ORDER_STATUS_NONE;
		this.itemMode=itemMode;
		init();
	}
	
	private void init() {
		customerHead=new MediaBean();
		goodsHead=new MediaBean();
		goodsTags=new ArrayList<String>();
		orderTraces=new ArrayList<LogisticsBean>();
		returnAttachment=new ArrayList<MediaBean>();
	}
	
	/**
	 * init() runs first because the customerHead and goodsHead urls and goodsTags are filled
	 * below; in order mode orderID is left null.
	 */
	public OrderItemBean(PushOrderStatusChangedBean bean) {
		init();
		this.itemMode=bean._mode;
		if(itemMode==ITEM_MODE_TRADE) {
			orderID=bean.tradeID;
		}
		goodsID=bean.productID;
		distance=bean.city;
		status=bean.status;
		price=bean.price;
		amount=bean.amount;
		totalPrices=bean.total;
		targetUserID=bean.weChatID;
		modifiedAt=UtilCommon.getDateString(bean.createdAt);
		customerName=bean.userNick;
		customerHead.url=bean.userHead;
		goodsName=bean.productName;
		goodsHead.url=bean.productHead;
		// A null attributes list throws NullPointerException out of the constructor.
		for(String x:bean.attributes) {
			goodsTags.add(x);
		}
	}
	
	private void parseStatus(String st) {
		if(itemMode==ITEM_MODE_TRADE) {
			status=parseTradeStatus(st);
		} else {
			status=parseOrderStatus(st);
		}
	}
	
	/**
	 * Unknown strings fall back to ORDER_STATUS_CLOSED, so only "created" and "taken" yield open
	 * states; a null string throws.
	 */
	public static int parseTradeStatus(String st) {
		int status=ORDER_STATUS_CLOSED;
		if(st.equals("closed")) {
			status=ORDER_STATUS_CLOSED;
		} else
		if(st.equals("created")) {
			status=ORDER_STATUS_UNTAKE;
		} else
		if(st.equals("taken")) {
			status=ORDER_STATUS_TAKED;
		}
		return status;
	}
	
	/**
	 * Unlike the trade mapping, unknown strings give ORDER_STATUS_NONE; e.g. "paid" yields
	 * ORDER_STATUS_UNSEND (5) and "refund" yields 20.
	 */
	public static int parseOrderStatus(String st) {
		int status=ORDER_STATUS_NONE;
		if(st.equals("created")) {
			status=ORDER_STATUS_CUST_UNPAY;
		} else
		if(st.equals("paid")) {
			status=ORDER_STATUS_UNSEND;
		} else
		if(st.equals("delivered")) {
			status=ORDER_STATUS_CUST_UNRECV;
		} else
		if(st.equals("succeed")) {
			status=ORDER_STATUS_SUCCESS;
		} else
		if(st.equals("closed")) {
			status=ORDER_STATUS_CLOSED;
		} else
		if(st.equals("refund")) {
			status=ORDER_STATUS_REFUND;
		}
		MyLog.d("ORDER", "status=>"+st+"/"+status);
		return status;
	}
	
	/**
	 * id, amount, guide_total, created_at and status are required: a missing one throws, the stack
	 * trace is printed and false is returned, with fields read before it already set. Other keys
	 * are optional and leave earlier values when absent.
	 */
	@Override
	public boolean parseJsonItem(JSONObject jo) {
		boolean ret=false;
		try {
			orderID = jo.getString("id");
			if(jo.has("number")) {
				orderNum=jo.getString("number");
			}
			// optDouble yields NaN, not 0, when guide_price is absent.
			price=jo.optDouble("guide_price");
			amount=jo.getInt("amount");
			tradeID=jo.optString("trade_id");
			totalPrices = jo.getDouble("guide_total");
			modifiedAt=jo.getString("created_at");
			if(jo.has("updated_at")) {
				modifiedAt=jo.optString("updated_at");
			}
			String st = jo.getString("status");
			if(jo.has("city")) {
				distance=jo.getString("city");
			}
			// Sets status from the top-level string first; the last trace below may overwrite it.
			parseStatus(st);
			// When a last trace exists, its order_status and created_at win over the top-level
			// values, and carrier name and number are taken only for a "delivered" trace. An
			// absent order_status reads as "", giving NONE in order mode or CLOSED in trade mode.
			if(jo.has("last_trace")) {
				JSONObject jt = jo.optJSONObject("last_trace");
				if(jt!=null) {
					String tt=jt.optString("order_status");
					parseStatus(tt);
					modifiedAt=jt.optString("created_at", modifiedAt);
					if(tt.equals("delivered")) {
						emsName=jt.optString("name");
						emsNumber=jt.optString("number");
					}
				}
			}
			targetUserID=jo.optString("wechat_user_id");
			if(jo.has("user_id")) {
				customerUserID = jo.getString("user_id");
			}
			if(jo.has("user")) {
				JSONObject ju = jo.getJSONObject("user");
				customerName = ju.optString("nickname");
				// Replaces the holder made by init() instead of writing into it, so a MediaBean
				// referenced elsewhere is left unchanged.
				customerHead = new MediaBean();
				customerHead.url=ju.optString("headimgurl");
				if(ju.has("shipping_addr")) {
					JSONObject jadr = ju.getJSONObject("shipping_addr");
					// isNull is true for both a missing key and JSON null, so absent address parts
					// keep their previous value and the getters may return "".
					if(!jadr.isNull("name")) {
						customerRealName = jadr.optString("name");
					}
					if(!jadr.isNull("mobile_phone")) {
						customerPhone = jadr.optString("mobile_phone");
					}
					if(!jadr.isNull("address")) {
						customerAddress = jadr.optString("address");
					}
				}
			}
			
			if(jo.has("product_id")) {
				goodsID = jo.optString("product_id");
			}
			if(jo.has("product")) {
				JSONObject jp = jo.optJSONObject("product");
				goodsName=jp.optString("name");
				if(jp.has("product_images")) {
					JSONArray ja = jp.getJSONArray("product_images");
					// The i < 1 bound takes at most the first image.
					for(int i = 0; i < 1 && i < ja.length(); i++) {
						goodsHead.url = ja.optJSONObject(i).getString("name");
					}
				}
				if(jp.has("attributes")) {
					// A fresh list replaces the earlier one; values follow the JSON object's key
					// iteration order and only the first MAX_SUPPORT_TAGS_COUNT are kept, e.g. six
					// attributes keep four.
					goodsTags=new ArrayList<String>();
					JSONObject jx=jp.optJSONObject("attributes");
					if(jx!=null) {
						Iterator<String> keys = jx.keys();
			            while (keys.hasNext()) {
			            	String key=keys.next();
			            	String val=jx.optString(key);
			            	if(goodsTags.size()<MAX_SUPPORT_TAGS_COUNT) {
				            	goodsTags.add(val);
			            	}
			            }
					}
				}
			}
			
			if(jo.has("order_traces")) {
				JSONArray ja = jo.getJSONArray("order_traces");
				// Traces that fail LogisticsBean parsing are skipped; good ones are appended to
				// the existing list, so parsing twice into one item accumulates them.
				for (int i = 0; i < ja.length(); i++) {
					LogisticsBean bean=new LogisticsBean();
					if(bean.parseJsonItem(ja.getJSONObject(i))) {
						orderTraces.add(bean);
					}
				}
			}
			ret=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Always returns false; this bean is filled through parseJsonItem, as OrderDetailResponseBean
	 * does.
	 */
	@Override
	public boolean parseJson(String json) {
		return false;
	}

	/**
	 * Copies the summary fields while keeping this item's own MediaBean and list instances: the
	 * heads are copied into, and goodsTags is cleared and refilled. goodsID, orderNum, tradeID,
	 * customer contact, shipping data, traces and itemMode keep their current values.
	 */
	public void copyFrom(OrderItemBean item) {
		this.orderID=item.orderID;
		this.goodsName=item.goodsName;
		this.distance=item.distance;
		this.modifiedAt=item.modifiedAt;
		this.status=item.status;
		this.statusText=item.statusText;
		this.statusDesciption=item.statusDesciption;
		this.price=item.price;
		this.amount=item.amount;
		this.customerName=item.customerName;
		if(this.customerHead==null) {
			this.customerHead=new MediaBean();
		}
		this.customerHead.copyFrom(item.customerHead);
		if(this.goodsHead==null) {
			this.goodsHead=new MediaBean();
		}
		this.goodsHead.copyFrom(item.goodsHead);
		if(this.goodsTags==null) {
			this.goodsTags=new ArrayList<String>();
		}
		this.goodsTags.clear();
		if(item.goodsTags!=null) {
			this.goodsTags.addAll(item.goodsTags);
		}
		this.goodsUrl=item.goodsUrl;
	}
	
}
