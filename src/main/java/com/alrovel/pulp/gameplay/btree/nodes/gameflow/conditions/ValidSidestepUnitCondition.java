/*
 * Succeeds when an entity stands on the scene's current tile and the current unit can attack it
 * from a sidestep. The check uses the weapon that matches the constructor's attack mode. run fails
 * on an empty tile, picks the weapon, then defers to Queries.entities.canSidestepAttackEntity.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidSidestepUnitCondition extends Node
{
    /**
     * Fixed at construction and read only to choose the weapon passed to canSidestepAttackEntity.
     */
    private final AttackModeQuestion.AttackModeType type;

    public ValidSidestepUnitCondition(AttackModeQuestion.AttackModeType type)
    {
        this.type = type;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        Entity targetUnit = Queries.simulation.getEntityAtCurrentTile(scene);

        if(targetUnit == null)
            return failure();

        // The punch kinds attack with the fist, every other kind with the main weapon.
        Weapon weapon = type == AttackModeQuestion.AttackModeType.Punch || type == AttackModeQuestion.AttackModeType.SuckerPunch ?
                PulpHero.weapons.getTheFist() : currentEntity.getWeapon();
        if(Queries.entities.canSidestepAttackEntity(currentEntity, targetUnit, weapon))
            return success();
        else
            return failure();
    }
}
