/*
 * Behaviour-tree action that queues a VanishEffect on the current unit through the buff manager,
 * plays its sound, charges the cost of the Vanish skill, and then switches the game event node
 * back to the current turn's selected node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.VanishEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class VanishAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        VanishEffect vanishEffect = new VanishEffect(currentUnit);
        InitialiseTEOCommand initVanish = new InitialiseTEOCommand(vanishEffect, Queries.getTacticalSimulation().buffManager);

        // Commands run in the order they are added: effect initialisation, sound, cost, node
        // change.
        SequenceCommand sequence = new SequenceCommand(null);
        sequence.addCommand(initVanish);
        sequence.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("special", "VanishEffect")));

        Queries.command.addMiscSkillCostCommands(sequence, currentUnit, MiscSkillBalancing.SkillType.Vanish);

        // The selected node is captured when this action runs. A later change of selection does
        // not alter the queued command.
        sequence.addCommand(new ChangeGameEventNodeCommand(
                Queries.getTacticalSimulation(),
                Queries.getTacticalSimulation().getCurrentTurn().getSelectedNode())
        );
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
