/*
 * Holds one media item, referenced by file, url or uid, with its bitmap and a sort order.
 */
package com.lorvario.first.Bean;

import android.graphics.Bitmap;

import java.io.File;

public class MediaBean implements Comparable<MediaBean>{
	public File file;
	public String url;
	public String uid;
	public Bitmap bitmap;
	public int order;
	/**
	 * Shallow copy: both beans share the same File and Bitmap objects. sourcebean must not be
	 * null.
	 */
	public void copyFrom(MediaBean sourcebean){
		this.file = sourcebean.file;
		this.url = sourcebean.url;
		this.uid = sourcebean.uid;
		this.bitmap = sourcebean.bitmap;
		this.order = sourcebean.order;
	}
	@Override
	public int compareTo(MediaBean another) {
		// Sorts by ascending order: 2 against 5 gives -3, so the lower order comes first.
		return this.order - another.order;
	}
}
