/*
 * Models a guide's profile and fills it from JSON. parseJsonItem copies the contact, identity,
 * score and rank fields, builds realName and a slash-joined brandName, sets authenticated from
 * status, and passes the guide_store object to the embedded StoreBean. The static parseJson takes
 * the objects that BaseBean.parseJsonArray finds under guide_user and keeps only those that parse
 * fully. copyFrom copies a subset of the display fields from another instance.
 */
package com.lorvario.first.Bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//领队信息
public class GuiderItem implements IJsonToBean{
	// 名
	public String firstName;
	// 姓
	public String lastName;
	// 姓名
	public String realName;
	public String id;
	// 头像url
	public String headPortrait;

	// 电话号码
	public String mobile;
	// 店铺信息
	public StoreBean store = new StoreBean();
	// 领队头像
	public Bitmap headImage;
	// 领队评分
	public String score;
	// 领队排名
	public String rank;
	// 是否通过验证
	public boolean authenticated;
	// 今日任务说明
	public String instruction;
	// 抢答信息
	public String anwseredQuestion;
	// 身份证号码
	public String citizenID;
	
	public List<SimpleDataBean> brands = new ArrayList<SimpleDataBean>();
	public String brandName;
	public SimpleDataBean product = new SimpleDataBean();
	
	public SimpleDataBean platform = new SimpleDataBean();
	
	private static final String TAG = "GuideItem";
	/**
	 * Returns true only if every required key was read. On an exception it returns false, but
	 * fields assigned before the failing key keep their new values. id, score, rank and category
	 * are optional; lastname, firstname, head_portrait, mobile_phone, id_card, status and
	 * guide_store are required.
	 */
	@Override
	public boolean parseJsonItem(JSONObject itemJsonObject) {
		boolean ret = false;
		try {
			if(itemJsonObject.has("id"))
				id = itemJsonObject.getString("id");
			lastName = itemJsonObject.getString("lastname");
			firstName = itemJsonObject.getString("firstname");
			// Family name comes first: lastname "A" and firstname "B" give "AB".
			realName = lastName + firstName;
			headPortrait = itemJsonObject.getString("head_portrait");
			mobile = itemJsonObject.getString("mobile_phone");
			citizenID = itemJsonObject.getString("id_card");
			if(itemJsonObject.has("score"))
			    score = itemJsonObject.getString("score");
			if(itemJsonObject.has("rank"))
			    rank = itemJsonObject.getString("rank");
			
			if(itemJsonObject.has("category")){
			    JSONObject productJson = itemJsonObject.getJSONObject("category");
			    product.id = productJson.getString("id");
			    product.name = productJson.getString("name");
			    // brandName is reset only when category is present. brands is appended to without
			    // being cleared, so a second parse on the same object adds duplicates. When
			    // category is present, a missing brands key throws and fails the whole parse.
			    brandName = "";
			    JSONArray brandJsArray = itemJsonObject.getJSONArray("brands");
			    if(brandJsArray != null)
			    for(int i = 0; i < brandJsArray.length(); i++){
			        JSONObject brandJson = brandJsArray.getJSONObject(i);
			        SimpleDataBean bean = new SimpleDataBean();
			        bean.id = brandJson.getString("id");
			        bean.name = brandJson.getString("name");
			        brands.add(bean);
			        // A separator goes before every name but the first, so names X, Y and Z give
			        // "X/Y/Z".
			        brandName += i == 0 ? "" : "/";
			        brandName += bean.name;
			    }
			}
			
			String auth = itemJsonObject.getString("status");
			// The match ignores case, so "AUDITED" counts as authenticated; any other status gives
			// false.
			authenticated = auth.equalsIgnoreCase("audited");
			
			// The StoreBean's return value is ignored, so this step fails the parse only by
			// throwing.
			store.parseJsonItem(itemJsonObject.getJSONObject("guide_store"));
			
			
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Never returns null. A null list from BaseBean.parseJsonArray yields an empty list, and items
	 * whose parseJsonItem returns false are dropped.
	 */
	static public List<GuiderItem> parseJson(String jsonString) {	
		List<JSONObject> objects = BaseBean.parseJsonArray(jsonString, "guide_user");
		List<GuiderItem> result = new ArrayList<GuiderItem>();
		if (objects != null) {
			for (int i = 0; i < objects.size(); i++) {
				JSONObject obj = objects.get(i);
				GuiderItem newItem = new GuiderItem();
				if (newItem.parseJsonItem(obj)) {
					result.add(newItem);
				}
			}
		}
		return result;

	}

	/**
	 * Does nothing for a null source. store gets a new StoreBean rather than the source's. id,
	 * first and last names, citizenID, authenticated and the brand, product and platform fields
	 * keep this object's values.
	 */
	public void copyFrom(GuiderItem source) {
		if (source != null) {
			realName = source.realName;
			headPortrait = source.headPortrait;
			mobile = source.mobile;
			store = new StoreBean();
			headImage = source.headImage;
			score = source.score;
			rank = source.rank;
			anwseredQuestion = source.anwseredQuestion;
			instruction = source.instruction;
		}
	}
}
