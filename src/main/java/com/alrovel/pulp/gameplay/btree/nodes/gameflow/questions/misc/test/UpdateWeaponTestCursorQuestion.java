/*
 * Builds an AndNode that updates the test cursor only after TileChangedCondition passes, so the
 * unit is turned once per tile change and not on every mouse move.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateWeaponTestCursorQuestion extends AndNode {

    public UpdateWeaponTestCursorQuestion() {
        addChild(new TileChangedCondition());
        addChild(new UpdateWeaponTestCursorAction());
    }

}
