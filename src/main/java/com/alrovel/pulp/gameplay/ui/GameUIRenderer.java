/*
 * Draws in-scene UI overlays for the map: highlighted tiles, the info path, tile outlines and
 * entity markers through a HighlightTileGrid, and cover icons with direction markers in the hover
 * stage. Callers build the state between frames by adding and clearing pooled highlight tiles,
 * cover infos and entity nodes. renderInSceneUI is then called once per scene UI stage. At the
 * FIRST stage it feeds the collected state into the grid, and at later stages it draws the
 * matching layer: 0 for the visible stages and 2 for the hidden variants. setup must run first,
 * because it loads the colour files and every texture region used when drawing.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.CoverInfo;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneUIStage;
import com.alrovel.pulp.utils.PathResolver;

class GameUIRenderer extends AbstractGameUI.Renderer {
    /**
     * Entries come from highlightTilePool and are returned to it by clearHighlightedTilesLayer.
     * Callers must not keep a tile after clearing its layer, because the pool may hand it out
     * again.
     */
    private final Array<HighlightTile> highlightTiles = new Array<HighlightTile>();
    private final Array<HighlightTile> ambushTiles = new Array<HighlightTile>();
    /**
     * Holds references supplied by callers. Clearing the array drops them but does not change the
     * CoverInfo objects themselves.
     */
    private final Array<CoverInfo> coverInfos = new Array<CoverInfo>();
    private final Pool<HighlightTile> highlightTilePool = new Pool<HighlightTile>() {
        @Override
        protected HighlightTile newObject() { return new HighlightTile(); }
    };


    private final HighlightTileGrid grid = new HighlightTileGrid();
    /**
     * Nodes are created with new on each add rather than pooled, and removal just drops them.
     */
    private final Array<HighlightTileGrid.EntityNode> entityNodes = new Array<HighlightTileGrid.EntityNode>();

    /**
     * Each icon array is indexed 0 to 3 as top, right, bottom, left, matching direction / 2 in the
     * hover drawing. All slots stay null until setup runs.
     */
    private TextureRegion[] weakCoverIcon = new TextureRegion[4];
    private TextureRegion[] strongCoverIcon = new TextureRegion[4];
    private TextureRegion[] wallCoverIcon = new TextureRegion[4];
    private TextureRegion[] noVaultCoverIcon = new TextureRegion[4];
    private TextureRegion[] coverMarkerRegions = new TextureRegion[4];
    /**
     * Scratch colour reused for every cover draw so that no Color is allocated per frame.
     */
    private final Color tmpColor = new Color();

    private static final int tileWidth = MapRenderer.TILE_WIDTH;
    private static final int tileHeight = MapRenderer.TILE_HEIGHT;

    @Override
    void setup() {
        // Loads the highlight colour files before the regions, so the highlight types have their
        // colours before the grid first draws them.
        Skin skin = Graphics.assets.uiSkin;
        HighlightTileType.setSkin(skin, PathResolver.resolveFileInternal("base/ui/gameuiColors.json"));
        HighlightObjectsType.loadFromFile(PathResolver.resolveFileInternal("base/ui/highlightObjectsColors.json"));

        weakCoverIcon[0] = skin.getRegion("icon_half_cover_top");
        weakCoverIcon[1] = skin.getRegion("icon_half_cover_right");
        weakCoverIcon[2] = skin.getRegion("icon_half_cover_bottom");
        weakCoverIcon[3] = skin.getRegion("icon_half_cover_left");

        strongCoverIcon[0] = skin.getRegion("icon_full_cover_top");
        strongCoverIcon[1] = skin.getRegion("icon_full_cover_right");
        strongCoverIcon[2] = skin.getRegion("icon_full_cover_bottom");
        strongCoverIcon[3] = skin.getRegion("icon_full_cover_left");

        wallCoverIcon[0] = skin.getRegion("icon_wall_cover_top");
        wallCoverIcon[1] = skin.getRegion("icon_wall_cover_right");
        wallCoverIcon[2] = skin.getRegion("icon_wall_cover_bottom");
        wallCoverIcon[3] = skin.getRegion("icon_wall_cover_left");

        noVaultCoverIcon[0] = skin.getRegion("icon_novault_cover_top");
        noVaultCoverIcon[1] = skin.getRegion("icon_novault_cover_right");
        noVaultCoverIcon[2] = skin.getRegion("icon_novault_cover_bottom");
        noVaultCoverIcon[3] = skin.getRegion("icon_novault_cover_left");

        coverMarkerRegions[0] = skin.getRegion("cover_marker_large_top");
        coverMarkerRegions[1] = skin.getRegion("cover_marker_large_right");
        coverMarkerRegions[2] = skin.getRegion("cover_marker_large_bottom");
        coverMarkerRegions[3] = skin.getRegion("cover_marker_large_left");
    }

    /**
     * Duplicates are not checked, so adding the same x, y twice gives two entries drawn with their
     * own types.
     */
    void addHighlightedTile(int x, int y, HighlightTileType type) {
        HighlightTile tile = highlightTilePool.obtain();
        tile.x = x; tile.y = y; tile.type = type;
        highlightTiles.add(tile);
    }

    /**
     * Removes and frees every tile whose type is on the given layer. Tiles on other layers keep
     * their order.
     */
    void clearHighlightedTilesLayer(int layer) {
        for (int i = 0; i < highlightTiles.size; ++i) {
            HighlightTile tile = highlightTiles.get(i);
            if (tile.type.getLayer() == layer) {
                highlightTilePool.free(tile);
                // Stepping i back re-checks the slot that the removal just filled. For example,
                // with [A(layer 0), B(layer 0), C(layer 1)] and layer 0, A is removed, B moves to
                // index 0 and is removed next, and C is kept.
                highlightTiles.removeIndex(i--);
            }
        }
    }

    void forEachCoverInfo(Consumer<CoverInfo> consumer) {
        Iterables.forEach(coverInfos, consumer);
    }

    void addCoverInfo(CoverInfo coverInfo) {
        coverInfos.add(coverInfo);
    }

    void clearAllCoverInfos() { coverInfos.clear(); }

    /**
     * Walks backwards so that removing an index never shifts an entry that has not been checked
     * yet. Types are compared by identity.
     */
    void clearEntityNodes(HighlightTileType type) {
        for (int i = entityNodes.size - 1; i >= 0; --i) {
            if (entityNodes.get(i).type == type) {
                entityNodes.removeIndex(i);
            }
        }
    }

    /**
     * Only entity is set, and tile keeps its default. The overload below does the reverse for a
     * fixed map tile.
     */
    void addEntityNode(Entity entity, HighlightTileType type) {
        HighlightTileGrid.EntityNode node = new HighlightTileGrid.EntityNode();
        node.entity = entity;
        node.type = type;
        entityNodes.add(node);
    }

    void addEntityNode(IntVector2 tile, HighlightTileType type) {
        HighlightTileGrid.EntityNode node = new HighlightTileGrid.EntityNode();
        node.tile = tile;
        node.type = type;
        entityNodes.add(node);
    }

    @Override
    void renderInSceneUI(float timeDelta, Camera camera, VoxelSprite2DBatch batch, GraphicsSceneUIStage stage, Color tint) {
        // The grid recomputes only when the stage is FIRST. Every later stage in the frame draws
        // from that snapshot, so changes made after FIRST show up only in the next frame.
        if (stage == GraphicsSceneUIStage.FIRST) {
            grid.update(timeDelta, camera, highlightTiles, GameData.infoPath, entityNodes);
        }
        switch (stage) {
            case Floor:
                grid.renderFloor(batch, 0);
                break;
            case FloorPath:
                grid.renderFloorPath(batch, 0);
                break;
            // Entity nodes are drawn only with the visible outlines, not in the hidden layer 2
            // stage.
            case FloorOutlines:
                grid.renderFloorOutlines(batch, 0);
                grid.renderEntityNodes(batch);
                break;

            case FloorHidden:
                grid.renderFloor(batch, 2);
                break;
            case FloorPathHidden:
                grid.renderFloorPath(batch, 2);
                break;
            case FloorOutlinesHidden:
                grid.renderFloorOutlines(batch, 2);
                break;

            // Cover fading advances only here, so it progresses only on frames that reach the
            // Hover stage.
            case Hover:
                updateCoverInfos(timeDelta);
                renderInSceneUIHover(batch);
                break;
            default: break;
        }
    }

    /**
     * Fixed entries keep their alpha. Temporary ones use alpha = 1 - clamp(stateTime / 0.5, 0,
     * 0.7), which falls linearly to 0.3. For example, at 0.1 s the alpha is 0.8, and from 0.35 s
     * on it stays at 0.3.
     */
    private void updateCoverInfos(float timeDelta) {
        for (CoverInfo coverInfo : coverInfos) {
            for (CoverInfo.CoverInfoEntry entry : coverInfo.coverDisplay) {
                if (entry.entryType == CoverInfo.CoverInfoEntry.CoverInfoEntryType.Fixed) {
                    continue;
                }
                entry.stateTime += timeDelta;
                entry.alpha = 1f - MathUtils.clamp(entry.stateTime / 0.5f, 0, 0.7f);
            }
        }
    }

    private void renderInSceneUIHover(VoxelSprite2DBatch batch) {
        // Every icon position is shifted by the tiles' graphics offset so that icons line up with
        // the drawn map.
        int cameraOffsetX = Queries.tiles.getGraphicsOffset().x;
        int cameraOffsetY = Queries.tiles.getGraphicsOffset().y;
        final Color color = tmpColor;
        for (CoverInfo coverInfo : coverInfos) {
            color.set(1, 1, 1, 0.7f);
            for (CoverInfo.CoverInfoEntry entry : coverInfo.coverDisplay) {
                // Resets to opaque white for each entry, so the faded alpha of a temporary entry
                // does not carry over to the next one.
                color.set(Color.WHITE);
                if (entry.entryType == CoverInfo.CoverInfoEntry.CoverInfoEntryType.Temporary) {
                    // The final opacity is 0.7 times the interpolated alpha, so a temporary icon
                    // never draws more opaque than 0.7.
                    color.a = 0.7f * CoverInfo.CoverInfoEntry.interpolation.apply(entry.alpha);
                }

                // Directions 0, 2, 4 and 6 are halved to icon indices 0 to 3. Only these four
                // directions get offsets below. getCoverRegion returns null for cover types other
                // than the four it handles.
                TextureRegion region = getCoverRegion(entry.coverType, entry.direction / 2);
                // Starts from the tile centre, then subtracts half the region size so the icon is
                // centred. With tileX = 3 and a 20-pixel-wide region, x = 3 * tileWidth +
                // tileWidth / 2 - 10, before the 15-pixel shift for directions 2 and 6.
                int x = entry.tileX * tileWidth + tileWidth / 2;
                int y = entry.tileY * tileHeight + tileHeight / 2;
                x -= region.getRegionWidth() / 2;
                y -= region.getRegionHeight() / 2;
                if (entry.direction == 0) {
                    y -= 15;
                } else if (entry.direction == 2) {
                    x -= 15;
                } else if (entry.direction == 4) {
                    y += 15;
                } else if (entry.direction == 6) {
                    x += 15;
                }

                batch.draw(region, cameraOffsetX + x, cameraOffsetY + y, 0, region.getRegionWidth(), region.getRegionHeight(), 0, color);

                // Temporary entries get only the faded icon and no direction marker.
                if (entry.entryType == CoverInfo.CoverInfoEntry.CoverInfoEntryType.Temporary) continue;

                // Direction marker
                region = coverMarkerRegions[entry.direction / 2];
                // Recomputed from the tile centre because x and y were shifted for the icon above.
                x = entry.tileX * tileWidth + tileWidth / 2;
                y = entry.tileY * tileHeight + tileHeight / 2;
                // Each marker is moved half a tile from the centre along its axis and centred
                // along the other axis. On the south and west sides it is pulled back by 2 pixels.
                if (entry.direction == 0) {
                    // NORTH
                    x -= region.getRegionWidth() / 2;
                    y -= tileHeight / 2;
                } else if (entry.direction == 2) {
                    // EAST
                    x -= tileWidth / 2;
                    y -= region.getRegionHeight() / 2;
                } else if (entry.direction == 4) {
                    // SOUTH
                    x -= region.getRegionWidth() / 2;
                    y += tileHeight / 2 - 2;
                } else if (entry.direction == 6) {
                    // WEST
                    x += tileWidth / 2 - 2;
                    y -= region.getRegionHeight() / 2;
                }

                batch.draw(region, cameraOffsetX + x, cameraOffsetY + y, 0, region.getRegionWidth(), region.getRegionHeight(), 0, color);
            }
        }
    }

    /**
     * Returns true only if the fixed entries include both directions. Temporary entries are
     * ignored, and the loop stops as soon as both have been seen.
     */
    private boolean checkCorner(CoverInfo coverInfo, int directionOne, int directionTwo) {
        boolean conditionOne = false;
        boolean conditionTwo = false;
        for (CoverInfo.CoverInfoEntry entry : coverInfo.coverDisplay) {
            if (entry.entryType != CoverInfo.CoverInfoEntry.CoverInfoEntryType.Fixed) continue;

            if (entry.direction == directionOne) {
                conditionOne = true;
            } else if (entry.direction == directionTwo) {
                conditionTwo = true;
            }
            if (conditionOne && conditionTwo) break;
        }
        return conditionOne && conditionTwo;
    }

    /**
     * Chooses the icon set by cover type and the side by direction, which must be 0 to 3. Any
     * other cover type yields null.
     */
    private TextureRegion getCoverRegion(CoverCircleStrip.CoverType coverType, int direction) {
        if (coverType == CoverCircleStrip.CoverType.SmallCover) {
            return weakCoverIcon[direction];
        } else if (coverType == CoverCircleStrip.CoverType.MediumCover) {
            return strongCoverIcon[direction];
        } else if (coverType == CoverCircleStrip.CoverType.Walls) {
            return wallCoverIcon[direction];
        } else if (coverType == CoverCircleStrip.CoverType.NoVaultCover) {
            return noVaultCoverIcon[direction];
        }
        return null;
    }


}
