/*
 * Lists the phases a run can be in. next alternates Exploration and Encounter and sends every
 * other state back to Exploration, and TeamDied counts both as an exploration state and as a
 * win-or-fail state.
 */
package com.alrovel.pulp.game.progress;

public enum GameProgressState {
    Exploration,
    Encounter,
    Finished,
    OutOfFuel,
    TeamDied,
    OutOfTime,
    Invalid;

    public static GameProgressState first() { return Exploration; }

    public static GameProgressState next(GameProgressState state) {
        switch(state) {
            case Exploration: return Encounter;
            case Encounter: return Exploration;
            default: return first();
        }
    }

    public boolean isExplorationState() {
        return this == Exploration || this == TeamDied;
    }

    public static boolean isWinOrFailState(GameProgressState state) {
        return state == GameProgressState.Finished || state == GameProgressState.TeamDied ||
                state == GameProgressState.OutOfFuel || state == GameProgressState.OutOfTime;
    }
}
