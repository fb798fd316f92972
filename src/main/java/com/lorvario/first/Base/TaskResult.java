/*
 * Carries one task's outcome: a status from the enum, the params the task ran with, and a text
 * response, a decoded bitmap or an error message, each set on its own.
 */
package com.lorvario.first.Base;

import android.graphics.Bitmap;

/**
 * What a task hands back. It reads as FAILED until the work sets another result.
 */
public class TaskResult {
	public enum TASK_RESULT {
		SUCCESS, FAILED, TOKEN_EXPIRED
	}

	/**
	 * Nothing in this class fills in the request params, so the caller that runs the task sets
	 * them.
	 */
	public TaskParams request;
	public TASK_RESULT result = TASK_RESULT.FAILED;
	private String response;
	private Bitmap responseBitmap;
	private String errorMessage;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Bitmap getResponseBitmap() {
		return responseBitmap;
	}

	public void setResponseBitmap(Bitmap responseBitmap) {
		this.responseBitmap = responseBitmap;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
