/*
 * Queues meditation for the current unit: the skill cost, a sound, a result window showing one
 * point of bravery, and a one-point rise in current bravery. It sets "LastMove" directly at the
 * current position instead of promoting a deferred marker, and it clears no highlights.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockSimulationCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockSimulationCommand;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;

public class MeditateAction extends Node {


    @Override
    public NodeStatus run(GameEvent event) {
        Queries.getTacticalSimulation().addMarkerAtCurrentPosition("LastMove");

        Entity player = Queries.simulation.getCurrentUnit();
        // The sequence has no owner entity, and the whole chain is held between a block and an
        // unblock on the tactical simulation.
        SequenceCommand sequence = new SequenceCommand<>(null);
       Queries.command.addMiscSkillCostCommands(sequence, player, MiscSkillBalancing.SkillType.Meditate);
        sequence.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("special","MeditateEffect")));
        // The lambda captures the player and runs only when the sequence reaches it, so the window
        // appears before the attribute change that follows.
        sequence.addCommand(new RunnableCommand(()->((EncounterUI)PulpHero.context.scene.gameUI).addHealOrRepairResultWindow(player, AttackResultWindow.DamageWindowType.Bravery,1)));
        sequence.addCommand(new AdjustAttributeCommand(player, Entity.EntityAttribute.CurrentBravery,1));

        sequence.prependCommand(new BlockSimulationCommand(Queries.getTacticalSimulation()));
        sequence.addCommand(new UnblockSimulationCommand(Queries.getTacticalSimulation()));
        Queries.getTacticalSimulation().enqueueCommand(sequence);

        return success();
    }
}
