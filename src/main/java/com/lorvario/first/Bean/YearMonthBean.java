/*
 * Reads a year and a month from a JSON object, then orders or prints them as one calendar month.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

/**
 * A calendar year and month (1-12) that holds income, ordered oldest first.
 */
public class YearMonthBean implements IJsonToBean, Comparable<YearMonthBean> {
	public int year;
	public int month;

	@Override
	public boolean parseJsonItem(JSONObject itemJsonObject) {
		try {
			year = itemJsonObject.getInt("year");
			month = itemJsonObject.getInt("month");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int compareTo(YearMonthBean another) {
		// The year decides first: 2023/12 against 2024/1 gives 2023 - 2024 = -1, so December sorts
		// before the next January.
		return year != another.year ? year - another.year : month - another.month;
	}

	@Override
	public String toString() {
		return year + "年" + month + "月";
	}
}
