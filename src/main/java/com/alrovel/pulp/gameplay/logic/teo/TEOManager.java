/*
 * Tracks turn-expiring objects twice: grouped per Turn in a map, and in one flat combined list,
 * with add and remove keeping both in step. notifyOfNewTurn walks either the current turn's group
 * or the combined list. It gives interval objects their per-turn callback, then enqueues one
 * command per object on the tactical simulation: an expire command, which also receives this
 * manager, or a turn command. Removal matches by reference, not by equals.
 */
package com.alrovel.pulp.gameplay.logic.teo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.commands.teo.ExpireTEOCommand;
import com.alrovel.pulp.gameplay.commands.teo.TEOTurnCommand;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.queries.Queries;

import java.util.Iterator;

public class TEOManager<T extends TurnExpiringObject> {

    protected ObjectMap<Turn, Array<T>> teoPerTurn;
    protected Array<T> combinedList;
    private Array<T> tmpList;

    /**
     * When true, a new turn touches only objects registered under that same Turn key. When false,
     * every tracked object is processed on every turn.
     */
    private boolean filterUpdatesByTurn;

    public TEOManager() {
        this(true);
    }

    public TEOManager(boolean filterUpdatesByTurn) {
        teoPerTurn = new ObjectMap<Turn, Array<T>>();
        combinedList = new Array<T>();
        tmpList = new Array<T>();
        this.filterUpdatesByTurn = filterUpdatesByTurn;
    }

    public void add(Turn turn, T teo) {
        Array<T> list = getArrayForTurn(turn);
        list.add(teo);
        combinedList.add(teo);
    }

    public void remove(Turn turn, T teo) {
        Array<T> list = getArrayForTurn(turn);
        list.removeValue(teo, true);
        combinedList.removeValue(teo, true);
    }

    /**
     * Scans every turn group because the owning turn is not given. The break ends a group's scan
     * right after its first match, so at most one copy per group is removed.
     */
    public void remove(T teo) {
        for (Iterator<ObjectMap.Entry<Turn, Array<T>>> it = teoPerTurn.iterator(); it.hasNext();) {
            ObjectMap.Entry<Turn, Array<T>> entry = it.next();
            for (T aTeo : entry.value) {
                if (aTeo == teo) {
                    entry.value.removeValue(aTeo, true);
                    break;
                }
            }
        }
        combinedList.removeValue(teo, true);
    }

    public Array<T> getList(Turn forTurn) {
        return getArrayForTurn(forTurn);
    }

    public Array<T> getCombinedList() {
        return combinedList;
    }

    /**
     * Creates and stores an empty group on first lookup, so getList never returns null but can add
     * empty entries to the map.
     */
    protected Array<T> getArrayForTurn(Turn turn) {
        Array<T> result = teoPerTurn.get(turn);
        if (result == null) {
            result = new Array<T>();
            teoPerTurn.put(turn, result);
        }
        return result;
    }

    public void notifyOfNewTurn(Turn turn) {
        Array<T> list;
        if (filterUpdatesByTurn) {
            list = getArrayForTurn(turn);
        } else {
            list = getCombinedList();
        }

        for (int i=0; i<list.size; i++) {
            T teo = list.get(i);
            if (teo instanceof IntervalTEO) {
                IntervalTEO intervalTeo = (IntervalTEO)teo;
                intervalTeo.notifyOfNewTurn(turn);
            }

            // A duration left of 1 marks the final turn: with duration 3 and age 2 the object gets
            // an ExpireTEOCommand instead of another TEOTurnCommand. Objects flagged through
            // setExpired also expire whatever their age.
            if (teo.getDurationLeft() == 1 || teo.isExpired()) {
                ExpireTEOCommand cmd = new ExpireTEOCommand(teo, this);
                Queries.getTacticalSimulation().enqueueCommand(cmd);
            } else {
                TEOTurnCommand cmd = new TEOTurnCommand(teo);
                Queries.getTacticalSimulation().enqueueCommand(cmd);
            }
        }
    }
}
