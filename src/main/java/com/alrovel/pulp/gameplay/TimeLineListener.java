/*
 * Callback for a finished command; the default does nothing.
 */
package com.alrovel.pulp.gameplay;

import com.alrovel.pulp.gameplay.commands.Command;

public interface TimeLineListener {
    default void onFinished(Command<?> command) {

    }
}
