/*
 * Reads a login reply into the shared response fields and, on success, into a GuiderItem built
 * directly from guide_user. GuiderItem.parseJsonItem is not used here; guide_store and
 * guide_store_channel are plain strings stored as the store's name and its channel's name.
 */
package com.lorvario.first.Bean;

import com.lorvario.first.Biz.ServiceNet2;

import org.json.JSONObject;

public class LoginResponseBean extends ServerResponseBaseBean implements IJsonPraser {
	public GuiderItem guiderItem;

	@Override
	public boolean parseJson(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			super.parseJsonItem(jsonObject);
			try {
				// guiderItem is assigned only on success. After a non-success reply it keeps its
				// earlier value and the method still returns true.
				if (errorCode == ServiceNet2.ERROR_CODE_SUCCESS) {
					guiderItem = new GuiderItem();
					// If guide_user or any key read from it is missing, guiderItem is left partly
					// filled and the method returns false.
					JSONObject itemObject = jsonObject.getJSONObject("guide_user");
					guiderItem.id = itemObject.getString("id");
					guiderItem.firstName = itemObject.getString("firstname");
					guiderItem.lastName = itemObject.getString("lastname");
					guiderItem.realName = guiderItem.lastName + guiderItem.firstName;
					guiderItem.mobile = itemObject.getString("mobile_phone");
					guiderItem.store.storeName = itemObject.getString("guide_store");
					guiderItem.store.channel.name = itemObject.getString("guide_store_channel");
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
