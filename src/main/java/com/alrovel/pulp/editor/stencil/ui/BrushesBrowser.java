/*
 * Shows the PNG brush images under the stencil brush asset folder as an image browser, all under
 * one "Brushes" category. buildBrushesPaths must run first, because the constructor binds
 * brushesPaths::keys and a null map throws at construction. Textures load the first time a tree
 * node is populated and are cached by file path. Selecting a brush sends its region to each
 * registered consumer, and dispose releases every texture loaded so far.
 */
package com.alrovel.pulp.editor.stencil.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.editor.widgets.browsers.EditorImageBrowser;

public class BrushesBrowser extends EditorImageBrowser<BrushesBrowser.BrushesImageButton> implements Disposable {
    private ListenerTable<com.badlogic.gdx.function.Consumer<TextureRegion>> selectionListeners = new ListenerTable<>();
    /**
     * Category name to image file paths, shared by all instances; buildBrushesPaths rebuilds it.
     */
    private static ObjectMap<String, Array<String>> brushesPaths;
    private Array<TextureRegion> brushes;
    /**
     * Cache keyed by file path, so repeated populates reuse one TextureRegion per image.
     */
    private ObjectMap<String, TextureRegion> brushesByName;

    public BrushesBrowser(Table table) {
        super(table, brushesPaths::keys);
        onSelection((browser, button) -> selectBrush(button));
    }

    @Override
    public void resetResourceView() {
        // Captures the selection before reset rebuilds the tree, so that node can be expanded
        // again; with no selection the whole tree is expanded.
        Tree.Node selected = (Tree.Node) tree.getSelection().first();
        reset(brushesPaths::keys);
        if (selected != null)
            selected.expandTo();
        else
            tree.expandAll();
    }

    @Override
    protected void populateButtonBar(VisTable buttonBar, int padRight) {
    }

    @Override
    protected void populateTree(TreeNode<BrushesImageButton> parentNode, Array<String> paths) {
        for (String path : paths) {
            Array<String> brushNames = brushesPaths.get(path);
            this.addNode(parentNode, path, brushNames);
        }
    }

    @Override
    protected void populateTreeNode(Grid<BrushesImageButton> table, Array<String> names) {
        // The first image of each populated node starts checked.
        BrushesImageButton firstNode = null;
        for (String name : names) {
            // Loads a Texture once per file and records it in brushes so dispose can free it;
            // later populates reuse it.
            if (brushesByName == null)
                brushesByName = new ObjectMap<>();
            TextureRegion brushRegion = brushesByName.get(name);
            if (brushRegion == null) {
                brushRegion = new TextureRegion(new Texture(name));
                brushesByName.put(name, brushRegion);
                if (brushes == null)
                    brushes = new Array<>();
                brushes.add(brushRegion);
            }
            BrushesImageButton brushView = new BrushesImageButton(brushRegion, name);
            if (firstNode == null)
                firstNode = brushView;
            this.addImage(table, brushView);
        }

        if (firstNode != null)
            firstNode.setChecked(true);
    }

    public void onSelectBrush(com.badlogic.gdx.function.Consumer<TextureRegion> listener) {
        selectionListeners.add(listener);
    }

    private void selectBrush(BrushesImageButton brushView) {
        // Deselecting a button sends null to listeners instead of a region.
        BrushesImageButton selectedView = brushView.isChecked() ? brushView : null;
        selectionListeners.forEach(listener -> listener.accept(selectedView != null ? selectedView.brush : null));
    }

    @Override
    public void dispose() {
        // Only textures that were actually loaded are in brushes; if nothing was populated, there
        // is nothing to free.
        if (brushes != null) {
            for (TextureRegion region : brushes) {
                region.getTexture().dispose();
            }
        }
    }

    public static void buildBrushesPaths() {
        brushesPaths = new ObjectMap<>();
        Array<String> paths = new Array<>();
        FileHandle brushesFolder = PathResolver.resolveAssetFile("gfx/stencilBrushes/");
        addBrushesRecursively(brushesFolder, paths);
        brushesPaths.put("Brushes", paths);
    }

    /**
     * Walks subfolders depth-first and collects files whose extension is exactly "png"; the
     * comparison is case-sensitive, so ".PNG" files are skipped.
     */
    private static void addBrushesRecursively(FileHandle parent, Array<String> paths) {
        FileHandle[] files = FileUtils.list(parent);
        for (FileHandle file : files) {
            if (file.isDirectory()) {
                addBrushesRecursively(file, paths);
            } else if (file.extension().equals("png")) {
                paths.add(file.path());
            }
        }
    }

    /**
     * Image button that keeps the region it shows, so selectBrush can hand that region to
     * listeners.
     */
    static class BrushesImageButton extends EditorImageButton {
        private TextureRegion brush;

        BrushesImageButton(TextureRegion brush, String name) {
            super(new TextureRegionDrawable(brush), name, 3.0f);
            this.brush = brush;
        }
    }
}
