package com.alrovel.game.devel;

/**
 * General console logging system for the game. Messages are dropped while no console is registered.
 */
public class GameLog {

    private static Console console;

    /**
     * A later call replaces the current console; passing null drops messages again.
     */
    static void registerConsole(Console console) {
        GameLog.console = console;
    }

    public static void println(String format, Object...arguments) {
        if (console != null) {
            console.println(format, arguments);
        }
    }
}
