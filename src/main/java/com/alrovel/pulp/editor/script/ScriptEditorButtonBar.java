/*
 * Builds the editor's toolbar of three icon buttons for new, open and save. Each click listener
 * calls into the shared editor UI through ScriptEditor.ui. Open and save go through file dialogs
 * that start in the gameplay scripts folder and filter on the pscript extension, and they hand the
 * chosen file back to the UI in a callback.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.editor.EditorButtonBar;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;

class ScriptEditorButtonBar extends EditorButtonBar {

    protected void setup () {
        EditorImageButton newFileButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.newIcon);
        newFileButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                ScriptEditor.ui.newEmptyScript();
            }
        });
        add(newFileButton).padRight(2f);

        EditorImageButton fileOpenButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.loadLevelIcon);
        fileOpenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The chosen file reaches openFile only through the callback. If a tab already
                // holds that file, openFile brings it forward instead of opening the file twice.
                EditorFileOperations.showOpenFileDialog(ScriptEditor.ui.getStage(),
                        "../../../assets/scripts/gameplay/", new String[]{"pscript"}, false, file -> {
                            ScriptEditor.ui.openFile(file);
                        });
            }
        });
        add(fileOpenButton).padRight(2f);
        EditorImageButton saveButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.saveLevelIcon);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // A tab that already has a file is saved in place. Holding Ctrl, or having no file
                // yet, shows the save dialog instead, so Ctrl+click acts as Save As.
                if (ScriptEditor.ui.getCurrentTab().getFileHandle() != null && !UIUtils.ctrl()) {
                    ScriptEditor.ui.saveCurrentTab();
                }
                else {
                    EditorFileOperations.showSaveFileDialog(ScriptEditor.ui.getStage(),
                            "../../../assets/scripts/gameplay/", "script.pscript",
                            new String[]{"pscript"}, file -> {
                                ScriptEditor.ui.saveCurrentTabAs(file);
                            });
                }
            }
        });
        add(saveButton).padRight(2f);
    }

}
