/*
 * The script editor window's content: a tab strip above a container that shows the current tab's
 * text, plus the file operations that the menus and toolbar call. It registers itself as
 * ScriptEditor.ui so those callbacks can reach it. The open, new and switch paths all go through
 * setTab, which keeps currentTab in step with what is shown.
 */
package com.alrovel.pulp.editor.script;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.TextFileUtils;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.util.value.PrefHeightIfVisibleValue;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPane;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPaneAdapter;
import com.alrovel.pulp.editor.EditorButtonBar;
import com.alrovel.pulp.editor.EditorMenuBar;
import com.alrovel.pulp.editor.EditorWindowUI;

import java.io.IOException;
import java.util.Objects;

class ScriptEditorUI extends EditorWindowUI {

    private TabbedPane tabs;
    private VisTable tabsContentContainer;
    private ScriptEditorTab currentTab = null;

    ScriptEditorUI(SpriteBatch batch, InputMultiplexer multiplexer) {
        super(batch, multiplexer);

        // Set before any tab exists, since listeners created later reach this instance only
        // through this static field.
        ScriptEditor.ui = this;

        tabs = new TabbedPane();

        tabsContentContainer = new VisTable();
        tabsContentContainer.top().left();
        tabsContentContainer.setBackground("select-box-list-bg");

        ScriptEditorTab defaultTab = new ScriptEditorTab(null);
        tabs.add(defaultTab);

        tabs.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab (Tab tab) {
                setTab((ScriptEditorTab)tab);
                tabsContentContainer.setVisible(true);
            }

            @Override
            public void removedAllTabs () {
                tabsContentContainer.setVisible(false);
            }
        });

        // The strip's minimum height is its preferred height only while it is visible, so a hidden
        // strip takes no space.
        root.add(tabs.getTable()).minHeight(new PrefHeightIfVisibleValue()).growX().row();
        root.add(tabsContentContainer).grow();

        // The pane listener was added after the default tab, so it never saw that switch; this
        // call shows the tab directly.
        setTab(defaultTab);
    }

    @Override
    protected EditorMenuBar createMenuBar() {
        return new ScriptEditorMenuBar();
    }

    @Override
    protected EditorButtonBar createButtonBar() {
        return new ScriptEditorButtonBar();
    }

    void openFile(FileHandle fileHandle) {
        for (int i = 0; i < tabs.getTabs().size; i++) {
            ScriptEditorTab tab = (ScriptEditorTab)tabs.getTabs().get(i);
            // Compares file handles, so a file that is already open only brings its tab forward.
            if (Objects.equals(tab.getFileHandle(), fileHandle)) {
                setTab(tab);
                return;
            }
        }

        ScriptEditorTab newTab = new ScriptEditorTab(fileHandle);
        tabs.add(newTab);
        setTab(newTab);
    }

    void saveCurrentTab() {
        saveTabAs(currentTab, currentTab.getFileHandle());
    }

    void saveTabAs(ScriptEditorTab tab, FileHandle fileHandle) {
        // Appends the extension when the name lacks it: notes.txt becomes notes.txt.pscript, and
        // intro becomes intro.pscript.
        if (!fileHandle.extension().contains("pscript")) {
            fileHandle = fileHandle.parent().child(fileHandle.name() + ".pscript");
        }
        try {
            TextFileUtils.writeString(fileHandle, tab.getScript());
        } catch (IOException e) {
            e.printStackTrace();
            // On a write error the title and dirty flag stay unchanged, so the tab still shows
            // unsaved changes.
            return;
        }

        tab.setTabTitle(fileHandle.name());
        // getPane is null for a tab not added to a pane, which has no title to refresh.
        if (tab.getPane() != null) {
            tab.getPane().updateTabTitle(tab);
        }
        tab.setDirty(false);
    }

    void saveCurrentTabAs(FileHandle fileHandle) {
        saveTabAs(currentTab, fileHandle);
    }

    void newEmptyScript() {
        ScriptEditorTab newTab = new ScriptEditorTab(null);
        tabs.add(newTab);
        setTab(newTab);
    }

    private void setTab(ScriptEditorTab tab) {
        tabsContentContainer.clearChildren();
        // With a null tab the container is just emptied, and currentTab keeps its old value.
        if (tab != null) {
            Table content = tab.getContentTable();
            tabsContentContainer.add(content).grow();
            currentTab = tab;
            currentTab.refresh();
        }
    }

    ScriptEditorTab getCurrentTab() {
        return currentTab;
    }
}
