/*
 * Returns the bait preview to its base state: clears highlight layers 1 and 0, then redraws only
 * the current unit's bait range from the balancing data, without the impact area at the last tile.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ResetBaitInfoAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);

        MiscSkillBalancing.MiscSkillSet baitSkills = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.Bait);

        Entity entity = Queries.simulation.getCurrentUnit();
        // Uses the same effectAmountOne range as the full bait preview, so the ring matches it.
        GameData.gameUI.addGenericRangeHighlight(entity, baitSkills.effectAmountOne, true);
        return success();
    }
}
