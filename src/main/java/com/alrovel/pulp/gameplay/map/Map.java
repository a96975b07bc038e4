/*
 * Keeps the state of one tile map of fixed width and height: two collision layers, cover, fog of
 * war, drop-zone tiles and registries of interactive objects, with lookups over them. Cover and
 * setMapCollision edit only the raw collision layer, and resetCollisionLayer copies it into the
 * working layer that the pathfinder searches. addInteractiveGameObject is the single entry point
 * that fills the object list and its id, conditional-trigger and trigger-area indexes. The
 * fog-of-war methods hit-test and draw every tile of each sector not yet uncovered, shifted by the
 * graphics tile offset. Door overlays are drawn only where the two sectors a door joins differ in
 * uncovered state.
 */
package com.alrovel.pulp.gameplay.map;

import com.badlogic.gdx.ai.pfa.indexed.ImprovedIndexedPathFinder;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.CoverLayer;
import com.alrovel.pulp.gameplay.map.layer.FogOfWarLayer;
import com.alrovel.pulp.gameplay.map.layer.Layer;
import com.alrovel.pulp.gameplay.map.layer.ObjectLayer;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.PathfinderContext;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.TriggerArea;
import com.alrovel.pulp.gameplay.objects.attributes.ConditionalScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ObjectIDAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneFogOfWarArea;
import com.alrovel.pulp.graphics.GraphicsSceneFogOfWarComposer;

public class Map implements CommandActor, GraphicsSceneFogOfWarComposer {

    /**
     * Only read for its renderFogOfWar flag, which gates all three fog-of-war methods.
     */
    private final GameScene scene;

    public final int width;
    public final int height;

    /**
     * Holds only layers passed to addLayer; the collision, units, effects, cover and fog layers
     * live in their own fields, not in this list.
     */
    private Array<Layer> layers = new Array<Layer>();

    /**
     * Both stay null until setupPathFinder is called.
     */
    public ImprovedIndexedPathFinder<CollisionNode> pathFinder;
    public PathfinderContext pathfinderContext;

    private Array<InteractiveGameObject> interactiveObjects = new Array<InteractiveGameObject>();
    private ObjectMap<String, InteractiveGameObject> interactiveObjectsById = new ObjectMap<String, InteractiveGameObject>();
    /**
     * Shared scratch array returned by every plural query below; each such call clears it first,
     * so a caller must copy the result before making another of those calls.
     */
    private Array<InteractiveGameObject> tmpObjects = new Array<InteractiveGameObject>();

    private Array<TriggerArea> triggerAreas = new Array<TriggerArea>();
    /**
     * Maps each registered trigger area back to the object that owns it, so tile lookups over
     * triggerAreas can return the object and check whether it is active.
     */
    private ObjectMap<TriggerArea, InteractiveGameObject> interactiveObjectsByTriggerArea = new ObjectMap<TriggerArea, InteractiveGameObject>();

    private Array<InteractiveGameObject> conditionalTriggerObjects = new Array<>();

    /**
     * addDropZone does not reject duplicates, and removeDropZoneAt removes only the first matching
     * entry.
     */
    private Array<IntVector2> dropZone = new Array<>();

    private CollisionLayer rawMapCollisionLayer;
    private CollisionLayer collisionLayer;
    private ObjectLayer unitsLayer;
    private ObjectLayer effectsLayer;

    private CoverLayer coverLayer;
    private FogOfWarLayer fogOfWarLayer;
    private TextureRegion fogOfWarTileRegion, fogOfWarHorizontalDoorRegion, fogOfWarVerticalDoorRegion;

    /**
     * Border size in tiles around the map, used only by getVisualBounds; copied so later changes
     * to the caller's vector have no effect.
     */
    private final IntVector2 border;

