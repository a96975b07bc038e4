/*
 * Moves selection through the current party by a fixed step, wrapping at either end and skipping
 * members that are not alive. Subclasses supply the step. The chosen unit is then selected, the
 * camera pans to it and the turn's selected node becomes the game event node, all in one queued
 * command sequence.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.utils.CameraPanner;

abstract class CycleUnitAction extends Node {
    private final int step;

    CycleUnitAction(int step) {
        this.step = step;
    }

    void selectNextUnit() {
        Array<Entity> party = Queries.simulation.getCurrentParty().getMembers();
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        int currentIndex = party.indexOf(currentUnit, true);

        // Walk the party by step, wrapping around, until an alive member is found
        Entity targetUnit = null;
        do {
            // Adding party.size keeps the index non-negative for a step of -1: with 4 members,
            // index 0 and step -1 give (0+4-1)%4 = 3. The loop ends only when it finds an alive
            // member, so at least one must exist.
            currentIndex = (currentIndex + party.size + step) % party.size;

            Entity entity = party.get(currentIndex);

            if (entity.state == Entity.EntityState.Alive) {
                targetUnit = entity;
            }
        } while (targetUnit == null);

        final GameScene scene = Queries.getTacticalSimulation().getGameScene();
        final int x = targetUnit.tileX;
        final int y = targetUnit.tileY;

        // The node argument is read from the current turn when this sequence is built, not when it
        // runs.
        SequenceCommand sc = new SequenceCommand(GameData.simulation,
                new SelectEntityCommand(GameData.simulation, targetUnit.party, targetUnit),
                new RunnableCommand(() -> scene.panner.moveToTileIfOutsideDeadzone(x, y, CameraPanner.defaultMovementFollow, 0.3f)),
                new ChangeGameEventNodeCommand(GameData.simulation, Queries.simulation.getCurrentTurn().getSelectedNode()));

        Queries.getTacticalSimulation().enqueueCommand(sc);
    }
}
