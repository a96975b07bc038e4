/*
 * A VisUI panel that lists the considerations of one AI option, one AIConsiderationLine per row.
 * Each setOption call clears the panel and rebuilds it from the option's current considerations.
 */
package com.alrovel.pulp.gameplay.ai.debug.ui;

import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIOption;

public class AIConsiderationsPane extends VisTable {

    private AIOption option;

    public AIConsiderationsPane() {
        super();

        // The background drawable is looked up by name in the table's skin.
        setBackground("select-box-list-bg");
    }

    public void setOption(AIOption option) {
        this.option = option;
        rebuild();
    }

    private void rebuild() {

        // Old lines are removed first, so the panel shows only the latest option and does not
        // append to the previous one.
        clearChildren();
        this.pad(5);

        Array<AIConsideration> considerations = option.getConsiderations();
        AIConsideration consideration;
        for (int i=0; i<considerations.size; ++i) {
            consideration = considerations.get(i);

            // fillX stretches each line to the panel width, so its expanding name cell pushes the
            // value columns to the right edge.
            add(new AIConsiderationLine(consideration)).fillX();
            row();
        }
    }

}
