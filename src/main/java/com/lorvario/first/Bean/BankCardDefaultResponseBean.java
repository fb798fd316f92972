/*
 * Parses the reply that carries one bank card, and builds a BankCardItemBean only when the error
 * code is success.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class BankCardDefaultResponseBean extends ServerResponseBaseBean {
    public BankCardItemBean bankCardItemBean;
    public boolean parseJson(String jsonString) {
        boolean b = false;
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
            super.parseJsonItem(jo);
            // On success "card" must exist, or getJSONObject throws and the result is false; any
            // other code returns true and leaves bankCardItemBean as it was.
            if(errorCode==ServiceNet2.ERROR_CODE_SUCCESS) {
                JSONObject jm = jo.getJSONObject("card");
                bankCardItemBean = new BankCardItemBean();
                b = bankCardItemBean.parseJsonItem(jm);
            }else
                b=true;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return b;
    }
}
