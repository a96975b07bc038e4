package com.alrovel.tow.editor;

import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DData;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.game.graphics.voxel.VoxelTileSetData;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomLayerType;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.resources.RenderTargets;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.scene.EffectSpriteLayerData;
import com.alrovel.pulp.graphics.scene.TileLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.tow.editor.modes.TileLayerAutoTilesMode;
import com.alrovel.tow.editor.undo.MoveEffectSpriteAction;
import com.alrovel.tow.editor.undo.UndoManager;
import com.alrovel.tow.level.EffectSpriteLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.TileLayer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The level editor's edit path without a window: the empty scene template opened as an editor room,
 * a tile painted and an effect sprite placed and moved through the room layers, the move undone and
 * redone through the undo manager, then the scene saved and read back.
 */
class EditorEditUndoSaveTest {

    @TempDir
    static File tmp;

    private static PixmapAtlas atlas;

    @BeforeAll
    static void setup() {
        GdxNativesLoader.load();
        // the scene reader registers the object attribute classes from the class cache, as the game's startup does
        ClassCache.setup(PulpHero.class);
        // one page with a 32x16 tile set (two 16x16 tiles) and an 8x8 effect sprite, as the asset build packs them
        FileHandle folder = new FileHandle(tmp);
        Pixmap page = new Pixmap(64, 32, Pixmap.Format.RGBA8888);
        page.setColor(Color.WHITE);
        page.fill();
        PixmapIO.writePNG(folder.child("editor.png"), page);
        page.dispose();
        folder.child("editor.atlas").writeString("\neditor.png\nsize: 64, 32\nformat: RGBA8888\nfilter: Nearest, Nearest\nrepeat: none\n"
                + "floor01\n  rotate: false\n  xy: 0, 0\n  size: 32, 16\n  orig: 32, 16\n  offset: 0, 0\n  index: -1\n"
                + "glow01\n  rotate: false\n  xy: 32, 0\n  size: 8, 8\n  orig: 8, 8\n  offset: 0, 0\n  index: -1\n", false);
        atlas = new PixmapAtlas(folder.child("editor.atlas"));
        // no window, so no render targets: an empty table lets the layers name the default scene, which is not loaded
        folder.child("renderTargets.json").writeString("{ \"renderTargets\": [] }", false);
        Graphics.renderTargets = new RenderTargets(folder.child("renderTargets.json"), 0, 0);
    }

