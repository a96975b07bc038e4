/*
 * Keeps the pending tile edits of one TileLayer in order and replays them into it on flush. Each
 * add or remove first drops any item already queued for the same position. The list therefore
 * holds at most one item per tile, and the newest edit wins.
 */
package com.alrovel.tow.level;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.graphics.Graphics;

class TileLayerQueue {
    /**
     * A removal item leaves tileSet null and height 0.
     */
    private static class Item {
        VoxelTileSet tileSet;
        IntVector2 tileSetXY = new IntVector2();
        IntVector2 tileXY = new IntVector2();
        int height;
        boolean add;

        Item(VoxelTileSet tileSet, IntVector2 tileSetXY, int x, int y, int height) {
            this.tileSet = tileSet;
            this.tileSetXY.set(tileSetXY);
            tileXY.set(x, y);
            this.height = height;
            add = true;
        }

        Item(int x, int y) {
            tileXY.set(x, y);
            add = false;
        }
    }

    private Array<Item> items = new Array<>();
    private TextureRegion renderRegion = new TextureRegion();

    /**
     * Draws only pending additions, at tile coordinate times the tile set's tile size. Pending
     * removals are not shown.
     */
    void renderSceneView(Batch batch, TileLayer layer) {
        Iterables.forEach(items, item -> {
            if (item.add) {
                VoxelTileSet tileSet = item.tileSet;
                Texture tileSetTexture = Graphics.assets.editorTileSetTextures.get(tileSet.getAtlasPageIndex());
                renderRegion.setTexture(tileSetTexture);
                tileSet.getColorIndexMapTexture(renderRegion, item.tileSetXY.x, item.tileSetXY.y);
                batch.setColor(Color.WHITE);
                batch.draw(renderRegion, item.tileXY.x * tileSet.getTileWidth(), item.tileXY.y * tileSet.getTileHeight());
            }
        });
    }

    void addTile(VoxelTileSet tileSet, IntVector2 tileSetXY, int x, int y, int height) {
        // Scans backwards so removeIndex does not skip the following item.
        for (int i = items.size-1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.tileXY.equals(x, y)) {
                items.removeIndex(i);
            }
        }
        items.add(new Item(tileSet, tileSetXY, x, y, height));
    }

    /**
     * A removal is queued even when no tile exists there, and flush then calls removeTile, which
     * finds nothing.
     */
    void removeTile(int x, int y) {
        for (int i = items.size-1; i >= 0; i--) {
            Item item = items.get(i);
            if (item.tileXY.equals(x, y)) {
                items.removeIndex(i);
            }
        }
        items.add(new Item(x, y));
    }

    /**
     * Replays items in queue order through the layer's addTile and removeTile, then clears the
     * queue. Returns true when there was at least one item.
     */
    boolean flush(TileLayer layer) {
        boolean empty = items.size == 0;
        Iterables.forEach(items, item -> {
            if (item.add) {
                layer.addTile(item.tileSet, item.tileSetXY, item.tileXY, item.height);
            } else {
                layer.removeTile(item.tileXY);
            }
        });
        items.clear();
        return !empty;
    }

    /**
     * Consumers receive a null tile set for removal items, and the vectors passed are the items'
     * own fields.
     */
    void forEach(ItemConsumer consumer) {
        for (int i = 0; i < items.size; i++) {
            Item item = items.get(i);
            consumer.accept(item.tileSet, item.tileSetXY, item.tileXY, item.add);
        }
    }

    public interface ItemConsumer {
        void accept(VoxelTileSet tileSet, IntVector2 setXY, IntVector2 tileXY, boolean add);
    }
}
