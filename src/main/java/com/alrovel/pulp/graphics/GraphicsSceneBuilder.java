/*
 * Turns an array of room data into a GraphicsScene. The constructor looks up four palettes from
 * the settings and creates the scene with them, the time of day and the camera position.
 * compileAsync then runs fixed steps in order: it bakes module rooms into the first room, builds
 * the wall grid, sizes the scene from the wall-grid bounds, and adds tiles, objects and decals.
 * After that it adds sprites, lights and effect sprites, and collects area-effect spawns.
 * Afterwards build compiles the voxel scene and creates its simulation in one call. Alternatively,
 * prebuildSimulation and buildWithPrebuiltSimulation split those two steps, compiling only a given
 * region.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.profile.ProfileStartEvent;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.graphics.voxel.VoxelTilePosition;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.game.scene.RoomLayerMap;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.game.scene.WallGridData;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.graphics.scene.DecalLayerData;
import com.alrovel.pulp.graphics.scene.ObjectLayerData;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.DirectionalLightData;
import com.alrovel.tow.level.Room;

import java.util.Collection;

public class GraphicsSceneBuilder {
    /**
     * Created in the constructor, filled by the compile steps and returned by the build methods.
     */
    private GraphicsScene scene;
    /**
     * Holds the caller's own array, not a copy: bakeRooms removes merged modules from it, so the
     * caller's array shrinks as well.
     */
    private final Array<RoomData> rooms;
    private final SceneSettingsData settings;
    /**
     * Collected from every remaining room by createAreaEffects and handed to createSimulation, so
     * compileAsync must run before either build method.
     */
    private final Array<AreaEffectSpawn> effectSpawns = new Array<>();

    /**
     * Sort index of the layer that, when hidden, is filled with delete tiles over the room bounds.
     */
    private static final int FLOOR_LAYER_INDEX = 5;

    public GraphicsSceneBuilder( GraphicsScenes type, Array<RoomData> rooms, SceneSettingsData settings, Vector2 cameraPosition ) {

        PulpHero.events.signal( e -> e.name = "compile.graphics.scene", ProfileStartEvent.class, EventHandler.SignalMode.IMMEDIATE );

        // Positional order matters, because GraphicsScene receives the palettes as an array: main,
        // fog of war, then the Exp variant of each.
        ColorRampPalette[] palettes = new ColorRampPalette[] {
                Graphics.assets.palettes.find( settings.paletteName ),
                Graphics.assets.palettes.find( settings.fowPaletteName ),
                Graphics.assets.palettes.find( settings.paletteExpName ),
                Graphics.assets.palettes.find( settings.fowPaletteExpName )
        };
        TimeOfDay timeOfDay = settings.timeOfDayData.timeOfDay;
        scene = new GraphicsScene( type, palettes, timeOfDay, cameraPosition );
        this.rooms = rooms;
        this.settings = settings;
    }

    public void compileAsync( boolean canSkipAutoTiler ) {
        // Passes a null visible box on to buildWallGrid.
        compileAsync( null, canSkipAutoTiler );
    }

    /**
     * The order is required: baking shrinks the room list before the wall grid is built, and
     * calculateSceneSize reads the wall grid that createWallGrid has just stored in the scene.
     */
    public void compileAsync( IntBoundingBox visibleAabb, boolean canSkipAutoTiler ) {
        bakeRooms( rooms, canSkipAutoTiler );
        createWallGrid( rooms, visibleAabb );

        WallGridData wallGridData = scene.getWallGrid();
        calculateSceneSize( rooms, wallGridData );
        fillTiles( rooms, wallGridData );
        createSprites( rooms );
        createLights( rooms, settings.directionalLight );
        createEffectSprites( rooms );
        createAreaEffects( rooms );
    }

    /**
     * With a single room there is nothing to merge, so this returns early and the auto-tile
     * refresh is skipped as well.
     */
    private void bakeRooms( Array<RoomData> rooms, boolean canSkipAutoTiler ) {
        if( rooms.size == 1 ) { return; }

        // Every module is baked into this Room built from entry 0, and the inner loop never
        // reaches index 0, so that entry always stays in the list.
        Room target = new Room( rooms.first() );
        // Runs at most five passes, with iteration going from -1 to 3, and stops early once only
        // the target is left. Pass -1 uses the containment rule; passes 0 to 3 ask canTryBake for
        // the current iteration.
        for( int iteration = -1; rooms.size > 1 && 3 >= iteration; ++iteration ) {

            // Walks backwards so that removeIndex(i) only shifts entries that have already been
            // visited.
            for( int i = rooms.size - 1; i >= 1; --i ) {
                RoomData sourceData = rooms.get( i );
                // Entries without moduleBakeData are never baked or removed and stay in the list
                // for the later steps.
                if( sourceData.moduleBakeData != null ) {

                    // the first pass only bakes modules whose bounds contain at least three module bounds, their own included
                    if( iteration < 0 ) {
                        int contains = 0;
                        // For example, a module whose bounds contain two other module bounds
                        // reaches a count of 3 and is baked in the first pass; one that contains a
                        // single other module counts 2 and waits for a later pass.
                        for( int j = 0; j < rooms.size; j++ ) {
                            RoomData otherData = rooms.get( j );
                            if( otherData.moduleBakeData != null ) {
                                IntRectangle sourceBounds = sourceData.moduleBakeData.getBounds( );
                                IntRectangle otherBounds = otherData.moduleBakeData.getBounds( );
                                if( sourceBounds.contains( otherBounds ) ) { ++contains; }
                            }
                        }
                        if( contains < 3 ) { continue; }
                    }
                    else if( !sourceData.moduleBakeData.canTryBake( iteration ) ) { continue; }

                    // Any module that gets this far is removed further down, whether it was baked,
                    // failed to map, threw an exception or was blocked, so it is never retried in
                    // a later pass.
                    if( sourceData.moduleBakeData.canBake( target ) ) {
                        RoomLayerMap layerMap = new RoomLayerMap( target, sourceData );
                        if( layerMap.mapRoomLayers( ) ) {
                            // Bakes at a zero offset; an exception is only logged, and the module
                            // is still removed.
                            try { layerMap.bakeRoomData( scene.type, 0, 0 ); }
                            catch( RuntimeException e ) { Graphics.log.error( "Exception while baking room layer. This is bad!", e ); }
                        }
                        else { Graphics.log.error( "Error mapping room layers for module, skipping" ); }

                        RoomModuleSlotType slotType;
                        // Door slots register a fog-of-war area keyed by their own slot type
                        // ordinal. Other slot types register one only when their slot groups
                        // include masterDoor, and then it is keyed as DoorVertical.
                        switch( slotType = sourceData.moduleBakeData.getSlotType( ) ) {
                            case DoorHorizontal:
                            case DoorVertical:
                                scene.addFogOfWarArea( slotType.ordinal( ), sourceData.moduleBakeData.getBounds( ) );
                                break;
                            default:
                            {
                                Array<String> slotGroups = sourceData.moduleBakeData.getSlotGroups( );
                                if( slotGroups.contains( "masterDoor", false ) ) {
                                    scene.addFogOfWarArea( RoomModuleSlotType.DoorVertical.ordinal( ), sourceData.moduleBakeData.getBounds( ) );
                                }
                                break;
                            }
                        }
                    }
                    else { Graphics.log.warn( "Blocked room baking, skipping" ); }

                    rooms.removeIndex( i );
                }
            }
        }

        // Auto-tiles are refreshed once, after all passes, unless the caller allows skipping this
        // step.
        if( !canSkipAutoTiler ) { refreshAutoTiles( target ); }
    }

    private void refreshAutoTiles( Room target ) {
        if( target == null ) { return; }

        target.refreshAutoTiles( );
    }

    private void createWallGrid( Array<RoomData> rooms, IntBoundingBox visibleAabb ) {
        scene.buildWallGrid( rooms, visibleAabb );
    }

    private void calculateSceneSize( Array< RoomData > rooms, WallGridData wallGridData ) {
        // Each room is passed these bounds through extendRoomSize before the scene is created from
        // their origin and dimensions.
        IntBoundingBox bounds = wallGridData.getBounds( new IntBoundingBox( ), 16 );
        Iterables.forEach( rooms, room -> room.extendRoomSize( bounds, false ) );
        // Sector counts are dims/64 + 1 on each axis; for example, a width of 200 gives 200/64 + 1
        // = 4.
        Graphics.log.info( "voxel scene size: {}x{}x{} sectors", bounds.dims.x / 64 + 1, bounds.dims.y / 64 + 1, bounds.dims.z / 64 + 1 );
        scene.create( bounds.orig, bounds.dims );
    }

    private void fillTiles( Array< RoomData > rooms, WallGridData wallGridData ) {
        // The wall-grid data goes into the scene first; every addTiles, addObjects and addDecals
        // call below also receives the same wall-grid data.
        wallGridData.collectGridData( scene );

        Iterables.forEach( rooms, room -> {
            Collection< RoomLayerData > layers = room.getSortedLayers( false );
            Iterables.forEach( layers, layer -> {
                if( layer instanceof TileLayerData) {
                    TileLayerData tileLayer = ( TileLayerData ) layer;
                    if( tileLayer.visible ) {
                        tileLayer.forEach( ( tileSet, tiles ) -> {
                            // Tile sets with no tile positions are skipped.
                            if( tiles.tilesXY.size > 0 ) {
                                scene.addTiles( tileSet, tiles.setXY, tiles.tilesXY, layer.sortIndex, wallGridData );
                            }
                        } );
                    }
                    else if( layer.sortIndex == FLOOR_LAYER_INDEX ) {
                        // a hidden floor layer fills the room bounds with delete tiles
                        IntRectangle bounds = room.moduleData.bounds;

                        // A zero or negative area skips the fill. The fill itself covers twice the
                        // bounds on each axis: for example, origin (3,1) with size (2,1) gives x
                        // from 6 to 9 and y from 2 to 3, which is 8 tiles.
                        int numTilesInBounds = bounds.area( ) * 2;
                        if( numTilesInBounds > 0 ) {
                            VoxelTileSet tileSet = Graphics.assets.tileSetData.get( "specials01" );
                            IntVector2 tileSetXY = new IntVector2( TileLayerData.Set.SpecialType.Delete.x, TileLayerData.Set.SpecialType.Delete.y );
                            Array< VoxelTilePosition > tilesXY = new Array<>( numTilesInBounds );
                            int x0 = bounds.orig.x * 2;
                            int x1 = x0 + bounds.dims.x * 2;
                            int y0 = bounds.orig.y * 2;
                            int y1 = y0 + bounds.dims.y * 2;

                            for( int y = y0; y < y1; ++y ) {
                                for( int x = x0; x < x1; ++x ) {
                                    VoxelTilePosition tileXY = new VoxelTilePosition( );
                                    tileXY.position.set( x, y );
                                    tilesXY.add( tileXY );
                                }
                            }

                            scene.addTiles( tileSet, tileSetXY, tilesXY, layer.sortIndex, wallGridData );
                        }
                    }
                }
                else if( layer instanceof ObjectLayerData) {
                    // Hidden object layers and hidden decal layers add nothing.
                    if( layer.visible ) {
                        ( (ObjectLayerData) layer ).forEach( ( object, instances ) -> {
                            if( instances.size > 0 ) {
                                scene.addObjects( object, instances, layer.sortIndex, wallGridData );
                            }
                        } );
                    }
                }
                else if( layer instanceof DecalLayerData) {
                    if( layer.visible ) {
                        DecalLayerData layerData = ( DecalLayerData ) layer;
                        scene.addDecals( layerData, layer.sortIndex, wallGridData );
                    }
                }
            } );
        } );
    }

    /**
     * Unlike tile layers, sprite layers are added even when hidden, with their visibility flag and
     * time of day passed along.
     */
    private void createSprites( Array< RoomData > rooms ) {
        Iterables.forEach( rooms, room ->
                Iterables.forEach( room.spriteLayers, layer ->
                        layer.forEach( ( sprite, instances ) -> {
                            if( instances.size > 0 ) {
                                scene.addSprites( sprite, instances, layer.timeOfDay, layer.visible );
                            }
                        } ) ) );
    }

    private void createEffectSprites( Array< RoomData > rooms ) {
        // Like plain sprites, effect sprites are added regardless of visibility, and additionally
        // carry their layer's blend mode.
        Iterables.forEach( rooms, room -> Iterables.forEach( room.effectSpriteLayers, layer -> layer.forEach( ( sprite, instances ) -> {
            if( instances.size > 0 ) {
                scene.addEffectSprites( sprite, instances, layer.blendMode, layer.timeOfDay, layer.visible );
            }
        } ) ) );
    }

    private void createAreaEffects( Array< RoomData > rooms ) {
        // Only collects the spawn data here; the actual effects are created when createSimulation
        // receives effectSpawns.
        Iterables.forEach( rooms, room -> effectSpawns.addAll( room.collisionLayer.areaEffectSpawns ) );
    }

    private void createLights( Array< RoomData > rooms, DirectionalLightData directionalLight ) {
        Iterables.forEach( rooms, room -> Iterables.forEach( room.lightLayers, layer -> scene.addPointLights( layer ) ) );

        // Point lights come from every layer of every room; the single directional light comes
        // from the settings and is set once afterwards.
        scene.setDirectionalLight( directionalLight );
    }

    public GraphicsScene build( boolean animated ) {
        // Compiles the whole voxel scene through the VERY_LARGE bounds before creating the
        // simulation.
        scene.compileVoxelScene( IntBoundingBox.VERY_LARGE );
        scene.createSimulation( animated, effectSpawns );
        return scene;
    }

    public GraphicsScene prebuildSimulation( boolean animated ) {
        // Creates the simulation without compiling the voxel scene; buildWithPrebuiltSimulation
        // then compiles only the given visible box.
        scene.createSimulation( animated, effectSpawns );
        return scene;
    }

    public void buildWithPrebuiltSimulation( IntBoundingBox visibleAabb ) {
        scene.compileVoxelScene( visibleAabb );
    }
}
