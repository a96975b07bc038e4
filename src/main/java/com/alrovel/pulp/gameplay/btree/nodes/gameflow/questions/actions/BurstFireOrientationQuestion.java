/*
 * Wraps BurstFireOrientationAction as the only child, with no condition in front of it.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.BurstFireOrientationAction;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class BurstFireOrientationQuestion extends AndNode
{
    public BurstFireOrientationQuestion()
    {
        addChild(new BurstFireOrientationAction());
    }
}
