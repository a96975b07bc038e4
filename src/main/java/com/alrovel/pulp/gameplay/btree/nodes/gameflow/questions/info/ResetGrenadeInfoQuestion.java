/*
 * Builds an AndNode from TileChangedCondition, a NotNode around ValidGrenadeTargetCondition, and
 * an AuxItemTypeCondition for Item.ItemType.Grenade. These are added in that order and followed by
 * ResetGrenadeInfoAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ResetGrenadeInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AuxItemTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidGrenadeTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Item;

public class ResetGrenadeInfoQuestion extends AndNode {
    public ResetGrenadeInfoQuestion() {
        addChild(new TileChangedCondition());
        // ThrowGrenadeInfoQuestion adds ValidGrenadeTargetCondition unwrapped, so the two grenade
        // questions differ at this child by the NotNode.
        addChild(new NotNode(new ValidGrenadeTargetCondition()));
        addChild(new AuxItemTypeCondition(Item.ItemType.Grenade));
        addChild(new ResetGrenadeInfoAction());
    }
}
