package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Helpers for scene2d trees.
 */
public class TreeTools {

    /**
     * A listener for the tree itself. A click on the actor of a node that can't be selected but has
     * children opens or closes it (the stock tree only does so on the expand icon); then, for any
     * click, onClick runs, after the tree has updated its selection.
     */
    public static ClickListener createNodeClickListener(Tree<?, ?> tree, Runnable onClick) {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Tree.Node<?, ?, ?> node = tree.getNodeAt(y);
                if (node != null && !node.isSelectable() && node.hasChildren() && x >= node.getActor().getX()) {
                    node.setExpanded(!node.isExpanded());
                }
                onClick.run();
            }
        };
    }
}
