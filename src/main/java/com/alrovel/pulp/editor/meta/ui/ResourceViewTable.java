/*
 * A dark panel with a tab strip above a content area that holds a single SpritesTab. When a tab is
 * switched, the listener clears the shared container and places that tab's content table in it.
 * resetResourceView and getSpritesTab give outside code access to that one tab.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPane;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPaneAdapter;
import com.alrovel.pulp.editor.meta.MetaDataEditor;
import com.alrovel.tow.editor.widgets.ResourceViewTable.SpritesTab;

public class ResourceViewTable extends VisTable {

    private TabbedPane tabs;
    private SpritesTab spritesTab;

    public ResourceViewTable() {
        top().left();

        tabs = new TabbedPane();
        VisTable container = new VisTable();
        container.top().left();

        spritesTab = new SpritesTab();
        // The listener is registered before the tab is added and switched to, so the initial
        // switchTab call already fills the container.
        tabs.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab (Tab tab) {
                // A null tab leaves the current content in place.
                if (tab != null) {
                    Table content = tab.getContentTable();
                    container.clearChildren();
                    container.add(content).expand().fill();
                }
            }

        });

        tabs.add(spritesTab);

        // The tab strip gets a fixed height of 23 and stretches across; the container below takes
        // the remaining space.
        add(tabs.getTable()).expandX().fillX().height(23).row();
        add(container).expand().fill();

        tabs.switchTab(spritesTab);

        setBackground(MetaDataEditor.uiStyles.genericWhiteRect);
        setColor(new Color(0.1f,0.1f,0.1f,1f));
    }

    /**
     * Forwards to the sprite tab's browser; this table keeps no resource state of its own.
     */
    public void resetResourceView() {
        spritesTab.getSpriteBrowser().resetResourceView();
    }

    public SpritesTab getSpritesTab() {
        return spritesTab;
    }

}
