/*
 * Pairs a cleaned script line with its zero-based index in the unsplit script, for error messages.
 */
package com.alrovel.pulp.gameplay.pscript;

public class CommandLine {
    public int lineNumber;
    public String content;

    public CommandLine(int lineNumber, String content) {
        this.lineNumber = lineNumber;
        this.content = content;
    }
}
