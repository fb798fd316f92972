/*
 * Reads an order-trace reply. parseJson turns the string into a JSONObject and passes it to
 * parseJsonItem, which reads the shared response fields first and then, on success, builds
 * logisticsBeanList from order_traces. Exceptions in both methods are swallowed without logging
 * and give false.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsResponseBean extends ServerResponseBaseBean{
    public List<LogisticsBean> logisticsBeanList;
    @Override
    public boolean parseJsonItem(JSONObject jsonObj) {
        boolean ret = false;
        try {
            super.parseJsonItem(jsonObj);
            // The list is created only on success. Otherwise it keeps its previous value, which is
            // null on a new object.
            if(errorCode == ServiceNet2.ERROR_CODE_SUCCESS){
                logisticsBeanList = new ArrayList<LogisticsBean>();
                // On success order_traces is required. A missing key throws after the list is
                // created, so the list stays empty and false is returned. Entries that fail to
                // parse are skipped.
                JSONArray dataJSArray = jsonObj.getJSONArray("order_traces");
                for(int i = 0; i < dataJSArray.length(); i++){
                    JSONObject itemJs = dataJSArray.getJSONObject(i);
                    LogisticsBean bean = new LogisticsBean();
                    if(bean.parseJsonItem(itemJs))
                        logisticsBeanList.add(bean);
                }
            }
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public boolean parseJson(String jsonString) {
        boolean ret = false;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            ret = parseJsonItem(jsonObj);
        } catch (Exception e) {
        }
        return ret;
    }

}
