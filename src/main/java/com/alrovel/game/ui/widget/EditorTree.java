/*
 * Builds a VisTree of label-only nodes from separator-delimited paths, reusing existing nodes
 * level by level so shared prefixes merge into one branch, and can sort every level alphabetically
 * by label. Nodes are created unselectable, and the constructor attaches a node click listener
 * built with a no-op action.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.ui.TreeTools;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTree;

import java.io.File;

public class EditorTree extends VisTree {

    public EditorTree () {
        addListener(TreeTools.createNodeClickListener(this, Functions.NOOP_RUNNABLE));
    }

    @Deprecated()
    public Tree.Node addPath (String path) {
        // Walks down from the top level (null) one path segment per pass; with '/' as the
        // separator, "a/b/c" visits or creates a, then b under a, then c under b, and returns c.
        Node node = null;
        int separator;
        do {
            String name = path;
            // Splitting uses the platform separator only, so a path with the other separator stays
            // one segment; an empty path or trailing separator yields a node with an empty label.
            separator = path.indexOf(File.separatorChar);
            if (separator >= 0) {
                name = path.substring(0, separator);
                path = path.substring(separator + 1);
            }
            Node child = getChild(node, name);
            if (child == null) {
                child = new Node(name);
                if (node != null) {
                    node.add(child);
                } else {
                    add(child);
                }
            }
            node = child;
        } while (separator != -1);
        return node;
    }

    private Node getChild (Node node, String name) {
        // A null node means the tree's top level; only EditorTree.Node children are matched by
        // label, and the first match wins.
        Array<Tree.Node> children = node == null ? getNodes() : node.getChildren();
        for (Tree.Node child : children) {
            if (child instanceof Node) {
                Node c = (Node) child;
                if (c.label.equals(name)) return c;
            }
        }
        return null;
    }

    public void sortAll () {
        sort(getNodes());
    }

    /**
     * Sorts each level in place with Node.compareTo, then recurses into every node's children.
     */
    private void sort (Array<Tree.Node> nodes) {
        nodes.sort();
        for (Tree.Node node : nodes)
            sort(node.getChildren());
    }

    public static class Node extends Tree.Node implements Comparable<Tree.Node>{
        String label;

        public Node (String name) {
            super(new VisLabel(name));
            label = name;
            setSelectable(false);
        }

        @Override
        public int compareTo (Tree.Node other) {
            // Orders by label; against any other node type it reports equality.
            if (other instanceof Node)
                return this.label.compareTo(((Node)other).label);
            else return 0;
        }
    }

}
