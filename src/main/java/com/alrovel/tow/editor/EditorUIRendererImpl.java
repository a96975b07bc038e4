/*
 * Draws the level editor's overlays for room layers and forwards the whole-editor scene view, UI
 * view and UI pass to Editor.ui. The layer entry points check the layer's runtime type and call a
 * private overload for it. The Batch path fills tiles and icons for collision, object, tile and
 * wall layers; the ShapeRenderer path outlines collision-layer features; the UI path draws light
 * icons at their projected screen positions. None of the methods call begin or end, so the caller
 * must have begun the Batch or ShapeRenderer. Three scratch fields are reused by every call and
 * only hold values while one draw runs.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewInstanceData;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.EntitySpawn;
import com.alrovel.pulp.game.scene.WallGridData;
import com.alrovel.pulp.graphics.EditorUIRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.scene.ObjectLayerData;
import com.alrovel.tow.editor.modes.CollisionLayerAddCameraFocusMode;
import com.alrovel.tow.editor.modes.CollisionLayerEditAreaEffectSpawnMode;
import com.alrovel.tow.editor.modes.CollisionLayerEditCameraFocusMode;
import com.alrovel.tow.editor.modes.CollisionLayerEditModuleSlotsMode;
import com.alrovel.tow.editor.modes.CollisionLayerEditTriggerAreaMode;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.modes.LightLayerEditLightMode;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.LightLayer;
import com.alrovel.tow.level.ObjectLayer;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.TileLayer;
import com.alrovel.tow.level.WallLayer;

public class EditorUIRendererImpl implements EditorUIRenderer {

    /**
     * Filled by getCenterOfSlot for both ends of a slot connection, so each result is copied into
     * ints before the next call overwrites it.
     */
    private final IntVector2 tmpIVec2 = new IntVector2();
    /**
     * Receives the highlighted object's color index map region on each draw; it is then passed
     * straight to batch.draw.
     */
    private final TextureRegion renderRegion = new TextureRegion();
    /**
     * Receives the pixel position that convertToGeometryWorldPosition derives from an instance's
     * position.
     */
    private final IntVector3 renderPosition = new IntVector3();

    @Override
    public void renderEditorSceneView(Camera uiCamera) {
        Editor.ui.renderEditorSceneView(uiCamera);
    }

    /**
     * The instanceof checks are tried in order. A layer matching none of the four types, such as a
     * LightLayer, draws nothing on this path.
     */
    public void renderLayerSceneView(Batch batch, RoomLayer layer) {
        if (layer instanceof CollisionLayer) {
            renderLayerSceneView(batch, (CollisionLayer) layer);
        } else if (layer instanceof ObjectLayer) {
            renderLayerSceneView(batch, (ObjectLayer) layer);
        } else if (layer instanceof TileLayer) {
            renderLayerSceneView(batch, (TileLayer) layer);
        } else if (layer instanceof WallLayer) {
            renderLayerSceneView(batch, (WallLayer) layer);
        }
    }

    /**
     * Draws in this order: collision tiles, team spawns, module slots, trigger areas, drop zones,
     * camera focus points and area effect spawns, so each later group is painted over the earlier
     * ones.
     */
    private void renderLayerSceneView(Batch batch, CollisionLayer layer) {
        CollisionLayerData layerData = layer.getLayerData();
        int tileWidth = layer.getTileWidth();
        int tileHeight = layer.getTileHeight();

        // A new rectangle and vector are allocated on every call; the loops below use tile
        // coordinates and multiply by the tile size only when drawing.
        IntRectangle bounds = layer.getTileExtends(new IntRectangle());
        IntVector2 tileXY = new IntVector2();
        // Render collision types and team spawns
        // Rows are drawn from the top down.
        for (tileXY.y = bounds.orig.y + bounds.dims.y - 1; tileXY.y >= bounds.orig.y; tileXY.y --) {
            for (tileXY.x = bounds.orig.x; tileXY.x < bounds.orig.x + bounds.dims.x; tileXY.x ++) {
                CollisionLayerData.Type type = layer.findCollisionForXY(tileXY.x, tileXY.y);
                // A null type means the tile has no collision, and nothing is drawn for it.
                if (type != null) {
                    EditorColors.set(type, batch);
                    // The tile image is picked by the type's ordinal, so collisionTypeTiles needs
                    // one entry per CollisionLayerData.Type constant.
                    TextureRegion region = Editor.uiStyles.collisionTypeTiles[type.ordinal()];
                    // Tile coordinates become pixels by multiplying by the tile size: with 16x16
                    // tiles, tile (3, 2) is drawn at (48, 32).
                    batch.draw(region, tileXY.x * tileWidth, tileXY.y * tileHeight);
                }
            }
        }

        // Each spawn is drawn in its team's color, and its orientation number is written 4 px
        // right and 8 px up from the tile's corner.
        for (CollisionLayerData.TeamSpawnSet set : layerData.spawnSets) {
            EditorColors.set(set.team, batch);
            TextureRegion region = Editor.uiStyles.teamSpawnTile;
            for (EntitySpawn spawn : set.spawns) {
                batch.draw(region, spawn.position.x * tileWidth, spawn.position.y * tileHeight);

                Editor.uiStyles.smallFont.setColor(Color.WHITE);
                Editor.uiStyles.smallFont.draw(batch, Integer.toString(spawn.orientation),
                        spawn.position.x * tileWidth + 4,
                        spawn.position.y * tileHeight + 8);
            }
        }
        // Clears the last team tint so it does not carry into the module slots.
        batch.setColor(Color.WHITE);

        // Render module slots
        layerData.forEachModuleSlot(slot -> {
            // The selection is asked for on every slot, so slots in the module-slot mode's
            // selection take the highlight color.
            boolean selected = EditModes.get(EditModes.CollisionLayerEditModuleSlots, CollisionLayerEditModuleSlotsMode.class).isSelected(slot);

            if (!selected) {
                EditorColors.ModuleSlot.set(batch);
            } else {
                EditorColors.ModuleSlotHighlight.set(batch);
            }

            // One quad per covered tile: a slot 3 tiles wide and 2 high gives 6 draws.
            for (int y=slot.bounds.orig.y; y < (slot.bounds.orig.y + slot.bounds.dims.y); y++) {
            for (int x=slot.bounds.orig.x; x < (slot.bounds.orig.x + slot.bounds.dims.x); x++) {
                Editor.uiStyles.genericWhiteRect.draw(batch, x * tileWidth, y * tileHeight, tileWidth, tileHeight);
            }
            }
            // A sector of -1 means none and gets no label. Otherwise the number is written 8 px
            // above the slot's bottom-left tile corner.
            if (slot.sector != -1) {
                Editor.uiStyles.smallFont.setColor(Color.WHITE);
                Editor.uiStyles.smallFont.draw(batch, Integer.toString(slot.sector),
                        slot.bounds.orig.x * tileWidth + 4,
                        slot.bounds.orig.y * tileHeight + 8);
            }
            // Directions are appended in the fixed order N, E, S, W from indices 0 to 3. For
            // example, flags [true, false, true, false] give "NS", which is written 8 px above the
            // sector label.
            String connectableDirections = "";
            if (slot.connectableDirections[0]) {
                connectableDirections = connectableDirections + "N";
            }
            if (slot.connectableDirections[1]) {
                connectableDirections = connectableDirections + "E";
            }
            if (slot.connectableDirections[2]) {
                connectableDirections = connectableDirections + "S";
            }
            if (slot.connectableDirections[3]) {
                connectableDirections = connectableDirections + "W";
            }
            // When no direction flag is set, the string stays empty and no label is drawn.
            if (!connectableDirections.isEmpty()) {
                Editor.uiStyles.smallFont.setColor(Color.WHITE);
                Editor.uiStyles.smallFont.draw(batch, connectableDirections,
                        slot.bounds.orig.x * tileWidth + 4,
                        slot.bounds.orig.y * tileHeight + 16);
            }
        });

        batch.setColor(Color.WHITE);
        // Render TriggerAreas
        layerData.forEachTriggerArea(area -> {
            // Same selection check as for module slots, using the trigger-area mode and colors.
            boolean selected = EditModes.get(EditModes.CollisionLayerEditTriggerArea, CollisionLayerEditTriggerAreaMode.class).isSelected(area);

            if (!selected) {
                EditorColors.TriggerArea.set(batch);
            } else {
                EditorColors.TriggerAreaHighlight.set(batch);
            }

            for (int y=area.bounds.orig.y; y < (area.bounds.orig.y + area.bounds.dims.y); y++) {
                for (int x=area.bounds.orig.x; x < (area.bounds.orig.x + area.bounds.dims.x); x++) {
                    Editor.uiStyles.genericWhiteRect.draw(batch, x * tileWidth, y * tileHeight, tileWidth, tileHeight);
                }
            }
        });

        // Render DropZones
        layerData.forEachDropZoneSet((dropType, dropZoneSet) -> {
            EditorColors.set(dropType, batch);
            Iterables.forEach(dropZoneSet.tiles, dropZone -> Editor.uiStyles.genericWhiteRect.draw(batch, dropZone.x * tileWidth, dropZone.y * tileHeight, tileWidth, tileHeight));
        });

        // Render CameraFocusPoints
        layerData.forEachCameraFocusPoint(focusPoint -> {
            boolean selected = EditModes.get(EditModes.CollisionLayerEditCameraFocus, CollisionLayerEditCameraFocusMode.class).isSelected(focusPoint);

            if (selected) {
                batch.setColor(Color.RED);
            } else {
                batch.setColor(Color.WHITE);
            }

            Editor.uiStyles.cameraFocusPointDrawable.draw(batch,
                    focusPoint.bounds.orig.x - focusPoint.bounds.dims.x/2.0f,
                    focusPoint.bounds.orig.y,
                    focusPoint.bounds.dims.x, focusPoint.bounds.dims.y);
        });
        // Render AreaEffectSpawns
        layerData.forEachAreaEffectSpawn(areaEffectSpawn -> {
            boolean selected = EditModes.get(EditModes.CollisionLayerEditAreaEffectSpawn, CollisionLayerEditAreaEffectSpawnMode.class).isSelected(areaEffectSpawn);

            if (selected) {
                batch.setColor(Color.RED);
            } else {
                batch.setColor(Color.WHITE);
            }

            Drawable drawable = Editor.uiStyles.areaEffectSpawnDrawable;

            drawable.draw(batch,
                    areaEffectSpawn.position.x - drawable.getMinWidth()/2.0f,
                    areaEffectSpawn.position.y,
                    drawable.getMinWidth(),
                    drawable.getMinHeight());
        });
    }

    private void renderLayerSceneView(Batch batch, ObjectLayer layer) {
        ObjectLayerData layerData = layer.getLayerData();
        ObjectLayer.ObjectLayerViewSelection currentSelection = layer.getCurrentSelection();
        // The sprite is looked up once per set by name, and every instance in the set uses it
        // through its view index.
        for (ObjectLayerData.Set set : layerData.sets) {
            VoxelSprite sprite = Graphics.assets.objectData.get(set.setName);

            for (VoxelSpriteViewInstanceData instance : set.objects) {
                // Only the selected object is drawn, tinted red
                boolean isHighlight = currentSelection != null && (currentSelection.instance == instance);
                if (isHighlight) {
                    batch.setColor(1, 0, 0, 1);

                    // Render the color index map
                    VoxelSpriteView view = sprite.getView(instance.index);
                    // An instance whose view cannot render is skipped, and its red tint stays on
                    // the batch.
                    if (!view.canRender()) continue;
                    // Fills renderRegion with the view's color index map from the editor object
                    // textures, then converts the instance position so the region is drawn at its
                    // pixel spot.
                    view.getColorIndexMapTexture(renderRegion, Graphics.assets.editorObjectTextures);
                    view.convertToGeometryWorldPosition(renderPosition, instance.position);
                    batch.draw(renderRegion, renderPosition.x, renderPosition.y);
                } else {
                    batch.setColor(Color.WHITE);
                }
            }
        }
    }

    private void renderLayerSceneView(Batch batch, TileLayer layer) {
        // Tile layers draw themselves, and no editor tint is set here.
        layer.renderSceneView(batch);
    }

    /**
     * Tints each tile by where it sits relative to a wall node's base row and height: floors, wall
     * tops and fronts, and chasm floors and fronts each get their own color.
     */
    private void renderLayerSceneView(Batch batch, WallLayer layer) {
        WallGridData data = layer.getGridData();
        int tileWidth = layer.getTileWidth();
        int tileHeight = layer.getTileHeight();

        IntRectangle bounds = data.getExtendedBounds(new IntRectangle(), 1);
        for (int tileY = bounds.orig.y; tileY < bounds.orig.y + bounds.dims.y; tileY ++) {
            for (int tileX = bounds.orig.x; tileX < bounds.orig.x + bounds.dims.x; tileX ++) {
                // A null node means nothing covers this tile, and no overlay is drawn.
                WallGridData.Node node = data.getBaseNode(Integer.MAX_VALUE, tileX, tileY);
                if (node != null) {
                    int height = node.set.height;
                    EditorColors color = null;
                    if (height == 0) {
                        // Only render the top for floors
                        if (node.tile.position.y == tileY) {
                            color = EditorColors.FloorOverlay;
                        }
                    } else if (height > 0) {
                        if (node.tile.position.y + height == tileY) {
                            color = EditorColors.WallOverlayTop;
                        } else if (node.tile.position.y <= tileY) {
                            color = EditorColors.WallOverlayFront;
                        }
                    } else {
                        if (node.tile.position.y + height == tileY) {
                            color = EditorColors.ChasmOverlayFloor;
                        } else if (node.tile.position.y + height < tileY) {
                            color = EditorColors.ChasmOverlayFront;
                        }
                    }
                    if (color != null) {
                        color.set(batch);
                        // The white tile is drawn at its own size and tinted by the color chosen
                        // above.
                        batch.draw(Editor.whiteTileTexture, tileX * tileWidth, tileY * tileHeight);
                    }
                }
            }
        }
    }

    /**
     * Only collision layers have outlines; every other layer type draws nothing here.
     */
    public void renderLayerSceneView(ShapeRenderer shapes, RoomLayer layer) {
        if (layer instanceof CollisionLayer) {
            renderLayerSceneView(shapes, (CollisionLayer) layer);
        }
    }

    /**
     * Each shapes.rect uses whatever ShapeType the caller began the renderer with. Rectangles in
     * tile units are scaled to pixels, as on the Batch path.
     */
    private void renderLayerSceneView(ShapeRenderer shapes, CollisionLayer layer) {
        CollisionLayerData layerData = layer.getLayerData();
        int tileWidth = layer.getTileWidth();
        int tileHeight = layer.getTileHeight();

        layerData.forEachModuleSlot(slot -> {
            EditorColors.ModuleSlot.set(shapes);
            shapes.rect(slot.bounds.orig.x * tileWidth,
                    slot.bounds.orig.y * tileHeight,
                    slot.bounds.dims.x * tileWidth,
                    slot.bounds.dims.y * tileHeight);
        });
        // Draws a line between the centers of each slot and the slot it connects to.
        layerData.forEachModuleSlotConnection((slot, connection) -> {
            EditorColors.ModuleSlotConnection.set(shapes);

            layer.getCenterOfSlot(tmpIVec2, slot);
            int x0 = tmpIVec2.x;
            int y0 = tmpIVec2.y;

            layer.getCenterOfSlot(tmpIVec2, connection);
            int x1 = tmpIVec2.x;
            int y1 = tmpIVec2.y;

            shapes.line(x0, y0, x1, y1);
        });

        layerData.forEachTriggerArea(area -> {
            EditorColors.TriggerArea.set(shapes);
            shapes.rect(area.bounds.orig.x * tileWidth, area.bounds.orig.y * tileHeight, area.bounds.dims.x * tileWidth, area.bounds.dims.y * tileHeight);
        });

        // Render DropZones
        layerData.forEachDropZoneSet((dropType, dropZoneSet) -> {
            EditorColors.set(dropType, shapes);
            Iterables.forEach(dropZoneSet.tiles, dropZone -> shapes.rect(dropZone.x * tileWidth, dropZone.y * tileHeight, tileWidth, tileHeight));
        });

        // Draws a fixed-size square centered on the focus point's origin and ignores its dims. If
        // eventWindowSize were 64, origin (100, 50) would give a square from (68, 18).
        layerData.forEachCameraFocusPoint(focusPoint -> {
            shapes.setColor(Color.GOLD);
            shapes.rect(focusPoint.bounds.orig.x - CollisionLayerAddCameraFocusMode.eventWindowSize / 2.f,
                    focusPoint.bounds.orig.y - CollisionLayerAddCameraFocusMode.eventWindowSize / 2.f,
                    CollisionLayerAddCameraFocusMode.eventWindowSize,
                    CollisionLayerAddCameraFocusMode.eventWindowSize);
        });

        // Map boundaries are optional. When set, they are outlined in red in tile units scaled to
        // pixels.
        if (layerData.mapBoundaries != null) {
            IntRectangle bounds = layerData.mapBoundaries;
            shapes.setColor(Color.RED);
            shapes.rect(bounds.orig.x * tileWidth,
                    bounds.orig.y * tileHeight,
                    bounds.dims.x * tileWidth,
                    bounds.dims.y * tileHeight);
        }
    }

    /**
     * Only light layers draw on the UI path.
     */
    void renderLayerUIView(Batch batch, RoomLayer layer) {
        if (layer instanceof LightLayer) {
            renderLayerUIView(batch, (LightLayer) layer);
        }
    }

    private void renderLayerUIView(Batch batch, LightLayer layer) {
        // Icons are drawn only while the light layer is active.
        if (layer.isActive()) {
            // Render an icon for each point light of the default scene
            GraphicsScenes.forScene(GraphicsScenes.Default, scene -> {
                // The highlighted light is looked up once for each scene visit, not once per
                // light.
                LightSource highlight = EditModes.get(EditModes.LightLayerEditLight, LightLayerEditLightMode.class).highlightInstance();
                scene.forEachPointLight(light -> renderLightUIView(batch, Editor.uiStyles.editLights.up, light, highlight));
            });
        }
    }

    /**
     * Draws a square icon, using the drawable's minimum width for both sides, centered on the
     * light's screen position. It is red when the light is the same object as the highlight,
     * otherwise white.
     */
    private void renderLightUIView(Batch batch, Drawable drawable, LightSource light, LightSource highlight) {
        if (light == highlight) {
            batch.setColor(Color.RED);
        } else {
            batch.setColor(Color.WHITE);
        }
        float size = drawable.getMinWidth();
        // Half the icon size, so a 16 px icon is shifted 8 px left and down to center it.
        float offset = size * 0.5f;

        // Projects the light's world position through the current scene view into screen
        // coordinates. A new vector is allocated for each light.
        Vector3 position = PulpHero.context.scene.view.project(new Vector3(), light.getPosition());
        drawable.draw(batch, position.x - offset, position.y - offset, size, size);
    }

    @Override
    public void renderEditorUIView(OrthographicCamera uiCamera, OrthographicCamera sceneCamera) {
        Editor.ui.renderEditorUIView(uiCamera, sceneCamera);
    }

    @Override
    public void renderUI(float fadeAlpha) {
        Editor.ui.renderUI(fadeAlpha);
    }
}
