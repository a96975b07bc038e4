/*
 * Sink for text that is appended to the exception description.
 */
package com.alrovel.game.adapter;

public interface GameExceptionHandler {
	
	void printToDescription (String... values);

	void printlnToDescription (String... values);

}