    public Map(GameScene scene, IntVector2 size, IntVector2 border)
    {
        this.scene = scene;
        this.width = size.x;
        this.height = size.y;

        this.border = new IntVector2(border);

        // Both collision layers answer cover lookups through getHalfCoverAt, so either layer
        // reports whatever coverLayer holds now, not a copy.
        rawMapCollisionLayer = new CollisionLayer(width, height) {
            @Override
            public Cover getCoverAt(int tilex, int tileY) {
                return Map.this.getHalfCoverAt(tilex, tileY);
            }
        };
        rawMapCollisionLayer.fill(0);
        collisionLayer = new CollisionLayer(width, height) {
            @Override
            public Cover getCoverAt(int tilex, int tileY) {
                return Map.this.getHalfCoverAt(tilex, tileY);
            }
        };
        collisionLayer.fill(0);

        fogOfWarLayer = new FogOfWarLayer(width, height);
        // Fog regions come from the UI skin, so Graphics.assets must already be loaded when a Map
        // is constructed.
        fogOfWarTileRegion = Graphics.assets.uiSkin.getRegion("fogOfWarTile");
        fogOfWarHorizontalDoorRegion = Graphics.assets.uiSkin.getRegion("fogOfWarDoorHorizontal");
        fogOfWarVerticalDoorRegion = Graphics.assets.uiSkin.getRegion("fogOfWarDoorVertical");

        unitsLayer = new ObjectLayer();
        unitsLayer.setMap(this);
        effectsLayer = new ObjectLayer();
        effectsLayer.setMap(this);

        coverLayer = new CoverLayer(width, height);
        coverLayer.setMap(this);
    }

    public void setupPathFinder()
    {
        // The pathfinder is built over collisionLayer, not the raw layer, so edits to the raw
        // layer reach paths only after resetCollisionLayer copies them over.
        pathFinder = new ImprovedIndexedPathFinder<CollisionNode>(collisionLayer, true);
        pathfinderContext = new PathfinderContext();
    }

    /** --- Layers management --- **/

    public void addLayer(Layer layer)
    {
        // Object layers get this map as their owner, as the built-in units and effects layers do
        // in the constructor.
        layers.add(layer);
        if (layer instanceof ObjectLayer)
        {
            ((ObjectLayer) layer).setMap(this);
        }
    }

    public void addHalfCover(Cover cover)
    {
        coverLayer.addCover(cover);
        // Marks only the raw layer; the working layer and pathfinding see the half cover after the
        // next resetCollisionLayer.
        rawMapCollisionLayer.setCollision(cover.tileX, cover.tileY, CollisionNode.HALF_COVER);
    }

    public void addDropZone(IntVector2 tile)
    {
        dropZone.add(tile);
    }

    public Array<IntVector2> getDropZone()
    {
        return dropZone;
    }

    public boolean isDropZoneAt(int tileX, int tileY)
    {
        for (int i = 0; i < dropZone.size; ++i)
        {
            IntVector2 tile = dropZone.get(i);
            if(tile.equals(tileX, tileY))
            {
                return true;
            }
        }

        return false;
    }

    public void removeDropZoneAt(int tileX, int tileY)
    {
        for (int i = 0; i < dropZone.size; ++i)
        {
            IntVector2 tile = dropZone.get(i);
            if(tile.equals(tileX, tileY))
            {
                // Stops at the first match, so if a tile was added twice one entry remains and
                // isDropZoneAt still returns true.
                dropZone.removeIndex(i);
                break;
            }
        }
    }

    /** --- InteractiveObject Management --- **/

    public void addInteractiveGameObject(InteractiveGameObject object)
    {
        interactiveObjects.add(object);

        ObjectIDAttribute objectIDAttribute = object.getContainer().getAttribute(ObjectIDAttribute.class);
        if (objectIDAttribute != null)
        {
            // A second object with the same id replaces the first in this lookup;
            // getInteractiveGameObject(String) scans the full list instead and returns every
            // match.
            interactiveObjectsById.put(objectIDAttribute.id, object);
        }

        if (object.getContainer().containsAttribute(ConditionalScriptTriggerAttribute.class))
        {
            conditionalTriggerObjects.add(object);
        }

        // Only objects whose visual instance is a TriggerArea are reachable through
        // getTriggerAreaObjectAtTile.
        if (object.getVisualInstance() instanceof TriggerArea)
        {
            TriggerArea triggerArea = (TriggerArea) object.getVisualInstance();
            triggerAreas.add(triggerArea);
            interactiveObjectsByTriggerArea.put(triggerArea, object);
        }
    }

