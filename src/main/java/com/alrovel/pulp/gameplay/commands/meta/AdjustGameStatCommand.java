/*
 * Wraps one save-slot stat change in a runnable command: the constructor builds a lambda that
 * passes type and amount to the current save slot's adjustGameStat and hands it to the parent to
 * run later.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.commands.CommandRunnable;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;

public class AdjustGameStatCommand extends RunnableCommand {

    private GameStatsType type;
    private int amount;

    public AdjustGameStatCommand(GameStatsType type, int amount) {
        super(adjustGameStat(type, amount));
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "GAMESTATS-" + type.toString();
    }

    /**
     * The save slot is read inside the lambda, not at construction, so the change lands on
     * whichever slot is current when the command actually runs.
     */
    private static CommandRunnable adjustGameStat(GameStatsType type, int amount) {
        return () -> PulpHero.currentSaveSlot.adjustGameStat(type, amount);
    }
}
