/*
 * Contract for beans that fill themselves from a whole JSON reply string and report whether it
 * parsed.
 */
package com.lorvario.first.Bean;

public interface IJsonPraser {
	public boolean parseJson(String jsonString);
}
