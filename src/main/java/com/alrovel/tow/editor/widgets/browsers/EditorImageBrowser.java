/*
 * Shows image paths as a collapsible folder tree inside a vertically scrolling table, with a
 * button bar supplied by the subclass above it. Paths from the supplier are sorted and passed to
 * populateTree; subclasses can call addNode, which splits each path into folder nodes and a final
 * node carrying names. Each such node owns a leaf whose Grid is filled through populateTreeNode
 * only while the node is expanded. Images added through addImage share one ButtonGroup per grid,
 * and the checked one is tracked in selectedView and reported to the selection listeners.
 */
package com.alrovel.tow.editor.widgets.browsers;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.ui.TreeTools;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.kotcrab.vis.ui.layout.GridGroup;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTree;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;

import java.io.File;
import java.util.Iterator;

public abstract class EditorImageBrowser<B extends EditorImageButton> {
    private VisTable treeView;
    protected VisTree tree;
    /**
     * The image currently checked, or null; kept in step by the change listener installed in
     * addImage.
     */
    private B selectedView;

    private ListenerTable<BiConsumer<EditorImageBrowser, B>> selectionListeners = new ListenerTable<>();

    public EditorImageBrowser(Table root, Supplier<Iterable<String>> paths) {
        VisTable buttonBar = createButtonBar();
        root.add(buttonBar).expandX().fillX().row();

        treeView = new VisTable();
        treeView.top().left();
        VisScrollPane scrollPane = new VisScrollPane(treeView);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        // Only vertical scrolling is allowed; grid widths follow treeView's width (see
        // Grid.getWidth).
        scrollPane.setScrollingDisabled(true, false);

        tree = new VisTree();
        tree.addListener(TreeTools.createNodeClickListener(tree, Functions.NOOP_RUNNABLE));
        treeView.add(tree).expand().fill().row();
        root.add(scrollPane).expand().fill().left().top();

        root.addListener(new AutoScrollFocusListener(treeView));

        resetTree(paths);
    }

    public abstract void resetResourceView();

