/*
 * Holds one income record, built either locally from a catalog item or from a list_income entry of
 * the server reply.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Utils.UtilCommon;

import java.util.Date;

import org.json.JSONObject;

public class IncomeItem implements IJsonToBean{
	public int cateID;
	public String cateName;
	public int incomeID;
	public int amount;
	public double total;
	public Date createTime;
	public String note;
	public String imageFile;
	public boolean isHeader;
	public IncomeItem(){}
	/**
	 * total is amount times the category's per-unit reward, so 3 units at 2.5 give 7.5. incomeID
	 * and createTime stay unset.
	 */
	public IncomeItem(IncomeCatelogItem catItem, int amount, String note){
		cateID = catItem.cateID;
		this.amount = amount;
		this.cateName = catItem.cateName;
		this.note = note;
		this.total = amount * catItem.reward;
	}
	
	/**
	 * ctlg_id, id and income_amount must be integer text and income decimal text. A missing key or
	 * a number that will not parse returns false. note, imageFile and isHeader are never set from
	 * JSON.
	 */
	@Override
	public boolean parseJsonItem(JSONObject itemJsonObject) {
		boolean ret = false;
		try 
		{
			cateID = Integer.parseInt(itemJsonObject.getString("ctlg_id"));
			cateName = itemJsonObject.getString("ctlg");
			incomeID = Integer.parseInt(itemJsonObject.getString("id"));
			amount = Integer.parseInt(itemJsonObject.getString("income_amount"));
			total = Double.parseDouble(itemJsonObject.getString("income"));
			createTime = UtilCommon.getDateFromString(itemJsonObject.getString("created_at"));
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
