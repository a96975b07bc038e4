/*
 * One editor tab wrapping a highlighted, scrollable text area, filled from a script file or with a
 * placeholder when there is no file. The tab keeps its title and the file it saves to. Saving is
 * delegated to ScriptEditorUI.saveTabAs, which writes the text and then updates the title and
 * dirty flag.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.TextFileUtils;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.alrovel.tow.editor.EditorFileOperations;

import java.io.IOException;

class ScriptEditorTab extends Tab {

    private String title;
    private ScrollPane scrollPane;
    private VisTable content;
    private ScriptHighlightTextArea textArea;
    private FileHandle fileHandle;

    ScriptEditorTab(FileHandle fileHandle) {
        // Passes true so the tab counts as savable, which the dirty flag set while typing depends
        // on.
        super(true);

        this.fileHandle = fileHandle;

        if (fileHandle == null) {
            title = "Unnamed Script";
        }
        else {
            title = fileHandle.name();
        }

        content = new VisTable();
        content.top().left();

        String script = load(fileHandle);
        // A null result comes only from a read error on a real file, so fileHandle.path() is
        // non-null here. Clearing the handle makes the next save ask for a location instead of
        // overwriting the unreadable file.
        if (script == null) {
            script = "// failed to load " + fileHandle.path();
            this.fileHandle = null;
        }
        textArea = new ScriptHighlightTextArea(script);
        textArea.setHighlighter(ScriptEditor.highlighter);
        // The text area keeps this scroll pane for placing its tooltip, and the pane, not the text
        // area, is what goes into the content table.
        scrollPane = textArea.createCompatibleScrollPane();
        content.add(scrollPane).fill().expand();
    }

    public void refresh() {
        scrollPane.layout();
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    public void setTabTitle(String title) {
        this.title = title;
    }

    @Override
    public Table getContentTable() {
        return content;
    }

    public FileHandle getFileHandle() {
        return fileHandle;
    }

    public String getScript() {
        return textArea.getText();
    }

    /**
     * A null file gives a placeholder script. A read failure returns null instead of throwing.
     */
    private static String load(FileHandle file) {
        if (file == null) {
            return "// Blank Script";
        }
        try {
            String text = TextFileUtils.readString(file);

            // replace tabs with 4 spaces
            return text.replaceAll("\t", "    ");
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns false when only the dialog is shown, as the write happens later; otherwise true,
     * even when the write fails.
     */
    public boolean save() {
        if (fileHandle == null) {
            // The callback names this tab, so the chosen file is written from this tab even if
            // another tab is current by then.
            EditorFileOperations.showSaveFileDialog(ScriptEditor.ui.getStage(),
                    "../../../assets/scripts/gameplay/", "script.pscript",
                    new String[]{"pscript"}, file -> {
                        ScriptEditor.ui.saveTabAs(this, file);
                    });
            return false;
        }
        else {
            ScriptEditor.ui.saveTabAs(this, fileHandle);
        }
        return true;
    }
}
