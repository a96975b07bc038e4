/*
 * Builds a right-aligned bar with two buttons: one creates a slot group and the other removes the
 * current slot group. Both only call StencilEditor.helper and change no state of their own.
 */
package com.alrovel.pulp.editor.stencil.ui;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.tow.editor.Editor;

public class SlotGroupButtonBar extends VisTable {
    public SlotGroupButtonBar() {
        right().padTop(2).padBottom(2);
        setBackground("select-box-list-bg");

        EditorImageButton newButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.newIcon);
        newButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                StencilEditor.helper.newSlotGroup();
            }
        });
        add(newButton).padRight(2);


        EditorImageButton deleteButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.buttonsLayerDelete);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This is the same removal SlotGroupBrowser runs when a row is clicked while X is
                // held.
                StencilEditor.helper.removeCurrentSlotGroup();
            }
        });
        add(deleteButton).padRight(2);
    }
}
