/*
 * Parses the guide info reply into a GuiderItem when the error code is success.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class GuiderInfoResponseBean extends ServerResponseBaseBean implements IJsonPraser {
    public GuiderItem guiderItem;
    @Override
    public boolean parseJson(String jsonString) {
        boolean b=false;
        try{
            JSONObject jo = new JSONObject(jsonString);
            super.parseJsonItem(jo);
            if(errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
                // guiderItem is replaced before "guide_info" is read, so a missing key leaves an
                // empty item and returns false. The item's own parse result is ignored.
                guiderItem = new GuiderItem();
                JSONObject jx = jo.getJSONObject("guide_info");
                guiderItem.parseJsonItem(jx);

            }
            b=true;
        }catch (Exception x){

        }
        return b;
    }
}
