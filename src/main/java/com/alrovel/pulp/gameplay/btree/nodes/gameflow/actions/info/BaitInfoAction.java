/*
 * Builds the bait skill preview. It clears highlight layer 1, then draws the bait range around the
 * current unit and the bait impact area at the scene's last tile, both sized from the bait entry
 * of the misc skill balancing data.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class BaitInfoAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getCurrentUnit();
        scene.gameUI.clearHighlightedTilesLayer(1);

        MiscSkillBalancing.MiscSkillSet baitSkills = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.Bait);

        // effectAmountOne sets the range ring and effectAmountTwo the impact size.
        scene.gameUI.addGenericRangeHighlight(entity, baitSkills.effectAmountOne, true);
        scene.gameUI.addBaitImpactHighlight(entity, scene.lastTileX, scene.lastTileY, baitSkills.effectAmountTwo);

        return success();
    }
}