    /**
     * Returns the first active object in insertion order whose isInside accepts the point, or null
     * when none does.
     */
    public InteractiveGameObject getInteractiveGameObjectAt(int x, int y)
    {
        for (int i = 0; i < interactiveObjects.size; ++i)
        {
            InteractiveGameObject object = interactiveObjects.get(i);
            if (object.isActive() && object.isInside(x, y))
            {
                return object;
            }
        }
        return null;
    }

    public Array<InteractiveGameObject> getInteractiveGameObjectsAt(int x, int y)
    {
        tmpObjects.clear();
        for (int i = 0; i < interactiveObjects.size; ++i)
        {
            InteractiveGameObject object = interactiveObjects.get(i);
            if (object.isActive() && object.isInside(x, y))
            {
                tmpObjects.add(object);
            }
        }
        return tmpObjects;
    }

    /**
     * Tile-based twin of getInteractiveGameObjectAt, using intersectsTile instead of isInside.
     */
    public InteractiveGameObject getInteractiveGameObjectAtTile(int tileX, int tileY)
    {
        for (int i = 0; i < interactiveObjects.size; ++i)
        {
            InteractiveGameObject object = interactiveObjects.get(i);
            if (object.isActive() && object.intersectsTile(tileX, tileY))
            {
                return object;
            }
        }
        return null;
    }

    public Array<InteractiveGameObject> getInteractiveGameObjectsAtTile(int tileX, int tileY)
    {
        tmpObjects.clear();
        for (int i = 0; i < interactiveObjects.size; ++i)
        {
            InteractiveGameObject object = interactiveObjects.get(i);
            if (object.isActive() && object.intersectsTile(tileX, tileY))
            {
                tmpObjects.add(object);
            }
        }
        return tmpObjects;
    }

