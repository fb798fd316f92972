/*
 * Parses a reply that holds a guide account: the base parse runs first, then the required
 * "account" object goes to GuideAccountBean.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class GuideAccountResponseBean extends ServerResponseBaseBean{
    public GuideAccountBean account;

    public boolean parseJsonItem(JSONObject jo) {
        boolean b=false;
        try{
            super.parseJsonItem(jo);
            account = new GuideAccountBean();
            // A missing "account" throws and gives false; otherwise the result is the account's
            // own parse result.
            b = account.parseJsonItem(jo.getJSONObject("account"));
        }catch (Exception x){

        }
        return  b;
    }
    public boolean parseJson(String jsonString) {
        boolean b = false;
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
            b = parseJsonItem(jo);
        } catch (Exception e) {

        }
        return b;
    }
}
