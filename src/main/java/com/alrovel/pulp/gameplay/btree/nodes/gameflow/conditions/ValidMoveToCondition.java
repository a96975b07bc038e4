/*
 * Succeeds when the current unit can walk to the scene's last tile and no entity already stands
 * there. The mode given at construction only changes the tile bonus passed as the last argument of
 * canEntityWalkTo.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidMoveToCondition extends Node
{
    private MoveToQuestion.MoveToMode moveToMode;

    public ValidMoveToCondition(MoveToQuestion.MoveToMode mode)
    {
        moveToMode = mode;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        Entity targetUnit = Queries.simulation.getEntityAtCurrentTile(scene);

        // Any mode other than Sprint keeps the bonus at 0. Sprint uses the effect amount that
        // armorSkillBalancing reports for Light armor.
        int tileBonus = 0;
        if(moveToMode == MoveToQuestion.MoveToMode.Sprint)
            tileBonus = PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Light);

        // A missing current unit or an occupied target tile fails without calling canEntityWalkTo.
        if(currentEntity != null && targetUnit == null)
        {
            int tileX = scene.lastTileX;
            int tileY = scene.lastTileY;

            boolean conditionMet = Queries.entities.canEntityWalkTo(currentEntity, tileX, tileY, tileBonus);
            return conditionMet ? NodeStatus.Success : NodeStatus.Failure;
        }
        else
            return NodeStatus.Failure;
    }
}
