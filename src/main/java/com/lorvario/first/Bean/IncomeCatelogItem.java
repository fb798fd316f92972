/*
 * Describes one income category with its per-unit reward. The two-argument constructor builds one
 * locally; parseJsonItem reads one from a list_catalog entry.
 */
package com.lorvario.first.Bean;

import java.util.Date;

import org.json.JSONObject;

public class IncomeCatelogItem implements IJsonToBean{
	public int cateID;
	public String cateName;
	public double reward;
	public Date createTime;
	public boolean alive;
	public IncomeCatelogItem(){}
	public IncomeCatelogItem(String catelog, double price){
		cateName = catelog;
		reward = price;
	}
	@Override
	public boolean parseJsonItem(JSONObject itemJsonObject) {
		boolean ret = false;
		try {
			// id must be integer text and ctlg_reward decimal text, or false is returned.
			// createTime and alive are never set here.
			cateID = Integer.parseInt(itemJsonObject.getString("id"));
			cateName = itemJsonObject.getString("ctlg");
			reward = Double.parseDouble(itemJsonObject.getString("ctlg_reward"));
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
