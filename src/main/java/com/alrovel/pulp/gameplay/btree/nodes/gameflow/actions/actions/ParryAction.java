/*
 * Queues a parry effect on the current unit, the parry cost, and a switch back to the current
 * turn's selected game-event node. It adds no marker, and no block or unblock surrounds the
 * sequence.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.ParryEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ParryAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        Entity owner = Queries.simulation.getCurrentUnit();
        ParryEffect effect = new ParryEffect(owner);

        InitialiseTEOCommand initBuff = new InitialiseTEOCommand(effect,Queries.getTacticalSimulation().buffManager);
        SequenceCommand sequenceCommand = new SequenceCommand<>(null);
        sequenceCommand.addCommand(initBuff);
        Queries.command.addMiscSkillCostCommands(sequenceCommand, owner, MiscSkillBalancing.SkillType.Parry);
        // The selected node is read when run() executes, so the queued switch targets that node
        // even if the selection changes before the command plays.
        sequenceCommand.addCommand(new ChangeGameEventNodeCommand(Queries.getTacticalSimulation(),
                                                                  Queries.getTacticalSimulation().getCurrentTurn().getSelectedNode()));
        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);

        return success();
    }

}
