package com.badlogic.gdx.utils;

import org.slf4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * A runtime exception which is logged as an error when it is created. The message is an SLF4J
 * pattern with "{}" placeholders; a trailing Throwable argument becomes the cause.
 */
public class GdxRuntimeExceptionWithLog extends GdxRuntimeException {

    public GdxRuntimeExceptionWithLog(Logger log, String format, Object... args) {
        this(log, MessageFormatter.arrayFormat(format, args));
    }

    public GdxRuntimeExceptionWithLog(Logger log, Throwable cause) {
        super(cause);
        log.error(cause.toString(), cause);
    }

    private GdxRuntimeExceptionWithLog(Logger log, FormattingTuple message) {
        super(message.getMessage(), message.getThrowable());
        log.error(message.getMessage(), message.getThrowable());
    }
}
