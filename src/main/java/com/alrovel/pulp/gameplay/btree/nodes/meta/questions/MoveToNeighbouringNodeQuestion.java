/*
 * Builds the move-to-neighbour tree from four children added in order: a travel check, the
 * move-target check, the no-window check and finally the move action.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.questions;

import com.alrovel.pulp.gameplay.btree.nodes.meta.actions.MoveToNodeAction;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.NoUIWindowActiveCondition;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.PlayerMinAttributeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.TravelModeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.ValidMoveToNodeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;

public class MoveToNeighbouringNodeQuestion extends AndNode {
    public MoveToNeighbouringNodeQuestion() {
        // Travel is possible in Jeep mode with at least 1 Fuel, or on Foot with no fuel
        // requirement; a Jeep with 0 Fuel matches neither branch.
        addChild(new OrNode(
                new AndNode(
                        new TravelModeCondition(ExplorationPlayerAnimation.TravelMode.Jeep),
                        new PlayerMinAttributeCondition(ExplorationPlayer.PlayerAttribute.Fuel, 1)
                ),
                new TravelModeCondition(ExplorationPlayerAnimation.TravelMode.Foot)
        ));
        addChild(new ValidMoveToNodeCondition());
        addChild(new NoUIWindowActiveCondition());
        // Added as the last child, so it follows every check.
        addChild(new MoveToNodeAction());
    }
}
