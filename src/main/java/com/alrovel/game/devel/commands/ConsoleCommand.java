/*
 * Base for developer console commands. Each one carries its aliases and an execute method, and it
 * is also its own link node, so it can sit in only one intrusive list at a time.
 */
package com.alrovel.game.devel.commands;

import com.alrovel.game.devel.Console;
import com.alrovel.game.util.IntrusiveList;

public abstract class ConsoleCommand implements IntrusiveList.Node<ConsoleCommand> {

    private ConsoleCommand prev, next;

    private String[] aliases;

    public ConsoleCommand(String name) {
        // A single name becomes a one-element alias array, so the first alias is always that name.
        this(new String[] { name });
    }

    public ConsoleCommand(String[] aliases) {
        this.aliases = aliases;
    }

    public String[] aliases() { return aliases; }

    public abstract void execute(Console console, String[] arguments);

    @Override
    public ConsoleCommand getPrev() { return prev; }

    @Override
    public void setPrev(ConsoleCommand prev) {
        this.prev = prev;
    }

    @Override
    public ConsoleCommand getNext() {
        return next;
    }

    @Override
    public void setNext(ConsoleCommand next) {
        this.next = next;
    }
}
