/*
 * Toggles the current unit's sneaking state through one queued sequence, after recording a
 * "LastMove" marker. Turning sneaking on also costs one bravery point, and the final step syncs
 * the idle animation to the new state.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move;

import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeSneakStateCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SneakToggleAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMove");
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        // The new state is the negation of the flag as read now; the change itself happens when
        // the sequence runs.
        SequenceCommand<Entity> sequence = new SequenceCommand<Entity>(currentUnit, new ChangeSneakStateCommand(currentUnit, !currentUnit.sneaking));
        if(!currentUnit.sneaking) {
            sequence.addCommand(new AdjustAttributeCommand(currentUnit, Entity.EntityAttribute.CurrentBravery, -1));
        }
        // Picked from the same flag value the check above read: entering sneak (flag false) gives
        // CoverIdle, leaving it gives StandIdle.
        sequence.addCommand(new SyncAnimationCommand(currentUnit, currentUnit.sneaking == false ? UnitAnimationName.CoverIdle : UnitAnimationName.StandIdle));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
