/*
 * Turns a cashing-balance reply into two amounts: parseJson builds the JSON object and hands it to
 * parseJsonItem, which runs the base parse and then reads the nested "balance" object.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

/**
 * parseJson reports success once the reply is an object; the amounts are read when present.
 */
public class AvaliableCashingResponseBean extends  ServerResponseBaseBean{
    public double totalCashing;
    public double avaliableCashing;
    public boolean parseJsonItem(JSONObject jo) {
        try {
            super.parseJsonItem(jo);
            JSONObject jm = jo.optJSONObject("balance");
            if(jm!=null){
                // A missing "total" or "redeem" gives 0. With no "balance" object, both fields
                // keep their earlier values.
                totalCashing = jm.optDouble("total",0);
                avaliableCashing = jm.optDouble("redeem",0);
            }
            return true;
        } catch (Exception e) {
            ;
        }
        return false;
    }

    public boolean parseJson(String jsonString) {
        boolean b = false;
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
            b = parseJsonItem(jo);
        } catch (Exception e) {
            ;
        }
        return b;
    }
}
