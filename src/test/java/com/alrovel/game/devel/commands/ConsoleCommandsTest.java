/*
 * Checks the console command registry through a Console that formats each printed line into a
 * list, so tests can compare exact output. Commands registered here print their first alias and
 * their comma-joined arguments. The tests cover lookup by any alias ignoring case, the not-found
 * message, the sorted help listing, replacement of a command that shares an alias, and tab
 * completion.
 */
package com.alrovel.game.devel.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrovel.game.devel.Console;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConsoleCommandsTest {

    private final List<String> lines = new ArrayList<>();
    /**
     * Each formatted line becomes one entry of lines, in order.
     */
    private final Console console = (format, arguments) -> lines.add(String.format(format, arguments));
    private final ConsoleCommands commands = new ConsoleCommands();

    private void register(String... aliases) {
        commands.register(new ConsoleCommand(aliases) {
            @Override
            public void execute(Console console, String[] arguments) {
                console.println("%s(%s)", aliases[0], String.join(",", arguments));
            }
        });
    }

    @Test
    void commandsRunByAnyAliasIgnoringCase() {
        register("setItem", "si");

        assertTrue(commands.execute(console, "SETITEM", new String[] { "medkit", "2" }));
        assertTrue(commands.execute(console, "Si", new String[0]));
        assertFalse(commands.execute(console, "cash", new String[0]));

        assertEquals(List.of("setItem(medkit,2)", "setItem()", "cash: command not found"), lines);
    }

    @Test
    void helpListsCommandsSortedByNameIgnoringCase() {
        register("zap");
        register("Cash");
        register("ammo");

        commands.execute(console, "HELP", new String[0]);

        // The count is three registered commands plus the help command already present, which is
        // listed as ?. Sorting ignores case, so ammo comes before Cash.
        assertEquals(List.of("4 registered commands:", "  ?", "  ammo", "  Cash", "  zap"), lines);
    }

    @Test
    void sharingOneAliasReplacesTheWholeCommand() {
        // Help already answers to both help and ?. Taking over help drops that whole command, so ?
        // is no longer found.
        register("help", "h");

        commands.execute(console, "?", new String[0]);
        commands.execute(console, "Help", new String[0]);

        assertEquals(List.of("?: command not found", "help()"), lines);
    }

    @Test
    void tabCompletionCyclesAliasesAndCompletesPrefixes() {
        register("killAll");

        // The help command's aliases cycle, ignoring case. A unique prefix completes to the full
        // alias, and a prefix matching nothing gives null.
        assertEquals("help", commands.performTabCompletion("?"));
        assertEquals("?", commands.performTabCompletion("HELP"));
        assertEquals("killAll", commands.performTabCompletion("kill"));
        assertNull(commands.performTabCompletion("x"));
    }
}
