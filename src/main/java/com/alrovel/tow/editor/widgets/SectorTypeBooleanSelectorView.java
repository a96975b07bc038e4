/*
 * Shows a labelled row of checkboxes, one per sector configuration type, that read and write the
 * caller's map directly. Each box starts from the map's value, or false when the type has no
 * entry. Every toggle stores the new state back under that type, so a type gets an entry only once
 * its box has changed.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.adventure.SectorConfiguration;

public class SectorTypeBooleanSelectorView extends VisTable {
    private ObjectMap<SectorConfiguration.SectorConfigurationType, Boolean> objectMap;
    private int columns;

    public SectorTypeBooleanSelectorView(int columns, ObjectMap<SectorConfiguration.SectorConfigurationType, Boolean> objectMap) {
        this.objectMap = objectMap;
        this.columns = columns;

        setupUI();
    }

    private void setupUI() {
        int columnCount = 0;
        VisLabel label = new VisLabel("Sector Configuration Type: ");
        // The label takes the first cell, so the first row holds the label plus columns boxes,
        // while later rows start directly with a box.
        add(label);

        for (SectorConfiguration.SectorConfigurationType type : SectorConfiguration.SectorConfigurationType.values) {
            VisCheckBox checkBox = new VisCheckBox(type.toString(), objectMap.get(type, false));

            checkBox.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    objectMap.put(type,checkBox.isChecked());
                }
            });

            add(checkBox).padLeft(10);
            columnCount++;
            // A columns value of zero or below never wraps, leaving every box in the label's row.
            if (columnCount == columns) {
                row();
                columnCount = 0;
            }
        }
    }
}
