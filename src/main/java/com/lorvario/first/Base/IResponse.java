/*
 * Contract for objects that fill themselves from a response string.
 */
package com.lorvario.first.Base;

public interface IResponse {
	public void setResponseObject(String response);
}
