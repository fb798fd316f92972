/*
 * Holds one category's income totals, filled by parseJsonItem from one list_total entry; cateID,
 * year and month are not set by it.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class IncomeByCatelogItem implements IJsonToBean{
	public String percent;
	public String cateName;
	public int cateID;
	public int amount;
	public double income;
	public int year;
	public int month;
	
	@Override
	public boolean parseJsonItem(JSONObject itemJsonObject) {
		boolean ret = false;
		try 
		{
			cateName = itemJsonObject.getString("catalog_name");
			percent = itemJsonObject.getString("percent");
			// Both totals arrive as text. amount_total must parse as an integer and income_total
			// as a double, or the method returns false with the earlier fields already set.
			amount = Integer.parseInt(itemJsonObject.getString("amount_total"));
			income = Double.parseDouble(itemJsonObject.getString("income_total"));
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
