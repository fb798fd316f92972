/*
 * Maps one bank-card JSON object onto fields; parseJson only builds the object and delegates to
 * parseJsonItem.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class BankCardItemBean implements IJsonToBean,IJsonPraser{
    public String cardNo;
    public String receiverName;
    public boolean selected;
    public SimpleDataBean bank =new SimpleDataBean();
    @Override
    public boolean parseJsonItem(JSONObject data) {
        boolean b=false;
        try{
            // Absent keys give "" for the strings and false for the default flag, so the result is
            // still true. Only a thrown exception, such as from a null object, makes it false.
            receiverName = data.optString("receiver");
            cardNo = data.optString("cardno");
            selected = data.optBoolean("isdefault");
            bank.parseJsonItem(data.optJSONObject("bank"));
            b=true;
        }catch (Exception X){

        }
        return  b;
    }

    @Override
    public boolean parseJson(String jsonString) {
        boolean b=false;
        try{
            JSONObject jo = new JSONObject(jsonString);
            b= parseJsonItem(jo);
        }
        catch (Exception X){

        }
        return  b;
    }
}
