/*
 * Lists stencil JSON files from the scenes/stencils asset folder in a tree, grouped by folder, and
 * shows each one as an image button with a preview picture. buildStencilsPaths must run before any
 * browser is built: it fills the static map of folder labels to JSON paths, and the constructor
 * and resetResourceView read that map. For each path, populateTreeNode loads a "<path without
 * extension>_preview.png" texture and keeps it in stencils, which dispose later frees. When a
 * button is checked or unchecked, listeners added with onSelectStencil get its file handle, or
 * null.
 */
package com.alrovel.pulp.editor.stencil.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.editor.widgets.browsers.EditorImageBrowser;

public class StencilBrowser extends EditorImageBrowser<StencilBrowser.StencilImageButton> implements Disposable
{
    private ListenerTable<Consumer<FileHandle>> selectionListeners = new ListenerTable<>();
    private static ObjectMap<String, Array<String>> stencilsPaths;

    private Array<TextureRegion> stencils;

    public StencilBrowser(Table table) {
        // The bound method reference reads stencilsPaths once, here, so a null map throws
        // NullPointerException right away; a later buildStencilsPaths call only reaches this
        // browser through resetResourceView.
        super(table, stencilsPaths::keys);
        onSelection((browser, button) -> {
            selectStencil(button);
        });
    }

    public void resetResourceView()
    {
        // The old previews go with the old buttons. Re-binds to whatever map stencilsPaths holds
        // now, so a rebuilt map takes effect here.
        dispose();
        // Nulling the list after disposal makes populateTreeNode start a new one, so the next
        // dispose only frees textures created after this reset.
        stencils = null;
        reset(stencilsPaths::keys);
        tree.expandAll();
    }

    protected void populateButtonBar(VisTable buttonBar, int padRight) {
    }

    @Override
    protected void populateTree(TreeNode<StencilImageButton> parentNode, Array<String> paths)
    {
        Iterables.forEach(paths, path ->
        {
            // Each tree path is a key of the static map, and its value is the list of JSON paths
            // shown under that node.
            Array<String> stencilNames = stencilsPaths.get(path);
            addNode(parentNode, path, stencilNames);
        });
    }

    @Override
    protected void populateTreeNode(Grid<StencilImageButton> table, Array<String> names)
    {
        Iterables.forEach(names, name ->
        {
            FileHandle fileHandle = new FileHandle(name);
            // Each name gets its own new Texture, which this browser must dispose; for example
            // "scenes/stencils/caves/a.json" loads "scenes/stencils/caves/a_preview.png".
            TextureRegion previewRegion = new TextureRegion(new Texture(fileHandle.pathWithoutExtension() + "_preview.png"));
            StencilImageButton stencilView = new StencilImageButton(previewRegion, fileHandle);
            // Created lazily because resetResourceView sets it to null.
            if (stencils == null)
            {
                stencils = new Array<>();
            }
            stencils.add(previewRegion);
            addImage(table, stencilView);
        });
    }

    public void onSelectStencil(Consumer<FileHandle> listener) {
        selectionListeners.add(listener);
    }

    private void selectStencil(StencilImageButton stencilView) {
        // Only a checked button counts as a selection, so unchecking the current button reports
        // null to every listener.
        final StencilImageButton selectedView = stencilView.isChecked() ? stencilView : null;
        selectionListeners.forEach((listener) -> listener.accept(selectedView != null ? selectedView.fileHandle : null));
    }

    static class StencilImageButton extends EditorImageButton
    {
        private TextureRegion stencilPreview;
        private FileHandle fileHandle;

        StencilImageButton(TextureRegion stencilPreview, FileHandle fileHandle)
        {
            super(new TextureRegionDrawable(stencilPreview), fileHandle.name(), 3);
            this.stencilPreview = stencilPreview;
            this.fileHandle = fileHandle;
        }
    }

    /**
     * Frees the texture of every preview loaded since the list was last reset; if no node was
     * populated the list is null and nothing happens.
     */
    @Override
    public void dispose()
    {
        if (stencils != null)
        {
            for (TextureRegion region : stencils)
            {
                region.getTexture().dispose();
            }
        }
    }

    public static void buildStencilsPaths()
    {
        // Replaces the shared map outright, so browsers that already exist keep the old map until
        // resetResourceView.
        stencilsPaths = new ObjectMap<>();
        FileHandle stencilsFolder = PathResolver.resolveAssetFile("scenes/stencils/");
        addStencilsRecursively(stencilsFolder, stencilsPaths, true, null);
    }

    /**
     * Keys are "Stencils" for the root and "Stencils" plus the path relative to the root folder
     * for each subfolder, e.g. root ".../scenes/stencils" and folder
     * ".../scenes/stencils/caves/deep" give "Stencils/caves/deep" (separators as File.getPath
     * gives them).
     */
    private static void addStencilsRecursively(FileHandle parent, ObjectMap<String, Array<String>> pathsMap, boolean isRoot, String rootPath)
    {
        Array<String> paths;
        FileHandle[] files = FileUtils.list(parent);
        // An empty folder returns before making a key, so it never shows up in the tree.
        if (files.length == 0)
        {
            return;
        }

        if (!isRoot)
        {
            String nonRootPath = "Stencils" + parent.file().getPath().substring(rootPath.length());
            // Reuses a list already stored under this label instead of replacing it.
            paths = pathsMap.get(nonRootPath);
            if (paths == null)
            {
                paths = new Array<>();
                pathsMap.put(nonRootPath, paths);
            }
        }
        else
        {
            paths = new Array<>();
            // The root always gets an entry, but it stays empty because JSON files directly in the
            // root are skipped below.
            pathsMap.put("Stencils", paths);
        }

        for (FileHandle file : files)
        {
            // The name test applies to folders too, so a matching folder is not walked at all.
            if (file.name().contains("generator-config"))
            {
                continue;
            }
            if (file.isDirectory())
            {
                // rootPath is set once, from the first folder level, as the root folder's path,
                // and later levels pass it on unchanged, so every label is cut from the same
                // prefix.
                addStencilsRecursively(file, pathsMap, false, isRoot ? file.parent().file().getPath() : rootPath);
            }
            else
            {
                // The extension test is an exact, case-sensitive match.
                if (file.extension().equals("json") && !isRoot)
                {
                    paths.add(file.path());
                }
            }
        }
    }
}
