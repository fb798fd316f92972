/*
 * Holds a trade or order taken from a push payload. parseJsonItem reads the base fields, then the
 * object nested under the event name, copying its keys into public fields; the mode chosen at
 * construction decides how "status" is read. Any exception makes the parse return false, leaving
 * the fields that were read before it filled.
 */
package com.lorvario.first.pushbean;

import com.lorvario.first.Bean.OrderItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushOrderStatusChangedBean extends PushBaseBean implements Serializable {
    // "id"
    public String tradeID;

    //"product_id"
    public String productID;

    //"city"
    public String city;

    //"price"
    public double price;

    //"amount"
    public int amount;

    //"total"
    public double total;

    //"wechat_id": 零售商微信号
    public String weChatID;

    //"status"
    public int status;
    /**
     * Stays null when the payload has no "created_at".
     */
    public Date createdAt;

    //"user": nickname, headimgurl
    public String userNick, userHead;
    //"product": name, product_main_image, attribute_values
    public String productName;
    public String productHead;
    /**
     * Stays null unless the payload has a "product" object.
     */
    public List<String> attributes;

    /**
     * ITEM_MODE_TRADE parses "status" as a trade status; any other value parses it as an order
     * status.
     */
    public int _mode;
    public PushOrderStatusChangedBean(int mode) { _mode = mode; }

    /**
     * The base parse's result is ignored. getJSONObject throws when eventName is missing, so the
     * method returns false. Absent string keys become "" through optString, and absent numbers
     * become 0.
     */
    public boolean parseJsonItem(JSONObject jo, String eventName) {
        boolean ret = true;
        try {
            super.parseJsonItem(jo);
            JSONObject jm = jo.getJSONObject(eventName);
            {
                tradeID = jm.optString("id");
                productID = jm.optString("product_id");

                city = jm.optString("city");
                price = jm.optDouble("price", 0);
                amount = jm.optInt("amount", 0);
                total = jm.optDouble("total", 0);

                weChatID = jm.optString("wechat_id");

                // Without a "status" key the status is the fixed value 102, whatever the mode.
                if (jm.has("status")) {
                    if (_mode == OrderItemBean.ITEM_MODE_TRADE)
                        status = OrderItemBean.parseTradeStatus(jm.optString("status"));
                    else
                        status = OrderItemBean.parseOrderStatus(jm.optString("status"));
                } else {
                    status = 102;
                }

                if (jm.has("created_at")) {
                    // The value is read as epoch milliseconds; the current-time fallback applies
                    // only when the key exists but is not a number.
                    createdAt = new Date(jm.optLong("created_at", System.currentTimeMillis()));
                }

                // Without "user", userNick and userHead stay null.
                if (jm.has("user")) {
                    JSONObject ju = jm.getJSONObject("user");
                    userNick = ju.optString("nickname");
                    userHead = ju.optString("headimgurl");
                }

                if (jm.has("product")) {
                    JSONObject jp = jm.getJSONObject("product");
                    productName = jp.optString("name");
                    productHead = jp.optString("product_main_image");

                    attributes = new ArrayList<String>();

                    // A "product" without "attribute_values" throws here, so the parse returns
                    // false even though productName and productHead are already set.
                    JSONArray ja = jp.getJSONArray("attribute_values");
                    for(int i = 0; i < ja.length(); i++) {
                        attributes.add(ja.optString(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Unlike parseJsonItem, invalid JSON here returns false without printing a stack trace.
     */
    public boolean parseJson(String json, String eventName) {
        boolean ret = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            ret = parseJsonItem(jsonObject, eventName);
        } catch (Exception e) {
        }

        return ret;
    }
}
