/*
 * Represents one step of an order's trace. parseJsonItem turns order_status into a fixed message
 * in event and keeps created_at as text; compareTo orders the steps by that time.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Utils.UtilCommon;

import java.util.Date;

import org.json.JSONObject;

public class LogisticsBean implements IJsonToBean,Comparable<LogisticsBean>{
    public String event;
    public String timestamp;
    public String status;
    public int eventCode;
    public String param1;
    public String param2;
    @Override
    public boolean parseJsonItem(JSONObject itemJsonObject) {
        boolean ret = false;
        try {
            // optString gives "" for a missing key, so status is never null, and an absent or
            // unknown status falls through to the last branch.
            status = itemJsonObject.optString("order_status");
            if(status.equals("created")){
                event = "抢单成功，等待买家付款。";
            }else if(status.equals("paid")){
                event = "卖家已经支付，等待导购发货。";
            }else if(status.equals("delivered")){
                // param1 and param2 are set only for delivered and stay null for other statuses.
                // For example, name X and number 123 append a carrier line with X and a waybill
                // line with 123.
                param1 = itemJsonObject.optString("name");  //物流公司名称
                param2 = itemJsonObject.optString("number");
                event = "导购已经发货，等待货物送达。\n物流公司:"+param1+"\n运单号:"+ param2;
            }else if(status.equals("received")){
                event = "货物已经送达，等待买家签收。";
            }else if(status.equals("succeed")){
                event = "交易已经成功完成。";
            }else if(status.equals("closed")){
                event = "交易已关闭。";
            }else{
                event = "状态不明。";
            }
            // Kept as text; it is turned into a Date only in compareTo.
            timestamp = itemJsonObject.optString("created_at");
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * Orders by ascending time, so a sort puts the earliest step first. If reading either
     * timestamp or comparing throws, the result is 0 and the two entries count as equal.
     */
    @Override
    public int compareTo(LogisticsBean another) {
        int ret = 0;
        try {
            Date myDate  = UtilCommon.getDateFromString(this.timestamp);
            Date anotherDate = UtilCommon.getDateFromString(another.timestamp);
            ret = myDate.compareTo(anotherDate);
        } catch (Exception e) {
        }
        return ret;
    }

}
