/*
 * Issues a group move when mouse button 1 is released over a valid real-time move target. These
 * two conditions are added ahead of MoveGroupToAction, which performs the move.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move.MoveGroupToAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseUpCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidRTMoveToCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class MoveGroupModeQuestion extends AndNode
{
    public MoveGroupModeQuestion ()
    {
        addChild (new ValidRTMoveToCondition ());
        addChild (new MouseUpCondition (Controls.Action.MouseButton1));
        addChild (new MoveGroupToAction ());
    }
}
