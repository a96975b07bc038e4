package com.alrovel.game.devel;

/**
 * Provides logging to not only console but to in-game console as well.
 */
public interface Console {

    /**
     * Prints a message to a console.
     *
     * @param format utilizes string format.
     * @param arguments items that will be replaced in format.
     */
    void println(String format, Object...arguments);
}
