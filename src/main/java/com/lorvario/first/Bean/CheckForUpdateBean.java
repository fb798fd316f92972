/*
 * Parses an update-check reply and reads the nested "version" object only when the error code is
 * success.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class CheckForUpdateBean extends ServerResponseBaseBean implements IJsonPraser {
    public boolean hasNewVersion;
    public String updateLink;
    public String updateMessage;
    public boolean forceUpdate;

    @Override
    public boolean parseJson(String jsonString) {
        boolean b=false;
        try{
            JSONObject jo = new JSONObject(jsonString);
            super.parseJsonItem(jo);
            if(errorCode==ServiceNet2.ERROR_CODE_SUCCESS){
                JSONObject ja = jo.optJSONObject("version");
                if(ja!=null){
                    // One "update" code drives both flags: 1 sets hasNewVersion, and 2 sets only
                    // forceUpdate, so a forced update has hasNewVersion false. A 0 or a missing
                    // value clears both.
                    hasNewVersion = ja.optInt("update")==1;
                    forceUpdate = ja.optInt("update")==2;
                    updateMessage =ja.optString("message");
                    updateLink = ja.optString("url");
                }
            }
             // The result is also true when the code is not success or "version" is absent.
             b=true;
        }catch (Exception x){
            x.printStackTrace();
        }
        return b;
    }
}
