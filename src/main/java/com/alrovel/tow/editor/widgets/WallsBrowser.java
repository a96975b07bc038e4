/*
 * Lists each wall edit type except Empty as a leaf under one fixed root in a single-selection
 * tree. Whenever the selection changes, it tells the WallLayerAddWalls edit mode which height to
 * paint with, and clearing the selection sends the Empty height.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.ui.TreeTools;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTree;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.modes.WallLayerAddWallsMode;
import com.alrovel.tow.level.WallGrid;

public class WallsBrowser
{
    private VisTree tree;
    private ChangeListener selectionListener;

    public WallsBrowser(Table table)
    {
        VisTable container = new VisTable();
        container.top().left();

        VisScrollPane scrollPane = new VisScrollPane(container);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(false, false);

        table.add(scrollPane).expand().fill().left().top();

        tree = new VisTree();

        this.resetResourceView();

        container.add(tree).expand().fill();

        tree.addListener(TreeTools.createNodeClickListener(tree, Functions.NOOP_RUNNABLE));
    }

    public void resetResourceView()
    {
        tree.clearChildren();
        // Single selection keeps getLastSelected the only selected node.
        tree.getSelection().setMultiple(false);
        Tree.Node node = new Tree.Node(new VisLabel("collision types")) { };
        // The root is not selectable, so its label never reaches EditType.valueOf, which would
        // throw for text that is not a type name.
        node.setSelectable(false);
        node.setExpanded(true);
        tree.add(node);
        // The previous listener is removed first so repeated resets leave exactly one selection
        // listener on the tree.
        if(selectionListener != null)
            tree.removeListener(selectionListener);
        tree.addListener(selectionListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                Tree.Node selectedNode = (Tree.Node) tree.getSelection().getLastSelected();
                if(selectedNode != null)
                {
                    VisLabel label = (VisLabel) selectedNode.getActor();
                    if(label != null)
                    {
                        // Leaf labels hold type.name(), so valueOf maps the text back to the same
                        // EditType and its height goes to the edit mode.
                        EditModes.<WallLayerAddWallsMode>get(EditModes.WallLayerAddWalls, WallLayerAddWallsMode.class).activeType(WallGrid.EditType.valueOf(label.getText().toString()).getHeight());
                        return;
                    }
                }
                // Reached when nothing is selected or the node has no actor.
                EditModes.<WallLayerAddWallsMode>get(EditModes.WallLayerAddWalls, WallLayerAddWallsMode.class).activeType(WallGrid.EditType.Empty.getHeight());
            }
        });
        for(WallGrid.EditType type : WallGrid.EditType.values())
        {
            // Empty gets no leaf; it is chosen only by clearing the selection.
            if(type == WallGrid.EditType.Empty)
                continue;
            VisLabel typeLabel = new VisLabel(type.name());
            Tree.Node leaf = new Tree.Node(typeLabel) { };
            node.add(leaf);
        }
    }


}
