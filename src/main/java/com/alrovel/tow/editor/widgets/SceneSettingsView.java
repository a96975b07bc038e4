/*
 * Builds a checkbox grid with one box per JSON file found in the scene settings folder, each
 * labelled with the file name without its extension. Each box is also stored in a map under that
 * name. refresh sets the boxes from a list of names, and each checkbox change is passed to the
 * subclass's processCheckBoxChangeEvent.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;

public abstract class SceneSettingsView extends VisTable {
    private ObjectMap<String, VisCheckBox> sceneSettingsSelectors;

    public SceneSettingsView(int columns) {
        sceneSettingsSelectors = new ObjectMap<>();
        // The folder is the parent of the JSON path that SceneSettingsData builds for these
        // arguments, so every settings file is expected to sit beside it.
        FileHandle folder = SceneSettingsData.getJsonPath("", false).parent();

        FileHandle[] files = FileUtils.list(folder, "json");
        setupUI(files, columns);
    }

    private void setupUI(FileHandle[] files, int columns) {
        top();
        int columnCount = 0;

        // row() after the heading gives it a row of its own, and the checkboxes start on the next
        // row.
        add(new VisLabel("Scene Settings:")).left().row();

        for (int i = 0; i < files.length; i++) {
            FileHandle file = files[i];

            VisCheckBox selector = new VisCheckBox(file.nameWithoutExtension());
            selector.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    processCheckBoxChangeEvent(selector);
                }
            });

            add(selector).left().padRight(4);
            columnCount++;
            // Two files with the same base name would both get a box, but only the later one stays
            // in the map.
            sceneSettingsSelectors.put(file.nameWithoutExtension(), selector);

            // Rows break after every columns boxes. A columns value of zero or below never
            // matches, so all boxes then share one row.
            if (columnCount == columns) {
                row();
                columnCount = 0;
            }
        }
    }

    /**
     * Names in the list that match no file are ignored, and every box not named in the list is
     * unchecked.
     */
    public void refresh(Array<String> selectedSceneSettings) {
        for (ObjectMap.Entry<String, VisCheckBox> entry : sceneSettingsSelectors) {
            if (selectedSceneSettings.contains(entry.key, false)) {
                entry.value.setChecked(true);
            }else {
                entry.value.setChecked(false);
            }
        }
    }

    public ObjectMap<String, VisCheckBox> getSceneSettingsSelectors() { return sceneSettingsSelectors; }
    public abstract void processCheckBoxChangeEvent(VisCheckBox selector);
}
