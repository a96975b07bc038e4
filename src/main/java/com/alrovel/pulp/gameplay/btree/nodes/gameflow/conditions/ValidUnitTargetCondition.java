/*
 * Checks whether the entity on the current tile is a valid target for the current unit's attack
 * mode. The constructor flags choose the weapon to test: a close-combat item from the unit's
 * slots, the fist, or the main weapon. canEntityAttackEntity then decides with that weapon. A
 * healing shot uses its own party and range test instead.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidUnitTargetCondition extends Node
{
    /**
     * run reads the flags in order: healingShot first, then closeCombat, then isPunch. So
     * closeCombat wins if both it and isPunch are set.
     */
    private boolean closeCombat;
    private boolean isPunch;
    private boolean healingShot;

    public ValidUnitTargetCondition(AttackModeQuestion.AttackModeType type)
    {
        // HealingShot sets neither boolean, so without the next line it would test like Default;
        // Punch and SuckerPunch both become isPunch.
        this(type == AttackModeQuestion.AttackModeType.CloseCombat, type == AttackModeQuestion.AttackModeType.Punch || type == AttackModeQuestion.AttackModeType.SuckerPunch);
        healingShot = type == AttackModeQuestion.AttackModeType.HealingShot;
    }

    public ValidUnitTargetCondition(boolean closeCombat)
    {
        this(closeCombat, false);
    }

    public ValidUnitTargetCondition(boolean closeCombat, boolean isPunch)
    {
        this.closeCombat = closeCombat;
        this.isPunch = isPunch;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        Entity targetEntity = Queries.simulation.getEntityAtCurrentTile(scene);

        if (targetEntity == null)
            return failure();

        // A healing shot aims at a unit of the own party in weapon range, as its cursor checks.
        if (healingShot)
            return targetEntity.party == currentUnit.party && Queries.entities.canTileAttackTile(currentUnit.tileX, currentUnit.tileY,
                    targetEntity.tileX, targetEntity.tileY, currentUnit.getWeaponAttribute(Weapon.WeaponAttribute.Range)) ? success() : failure();

        Weapon weapon = null;

        // Slot one is searched first, so if both slots hold close-combat items, slot one's weapon
        // is tested; with none, weapon stays null.
        if (closeCombat)
        {
            if (currentUnit.slotOne.getItem() != null && currentUnit.slotOne.getItem().itemType == Item.ItemType.CloseCombat)
                weapon = currentUnit.slotOne.getItem(Weapon.class);
            else if (currentUnit.slotTwo.getItem() != null && currentUnit.slotTwo.getItem().itemType == Item.ItemType.CloseCombat)
                weapon = currentUnit.slotTwo.getItem(Weapon.class);
        }
        else if (isPunch)
            weapon = PulpHero.weapons.getTheFist();
        else
            weapon = currentUnit.getWeapon();

        // A missing weapon fails here instead of reaching canEntityAttackEntity as null; this
        // covers no close-combat item in either slot, or an unarmed unit in default mode.
        if (weapon == null)
            return failure();

        if (Queries.entities.canEntityAttackEntity(currentUnit, targetEntity, weapon))
            return success();
        else
            return failure();
    }
}
