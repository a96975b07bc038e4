/*
 * Lists the options of an AIJob's reasoner, grouped by rank, as AIOptionLine rows whose bars are
 * scaled to the highest modified score. Clicking a row marks it selected and fires a ChangeEvent,
 * so the owner can read the option through getSelected.
 */
package com.alrovel.pulp.gameplay.ai.debug.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;

public class AIJobPane extends VisTable
{
    /**
     * Public so the owner can call setCurrent on the inspected job.
     */
    public AIJob job;
    private AIOptionLine selected;

    public AIJobPane()
    {
        setBackground("select-box-list-bg");
    }

    public void setJob(AIJob job)
    {
        this.job = job;
        rebuild();
    }

    private void rebuild()
    {
        clearChildren();
        pad(5);
        AIReasoner reasoner = job.getReasoner();
        // Sorted as a copy, so the reasoner's own option order is not changed.
        final Array<AIOption> options = new Array<>(reasoner.getOptions());
        options.sort(AIReasoner.aiOptionScoreComparator);
        // The score sort puts the highest modified score first; it becomes the bar scale, clamped
        // between -999.0 and 999.9.
        float maxScore = options.first().getModifiedScore();
        maxScore = MathUtils.clamp(maxScore, -999.0f, 999.9f);
        // Rows are displayed in rank order, and rank starts at the first option's rank.
        options.sort(AIReasoner.aiOptionRankComparator);
        int rank = options.first().getRank();

        for(int i = 0; i < options.size; i++) {
            final AIOption option = options.get(i);
            // Only the first row after the rank sort gets a green bar; the rest are red.
            final AIOptionLine optionLine = new AIOptionLine(option, maxScore, i == 0 ? Color.GREEN : Color.RED);
            // A rank label appears only on the first row of each rank group, with 10 px above each
            // new group; ranks 2, 2, 1 show "[2]", a blank cell, then "[1]".
            if(i == 0 || rank != option.getRank()) {
                rank = option.getRank();
                if (i != 0) row().padTop(10);
                add(new VisLabel("[" + rank + "]")).padRight(5).width(20);
            } else {
                add(new VisLabel()).width(20);
            }
            add(optionLine).left().fillX();
            row();

            optionLine.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    selectNewLine(optionLine);
                }
            });
        }
    }

    private void selectNewLine(AIOptionLine line)
    {
        if(selected != null) {
            selected.deselect();
        }
        selected = line;
        selected.select();
        // The ChangeEvent bubbles to listeners on this pane, such as AIDebugUI's considerations
        // handler.
        fire(new ChangeListener.ChangeEvent());
    }

    public AIOption getSelected()
    {
        return selected.getOption();
    }
}
