/*
 * Records, per option class, the turn on which the team last performed that kind of action; a
 * class never set reads as -1.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.utils.ObjectMap;

public class AITeamCombatData {

    //Turn number at which this team last performed each action type

    private ObjectMap<Class<? extends AIOption>, Integer> lastTurnSinceAction = new ObjectMap<Class<? extends AIOption>, Integer>();

    /**
     * Overwrites any turn stored earlier for the class.
     */
    public void setLastTurnSinceAction(Class<? extends AIOption> aiActionType, int turnNumber) {
        lastTurnSinceAction.put(aiActionType, turnNumber);
    }

    public int getLastTurnSinceAction(Class<? extends AIOption> aiActionType) {
        return lastTurnSinceAction.get(aiActionType, -1);
    }
}
