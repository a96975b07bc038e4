/*
 * Builds an AndNode for choosing a psychic-control target from a primary mouse-button press, a
 * visible unit, the attackable-allies condition and a cursor outside the UI, followed by
 * PsychicControlAction. It uses a visibility check in place of the ValidUnitTargetCondition that
 * the shot target nodes use.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.PsychicControlAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.HasAttackableAlliesCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitVisibleCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class PsychicControlTargetQuestion extends AndNode {

    public PsychicControlTargetQuestion()
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new UnitVisibleCondition());
        addChild(new HasAttackableAlliesCondition());
        addChild(new MouseNotOverUICondition());
        addChild(new PsychicControlAction());
    }

}
