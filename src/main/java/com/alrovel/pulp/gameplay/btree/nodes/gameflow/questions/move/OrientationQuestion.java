/*
 * Turns the unit while mouse button 0 is held. A press and a change of hovered tile are added as
 * conditions before OrientationAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move.OrientationAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class OrientationQuestion extends AndNode
{
    public OrientationQuestion ()
    {
        addChild (new MouseDownCondition (Controls.Action.MouseButton0));
        addChild (new TileChangedCondition ());
        addChild (new OrientationAction ());
    }
}
