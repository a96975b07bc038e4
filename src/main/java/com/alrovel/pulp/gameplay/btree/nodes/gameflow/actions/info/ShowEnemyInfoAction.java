/*
 * Builds the hover text for the entity on the current tile and publishes it through
 * GameData.mouseText. The text holds health, armor and both item slots, plus attack cost and flank
 * status when the current unit can attack. It also clears the stored path so that only the text is
 * shown for this hover.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.data.FlankingModifier;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ShowEnemyInfoAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();

        // With 7 of 10 health and 2 of 4 armor, the first line reads "HP: 7/10 AR: 2/4".
        String text = "HP: " + entity.getAttribute(Entity.EntityAttribute.CurrentHealth) + "/" + entity.getAttribute(Entity.EntityAttribute.Health) + " AR: " + entity.armor.getItem(Armor.class).currentArmorAmount + "/" + entity.armor.getItem(Armor.class).armorAmount + "\n";
        text += "Slot One: " + entity.slotOne.getItem().itemNameShort + "\n";
        text += "Slot Two: " + entity.slotTwo.getItem().itemNameShort + "\n";
        scene.gameUI.clearCoverCircleStrips();
        // A null current unit means no attack details are appended.
        boolean attackable = (current != null && Queries.entities.canEntityAttackEntity(current, entity));
        if(attackable) {
            // The attack cost shown is the attacker's current action points.
            int attackCost = current.getAttribute(Entity.EntityAttribute.CurrentActionPoints);
            text += "Attack AP: " + attackCost + "\n";
            FlankingModifier flankingFactor = Queries.entities.getFlankingModifier(current, entity);
            // A Side modifier appends FLANKING and a Back modifier appends BACKSHOT; any other
            // modifier adds nothing.
            if(flankingFactor == FlankingModifier.Side)
                text += "FLANKING";
            else if (flankingFactor == FlankingModifier.Back)
                text += "BACKSHOT";
        }
        GameData.infoPath = null;
        GameData.mouseText = text;

        return success();
    }
}
