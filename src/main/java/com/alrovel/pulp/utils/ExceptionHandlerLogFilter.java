package com.alrovel.pulp.utils;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

/**
 * Logback filter that copies each event's logger name and formatted message into the crash
 * report's log buffer. It then returns NEUTRAL, so it never decides whether the event is logged.
 */
public class ExceptionHandlerLogFilter extends Filter<ILoggingEvent> {
    @Override
    public FilterReply decide(ILoggingEvent event) {
        FileDumpExceptionHandler.INSTANCE.printToLog(event.getLoggerName(), event.getFormattedMessage());
        return FilterReply.NEUTRAL;
    }
}
