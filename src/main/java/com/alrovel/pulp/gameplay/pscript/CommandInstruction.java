/*
 * Holds one parsed script line: the command name, its raw argument strings, and the line's
 * zero-based index in the script.
 */
package com.alrovel.pulp.gameplay.pscript;

public class CommandInstruction {
    public String command;
    public String[] args;
    public int lineNumber;

    public CommandInstruction(int lineNumber, String command, String[] args) {
        this.command = command;
        this.args = args;
        this.lineNumber = lineNumber;
    }
}