    protected void reset(Supplier<Iterable<String>> paths) {
        // Forgets the selection without unchecking it, because the tree and its grids are rebuilt
        // right after.
        selectedView = null;
        resetTree(paths);
    }

    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setChecked(false);
            selectedView = null;
        }
    }

    public B getSelection() {
        return selectedView;
    }

    private VisTable createButtonBar() {
        VisTable buttonBar = new VisTable();
        buttonBar.right().padTop(2).padBottom(2);
        populateButtonBar(buttonBar, 2);
        return buttonBar;
    }

    protected abstract void populateButtonBar(VisTable buttonBar, int paddingRight);

    private void resetTree(Supplier<Iterable<String>> paths) {
        // Clears every node's actor depth-first before the tree drops its nodes, so old labels and
        // grids lose their listeners and children.
        resetTree(tree.getNodes());
        tree.clearChildren();
        Array<String> sortedPaths = new Array<>();
        Iterables.forEach(paths.get(), sortedPaths::add);
        // Sorting groups paths that share a folder and orders siblings by insertion, e.g. "b",
        // "a2", "a1" become "a1", "a2", "b".
        sortedPaths.sort(String::compareTo);
        populateTree(null, sortedPaths);
    }

    private void resetTree(Array<Tree.Node> nodes) {
        for (Tree.Node node : nodes) {
            resetTree(node.getChildren());
            Actor actor = node.getActor();
            if (actor != null) actor.clear();
            node.clearChildren();
        }
    }

    protected abstract void populateTree(TreeNode<B> parentNode, Array<String> paths);

    protected abstract void populateTreeNode(Grid<B> table, Array<String> names);

    /**
     * Consumes one folder per call: with separator '/', "ui/icons/a" finds or creates root folder
     * "ui", then "icons" under it, then adds "a" as a node holding names. Folder nodes get null
     * names, so they have no leaf grid.
     */
    protected void addNode(TreeNode parentNode, String path, Array<String> names) {
        // Splits at the first File.separatorChar, so paths must use the platform separator, e.g.
        // '\\' on Windows.
        int separator = path.indexOf(File.separatorChar);
        if (separator == -1) {
            addNode(parentNode, new TreeNode(this, path, names));
            return;
        }

        String folder = path.substring(0, separator);
        String relativePath = path.substring(separator + 1);

        TreeNode foundNode = null;
        Array<Tree.Node> children;
        if (parentNode == null) {
            children = tree.getNodes();
        } else {
            children = parentNode.getChildren();
        }
        for (Tree.Node child : children) {
            // Only nodes whose class is exactly TreeNode are matched; TreeLeaf children and
            // TreeNode subclasses are skipped.
            if (!child.getClass().equals(TreeNode.class)) continue;
            TreeNode node = (TreeNode) child;
            if (node.label.equals(folder)) {
                foundNode = node;
                break;
            }
        }

        if (foundNode == null) {
            foundNode = new TreeNode<>(this, folder, null);
            addNode(parentNode, foundNode);
        }
        addNode(foundNode, relativePath, names);
    }

    private void addNode(TreeNode parentNode, TreeNode node) {
        if (parentNode == null) {
            tree.add(node);
        } else {
            parentNode.add(node);
        }
    }

    protected void addImage(Grid<B> table, B image) {
        image.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                boolean checked = image.isChecked();
                if (checked) {
                    // Listeners run before selectedView is updated, so getSelection() inside a
                    // listener still returns the previous image.
                    selectionListeners.forEach(listener -> listener.accept(EditorImageBrowser.this, image));
                    selectedView = image;
                } else {
                    // Unchecking the selected button clears the selection, including when its
                    // ButtonGroup unchecks it because another button was picked.
                    if (selectedView == image) selectedView = null;
                }
            }
        });

        table.addImage(image);
    }

    protected void onSelection(BiConsumer<EditorImageBrowser, B> listener) {
        selectionListeners.add(listener);
    }

    protected static class Grid<B extends EditorImageButton> extends GridGroup {
        private final VisTable treeView;
        /**
         * Tracks added images so resetImages can detach them and a repeated addImage does not join
         * the group twice.
         */
        private final ObjectSet<B> allImages = new ObjectSet<B>();
        private ButtonGroup<B> buttonGroup;

        Grid(VisTable treeView, float itemSize, float spacing) {
            super(itemSize, spacing);
            this.treeView = treeView;
            buttonGroup = new ButtonGroup<>();
            // A minimum of zero lets every button be unchecked, which clearSelection needs.
            buttonGroup.setMinCheckCount(0);
        }

        void resetImages() {
            for (B image : allImages) {
                image.remove();
            }
            allImages.clear();
            buttonGroup.clear();
        }

        void addImage(B image) {
            addActor(image);
            if (!allImages.contains(image)) {
                allImages.add(image);
                buttonGroup.add(image);
            }
        }

        @Override
        public float getWidth() {
            // Width follows the tree view minus 32 rather than the grid's own bounds, so the grid
            // lays out against the panel's width.
            return treeView.getWidth() - 32;
        }
    }

    private static class TreeLeaf<B extends EditorImageButton> extends Tree.Node {

        private final EditorImageBrowser<B> parent;
        private final Grid<B> table;
        private final Array<String> names;

        TreeLeaf(EditorImageBrowser<B> parent, Array<String> names) {
            super(new VisTable());
            this.parent = parent;
            this.names = names;
            this.table = new Grid<>(parent.treeView, 64, 8);

            VisTable actor = (VisTable) getActor();
            actor.add(table).grow();

            setSelectable(false);
            // Expanding here runs the subclass's populateTreeNode while this leaf is still being
            // constructed.
            setExpanded(true);
        }

        @Override
        public void setExpanded(boolean expanded) {
            // Work happens only on a real change, so repeated calls with the same value do not
            // rebuild the grid.
            boolean modified = expanded != isExpanded();
            super.setExpanded(expanded);
            if (modified) {
                // The grid is emptied on both collapse and expand; only expanding refills it from
                // names.
                table.resetImages();
                table.clear();
                if (expanded) {
                    parent.populateTreeNode(table, names);
                }
                table.layout();
            }
        }
    }

    protected static class TreeNode<B extends EditorImageButton> extends Tree.Node {

        private final String label;
        /**
         * The leaf holding this node's image grid, or null for folder nodes created without names.
         */
        private final TreeLeaf leaf;

        TreeNode(EditorImageBrowser<B> parent, String label, Array<String> names) {
            super(new VisLabel(label));
            this.label = label;
            if (names != null) {
                leaf = new TreeLeaf(parent, names);
                add(leaf);
            } else {
                leaf = null;
            }
            setSelectable(false);
            // This also collapses the leaf, emptying the grid it filled in its constructor, so
            // images are built again only when the node is expanded.
            setExpanded(false);
        }

        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            if (leaf != null) leaf.setExpanded(expanded);
        }
    }
}
