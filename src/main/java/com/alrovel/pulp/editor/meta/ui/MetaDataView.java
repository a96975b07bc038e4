/*
 * Scrollable editor for a name-to-MetaData map that the caller passes in and that is edited in
 * place. setMetaData stores the map and calls rebuild. rebuild clears the container and lays out
 * one row per entry: a selection checkbox, a name field, a delete button, an arrow, and a value
 * widget chosen by the entry's runtime type. Renames and deletes change the map and rebuild again,
 * so every row's captured key matches the map after each edit.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.assets.meta.MetaDataEnum;
import com.alrovel.game.assets.meta.MetaDataInteger;
import com.alrovel.game.assets.meta.MetaDataLine;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.assets.meta.MetaDataString;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.game.ui.widget.EditorTextField;
import com.alrovel.pulp.editor.meta.MetaDataEditor;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;

import java.util.Iterator;

public class MetaDataView extends VisTable {
    /**
     * Not copied: the same map the caller gave setMetaData, so every change here is seen by the
     * caller.
     */
    private ObjectMap<String, MetaData> metaData;
    private VisTable container = new VisTable();

    private AddMenuBar addMenu;

    public MetaDataView() {

        container.top().left();
        VisScrollPane scrollPane = new VisScrollPane(container);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        // Both flags false means scrolling is allowed horizontally and vertically. Flick scrolling
        // is off and the bars stay visible.
        scrollPane.setScrollingDisabled(false, false);

        addMenu = new AddMenuBar();

        add(addMenu.getTable()).expandX().fillX().row();
        add(scrollPane).expand().fill().left().top().padTop(2);

        addListener(new AutoScrollFocusListener(container));

        setBackground(MetaDataEditor.uiStyles.genericWhiteRect);
        setColor(new Color(0.1f,0.1f,0.1f,1f));
    }

    public void setMetaData(ObjectMap<String, MetaData> metadata) {
        this.metaData = metadata;
        rebuild();
    }

    /**
     * Requires setMetaData to have been called first; with metaData still null the iterator call
     * throws.
     */
    public void rebuild() {
        container.clearChildren();

        Iterator<ObjectMap.Entry<String, MetaData>> iter = metaData.iterator();
        while(iter.hasNext()) {
            ObjectMap.Entry<String, MetaData> entry = iter.next();

            container.add(makeSelectionField(entry.key)).top();
            container.add(makeNameField(entry.key, entry.value)).top().width(120);
            container.add(makeDeleteField(entry.key)).top().width(25).height(25).padLeft(2);

            container.add(new VisLabel("->")).width(15).padLeft(5).padRight(5).center().top();

            // Only these five types get a value widget. Any other MetaData subclass still gets its
            // checkbox, name, delete and arrow cells, with nothing after the arrow.
            if (entry.value instanceof MetaDataString) {
                MetaDataStringWidget widget = new MetaDataStringWidget((MetaDataString) entry.value);
                container.add(widget).left().top();
            } else if (entry.value instanceof MetaDataPoint) {
                MetaDataPointWidget widget = new MetaDataPointWidget((MetaDataPoint) entry.value);
                container.add(widget).left().top();
            } else if (entry.value instanceof MetaDataLine) {
                MetaDataLineWidget widget = new MetaDataLineWidget((MetaDataLine) entry.value);
                container.add(widget).left().top();
            } else if (entry.value instanceof MetaDataEnum) {
                MetaDataEnumWidget widget = new MetaDataEnumWidget((MetaDataEnum) entry.value);
                container.add(widget).left().top();
            } else if (entry.value instanceof MetaDataInteger) {
                MetaDataIntegerWidget widget = new MetaDataIntegerWidget((MetaDataInteger) entry.value);
                container.add(widget).left().top();
            }

            // Ends the row and puts 10 pixels of top padding on the next one.
            container.row().padTop(10);
        }
    }

    private EditorImageButton makeDeleteField(String name) {

        EditorImageButton delete = new EditorImageButton(MetaDataEditor.uiStyles.buttonsLayerDelete.up, "Delete", 1f);
        delete.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                deleteField(name);
            }
        });
        return delete;
    }

    private EditorTextField makeNameField(String name, MetaData data) {
        // Holds the current key so successive renames remove the right entry
        Box.Reference<String> boxedName = new Box.Reference<>(name);
        // On each committed edit the entry is moved from the boxed key to the new text. The box is
        // then updated and the view rebuilt. If the new name already belongs to another entry, put
        // replaces it: renaming "A" to "B" while "B" exists leaves one "B" that holds A's data.
        return new EditorTextField(boxedName::get, text -> {
            updateMetaDataFieldName(text, boxedName.get(), data);
            boxedName.set(text);
            rebuild();
        });
    }

    private VisCheckBox makeSelectionField(String name) {
        VisCheckBox checkBox = new VisCheckBox("");
        checkBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                MetaDataEditor.ui.editSelection(name, checkBox.isChecked());
            }
        });
        // The listener is added before the box is checked. With scene2d's default programmatic
        // change events, this call fires changed, so editSelection(name, true) runs for every
        // entry on every rebuild.
        checkBox.setChecked(true);
        return checkBox;
    }

    /**
     * Removal comes first, so renaming a key to itself leaves the entry in place.
     */
    private void updateMetaDataFieldName(String newName, String oldName, MetaData data) {
        metaData.remove(oldName);
        metaData.put(newName, data);
    }

    /**
     * The map entry is removed and the view rebuilt, which also removes this entry's row and
     * button.
     */
    private void deleteField(String name) {
        metaData.remove(name);
        rebuild();
    }

}
