/*
 * Builds a table with one check box per enemy formation from PulpHero.enemyFormations, laid out in
 * rows of a given width. A subclass reacts to a toggled box through processCheckBoxChangeEvent,
 * refresh sets the boxes from a list of formation ids, and the id-to-box map is open to callers.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.data.EnemyFormations;

public abstract class UnitFormationsView extends VisTable
{
    /**
     * Keyed by formation id; a repeated id keeps only the last box in the map, though both boxes
     * stay in the table.
     */
    private ObjectMap<String, VisCheckBox> unitFormationsSelectors = new ObjectMap<>();

    public UnitFormationsView(int columns)
    {
        setupUI(PulpHero.enemyFormations.getFormations(), columns);
    }

    private void setupUI(Array<EnemyFormations.EnemyFormation> formations, int columns)
    {
        this.top();
        int columnCount = 0;
        add(new VisLabel("Unit Formations:")).left().row();

        for(int i = 0; i < formations.size; i++)
        {
            EnemyFormations.EnemyFormation formation = formations.get(i);

            final VisCheckBox selector = new VisCheckBox(formation.id);
            selector.addListener(new ChangeListener()
            {
                @Override
                public void changed(ChangeEvent event, Actor actor)
                {
                    processCheckBoxChangeEvent(selector);
                }
            });
            add(selector).left().padRight(4);

            columnCount++;
            unitFormationsSelectors.put(formation.id, selector);

            // Wraps after every columns boxes, e.g. 5 formations in 2 columns give rows of 2, 2
            // and 1; with columns 0 the count never matches and all boxes share one row.
            if(columnCount == columns)
            {
                row();
                columnCount = 0;
            }
        }
    }

    /**
     * Ids are compared with equals. scene2d buttons fire a ChangeEvent by default when setChecked
     * changes their state, so processCheckBoxChangeEvent can run for each box this flips.
     */
    public void refresh(Array<String> selectedUnitFormations)
    {
        for (ObjectMap.Entry<String, VisCheckBox> entry : unitFormationsSelectors)
        {
            if(selectedUnitFormations.contains(entry.key, false))
            {
                entry.value.setChecked(true);
            }
            else
            {
                entry.value.setChecked(false);
            }
        }
    }

    public ObjectMap<String, VisCheckBox> getUnitFormationsSelectors()
    {
        return unitFormationsSelectors;
    }

    public abstract void processCheckBoxChangeEvent(VisCheckBox checkBox);
}
