/*
 * Formats text into a caller-supplied output stream through a static Impl hook that
 * SystemImpl.init installs, so format fails until init has run. Calls chain, output accumulates
 * across calls, and toString returns whatever the stream's own toString yields.
 */
package com.alrovel.game.system;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

@SuppressWarnings("WeakerAccess")
public class StringFormat<T extends OutputStream> {
    static Impl impl;

    protected final T outputStream;
    private final PrintStream printStream;

    public StringFormat(T outputStream) {
        this.outputStream = outputStream;
        printStream = new PrintStream(outputStream);
    }

    public StringFormat<T> format(String format, Object ...args) {
        impl.printVarArgs(printStream, format, args);
        return this;
    }

    @Override
    public String toString() {
        String string = outputStream.toString();

        try {
            outputStream.flush();
        } catch (IOException ex) {
            // Ignore
        }

        return string;
    }

    interface Impl {
        void printVarArgs(PrintStream stream, String format, Object ...args);
    }
}
