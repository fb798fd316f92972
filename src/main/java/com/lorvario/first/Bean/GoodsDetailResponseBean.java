/*
 * Parses a goods detail reply by handing the whole object to GoodsBean, which looks for "product".
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class GoodsDetailResponseBean extends ServerResponseBaseBean {
    public GoodsBean goodsBean;
    public boolean parseJson(String jsonString) {
        boolean b = false;
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
            super.parseJsonItem(jo);
            goodsBean = new GoodsBean();
            // The goods result is ignored, so true means only that nothing here threw.
            goodsBean.parseJsonItem(jo);
            b = true;
        } catch (Exception e) {

        }
        return b;
    }
}
