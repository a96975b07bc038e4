/*
 * Behaviour-tree action that queues a ReactionShotEffect on the current unit through the buff
 * manager, charges the cost of the ReactionShot skill, and then switches the game event node back
 * to the current turn's selected node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.ReactionShotEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ReactionShotAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        ReactionShotEffect reactionShotEffect = new ReactionShotEffect(currentUnit);
        InitialiseTEOCommand initReactionShot = new InitialiseTEOCommand(reactionShotEffect, Queries.getTacticalSimulation().buffManager);

        // Commands run in the order they are added: effect initialisation, then the cost commands,
        // then the node change, so the node switch comes last.
        SequenceCommand sequence = new SequenceCommand(null);
        sequence.addCommand(initReactionShot);

        Queries.command.addMiscSkillCostCommands(sequence, currentUnit, MiscSkillBalancing.SkillType.ReactionShot);

        // The selected node is read when this action runs, not when the queued command later
        // executes.
        sequence.addCommand(new ChangeGameEventNodeCommand(
                Queries.getTacticalSimulation(),
                Queries.getTacticalSimulation().getCurrentTurn().getSelectedNode())
        );
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
