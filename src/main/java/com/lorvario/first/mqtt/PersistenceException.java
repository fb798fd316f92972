/*
 * Checked exception carrying only a message, for persistence failures.
 */
package com.lorvario.first.mqtt;

public class PersistenceException extends Exception {

	public PersistenceException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 5326458803268855071L;

}