    /**
     * Areas are checked in registration order; an area whose owner is inactive is skipped, so a
     * later overlapping area can still match.
     */
    public InteractiveGameObject getTriggerAreaObjectAtTile(int tileX, int tileY)
    {
        for (int i = 0; i < triggerAreas.size; ++i)
        {
            TriggerArea area = triggerAreas.get(i);
            if (area.bounds.contains(tileX, tileY))
            {
                InteractiveGameObject object = interactiveObjectsByTriggerArea.get(area);
                if (object.isActive())
                {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Matches by id whether or not the object is active; inactive matches are still returned and
     * only logged.
     */
    public Array<InteractiveGameObject> getInteractiveGameObject(String id)
    {
        tmpObjects.clear();
        for (int i = 0; i < interactiveObjects.size; ++i)
        {
            InteractiveGameObject object = interactiveObjects.get(i);

            ObjectIDAttribute idAttribute = object.getContainer().getAttribute(ObjectIDAttribute.class);

            if(!object.isActive() && idAttribute != null && idAttribute.id.equals(id))
            {
                PulpHero.log.info("You are accessing an inactive GameObject {}", id);
            }

            if (idAttribute != null && idAttribute.id.equals(id))
            {
                tmpObjects.add(object);
            }
        }

        return tmpObjects;
    }

    /**
     * Tests the attribute's own isActive, not the object's, and requires the object's tile
     * coordinates to equal the tile exactly, so a multi-tile object matches only at its own
     * coordinates.
     */
    public Array<InteractiveGameObject> getInteractiveGameObjectWithAttributeAtTile(int tileX, int tileY, Class<? extends GameObjectAttribute> attribute)
    {
        tmpObjects.clear();
        for (int i = 0; i < interactiveObjects.size; ++i)
        {
            InteractiveGameObject object = interactiveObjects.get(i);

            if (object.getContainer().containsAttribute(attribute)
                    && object.getContainer().getAttribute(attribute).isActive()
                    && object.getTileCoordinates().equals(tileX, tileY))
            {
                tmpObjects.add(object);
            }
        }
        return tmpObjects;
    }

    public Array<InteractiveGameObject> getInteractiveObjects()
    {
        return interactiveObjects;
    }

    public Array<InteractiveGameObject> getConditionalTriggerObjects()
    {
        return conditionalTriggerObjects;
    }

    /** --- Getters --- **/

    public void removeHalfCover(Cover cover)
    {
        coverLayer.removeCover(cover);
        // Sets the tile to FREE whatever value it held before the cover was added.
        rawMapCollisionLayer.setCollision(cover.tileX, cover.tileY, CollisionNode.FREE);
    }

    public Cover getHalfCoverAt(int tileX, int tileY)
    {
        return coverLayer.getCoverAt(tileX, tileY);
    }

    public CollisionLayer getRawMapCollisionLayer()
    {
        return rawMapCollisionLayer;
    }

    public CollisionLayer getCollisionLayer()
    {
        return collisionLayer;
    }

    public void resetCollisionLayer()
    {
        // Overwrites the working layer with the raw one, discarding any changes made directly to
        // the working layer.
        rawMapCollisionLayer.copyTo(collisionLayer);
    }

    public void setMapCollision(int x, int y, int type)
    {
        // Writes the raw layer only; call resetCollisionLayer for the change to reach the working
        // layer and the pathfinder.
        rawMapCollisionLayer.setCollision(x, y, type);
    }

    public ObjectLayer getUnitsLayer()
    {
        return unitsLayer;
    }

    public ObjectLayer getEffectsLayer()
    {
        return effectsLayer;
    }

    public CoverLayer getCoverLayer()
    {
        return coverLayer;
    }

    public FogOfWarLayer getFogOfWarLayer()
    {
        return fogOfWarLayer;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void getVisualBounds(IntRectangle out)
    {
        // Bounds in pixels including the border on all sides; e.g. a 10x8 map with border (2,1)
        // gives origin (-2,-1) and size (14,10) in tiles, each then multiplied by the tile width
        // and height.
        out.orig.set(- border.x, - border.y).add(0, 0).mul(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
        out.dims.set(width, height).add(2 * border.x, 2 * border.y).mul(MapRenderer.TILE_WIDTH, MapRenderer.TILE_HEIGHT);
    }


    /** --- Fog Of War --- **/

    @Override
    public boolean isHiddenInFogOfWar(int x, int y)
    {
        // With fog rendering off, no point counts as hidden.
        if (!scene.renderFogOfWar) return false;

        int     tileWidth   = MapRenderer.TILE_WIDTH,
                tileHeight  = MapRenderer.TILE_HEIGHT;

        IntVector2  offset      = Queries.tiles.getGraphicsTileOffset();

        // Any covered tile whose widened box contains the point makes it hidden; uncovered sectors
        // are skipped entirely.
        for(IntMap.Entry<Array<FogOfWarLayer.FogOfWarTile>> sector: fogOfWarLayer.getFogOfWarSectors())
        {
            if (fogOfWarLayer.getUncoveredSectorIds().contains(sector.key))
            {
                continue;
            }
            for (FogOfWarLayer.FogOfWarTile tile: sector.value)
            {
                // The box runs from 16 pixels left of the tile to 32 pixels past its right edge,
                // and vertically is lifted by 48 pixels to match the offset used when drawing the
                // fog tile.
                int x0 = (offset.x + tile.tileX) * tileWidth;
                int y0 = (offset.y + tile.tileY) * tileHeight;

                if (MathUtilsExt.contains(x, x0 - 16, x0 + tileWidth + 32 - 1) &&
                    MathUtilsExt.contains(y, y0 + 48 - 16, y0 + 48 + tileHeight + 32 - 1))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void renderFogOfWar(Camera camera, VoxelSprite2DBatch batch)
    {
        if (!scene.renderFogOfWar) return;

        int     tileWidth   = MapRenderer.TILE_WIDTH,
                tileHeight  = MapRenderer.TILE_HEIGHT;

        final IntVector2    offset      = Queries.tiles.getGraphicsTileOffset();
        // Halves are integer divisions, so an odd region is drawn one pixel smaller; a
        // 33-pixel-wide region gives half 16 and is drawn 32 wide.
        int     regionHWidth        = fogOfWarTileRegion.getRegionWidth() / 2,
                regionHHeight       = fogOfWarTileRegion.getRegionHeight() / 2;

        // The region is bound once before the loop instead of once per tile draw.
        batch.bind(fogOfWarTileRegion, 0);
        Iterables.forEach(fogOfWarLayer.getFogOfWarSectors(), sector -> {
            if (fogOfWarLayer.getUncoveredSectorIds().contains(sector.key))
            {
                return;
            }
            Iterables.forEach(sector.value, tile -> {

                // Centre of the tile in pixels; the sprite is centred on it and raised 48 pixels,
                // the same lift the hit test uses.
                int x = (offset.x + tile.tileX) * tileWidth + tileWidth / 2;
                int y = (offset.y + tile.tileY) * tileHeight + tileHeight / 2;
                batch.draw(fogOfWarTileRegion, x - regionHWidth, y + 48 - regionHHeight,
                        0, 2 * regionHWidth, 2 * regionHHeight);
            });
        });

    }

    @Override
    public void renderFogOfWarArea(Camera camera, VoxelSprite2DBatch batch, int type, Array<GraphicsSceneFogOfWarArea> areas)
    {
        if (!scene.renderFogOfWar) return;

        batch.bind(fogOfWarTileRegion, 0);

        int     tileWidth   = MapRenderer.TILE_WIDTH,
                tileHeight  = MapRenderer.TILE_HEIGHT;

        final TextureRegion region;
        // Compared against enum ordinals because type arrives as an int; any other slot type draws
        // nothing.
        if (type == RoomModuleSlotType.DoorHorizontal.ordinal()) region = fogOfWarHorizontalDoorRegion;
        else if (type == RoomModuleSlotType.DoorVertical.ordinal()) region = fogOfWarVerticalDoorRegion;
        else return;

        int     regionHWidth        = region.getRegionWidth() / 2,
                regionHHeight       = region.getRegionHeight() / 2;

        Iterables.forEach(areas, area -> {
            // Resolves the two sectors next to the door on first use and caches them in the area's
            // own array.
            refreshAdjacentSectors(area.bounds, area.adjacentSectors);

            boolean s1 = fogOfWarLayer.isSectorUncovered(area.adjacentSectors[0]);
            boolean s2 = fogOfWarLayer.isSectorUncovered(area.adjacentSectors[1]);

            // only render if one of the sectors is hidden
            if (s1 == s2) return;

            // Uses bounds.orig without adding the graphics offset, because refreshAdjacentSectors
            // compares it against offset-shifted tile coordinates, so door bounds are already in
            // that space.
            int x = area.bounds.orig.x * tileWidth + tileWidth / 2;
            int y = area.bounds.orig.y * tileHeight + tileHeight / 2;
            batch.draw(region, x - regionHWidth, y + 48 - regionHHeight, 0, 2 * regionHWidth, 2 * regionHHeight);
        });
    }

    private void refreshAdjacentSectors(IntRectangle bounds, int[] adjacentSectors)
    {
        // Entry 0 non-negative means already resolved; callers must start both entries negative,
        // and entry 1 must be exactly -1 for the early break below to work.
        if (adjacentSectors[0] >= 0) return;

        final IntVector2 offset = Queries.tiles.getGraphicsTileOffset();

        for (int index = 0; index < 2; ++index)
        {
            for (IntMap.Entry<Array<FogOfWarLayer.FogOfWarTile>> sector: fogOfWarLayer.getFogOfWarSectors())
            {
                for (FogOfWarLayer.FogOfWarTile tile: sector.value)
                {
                    // Manhattan distance under 2 accepts the door's own tile and its four
                    // orthogonal neighbours, not diagonals.
                    int dx = Math.abs(offset.x + tile.tileX - bounds.orig.x);
                    int dy = Math.abs(offset.y + tile.tileY - bounds.orig.y);

                    if (dx + dy < 2)
                    {
                        // Slot 0 takes the first sector found next to the door; slot 1 takes the
                        // first one found whose id differs from slot 0.
                        if (index == 0 || adjacentSectors[0] != sector.key)
                        {
                            adjacentSectors[index] = sector.key;
                            break;
                        }
                    }
                }
                // Once the slot is filled, scanning further sectors stops; if slot 0 stays
                // unfilled, the next render call scans again.
                if (adjacentSectors[index] != -1) break;
            }
        }
    }
}
