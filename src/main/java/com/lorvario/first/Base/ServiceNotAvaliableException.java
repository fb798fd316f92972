/*
 * Checked exception that WebServiceTask throws for empty or unparsable POST replies.
 */
package com.lorvario.first.Base;

public class ServiceNotAvaliableException extends Exception {

	public ServiceNotAvaliableException(String message){
		super(message);
	}
}
