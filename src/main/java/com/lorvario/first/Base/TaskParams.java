/*
 * Mutable holder for the settings of one WebServiceTask run: the request URL, a mode that chooses
 * how the task sends it, form fields, the HTTP method, a timeout, a Context and a free user tag.
 * It has no logic of its own. Fields start as null or 0, except requestMode, which starts as
 * REQ_MODE_STRING.
 */
package com.lorvario.first.Base;

import android.content.Context;

import java.io.File;
import java.util.Map;

public class TaskParams {
	
	private String methodName;
	private String request;
	/**
	 * WebServiceTask.getNewTask overrides this default with REQ_MODE_POST unless a mode is given.
	 */
	private int requestMode = REQ_MODE_STRING;
	/**
	 * WebServiceTask treats any mode other than these four as a plain GET.
	 */
	public static final int REQ_MODE_STRING = 1;
	public static final int REQ_MODE_IMAGE = 3;
	public static final int REQ_MODE_POST = 5;
	public static final int REQ_MODE_DOWNLOAD_FILE = 7;
	
	private String requestMethod;
	/**
	 * If this is null, a POST request is sent without the Authorization header.
	 */
	private Context context = null;
	private Map<String, String> reqParams;
	private Map<String, File> reqFiles;
	private int timeout;

	public Map<String, String> getRequestparams() {
		return reqParams;
	}

	public void setRequestParams(Map<String, String> reqparams) {
		this.reqParams = reqparams;
	}

	public Map<String, File> getReqFiles() {
		return reqFiles;
	}

	public void setReqFiles(Map<String, File> reqFiles) {
		this.reqFiles = reqFiles;
	}

	public int getRequestMode() {
		return requestMode;
	}

	public void setRequestMode(int requestMode) {
		this.requestMode = requestMode;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setRequestObject(String requestString) {
		this.request = requestString;
	}

	public String getRequestObject() {
		return request;
	}

	/**
	 * WebServiceTask never reads this; it comes back to listeners through TaskResult.request.
	 */
	private Object userTag;// 用户添加的额外参数

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object tag) {
		this.userTag = tag;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public Context getContext(){
		return this.context;
	}
	public void setContext(Context context){
		this.context = context;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
}
