/*
 * Decides whether the Bait skill can be thrown from the current unit to the tile the scene last
 * recorded, by treating it as a grenade throw. The Bait entry of the global balancing table
 * supplies effectAmountOne, which goes to canEntityThrowGrenadeTo as its fourth argument.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidBaitTargetCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        Entity current = Queries.simulation.getCurrentUnit();
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.Bait);

        // lastTileX and lastTileY are read from the scene on each run, so the check follows the
        // tile currently being pointed at.
        boolean canThrow = Queries.entities.canEntityThrowGrenadeTo(current, scene.lastTileX, scene.lastTileY, balancing.effectAmountOne);

        return canThrow ? success() : failure();
    }
}
