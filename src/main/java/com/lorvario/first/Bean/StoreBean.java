/*
 * Holds one store record read from JSON: id, name, address, an activation flag and four nested
 * lookup items for province, city, area and channel. The constructor creates the nested items
 * because parseJsonItem writes into their fields in place. Any missing key throws, the trace is
 * printed and the result is false, possibly with earlier fields already set.
 */
package com.lorvario.first.Bean;

import org.json.JSONObject;

public class StoreBean implements IJsonToBean{
	public String id;
	
	/**
	 * 省
	 */
	public SimpleDataBean province;
	
	/**
	 * 市
	 */
	public SimpleDataBean city;
	
	/**
	 * 区
	 */
	public SimpleDataBean area;
	
	/**
	 * 渠道
	 */
	public SimpleDataBean channel;
	
	/**
	 * 商店名字
	 */
	public String storeName;
	
	/**
	 * 地址
	 */
	public String address;
	
	/**
	 * 是否已激活
	 */
	public boolean activated;
	
	public StoreBean(){
		this.province=new SimpleDataBean();
		this.city=new SimpleDataBean();
		this.area=new SimpleDataBean();
		this.channel=new SimpleDataBean();
	}
	
	@Override
	public boolean parseJsonItem(JSONObject jroot) {
		try{
			this.id=jroot.getString("id");
			
			JSONObject jprov=jroot.getJSONObject("province");
			this.province.id=jprov.getString("id");
			this.province.name=jprov.getString("name");
			this.province.code=jprov.getString("code");
			
			JSONObject jcity=jroot.getJSONObject("city");
			this.city.id=jcity.getString("id");
			this.city.name=jcity.getString("name");
			this.city.code=jcity.getString("code");
			// City and area also keep the code of the level above them, which links a city to its
			// province and an area to its city.
			this.city.parentCode=jcity.getString("province_code");
			
			JSONObject jarea=jroot.getJSONObject("area");
			this.area.id=jarea.getString("id");
			this.area.name=jarea.getString("name");
			this.area.code=jarea.getString("code");
			this.area.parentCode=jarea.getString("city_code");
			
			JSONObject jchannel=jroot.getJSONObject("store_channel");
			this.channel.id=jchannel.getString("id");
			this.channel.name=jchannel.getString("name");
			
			this.storeName=jroot.getString("name");
			this.address=jroot.getString("address");
			// Activated unless actived_at reads as the text null in any letter case; e.g. a
			// timestamp gives true, while "NULL" gives false.
			this.activated=!jroot.getString("actived_at").toLowerCase().equals("null");
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Copies only the id; the nested items and all other fields keep their current values.
	 */
	public void copyFrom(StoreBean src){
		this.id=src.id;
	}

}
