/*
 * Contract for objects that give their request as a string.
 */
package com.lorvario.first.Base;

public interface IRequest {
	public String getRequestObject();
}
