/*
 * Formats onto the PrintStream and flushes, so the text reaches the underlying stream before
 * StringFormat.toString reads it.
 */
package com.alrovel.game.system;

import java.io.PrintStream;

class StringFormatImpl implements StringFormat.Impl {
    @Override
    public void printVarArgs(PrintStream stream, String format, Object ...args) {
        stream.format(format, args);
        stream.flush();
    }
}
