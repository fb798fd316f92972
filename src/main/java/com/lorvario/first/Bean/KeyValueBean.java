/*
 * Describes one titled row that shows either text or an image, with an editable flag; key
 * identifies the row by one of the KEY_ constants. The constructors set only key, title, the
 * content and isEditable, so unread, hint and imageOnLeft start at 0, null and false.
 */
package com.lorvario.first.Bean;

import android.graphics.Bitmap;

public class KeyValueBean {
	public int key;
	public String title;
	public String value;
	public Bitmap image;
	public boolean isImage;
	public boolean isEditable;
	public boolean imageOnLeft;
	public int unread;
	public String hint;
	
	//keys
	static public final int KEY_HEAD_IMAGE = 1;
	static public final int KEY_REAL_NAME = 2;
	static public final int KEY_PHONE = 3;
	static public final int KEY_CITY = 4;
	static public final int KEY_CHANNEL = 5;
	static public final int KEY_STORE_NAME = 6;
	static public final int KEY_STORE_ADDR = 7;
	static public final int KEY_MANUFACTURE = 8;
	static public final int KEY_CITIZEN_ID = 9;
	static public final int KEY_PRODUCT = 10;
	
	/**
	 * Every key constant here has a distinct value, so a row's key matches exactly one of them.
	 */
	static public final int KEY_DEV_SERVER = 10000;

	static public final int KEY_BANK_LIST = 20;
	static public final int KEY_EMS_LIST = 21;
	
	/**
	 * Text row: isImage is false and image stays null.
	 */
	public KeyValueBean(int key, String title, String value, boolean isEditable){
		this.key = key;
		this.title = title;
		this.value = value;
		this.isImage = false;
		this.isEditable = isEditable;
	}
	/**
	 * Image row: isImage is true and value stays null.
	 */
	public KeyValueBean(int key, String title, Bitmap image, boolean isEditable){
		this.key = key;
		this.title = title;
		this.image = image;
		this.isImage = true;
		this.isEditable = isEditable;
	}
	
}
