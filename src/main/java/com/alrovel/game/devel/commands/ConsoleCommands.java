/*
 * Registry of console commands held in an intrusive list, with lookup by alias, execution by name
 * and tab completion of aliases. The constructor registers a built-in help command under ? and
 * help. Registering a command removes any command that shares one of its aliases and marks the
 * list unsorted. Help sorts the list by first alias, ignoring case, before printing it, so find
 * and completion walk the list in its current order.
 */
package com.alrovel.game.devel.commands;

import com.alrovel.game.devel.Console;
import com.alrovel.game.util.IntrusiveList;

public class ConsoleCommands {

    private final IntrusiveList<ConsoleCommand> commands = new IntrusiveList<>();
    private boolean needsSort;

    public ConsoleCommands() {
        // register default commands
        ConsoleCommand helpCommand = new ConsoleCommand(new String[] { "?", "help" }) {
            @Override
            public void execute(Console console, String[] arguments) {
                if (needsSort) {
                    commands.sort((c1, c2) -> c1.aliases()[0].compareToIgnoreCase(c2.aliases()[0]));
                    needsSort = false;
                }
                console.println("%d registered commands:", commands.size());
                for (ConsoleCommand command : commands) {
                    console.println("  %s", command.aliases()[0]);
                }
            }
        };
        register(helpCommand);
    }

    public void register(ConsoleCommand command) {
        // remove overriding commands
        for (String alias : command.aliases()) {
            ConsoleCommand existing = find(alias);
            if (existing != null) {
                commands.remove(existing);
            }
        }
        // add new command
        commands.push(command);
        // sorted lazily when the help command runs
        needsSort = true;
    }

    public boolean execute(Console console, String name, String[] arguments) {
        ConsoleCommand cmd = find(name);
        if (cmd != null) {
            cmd.execute(console, arguments);
        } else {
            console.println("%s: command not found", name);
        }
        // Reports whether a command matched; the not-found message has already been printed.
        return cmd != null;
    }

    public ConsoleCommand find(String name) {
        ConsoleCommand cmd = null;
        for (ConsoleCommand command : commands) {
            for (String alias : command.aliases()) {
                // Matching ignores case, and the first command in list order that has a matching
                // alias wins.
                if (alias.equalsIgnoreCase(name)) {
                    cmd = command;
                    break;
                }
            }
            if (cmd != null) {
                break;
            }
        }
        return cmd;
    }

    public String performTabCompletion(String word) {
        String prefixMatch = null;
        for (ConsoleCommand command : commands) {
            String[] aliases = command.aliases();
            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];
                // An exact match (ignoring case) cycles to the command's next alias, so ? gives
                // help and help wraps back to ?. A command with one alias returns itself.
                if (alias.equalsIgnoreCase(word)) {
                    return aliases[(i + 1) % aliases.length];
                } else if (prefixMatch == null && alias.startsWith(word)) {
                    prefixMatch = alias;
                }
            }
        }
        return prefixMatch;
    }
}
