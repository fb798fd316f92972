/*
 * Parses the guide's bank card list and fills bankCardItemBeanList only when the error code is
 * success.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuiderCardNumberListResponseBean extends ServerResponseBaseBean {
    public List<BankCardItemBean> bankCardItemBeanList;
    public boolean parseJson(String jsonString) {
        boolean b=false;
        try{
            JSONObject jo = new JSONObject(jsonString);
            super.parseJsonItem(jo);
            if(errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
                // On success "cardlist" is required; without it the result is false. A non-success
                // code returns true and leaves the list untouched, which is null on a fresh
                // instance.
                JSONArray ja = jo.getJSONArray("cardlist");
                if(ja!=null){
                    bankCardItemBeanList  = new ArrayList<BankCardItemBean>();
                    for(int i=0;i<ja.length();i++){
                        BankCardItemBean nd = new BankCardItemBean();
                        // Cards that fail to parse are left out of the list.
                        if(nd.parseJsonItem(ja.getJSONObject(i)))
                            bankCardItemBeanList.add(nd);
                    }
                }
            }
            b=true;
        }catch (Exception x){
            x.printStackTrace();
        }
        return b;
    }
}
