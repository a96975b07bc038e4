/*
 * Shows each loaded voxel tile set as a collapsible tree node whose child is a grid of tile
 * buttons, and turns clicks and drags on those grids into TileBrush selections sent to registered
 * TileBrowserListeners. A single click goes through selectTile and keeps the clicked tile in
 * selectedTile. A left-button drag is tracked in that TileSetNode's drag fields and handed to
 * selectTileBrush on release. The tree's draw override lets each node paint its drag box above the
 * tiles, and resetResourceView rebuilds all nodes from Graphics.assets.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.VectorMath;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Tree;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.game.ui.widget.EditorTooltips;
import com.alrovel.game.ui.widget.EditorTree;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.state.TileBrowserListener;
import com.alrovel.tow.level.TileBrush;

public class TileBrowser
{
    private EditorTree tree;
    /**
     * Holds only the tile chosen by a single click; drag selections tint tiles without recording
     * them here, so unselectTileBrush untints just this one.
     */
    private SelectableTile selectedTile;

    /**
     * Each listener gets every brush built by selectTile or selectTileBrush, and null when the
     * selection is cleared.
     */
    private Array<TileBrowserListener> listeners   = new Array<>();

    TileBrowser(Table table)
    {
        VisTable buttons = createButtonBar();
        table.add(buttons).expandX().fillX().row();

        VisTable container = new VisTable();
        container.top().left();

        VisScrollPane scrollPane = new VisScrollPane(container);
        // With flick scrolling off, a drag inside the pane reaches the tile grid's listener as a
        // selection box instead of scrolling the view.
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(false, false);

        table.add(scrollPane).expand().fill().left().top();

        table.addListener(new AutoScrollFocusListener(container));

        // The override draws selection boxes after the tree itself, so a node's drag rectangle
        // appears above its tiles.
        tree = new EditorTree()
        {
            @Override
            public void draw(Batch batch, float parentAlpha)
            {
                super.draw(batch, parentAlpha);

                Iterables.forEach(getNodes(), node ->
                {
                    if(node instanceof TileBrowser.TileSetNode)
                    {
                        ((TileSetNode)node).draw(batch);
                    }
                });
            }
        };

        this.resetResourceView();

        container.add(tree).expand().fill();
    }

    public void resetResourceView()
    {
        tree.clearChildren();

        //Re-add all tile sets to the view
        selectedTile = null;

        Graphics.assets.tileSetData.forEachValue(tileSet ->
         {
            TileSetNode node = new TileSetNode(tileSet);
            tree.add(node);
         });

        tree.sortAll();
    }

    private VisTable createButtonBar()
    {
        VisTable buttonBar = new VisTable();
        buttonBar.right().padTop(2).padBottom(2);

        VisImageButton refreshButton = new VisImageButton(Editor.uiStyles.genericRefreshIcon.up, Editor.uiStyles.genericRefreshIcon.down, Editor.uiStyles.genericRefreshIcon.checked);
        refreshButton.addListener(new ClickListener()
        {
            @Override
            public void clicked (InputEvent event, float x, float y)
            {
                // The tile sets must be rebuilt before resetResourceView, because the view reads
                // tileSetData and the editor textures when it creates the nodes.
                Graphics.assets.checkAndRebuildTileSets();
                resetResourceView();
            }
        });
        buttonBar.add(refreshButton).padRight(2f);

        return buttonBar;
    }

    public void addListener(TileBrowserListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Tints the tile, remembers it as the single selection and sends a one-group brush anchored at
     * the tile's cell position in the set.
     */
    private void selectTile(VoxelTileSet tileSet, SelectableTile tile)
    {
        selectedTile = tile;
        tile.select();

        TileBrush brush = new TileBrush(tileSet, tile.tileSetXY);
        Iterables.forEach(listeners, l->l.onTileBrushSelected(brush));
    }

    /**
     * Tints each tile whose stage-space bounds overlap the dragged rectangle and builds one brush
     * over the bounding box of all of them, in tile set cells. With 2x2 groups, hitting the tiles
     * at cells (0,0) and (2,0) gives mins (0,0) and maxs (3,1), so the brush is 4 cells wide and 2
     * high.
     */
    private void selectTileBrush(VoxelTileSet tileSet, SelectableTile[][] tiles, Vector2 from, Vector2 to)
    {
        Vector2 tileMin = new Vector2();
        Vector2 tileMax = new Vector2();
        final int tileColumns = tileSet.getEditorTileColumns();
        final int tileRows = tileSet.getEditorTileRows();

        IntVector2 mins = new IntVector2(Integer.MAX_VALUE, Integer.MAX_VALUE);
        IntVector2 maxs = new IntVector2(Integer.MIN_VALUE, Integer.MIN_VALUE);
        for(int y = 0; y < tiles[0].length; y++)
        {
            for(int x = 0; x < tiles.length; x++)
            {
                SelectableTile tile = tiles[x][y];

                // getX and getY are relative to the tile's parent table, so the corner is
                // converted to stage coordinates to match the drag points, which were converted
                // the same way.
                tileMin.set(tile.getX(), tile.getY());
                tile.getParent().localToStageCoordinates(tileMin);
                tileMax.set(tileMin).add(tile.getWidth(), tile.getHeight());

                if(MathUtilsExt.overlaps(tileMin.x, tileMax.x, from.x, to.x) &&
                   MathUtilsExt.overlaps(tileMin.y, tileMax.y, from.y, to.y))
                {
                    tile.select();

                    mins.mins(tile.tileSetXY);
                    // The lower corner is the tile's first cell; the upper corner is its last
                    // cell, columns minus one and rows minus one further on.
                    maxs.maxs(tile.tileSetXY.x + tileColumns - 1, tile.tileSetXY.y + tileRows - 1);
                }
            }
        }

        // The +1 turns inclusive cell bounds into counts, e.g. mins.x 0 and maxs.x 3 give a width
        // of 4.
        int width = (maxs.x - mins.x) + 1;
        int height = (maxs.y - mins.y) + 1;

        TileBrush brush = new TileBrush(tileSet, mins, width, height);
        Iterables.forEach(listeners, l->l.onTileBrushSelected(brush));
    }

    /**
     * Listeners hear null before the single-click tile is untinted; tiles tinted by a drag stay
     * tinted until the next left press in their node calls unselectAllTiles.
     */
    public void unselectTileBrush()
    {
        Iterables.forEach(listeners, l->l.onTileBrushSelected(null));

        if(selectedTile != null)
        {
            selectedTile.unselect();
            selectedTile = null;
        }
    }

    private class SelectableTile extends VisImageButton
    {
        private IntVector2 tileSetXY;

        private TileDrawable drawable;

        SelectableTile(final VoxelTileSet tileSet, int x, int y, TileDrawable drawable)
        {
            super(drawable);
            EditorTooltips.build(this, x + "/" + y);

            this.pad(1);
            tileSetXY = new IntVector2(x, y);
            this.drawable = drawable;

            this.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // Clicking the held tile clears the selection and leaves nothing selected, so
                    // listeners get null twice; clicking any other tile clears the old one first
                    // and then selects the new one.
                    SelectableTile held = TileBrowser.this.selectedTile;
                    if(held != null)
                    {
                        TileBrowser.this.unselectTileBrush();
                    }

                    if(held != SelectableTile.this)
                    {
                        TileBrowser.this.selectTile(tileSet, SelectableTile.this);
                    }
                    else
                    {
                        TileBrowser.this.unselectTileBrush();
                    }
                }
            });
        }

        void select()
        {
            drawable.tint = true;
        }

        void unselect()
        {
            drawable.tint = false;
        }
    }

    private class TileDrawable extends TextureRegionDrawable
    {
        boolean tint;

        TileDrawable(TextureRegion region)
        {
            super(region);
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height)
        {
            // The batch color is set on both branches because it stays on the batch after drawing;
            // without the white reset an untinted tile would take the previous tile's tint.
            if(tint)
            {
                batch.setColor(1, 0.5f, 0.5f, 1);
            }
            else
            {
                batch.setColor(Color.WHITE);
            }

            super.draw(batch, x, y, width, height);
        }

        @Override
        public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation)
        {
            if(tint)
            {
                batch.setColor(1, 0.5f, 0.5f, 1);
            }
            else
            {
                batch.setColor(Color.WHITE);
            }

            super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
        }
    }

    /**
     * Label node for one tile set whose single child leaf holds the tile button grid; it also owns
     * the drag rectangle used for box selection in that grid.
     */
    private class TileSetNode extends Tree.Node implements Comparable<Tree.Node>
    {
        private String labelName;
        /**
         * Indexed [x][y] by group column and group row, not by cell.
         */
        private SelectableTile tileActors[][];

        /**
         * True only between a left press and its release on this node's grid; draw checks it
         * before painting the box.
         */
        private boolean   dragging   = false;
        private Vector2   dragBeginXY = new Vector2();
        private Vector2   dragEndXY   = new Vector2();

        TileSetNode(VoxelTileSet tileSet)
        {
            super(new VisLabel(tileSet.getName()));

            this.labelName = tileSet.getName();
            this.setSelectable(false);
            this.setExpanded(false);

            VisTable tilesTable = new VisTable();
            final int tilesPerColumn = tileSet.getEditorTileColumns();
            final int tilesPerRow = tileSet.getEditorTileRows();

            // Integer division drops cells that do not fill a whole group, e.g. 10 columns with
            // groups 3 wide give 3 buttons across and leave the tenth column out.
            final int numTilesX = tileSet.getColumns() / tilesPerColumn;
            final int numTilesY = tileSet.getRows() / tilesPerRow;

            tileActors = new SelectableTile[numTilesX][numTilesY];

            Texture tileSetTexture = Graphics.assets.editorTileSetTextures.get(tileSet.getAtlasPageIndex());
            for (int y = 0; y < numTilesY; y++)
            {
                for (int x = 0; x < numTilesX; x++)
                {
                    TextureRegion tileSetRegion = new TextureRegion(tileSetTexture);
                    tileSet.getColorIndexMapTexture(tileSetRegion, (x * tilesPerColumn), (y * tilesPerRow));

                    // The region set above is scaled by the group size so one button shows the
                    // whole group, e.g. a 2x3 group doubles its width and triples its height.
                    tileSetRegion.setRegionWidth(tileSetRegion.getRegionWidth() * tilesPerColumn);
                    tileSetRegion.setRegionHeight(tileSetRegion.getRegionHeight() * tilesPerRow);

                    TileDrawable drawable = new TileDrawable(tileSetRegion);

                    // The button keeps cell coordinates, not the group index, and selectTile and
                    // selectTileBrush use them directly as brush positions.
                    tileActors[x][y] = new SelectableTile(tileSet, (x * tilesPerColumn), (y * tilesPerRow), drawable);
                    tilesTable.add(tileActors[x][y]);
                }

                tilesTable.row();
            }


            // Tile buttons are children of tilesTable, so presses on them also bubble up to this
            // listener alongside each button's own click listener.
            tilesTable.addListener(new ClickListener()
            {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    if(button == Input.Buttons.LEFT)
                    {
                        unselectAllTiles();

                        dragBeginXY.set(x,y);
                        // Stored in stage coordinates so the box matches the tile bounds computed
                        // in selectTileBrush whatever the scroll offset.
                        tilesTable.localToStageCoordinates(dragBeginXY);
                        dragEndXY.set(dragBeginXY);
                        dragging = true;
                    }

                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer)
                {
                    if(dragging == true)
                    {
                        dragEndXY.set(x, y);
                        tilesTable.localToStageCoordinates(dragEndXY);
                    }

                    super.touchDragged(event, x, y, pointer);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    if(button == Input.Buttons.LEFT)
                    {
                        dragEndXY.set(x, y);
                        tilesTable.localToStageCoordinates(dragEndXY);

                        dragging = false;
                        // Orders the two corners before the overlap test, since a drag can run in
                        // any direction.
                        VectorMath.sort(dragBeginXY, dragEndXY);
                        selectTileBrush(tileSet, tileActors, dragBeginXY, dragEndXY);
                    }

                    super.touchUp(event, x, y, pointer, button);
                }
            });
            // The leaf is not selectable, so clicks on the grid do not change the tree selection.
            Tree.Node leaf = new Tree.Node(tilesTable) { };
            leaf.setSelectable(false);
            add(leaf);
        }

        void draw(Batch batch)
        {
            if(dragging)
            {
                Editor.ui.renderSelectionBox(batch, dragBeginXY, dragEndXY);
            }
        }

        private void unselectAllTiles()
        {
            for (int y = 0; y < tileActors[0].length; y++)
            {
                for (int x = 0; x < tileActors.length; x++)
                {
                    tileActors[x][y].unselect();
                }
            }
        }

        /**
         * Orders tile set nodes by name for sortAll; any other node type compares equal.
         */
        @Override
        public int compareTo(Tree.Node other)
        {
            if(other instanceof TileSetNode)
            {
                return labelName.compareTo(((TileSetNode)other).labelName);
            }

            return 0;
        }
    }
}
