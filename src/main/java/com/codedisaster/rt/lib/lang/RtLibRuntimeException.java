/*
 * Runtime exception whose message is filled from SLF4J {} placeholders. Some constructors also log
 * the message or the cause at error level to the given logger.
 */
package com.codedisaster.rt.lib.lang;

import org.slf4j.Logger;
import org.slf4j.helpers.MessageFormatter;

public class RtLibRuntimeException extends RuntimeException {

	public RtLibRuntimeException(String format, Object... arguments) {
		super(formatMessage(format, arguments));
	}

	public RtLibRuntimeException(Logger log, String format, Object... arguments) {
		super(formatMessage(format, arguments));
		// Logs the raw format and arguments, so SLF4J fills them the same way as the message.
		log.error(format, arguments);
	}

	public RtLibRuntimeException(Throwable throwable) {
		super(throwable);
	}

	public RtLibRuntimeException(Logger log, Throwable throwable) {
		super(throwable);
		log.error("", throwable);
	}

	/**
	 * Each {} takes the next argument in order, e.g. "a {} b" with [1] gives "a 1 b".
	 */
	protected static String formatMessage(String format, Object[] arguments) {
		return MessageFormatter.arrayFormat(format, arguments).getMessage();
	}

}
