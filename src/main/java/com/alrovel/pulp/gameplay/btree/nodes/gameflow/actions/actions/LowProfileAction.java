/*
 * Applies the low-profile buff to the current unit as one queued sequence. The sequence registers
 * the buff with the tactical simulation's buff manager, charges the medium-armour skill's bravery
 * cost, adds a Neutral action for the unit and returns to the turn's selected event node. None of
 * these steps takes effect until the queued sequence runs.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddActionCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.LowProfileEffect;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class LowProfileAction extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        Entity player = Queries.simulation.getCurrentUnit();
        LowProfileEffect buff = new LowProfileEffect(player);

        InitialiseTEOCommand initBuff = new InitialiseTEOCommand(buff, Queries.getTacticalSimulation().buffManager);

        SequenceCommand sequenceCommand = new SequenceCommand(null);
        sequenceCommand.addCommand(initBuff);
        // The cost is negated, so a cost of 2 lowers CurrentBravery by 2.
        sequenceCommand.addCommand(new AdjustAttributeCommand(player, Entity.EntityAttribute.CurrentBravery, -PulpHero.armorSkillBalancing.getBraveryCostForSkill(Armor.ArmorType.Medium)));
        sequenceCommand.addCommand(new AddActionCommand(player, Entity.ActionType.Neutral));
        // The selected node is read now, when the command is built, not when the sequence later
        // runs.
        sequenceCommand.addCommand(new ChangeGameEventNodeCommand(Queries.getTacticalSimulation(), Queries.getTacticalSimulation().getCurrentTurn().getSelectedNode()));

        Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);

        return success();
    }
}
