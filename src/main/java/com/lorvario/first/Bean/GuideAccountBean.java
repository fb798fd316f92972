/*
 * Maps a guide account object: id, card number, name, balance amounts and bank, each read only
 * when its key is present.
 */
package com.lorvario.first.Bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class GuideAccountBean implements IJsonToBean{
    public String accountID;
    public double cashingTotal;
    public double cashingAvaliable;
    public  boolean isHavingCardNumber;
    public  String cardNumber;
    public String accountName;
    public  SimpleDataBean bank = new SimpleDataBean();
    @Override
    public boolean parseJsonItem(JSONObject jo) {
        try{
            // Absent keys leave the earlier field values, so a reused instance keeps old data.
            // isHavingCardNumber then reflects whatever cardNumber holds.
            if(jo.has("id")){
                accountID = jo.optString("id");
            }
            if(jo.has("card_num")) {
                cardNumber = jo.optString("card_num");
            }
            if(jo.has("name")) {
                accountName = jo.optString("name");
            }
            isHavingCardNumber = !TextUtils.isEmpty(cardNumber);
            if(jo.has("balance")) {
                JSONObject balance = jo.optJSONObject("balance");
                if(balance!=null){
                    // With no default given, optDouble returns NaN for a missing "cash" or
                    // "total".
                    cashingAvaliable = balance.optDouble("cash");
                    cashingTotal = balance.optDouble("total");
                }
            }
            if(jo.has("bank")) {
                JSONObject bk = jo.optJSONObject("bank");
                if(bk!=null){
                    // The bank object is read with "id" and "name" as its key names.
                    bank.parseJsonItem(bk,"id","name");
                }
            }
            return true;
        }catch (Exception x){

        }
        return false;
    }
}