    @Test
    void editUndoRedoAndSave() {
        SceneData scene = SceneData.readJson(new FileHandle(new File("gdx/core/assets/base/game/emptyScene.json")));
        Room room = new Room(scene.rooms.first());

        // tile mode: paint a floor tile, which the editor queues and flushes on refresh
        VoxelTileSet tileSet = floorTileSet();
        assertEquals(2, tileSet.getColumns());

        TileLayer floor = room.queries().getTileLayer(RoomLayerType.FloorTiles);
        floor.queueAddTile(tileSet, new IntVector2(1, 0), 3, 4, 0);
        assertTrue(floor.flushQueue());

        // effect sprite mode: place an instance, then move it the way the edit mode's drag does
        EffectSprite2DData spriteData = new EffectSprite2DData();
        spriteData.name = "glow01";
        spriteData.assetPath = "placeholder";
        EffectSprite2D sprite = new EffectSprite2D(atlas, spriteData);
        EffectSpriteLayer effects = room.effectSpriteLayers.first();
        EffectSpriteInstance preview = new EffectSpriteInstance(sprite, IntVector2.ZERO, new IntVector2(8, 8),
                EffectSpriteBlendMode.Additive, TimeOfDay.Always);
        EffectSpriteInstanceData placed = new EffectSpriteInstanceData(preview.getJsonData());
        placed.position.set(40, 50);
        assertFalse(GraphicsScenes.isSet(GraphicsScenes.Default));
        effects.addSprite(GraphicsScenes.Default, sprite, placed);

        EffectSpriteInstance instance = new EffectSpriteInstance(sprite, placed, EffectSpriteBlendMode.Additive, TimeOfDay.Always, true);
        IntVector3 dragStart = new IntVector3(40, 50, instance.getHeight());
        instance.setPosition(72, 90);
        instance.setHeight(3);

        UndoManager undoManager = new UndoManager();
        assertFalse(undoManager.canUndo());
        undoManager.pushAction(new MoveEffectSpriteAction(instance, dragStart));
        assertTrue(undoManager.canUndo());

        undoManager.undo();
        assertEquals(new IntVector2(40, 50), placed.position);
        assertEquals(16, placed.height);
        assertTrue(undoManager.canRedo());

        undoManager.redo();
        assertEquals(new IntVector2(72, 90), placed.position);
        assertEquals(3, placed.height);
        assertFalse(undoManager.canRedo());

        // save as the editor does: compacted room data written as SceneData, then read back
        SceneData saved = new SceneData();
        saved.rooms = new Array<>(new RoomData[] { room.compactRoomData() });
        FileHandle level = new FileHandle(new File(tmp, "level01.json"));
        SceneData.writeJson(level, saved);

        SceneData read = SceneData.readJson(level);
        RoomData readRoom = read.rooms.first();
        TileLayerData readFloor = null;
        for (TileLayerData layer : readRoom.tileLayers) {
            if (layer.layerType == RoomLayerType.FloorTiles) readFloor = layer;
        }
        assertNotNull(readFloor);
        assertEquals(1, readFloor.sets.size);
        assertEquals("floor01", readFloor.sets.first().setName);
        TileLayerData.SetTiles tiles = readFloor.sets.first().tiles.first();
        assertEquals(new IntVector2(1, 0), tiles.setXY);
        assertEquals(new IntVector2(3, 4), tiles.tilesXY.first().position);

        EffectSpriteLayerData readEffects = readRoom.effectSpriteLayers.first();
        assertEquals("glow01", readEffects.sets.first().setName);
        EffectSpriteInstanceData readInstance = readEffects.sets.first().effectSprites.first();
        assertEquals(new IntVector2(72, 90), readInstance.position);
        assertEquals(3, readInstance.height);
        assertEquals(new IntVector2(8, 8), readInstance.dimensions);

        // the other layers of the template survive the round trip
        assertEquals(8, readRoom.tileLayers.size);
        assertEquals(2, readRoom.wallLayers.size);
        assertNotNull(readRoom.collisionLayer);
    }

    @Test
    void autoTilesPaintARoomWithoutCollisionLayer() throws ReflectiveOperationException {
        RoomData roomData = SceneData.readJson(new FileHandle(new File("gdx/core/assets/base/game/emptyScene.json"))).rooms.first();
        roomData.collisionLayer = null;
        Room room = new Room(roomData);

        // the mode's constructor and its per-cell edits are not public: reached here as a click on a cell reaches them
        Constructor<TileLayerAutoTilesMode> constructor = TileLayerAutoTilesMode.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        TileLayerAutoTilesMode mode = constructor.newInstance();
        mode.resetLayersAndTileSet(room, floorTileSet());
        Method removeAllTiles = TileLayerAutoTilesMode.class.getDeclaredMethod("removeAllTiles", int.class, int.class);
        Method placeFloor = TileLayerAutoTilesMode.class.getDeclaredMethod("placeFloorAutoTiles", int.class, int.class);
        removeAllTiles.setAccessible(true);
        placeFloor.setAccessible(true);
        removeAllTiles.invoke(mode, 3, 4);
        placeFloor.invoke(mode, 3, 4);

        assertEquals(0, room.queries().getWallLayer(RoomLayerType.Walls).getWallHeightForXY(3, 4, Integer.MIN_VALUE));
    }

    /** The page's 32x16 floor tile set: two 16x16 tiles. */
    private static VoxelTileSet floorTileSet() {
        VoxelTileSetData tileSetData = new VoxelTileSetData();
        tileSetData.name = "floor01";
        tileSetData.assetPath = "placeholder";
        tileSetData.tileWidth = 16;
        tileSetData.tileHeight = 16;
        Array<Pixmap> normalMaps = new Array<>();
        normalMaps.add(new Pixmap(64, 32, Pixmap.Format.RGBA8888));
        return new VoxelTileSet(atlas, normalMaps, tileSetData);
    }
}
