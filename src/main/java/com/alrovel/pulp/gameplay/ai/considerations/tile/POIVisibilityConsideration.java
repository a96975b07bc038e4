/*
 * Scores a tile by whether it can see the point of interest chosen by the POIConsideration in the
 * current AI context. It also rates how closely the tile's direction to that point matches the
 * point's own direction. The result therefore depends on that other consideration having selected
 * an option, and with no selection the score is 0. Tiles without line of sight to the point always
 * score 0.
 */
package com.alrovel.pulp.gameplay.ai.considerations.tile;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.ai.considerations.move.POIConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class POIVisibilityConsideration extends AIWeightedScoreConsideration<IntVector2> {
    
    @Override
    public void select(AIJob aiContext) {

    }

    @Override
    public void deselect(AIJob aiContext) {

    }

    @Override
    public void think(AIJob aiContext, Entity agent, IntVector2 target) {
        POIConsideration poiConsideration = (POIConsideration) aiContext.findConsiderationInCurrentContext(POIConsideration.class);
        AIOption<PointOfInterest> poiOption = poiConsideration.getSelected();
        if (poiOption == null) {
            score = 0;
            return;
        }
        PointOfInterest poi = poiOption.getTarget();
        if (Queries.tiles.canTileSeeTile(target.x,target.y,poi.position.x,poi.position.y)) {
            int direction = Queries.tiles.getTileDirection(target.x,target.y,poi.position.x,poi.position.y);
            // A delta of 0 scores 1, 1 scores 0.75, 2 scores 0.25 and anything else 0; the units
            // of the delta are defined by getDirectionDelta.
            int directionDelta = Queries.tiles.getDirectionDelta(direction,poi.direction);
            
            if (directionDelta == 0)
                score = 1.0f;
            else if (directionDelta == 1)
                score = 0.75f;
            else if (directionDelta == 2)
                score = 0.25f;
            else
                score = 0.0f;
        } else 
            score = 0.0f;
    }

    @Override
    public AIConsideration getClone() {
        POIVisibilityConsideration consideration = new POIVisibilityConsideration();
        consideration.cloneSet(this);
        return consideration;
    }

}
