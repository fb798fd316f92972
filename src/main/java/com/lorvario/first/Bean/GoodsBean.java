/*
 * Holds a product's name, its non-main images and its attribute pairs, all parsed from a reply's
 * "product" object. It renders the images and the attributes as simple HTML tables.
 */
package com.lorvario.first.Bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsBean implements IJsonToBean {
    public List<MediaBean> instruction;
    public List<GoodsAttribute> attributes;
    public String goodsName;

    /**
     * Both lists start empty and parseJsonItem appends to them, so parsing twice into one instance
     * duplicates entries.
     */
    public GoodsBean(){
        instruction = new ArrayList<MediaBean>();
        attributes = new ArrayList<GoodsAttribute>();
    }
    public String getInstructionHtml(Context ctx){

        String html = "<html><body><table>{0}</table></body></html>";
        String row ="<tr><td><img style=\"display:block;width:100%;\" src='{1}' /></td></tr>";
        String rows="";
        if(instruction!=null) {
            // Sorts instruction in place by MediaBean's own ordering, so the stored list order
            // changes too; each image becomes one full-width row.
            Collections.sort(instruction);
            for(MediaBean mediaBean:instruction){
                rows +=row.replace("{1}",mediaBean.url);
            }
        }
        // With no images the result is "", not a page.
        if(rows.length()>0)
            return html.replace("{0}",rows);
        else
            return "";
    }
    public String getAttributeHtml(Context ctx){
        String html = "<html><body><table border=1 cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse\" bordercolor=\"#111111\" width=100%>{0}</table></body></html>";
        String row ="<tr><td width=50%>{1}</td><td width=50%>{2}</td></tr>";
        String rows="";
        if(attributes!=null) {
            for(int i=0;i<attributes.size();i++){
                // Names and values go into the cells as given, one row per attribute in list
                // order. An empty list returns null, unlike the "" from getInstructionHtml.
                rows +=row.replace("{1}",attributes.get(i).name).replace("{2}",attributes.get(i).value);
            }
        }
        if(rows.length()>0)
            return html.replace("{0}",rows);
        else
            return null;


    }
    @Override
    public boolean parseJsonItem(JSONObject jsonObject_product) {
        boolean b=false;
        try{
            // Without a "product" key nothing is read and the result is still true. A "product"
            // that is not an object makes jo null, and the parse fails.
            if(jsonObject_product.has("product")) {
                JSONObject jo = jsonObject_product.optJSONObject("product");
                goodsName = jo.getString("name");
                JSONArray ja = jo.getJSONArray("product_images");
                if (ja != null) {
                    for(int i=0;i<ja.length();i++){
                        MediaBean media = new MediaBean();
                        media.url = ja.getJSONObject(i).getString("name");
                        // order is set only when the image has one. Images with a non-zero "main"
                        // are skipped, and a missing main counts as 0.
                        if(ja.getJSONObject(i).has("order"))
                        media.order = ja.getJSONObject(i).getInt("order");
                        int main =ja.getJSONObject(i).optInt("main",0);
                        if(main==0)
                            instruction.add(media);
                    }

                }
                JSONObject jx = jo.optJSONObject("attributes");
                if (jx != null) {
                    Iterator<String> it = jx.keys();
                    while(it.hasNext()) {
                        String key = it.next();
                        String val = jx.getString(key);
                        GoodsAttribute atr = new GoodsAttribute();
                        atr.name = key;
                        atr.value = val;
                        attributes.add(atr);
                    }
                }
            }
            b=true;
        }catch (Exception x){

        }
        return b;
    }
}
