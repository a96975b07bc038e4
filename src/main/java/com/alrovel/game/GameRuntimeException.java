/*
 * Runtime exception whose formatted messages start with a fixed prefix line, followed by text that
 * StringFormat writes into an in-memory byte stream.
 */
package com.alrovel.game;

import com.alrovel.game.system.StringFormat;

import java.io.ByteArrayOutputStream;

public class GameRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1220713672246227126L;
	
	private static final String messagePrefix = "(╯°□°）╯︵ ┻━┻\n";

	/**
	 * Constructors without a format string leave the message unprefixed.
	 */
	public GameRuntimeException () {}

	public GameRuntimeException (Throwable cause) {
		super(cause);
	}

	public GameRuntimeException (String format, Object... args) {
		super(formatMessage(format, args));
	}

	public GameRuntimeException (Throwable cause, String format, Object... args) {
		super(formatMessage(format, args), cause);
	}
	
	private static String formatMessage (String format, Object... args) {
		return messagePrefix + new StringFormat<>(new ByteArrayOutputStream())
				.format(format, args)
				.toString();
	}

}
