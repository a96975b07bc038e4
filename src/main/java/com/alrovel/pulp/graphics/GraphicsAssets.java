/*
 * Loads, keeps and releases the game's graphics resources: palettes, the UI skin and stages, voxel
 * tile sets, objects, decals, 2D sprites, effect sprites, stencils, room data and a few generated
 * textures. Loading runs in stages. bootstrap builds the generated textures and loadSync reads
 * palettes and UI. loadAsync reads the atlases and JSON and palettizes atlas pixmaps in place with
 * the default palette, and postLoadAsync uploads pages and maps to GPU textures; each stage reads
 * fields that an earlier stage set. Voxel object and sprite data then finish through repeated
 * checkDeferredLoadAsync calls, gated by two pending flags. The public checkAndRebuild methods ask
 * the asset rebuilder which files changed and reload the asset groups those files belong to.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFontExt;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.ExtendedSkin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.VirtualScreenViewport;
import com.alrovel.game.assets.PakFileReader;
import com.alrovel.game.graphics.ColorRampAtlas;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DData;
import com.alrovel.game.graphics.voxel.VoxelDecal;
import com.alrovel.game.graphics.voxel.VoxelDecalData;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DData;
import com.alrovel.game.graphics.voxel.VoxelSpriteData;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.game.graphics.voxel.VoxelTileSetData;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.resources.ResourceTable;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.game.util.TimedRunnable;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.StencilSet;
import com.alrovel.pulp.game.generator.assets.Stencils;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleGroups;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.ui.scene.VitalsWindow;
import com.alrovel.pulp.gameplay.ui.utils.LayoutHelperTool;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.resources.Cursors;
import com.alrovel.pulp.graphics.shapes.CapsuleShape;
import com.alrovel.pulp.graphics.shapes.Shape;
import com.alrovel.pulp.graphics.utils.ScreenQuad;
import com.alrovel.pulp.utils.PathResolver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

/**
 * Fields are public and most stay null until the stage that assigns them has run, so readers must
 * wait for that stage; dispose expects every stage to have run.
 */
public class GraphicsAssets implements Disposable {

    // ====================================================================================================
    // Palettes
    public ColorRampAtlas palettes;
    /**
     * Built from palettes. reloadPaletteAtlas disposes it and assigns a new one, so callers should
     * read the field again rather than keep a reference.
     */
    public ColorRampAtlas.PaletteLookupTable palettesLookup;

    // ====================================================================================================
    // UI
    public ExtendedSkin uiSkin;
    private TextureAtlas uiSkinExtrasAtlas;
    /**
     * CPU-side copy of the first page of the extras atlas, read back in loadSync. It is disposed
     * on its own, apart from the atlas.
     */
    public Pixmap uiSkinExtrasPixmap;
    private TextureAtlas uiLoadingScreensAtlas;
    private TextureAtlas uiCodexAtlas;
    public TextureAtlas logosAtlas;
    public ObjectMap<String, AnimatedDrawable> animatedUIDrawables = new ObjectMap<>();

    /**
     * One batch, sized for 1024 sprites, drawn with the uiStageBatch shader and shared by uiStage
     * and sceneStage.
     */
    public SpriteBatch uiBatch;
    public SynchronizedStage uiStage;
    public SynchronizedStage sceneStage;
    public LayoutHelperTool layoutHelperTool;
    public StageLayout uiLayout;
    public StageLayout uiSceneLayout;
    public StageLayout uiLayoutDebug;

    // ====================================================================================================
    // Tilesets
    public PixmapAtlas tileSetAtlas;
    /**
     * Keyed by each tile set's resource name; put replaces an entry that has the same key, which a
     * full tile set reload relies on.
     */
    public ResourceTable<VoxelTileSet> tileSetData = new ResourceTable<>();
    /**
     * One pixmap per tile atlas page, added in page order.
     */
    public Array<Pixmap> tileSetNormalMaps;
    /**
     * Filled only outside release builds; in release it is an empty array, so the unload loops
     * still have something to iterate.
     */
    public Array<Texture> editorTileSetTextures;

    // ====================================================================================================
    // Object
    public PixmapAtlas objectAtlas;
    public ResourceTable<VoxelSprite> objectData = new ResourceTable<>();
    /**
     * Shared memory pool passed to every VoxelSprite constructor; sized in setupObjectCache.
     */
    public VoxelCacheMemory objectVoxelCacheMemory;
    public Array<Texture> editorObjectTextures;
    /**
     * Maps an asset path to the names of objects loaded from it, each name kept once.
     */
    public ObjectMap<String, Array<String>> editorObjectPaths = new ObjectMap<>();

    // ====================================================================================================
    // Decals
    public PixmapAtlas decalAtlas;
    public ResourceTable<VoxelDecal> decalData = new ResourceTable<>();
    public Array<Pixmap> decalNormalMaps;
    public Array<Texture> editorDecalTextures;
    public ObjectMap<String, Array<String>> editorDecalPaths = new ObjectMap<>();

    // ====================================================================================================
    // Sprites
    public PixmapAtlas staticSpriteAtlas;
    public PixmapAtlas animatedSpriteAtlas;
    /**
     * Static and animated sprites share this table; hasAnimation tells them apart when unloading,
     * palettizing and picking textures.
     */
    public ResourceTable<VoxelSprite2D> spriteData = new ResourceTable<>();

    // TODO: Consider moving these into the TextureAtlas instances so that they can be accessed via page index in
    // the sprite data
    public Array<Pixmap> staticSpriteNormalMaps;
    public Array<Pixmap> staticSpriteDepthMaps;
    public Array<Pixmap> animatedSpriteNormalMaps;
    public Array<Pixmap> animatedSpriteDepthMaps;
    /**
     * GPU textures built in the finalize methods from the pages and maps above;
     * getSpriteTextureRegion indexes them by atlas page.
     */
    public Array<Texture> staticSpriteColorIndexMapTextures;
    public Array<Texture> staticSpriteNormalMapTextures;
    public Array<Texture> staticSpriteDepthMapTextures;
    public Array<Texture> animatedSpriteColorIndexMapTextures;
    public Array<Texture> animatedSpriteNormalMapTextures;
    public Array<Texture> animatedSpriteDepthMapTextures;
    public Array<Texture> editorStaticSpriteTextures;
    public Array<Texture> editorAnimatedSpriteTextures;
    public ObjectMap<String, Array<String>> editorSpritePaths = new ObjectMap<>();
    /**
     * While true, a depth map is read for every sprite atlas page. When false, the depth map lists
     * and the depth textures built from them stay empty.
     */
    static final boolean LOAD_DEPTH_MAPS = true;

    // ====================================================================================================
    // Effect Sprites
    public PixmapAtlas effectSpriteAtlas;
    /**
     * Effect sprites keyed by their resource name; textures for their pages live in
     * effectSpriteTextures.
     */
    public ResourceTable<EffectSprite2D> effectSpriteData = new ResourceTable<>();
    public ObjectMap<String, Array<String>> editorEffectSpritePaths = new ObjectMap<>();
    public Array<Texture> effectSpriteTextures;

    // ====================================================================================================
    // Stencils
    public PixmapAtlas stencilAtlas;

    // ====================================================================================================
    // Scene Generator data
    public RoomModuleGroups moduleGroups;
    /**
     * Keyed by the scene file name; holds only the first room of that scene.
     */
    public ObjectMap<String, RoomData> faceLightRoomData = new ObjectMap<>();
    /**
     * Index i holds the room read from the file whose suffix is jeepRoomDataExtName[i].
     */
    public final RoomData jeepRoomData[] = new RoomData[8];
    /**
     * Eight direction suffixes, going anticlockwise from Right.
     */
    private final String[] jeepRoomDataExtName = {
            "Right", "UpRight", "Up", "UpLeft", "Left", "DownLeft", "Down", "DownRight",
    };

    /**
     * True while deferred voxel data for objects (and next for sprites) is still loading.
     * checkDeferredLoadAsync clears them; the rebuild methods set them again.
     */
    private boolean checkVoxelObjects = true;
    private boolean checkVoxelSprites = true;

    // ====================================================================================================
    // Shapes
    public ResourceTable<Shape> shapes = new ResourceTable<>();

    // ====================================================================================================
    // Misc Assets
    public Texture noise256px;
    public Texture checker2px;
    public ScreenQuad screenQuad;
    /**
     * Null until loadSlides runs with a positive wait time; dispose checks for null.
     */
    public Texture[] slides;

    // ====================================================================================================
    // Methods
    GraphicsAssets()
    {
    }

    void bootstrap()
    {
        // Fills a 256×256 pixmap with random RGBA values; index p maps to x = p % 256 and y = p /
        // 256, so p = 300 gives pixel (44, 1).
        Pixmap noise = PixmapUtils.create(256, 256, Pixmap.Format.RGBA8888);
        for (int p = 0; p < 256 * 256; ++p)
            noise.drawPixel(p % 256, p / 256, MathUtils.random(0x7effffff));
        // The pixel data now lives in the texture, so the temporary pixmap is released right away.
        noise256px = new Texture(noise);
        noise.dispose();

        // Builds a 2×2 texture by drawing all four pixels, then releases the pixmap after upload.
        Pixmap checker = PixmapUtils.create(2, 2, Pixmap.Format.RGBA8888);
        checker.setColor(0.058823529f, 0.0f, 0.0f, 1.0f);
        checker.drawPixel(0, 0);
        checker.drawPixel(1, 1);
        checker.setColor(0.058823529f, 0.0f, 0.0f, 1.0f);
        checker.drawPixel(0, 1);
        checker.drawPixel(1, 0);
        checker2px = new Texture(checker);
        checker.dispose();

        screenQuad = new ScreenQuad();
    }

    void loadSync()
    {
        // The UI atlases are loaded synchronously.
        logosAtlas = new TextureAtlas(PathResolver.resolveFile("base/ui/logos.atlas"));

        palettes = new ColorRampAtlas(PathResolver.resolveFile("base/gfx/palettes.atlas"), "pulp001");
        // The lookup table comes from the palette atlas loaded just above.
        palettesLookup = palettes.createLookupTable();

        // UI atlases
        uiSkin = new ExtendedSkin(PathResolver.resolveFile("base/ui/gameui.json"));
        // Loading stops with an exception unless the skin atlas has exactly one texture page.
        if (uiSkin.getAtlas().getTextures().size != 1)
            throw new GdxRuntimeException("Implementation doesn't support a multi-page atlas here.");

        uiSkinExtrasAtlas = new TextureAtlas(PathResolver.resolveFile("base/ui/gameuiExtras.atlas"));
        // The extras regions are added before VitalsWindow and TooltipsHelper are set up, so those
        // calls run against a skin that already has them.
        uiSkin.addRegions(uiSkinExtrasAtlas);
        VitalsWindow.setupDrawables();
        TooltipsHelper.init();

        Texture texture = uiSkinExtrasAtlas.getTextures().first();
        TextureData textureData = texture.getTextureData();
        // libGDX TextureData requires prepare before consumePixmap; the pixmap returned is kept in
        // uiSkinExtrasPixmap.
        textureData.prepare();
        uiSkinExtrasPixmap = textureData.consumePixmap();

        uiLoadingScreensAtlas = new TextureAtlas(PathResolver.resolveFile("base/ui/gameuiLoadingScreens.atlas"));
        uiSkin.addRegions(uiLoadingScreensAtlas);

        uiCodexAtlas = new TextureAtlas(PathResolver.resolveFile("base/ui/gameuiCodex.atlas"));
        uiSkin.addRegions(uiCodexAtlas);

        // Needs the uiStageBatch shader to be registered in Graphics.shaderPrograms before
        // loadSync runs.
        uiBatch = new SpriteBatch(1024, Graphics.shaderPrograms.get("uiStageBatch").getProgram(0));
        uiStage = new SynchronizedStage(new VirtualScreenViewport(), uiBatch);


        // The scene stage draws with the same batch as the UI stage.
        sceneStage = new SynchronizedStage(new VirtualScreenViewport(), uiBatch);
    }

    void loadAsync()
    {
        // Load in the background the rest of the assets
        loadTileSetAssets();
        loadObjectAssets();
        loadDecalAssets();
        loadSpriteAssets();
        loadEffectSprites();
        loadFaceLightRoomData();
        loadJeepRoomData();

        // Setup the scene types with the loaded resources
        GraphicsScenes.forEachType(type ->
        {
            // Each scene type receives the four resource tables, filled by the loaders above.
            type.setup(tileSetData, objectData, decalData, spriteData);
        });
    }

    void loadAsyncAfterGameAssets()
    {
        // Stencil loading is wrapped in a TimedRunnable labelled "load stencils".
        new TimedRunnable("load stencils", this::loadStencilAssets);
        loadGeneratorAssets();
        loadMetaGameAssets();
    }

    void postLoadAsync()
    {
        // Fix up font extended attributes
        uiSkin.forEach(BitmapFontExt.class, font ->
        {
            BitmapFontExt.BitmapFontDataExt fontData = font.getDataExt();
            fontData.setBreakCharFunction(PulpHero.i18n::isBreakChar);
        });

        // The finalize methods read the atlases and maps set in loadAsync and upload them as
        // textures, so loadAsync must have run first.
        finalizeTileSetAssets();
        finalizeObjectAssets();
        finalizeDecalAssets();
        finalizeStaticSpriteAssets();
        finalizeAnimatedSpriteAssets();
        finalizeEffectSprites();

        // Other assets
        createShapeAssets();
        loadSlides();
    }

    /**
     * Default polling asks only for critical assets and does not starve non-critical async tasks.
     */
    public boolean checkDeferredLoadAsync(AsyncTaskExecutor executor)
    {
        return checkDeferredLoadAsync(executor, true, false);
    }

    /**
     * Polls one group per call: object voxel data until it is done, then sprite data. It returns
     * whether enough has loaded for the caller to continue.
     */
    public boolean checkDeferredLoadAsync(AsyncTaskExecutor executor, boolean criticalAssetsOnly,
                                          boolean starveNonCriticalAsyncTasks)
    {
        if (checkVoxelObjects)
        {
            // remaining is how many object entries still need async work; any value below 1 marks
            // the group done.
            int remaining = objectData.checkLoadAsync(executor, false);
            if (remaining < 1)
            {
                Graphics.log.info("done loading object voxel & shadow data");
                checkVoxelObjects = false;
                // Requests a collection once a group finishes, after its load-time allocations.
                System.gc();
            }
        }
        else if (checkVoxelSprites)
        {
            // starveNonCriticalAsyncTasks is passed through only for sprites; object loading
            // always passes false.
            int remaining = spriteData.checkLoadAsync(executor, starveNonCriticalAsyncTasks);
            if (remaining < 1)
            {
                Graphics.log.info("done loading sprite shadow data");
                checkVoxelSprites = false;
                System.gc();
            }
        }

        // Objects must always be done. With criticalAssetsOnly, sprites count as ready once no
        // in-use sprite is waiting; otherwise every sprite must be done. For example, objects
        // done, sprites pending and the in-use marker at 0 gives true for the default call and
        // false for (executor, false, false).
        boolean ready = !checkVoxelObjects;
        if (!criticalAssetsOnly)
            ready = ready && !checkVoxelSprites;
        else
            ready = ready && spriteData.getRemainToLoadInUseMarker() == 0;
        return ready;
    }

    @Override
    public void dispose()
    {
        // Releases resources roughly in the order they were created. The stages go before the
        // batch they share.
        palettes.dispose();
        palettesLookup.dispose();
        Cursors.dispose();
        sceneStage.dispose();
        uiStage.dispose();
        uiBatch.dispose();
        uiSkin.dispose();
        uiSkinExtrasPixmap.dispose();
        uiSkinExtrasAtlas.dispose();
        uiLoadingScreensAtlas.dispose();
        uiCodexAtlas.dispose();
        // The loader screen disposes and clears the logos atlas once the logos were shown.
        if (logosAtlas != null)
            logosAtlas.dispose();

        // Scene types are disposed before the resource tables they were given in loadAsync.
        GraphicsScenes.forEachType(GraphicsScenes::dispose);

        unloadTileSetAssets();

        unloadObjectData();
        unloadObjectAtlas();
        // The cache is reset and disposed only after every object that allocated from it has been
        // released.
        objectVoxelCacheMemory.reset();
        objectVoxelCacheMemory.dispose();

        unloadDecalAssets();

        // Each sprite kind's data is released before the atlas that kind was built from.
        unloadSpriteData(false);
        unloadStaticSpriteAtlas();
        unloadSpriteData(true);
        unloadAnimatedSpriteAtlas();

        unloadEffectSpriteAssets();

        unloadStencilAssets();

        // Shape entries go through AutoDisposer.
        shapes.forEachValue(AutoDisposer::dispose);

        // The generated textures from bootstrap.
        noise256px.dispose();
        checker2px.dispose();
        if (slides != null)
            for (Texture slide : slides)
                slide.dispose();

        AutoDisposer.dispose(screenQuad);
        Stencils.disposeAll();
    }

    public void reloadPaletteAtlas()
    {
        // Reads the palette atlas straight from the local file path and rebuilds the lookup table
        // from it. The old table is disposed first.
        palettes.reloadAtlas(Gdx.files.local("base/gfx/palettes.atlas"));
        palettesLookup.dispose();
        palettesLookup = palettes.createLookupTable();
    }

    private void loadTileSetAssets()
    {
        // Tile sets need the atlas and the per-page normal maps to exist before any VoxelTileSet
        // is built.
        tileSetAtlas = new PixmapAtlas(PathResolver.resolveFile("base/gfx/tiles.atlas"));
        Array<VoxelTileSetData> tileSets = VoxelTileSetData.readJson(PathResolver.resolveFile("base/gfx/tiles.json"));

        // Load normal maps
        tileSetNormalMaps = new Array<>();
        Iterables.forEach(tileSetAtlas.getPages(), page ->
        {
            // The normal map sits beside each page, with "#normal.png" in place of the extension:
            // a page at x/tiles.png pairs with x/tiles#normal.png.
            FileHandle normalMapPath = PathResolver.resolveFile(page.fileHandle.pathWithoutExtension() + "#normal.png");
            Pixmap normalMap = new Pixmap(normalMapPath);
            tileSetNormalMaps.add(normalMap);
        });

        // Create TileSet instances
        Iterables.forEach(tileSets, jsonData ->
        {
            // Each tile set is given the whole atlas and normal map list.
            VoxelTileSet tileSet = new VoxelTileSet(tileSetAtlas, tileSetNormalMaps, jsonData);
            tileSetData.put(tileSet.getResourceName(), tileSet);
        });

        // Runs once every tile set is in the table; it rewrites atlas pixels in place.
        palettizeTileSets();
    }

    private void unloadTileSetAssets()
    {
        // Releases the atlas, the normal maps and the editor textures; entries in tileSetData are
        // replaced on the next load.
        tileSetAtlas.dispose();
        Iterables.forEach(tileSetNormalMaps, Pixmap::dispose);
        Iterables.forEach(editorTileSetTextures, Texture::dispose);
    }

    private void finalizeTileSetAssets()
    {
        // Texture for editors
        editorTileSetTextures = new Array<>();
        // Editor textures are built from the page files on disk, not from the palettized pixmaps
        // in memory.
        if (!PulpHeroVersion.RELEASE)
        {
            Iterables.forEach(tileSetAtlas.getPages(), page ->
            {
                Texture texture = new Texture(page.fileHandle);
                editorTileSetTextures.add(texture);
            });
        }
    }

    private void palettizeTileSets()
    {
        tileSetData.forEachValue(tileSet ->
        {
            // Every tile set uses the default palette. Source and destination are the same region,
            // so the atlas pixmap is rewritten in place; the string labels the pass.
            ColorRampPalette palette = palettes.getDefault();
            PixmapRegion region = tileSetAtlas.findRegion(tileSet.getName());
            palette.palettizePixmap(region, region, tileSet, "tileset: " + tileSet.getName());
        });
    }

    public void checkAndRebuildTileSets()
    {
        try
        {
            // The rebuilder returns the paths it changed. An IOException from it is logged and
            // leaves the loaded tile sets as they were.
            Set<Path> modified = Graphics.assetRebuilder.rebuildTileSets();

            if (modified.size() != 0)
            {
                Graphics.log.info("{} files changed", modified.size());
                for (Path path : modified)
                {
                    Graphics.log.info("  {}", path);
                }
            }

            // A change to either the atlas or the JSON triggers a full unload, load and finalize
            // of tile sets.
            if (checkNeedReload(modified, "base/gfx/tiles.atlas") ||
                    checkNeedReload(modified, "base/gfx/tiles.json"))
            {
                unloadTileSetAssets();
                loadTileSetAssets();
                finalizeTileSetAssets();
            }
        }
        catch (IOException e)
        {
            Graphics.log.error("Error checking tileset assets", e);
        }
    }

    private void loadObjectAssets()
    {
        // The cache must exist before loadObjectData, because each VoxelSprite is built with it.
        // Palettizing follows the data, and prepareLoadAsync comes last to queue the deferred
        // voxel work.
        setupObjectCache();
        loadObjectAtlas();

        // Load sprite data
        loadObjectData();
        palettizeObjects();

        objectData.prepareLoadAsync();
    }

    private void setupObjectCache()
    {
        boolean isEditorMode = PulpHero.isInDevelopmentMode();
        boolean memoryClearOnAllocate = isEditorMode;
        // In development mode the pool is 192 × 1024 × 1024 = 201,326,592 bytes and allocations
        // are cleared; otherwise it is 40 MiB without clearing.
        long sizeInBytes = (isEditorMode ? 192 : 40) * 1024 * 1024;
        objectVoxelCacheMemory = new VoxelCacheMemory(sizeInBytes, memoryClearOnAllocate);
    }

    private void loadObjectAtlas()
    {
        // Load atlas of images
        objectAtlas = new PixmapAtlas(PathResolver.resolveFile("base/gfx/objects.atlas"));
    }

    private void unloadObjectAtlas()
    {
        objectAtlas.dispose();
        Iterables.forEach(editorObjectTextures, Texture::dispose);
    }

    private void loadObjectData()
    {
        Array<VoxelSpriteData> objects = VoxelSpriteData.readJson(PathResolver.resolveFile("base/gfx/objects.json"));
        Iterables.forEach(objects, jsonData ->
        {
            // Objects are keyed by the CRC32 of their name. An existing key is skipped, so when a
            // name repeats the first entry wins, and a reload rebuilds only the entries that were
            // removed.
            CRC32 resourceName = CRC32.calculateString(jsonData.name);
            if (objectData.containsKey(resourceName))
                return;

            VoxelSprite object = new VoxelSprite(objectAtlas, jsonData, objectVoxelCacheMemory);
            objectData.put(resourceName, object);

            // Records the name under its asset path once, creating the list on first use.
            if (!editorObjectPaths.containsKey(jsonData.assetPath))
                editorObjectPaths.put(jsonData.assetPath, new Array<>());

            if (!editorObjectPaths.get(jsonData.assetPath).contains(jsonData.name, false))
                editorObjectPaths.get(jsonData.assetPath).add(jsonData.name);
        });
    }

    private void unloadObjectData()
    {
        objectData.forEachValue(object ->
        {
            object.dispose();
            AutoDisposer.dispose(object);
        });
    }

    private void finalizeObjectAssets()
    {
        // Texture for editors
        editorObjectTextures = new Array<>();
        // Editor textures are read from the page files on disk.
        if (!PulpHeroVersion.RELEASE)
        {
            Iterables.forEach(objectAtlas.getPages(), page ->
            {
                Texture texture = new Texture(page.fileHandle);
                editorObjectTextures.add(texture);
            });
        }
    }

    private void palettizeObjects()
    {
        objectData.forEachValue(object ->
        {
            Iterables.forEach(object.getViews(), view ->
            {
                ColorRampPalette palette = palettes.getDefault();
                // Each view writes its colour index map into a new region, which is then
                // palettized in place with the default palette.
                PixmapRegion region = view.getColorIndexMap(new PixmapRegion());
                palette.palettizePixmap(region, region, "object: " + object.getName());
            });
        });
    }

    public void checkAndRebuildObjects()
    {
        // Refuses to rebuild while deferred object loading from an earlier load or rebuild is
        // still running.
        if (checkVoxelObjects)
        {
            Graphics.log.warn("refresh/load objects still pending");
            return;
        }

        try
        {
            Set<Path> modified = Graphics.assetRebuilder.rebuildObjects();

            if (modified.size() != 0)
            {
                Graphics.log.info("{} files changed", modified.size());
                for (Path path : modified)
                {
                    Graphics.log.info("  {}", path);
                }
            }

            // Drop objects whose source files changed
            boolean needReloadObjects = checkNeedReloadObjects(modified) > 0;

            boolean hasReloadAtlas = false;
            // The atlas is replaced before any data reload, so objects built below are linked to
            // the new atlas.
            if (checkNeedReload(modified, "base/gfx/objects.atlas"))
            {
                unloadObjectAtlas();
                loadObjectAtlas();
                hasReloadAtlas = true;
            }

            if (needReloadObjects ||
                    checkNeedReload(modified, "base/gfx/objects.json") ||
                    checkNeedReload(modified, ".bin"))
            {
                // Adds only objects missing from the table, meaning the ones dropped above or new
                // ones. A ".bin" match is any changed path containing that text.
                loadObjectData();
            }

            if (hasReloadAtlas)
            {
                // Kept objects still point at the old atlas, so every object is relinked, all
                // views are palettized against the new pixels, and editor textures are rebuilt.
                patchObjectsAfterReload();
                palettizeObjects();
                finalizeObjectAssets();
            }

            // Restarts deferred loading so checkDeferredLoadAsync polls the object group again.
            checkVoxelObjects = true;
            objectData.prepareLoadAsync();
        }
        catch (IOException e)
        {
            Graphics.log.error("Error checking object assets", e);
        }
    }

    private void patchObjectsAfterReload()
    {
        // Link objects to the new atlas
        objectData.forEachValue(sprite -> sprite.linkToAtlas(objectAtlas));
    }

    /**
     * Matches each object's assetPath + separator + name as a substring of the changed paths. For
     * example, assetPath "objects/rocks" and name "rock01" match any changed path containing
     * "objects/rocks/rock01" (Unix separator). Returns how many objects were dropped.
     */
    private int checkNeedReloadObjects(Set<Path> paths)
    {
        IntArray keys = new IntArray();
        objectData.forEachKeyValue((key, sprite) ->
        {
            VoxelSpriteData jsonData = sprite.getJsonData();
            String subPath = jsonData.assetPath + File.separator + jsonData.name;
            for (Path path : paths)
            {
                String fullPath = path.toString();
                if (fullPath.contains(subPath))
                {
                    keys.add(key);
                    sprite.dispose();
                    AutoDisposer.dispose(sprite);
                    break;
                }
            }
        });

        // Keys are collected during the pass and removed afterwards, so the table is not changed
        // while it is being iterated.
        for (int i = 0; i < keys.size; ++i)
            objectData.remove(keys.items[i]);

        return keys.size;
    }

    private void loadDecalAssets()
    {
        // Decals load the same way as tile sets: atlas, per-page "#normal.png" maps, instances,
        // then palettizing.
        decalAtlas = new PixmapAtlas(PathResolver.resolveFile("base/gfx/decals.atlas"));
        Array<VoxelDecalData> decals = VoxelDecalData.readJson(PathResolver.resolveFile("base/gfx/decals.json"));

        // Load normal maps
        decalNormalMaps = new Array<>();
        Iterables.forEach(decalAtlas.getPages(), page ->
        {
            FileHandle normalMapPath = PathResolver.resolveFile(
                    page.fileHandle.pathWithoutExtension() + "#normal.png");
            Pixmap normalMap = new Pixmap(normalMapPath);
            decalNormalMaps.add(normalMap);
        });

        // Create Decal instances
        Iterables.forEach(decals, jsonData ->
        {
            // Entries are keyed by the decal's resource name, and each name is recorded under its
            // asset path for editors.
            VoxelDecal decal = new VoxelDecal(decalAtlas, decalNormalMaps, jsonData);
            decalData.put(decal.getResourceName(), decal);

            if (!editorDecalPaths.containsKey(jsonData.assetPath))
                editorDecalPaths.put(jsonData.assetPath, new Array<>());

            if (!editorDecalPaths.get(jsonData.assetPath).contains(jsonData.name, false))
                editorDecalPaths.get(jsonData.assetPath).add(jsonData.name);
        });

        palettizeDecals();
    }

    private void unloadDecalAssets()
    {
        // Decal entries are removed before the atlas and normal maps they refer to are disposed.
        decalData.removeAll();
        decalAtlas.dispose();
        Iterables.forEach(decalNormalMaps, Pixmap::dispose);
        Iterables.forEach(editorDecalTextures, Texture::dispose);
    }

    private void finalizeDecalAssets()
    {
        // Texture for editors
        editorDecalTextures = new Array<>();
        if (!PulpHeroVersion.RELEASE)
        {
            Iterables.forEach(decalAtlas.getPages(), page ->
            {
                Texture texture = new Texture(page.fileHandle);
                editorDecalTextures.add(texture);
            });
        }
    }

    private void palettizeDecals()
    {
        decalData.forEachValue(decal ->
        {
            ColorRampPalette palette = palettes.getDefault();
            PixmapRegion region = decalAtlas.findRegion(decal.getName());
            palette.palettizePixmap(region, region, decal, "decal: " + decal.getName());
        });
    }

    public void checkAndRebuildDecals()
    {
        try
        {
            // Any IOException is logged. A change to the decal atlas or JSON reloads all decals.
            Set<Path> modified = Graphics.assetRebuilder.rebuildDecals();

            if (modified.size() != 0)
            {
                Graphics.log.info("{} files changed", modified.size());
                for (Path path : modified)
                {
                    Graphics.log.info("  {}", path);
                }
            }

            if (checkNeedReload(modified, "base/gfx/decals.atlas") ||
                    checkNeedReload(modified, "base/gfx/decals.json"))
            {
                unloadDecalAssets();
                loadDecalAssets();
                finalizeDecalAssets();
            }
        }
        catch (IOException e)
        {
            Graphics.log.error("Error checking decal assets", e);
        }
    }

    private void loadSpriteAssets()
    {
        // Each atlas loads before its sprite data, because VoxelSprite2D is built from the atlas
        // and its normal and depth maps; static sprites load before animated ones.
        new TimedRunnable("load sprites atlas", () ->
        {
            loadStaticSpriteAtlas();
            loadSpriteData(false);
            loadAnimatedSpriteAtlas();
            loadSpriteData(true);
        });

        // The label reads spriteData.size() when this runnable is created. Both sprite kinds are
        // palettized.
        new TimedRunnable("palettize " + spriteData.size() + " sprites", () ->
        {
            palettizeSprites(true, true);
        });
        // Queues the deferred sprite work that checkDeferredLoadAsync polls once objects are done.
        spriteData.prepareLoadAsync();
    }

    private void loadStaticSpriteAtlas()
    {
        // Pages are read through PakFileReader at the width and height the atlas gives, rather
        // than decoded as images.
        staticSpriteAtlas = new PixmapAtlas(PathResolver.resolveFile("base/gfx/sprites.atlas"),
                (file, width, height) -> PakFileReader.loadPixmap(file.path(), width, height));

        // Load normal maps and depth maps
        staticSpriteNormalMaps = new Array<>();
        staticSpriteDepthMaps = new Array<>();
        Iterables.forEach(staticSpriteAtlas.getPages(), page ->
        {
            int width = page.pixmap.getWidth();
            int height = page.pixmap.getHeight();

            // Normal and depth maps sit beside each page with "#normal.dcf" and "#depth.dcf" in
            // place of the extension, and are read at the page's own size.
            Pixmap normalMap = PakFileReader.loadPixmap(
                    page.fileHandle.pathWithoutExtension() + "#normal.dcf", width, height);
            staticSpriteNormalMaps.add(normalMap);

            if (LOAD_DEPTH_MAPS)
            {
                Pixmap depthMap = PakFileReader.loadPixmap(
                        page.fileHandle.pathWithoutExtension() + "#depth.dcf", width, height);
                staticSpriteDepthMaps.add(depthMap);
            }
        });
    }

    private void unloadStaticSpriteAtlas()
    {
        staticSpriteAtlas.dispose();
        Iterables.forEach(staticSpriteNormalMaps, Pixmap::dispose);
        // Releases the pixmaps and every texture built from them; editor textures exist only
        // outside release builds.
        Iterables.forEach(staticSpriteColorIndexMapTextures, Texture::dispose);
        Iterables.forEach(staticSpriteNormalMapTextures, Texture::dispose);
        Iterables.forEach(staticSpriteDepthMaps, Pixmap::dispose);
        Iterables.forEach(staticSpriteDepthMapTextures, Texture::dispose);
        if (!PulpHeroVersion.RELEASE)
            Iterables.forEach(editorStaticSpriteTextures, Texture::dispose);
    }

    /**
     * animated selects the JSON file, the atlas and the map lists together. The matching atlas
     * must already be loaded.
     */
    private void loadSpriteData(boolean animated)
    {
        Array<VoxelSprite2DData> sprites = VoxelSprite2DData.readJson(
                PathResolver.resolveFile(animated ? "base/gfx/anims.json" : "base/gfx/sprites.json"));

        Iterables.forEach(sprites, jsonData ->
        {
            // Keyed by the CRC32 of the name; names already present are skipped. Because static
            // sprites load first, a static sprite keeps its key if an animated one shares the
            // name.
            CRC32 resourceName = CRC32.calculateString(jsonData.name);
            if (spriteData.containsKey(resourceName))
                return;

            VoxelSprite2D sprite = new VoxelSprite2D(animated ? animatedSpriteAtlas : staticSpriteAtlas,
                    animated ? animatedSpriteNormalMaps : staticSpriteNormalMaps,
                    animated ? animatedSpriteDepthMaps : staticSpriteDepthMaps, jsonData);

            spriteData.put(resourceName, sprite);

            if (!editorSpritePaths.containsKey(jsonData.assetPath))
                editorSpritePaths.put(jsonData.assetPath, new Array<>());

            if (!editorSpritePaths.get(jsonData.assetPath).contains(jsonData.name, false))
                editorSpritePaths.get(jsonData.assetPath).add(jsonData.name);
        });
    }

    /**
     * Disposes and removes only the sprites whose hasAnimation equals animated, leaving the other
     * kind untouched. Keys are removed after the pass.
     */
    private void unloadSpriteData(boolean animated)
    {
        IntArray keys = new IntArray();
        spriteData.forEachKeyValue((key, sprite) ->
        {
            if (animated != sprite.hasAnimation())
                return;

            keys.add(key);
            AutoDisposer.dispose(sprite);
        });

        for (int i = 0; i < keys.size; ++i)
            spriteData.remove(keys.items[i]);
    }

    private void loadAnimatedSpriteAtlas()
    {
        animatedSpriteAtlas = new PixmapAtlas(PathResolver.resolveFile("base/gfx/anims.atlas"),
                (file, width, height) -> PakFileReader.loadPixmap(file.path(), width, height));

        // Load normal maps and depth maps
        animatedSpriteNormalMaps = new Array<>();
        animatedSpriteDepthMaps = new Array<>();
        Iterables.forEach(animatedSpriteAtlas.getPages(), page ->
        {
            int width = page.pixmap.getWidth();
            int height = page.pixmap.getHeight();

            Pixmap normalMap = PakFileReader.loadPixmap(
                    page.fileHandle.pathWithoutExtension() + "#normal.dcf", width, height);
            animatedSpriteNormalMaps.add(normalMap);

            if (LOAD_DEPTH_MAPS)
            {
                Pixmap depthMap = PakFileReader.loadPixmap(
                        page.fileHandle.pathWithoutExtension() + "#depth.dcf", width, height);
                animatedSpriteDepthMaps.add(depthMap);
            }
        });
    }

    private void unloadAnimatedSpriteAtlas()
    {
        animatedSpriteAtlas.dispose();
        Iterables.forEach(animatedSpriteNormalMaps, Pixmap::dispose);
        Iterables.forEach(animatedSpriteColorIndexMapTextures, Texture::dispose);
        Iterables.forEach(animatedSpriteNormalMapTextures, Texture::dispose);
        Iterables.forEach(animatedSpriteDepthMaps, Pixmap::dispose);
        Iterables.forEach(animatedSpriteDepthMapTextures, Texture::dispose);
        if (!PulpHeroVersion.RELEASE)
            Iterables.forEach(editorAnimatedSpriteTextures, Texture::dispose);
    }

    private void finalizeStaticSpriteAssets()
    {
        // Upload textures
        staticSpriteColorIndexMapTextures = new Array<>();
        Iterables.forEach(staticSpriteAtlas.getPages(), page ->
        {
            // Uploads the page pixmaps after palettizing. The normal and depth textures below
            // follow the same page order.
            staticSpriteColorIndexMapTextures.add(new Texture(page.pixmap));
        });

        staticSpriteNormalMapTextures = new Array<>();
        Iterables.forEach(staticSpriteNormalMaps, pixmap ->
        {
            staticSpriteNormalMapTextures.add(new Texture(pixmap));
        });

        staticSpriteDepthMapTextures = new Array<>();
        Iterables.forEach(staticSpriteDepthMaps, pixmap ->
        {
            staticSpriteDepthMapTextures.add(new Texture(pixmap));
        });

        // Texture for editors
        if (!PulpHeroVersion.RELEASE)
        {
            editorStaticSpriteTextures = new Array<>();
            // Editor textures come from a fresh read of each page file, not from the palettized
            // in-memory page; each temporary pixmap is released after upload.
            Iterables.forEach(staticSpriteAtlas.getPages(), page ->
            {
                int width = page.pixmap.getWidth();
                int height = page.pixmap.getHeight();
                Pixmap pixmap = PakFileReader.loadPixmap(page.fileHandle.path(), width, height);
                Texture texture = new Texture(pixmap);
                pixmap.dispose();
                editorStaticSpriteTextures.add(texture);
            });
        }
    }

    private void finalizeAnimatedSpriteAssets()
    {
        // Upload textures
        animatedSpriteColorIndexMapTextures = new Array<>();
        Iterables.forEach(animatedSpriteAtlas.getPages(), page ->
        {
            // Same steps as finalizeStaticSpriteAssets, for the animated atlas.
            animatedSpriteColorIndexMapTextures.add(new Texture(page.pixmap));
        });

        animatedSpriteNormalMapTextures = new Array<>();
        Iterables.forEach(animatedSpriteNormalMaps, pixmap ->
        {
            animatedSpriteNormalMapTextures.add(new Texture(pixmap));
        });

        animatedSpriteDepthMapTextures = new Array<>();
        Iterables.forEach(animatedSpriteDepthMaps, pixmap ->
        {
            animatedSpriteDepthMapTextures.add(new Texture(pixmap));
        });

        // Texture for editors
        if (!PulpHeroVersion.RELEASE)
        {
            editorAnimatedSpriteTextures = new Array<>();
            Iterables.forEach(animatedSpriteAtlas.getPages(), page ->
            {
                int width = page.pixmap.getWidth();
                int height = page.pixmap.getHeight();
                Pixmap pixmap = PakFileReader.loadPixmap(page.fileHandle.path(), width, height);
                Texture texture = new Texture(pixmap);
                pixmap.dispose();
                editorAnimatedSpriteTextures.add(texture);
            });
        }
    }

    private void palettizeSprites(boolean forStatic, boolean forAnimated)
    {
        spriteData.forEachValue(sprite ->
        {
            ColorRampPalette palette = palettes.getDefault();
            boolean animated = sprite.hasAnimation();
            // Skips sprites whose kind was not asked for. For example, (true, false) palettizes
            // only static sprites, and (false, false) does nothing.
            if ((!animated && !forStatic) || (animated && !forAnimated))
                return;

            // The region is looked up by sprite name in the atlas of that sprite's kind and
            // palettized in place.
            PixmapRegion region = animated ? animatedSpriteAtlas.findRegion(sprite.getName()) :
                    staticSpriteAtlas.findRegion(sprite.getName());
            palette.palettizePixmap(region, region, "sprite: " + sprite.getName());
        });
    }

    public void checkAndRebuildSprites()
    {
        // Refuses to rebuild while deferred sprite loading is still running.
        if (checkVoxelSprites)
        {
            Graphics.log.warn("refresh/load sprites still pending");
            return;
        }

        try
        {
            Set<Path> modified = Graphics.assetRebuilder.rebuildSprites();

            if (modified.size() != 0)
            {
                Graphics.log.info("{} files changed", modified.size());
                for (Path path : modified)
                {
                    Graphics.log.info("  {}", path);
                }
            }

            // Drop sprites whose source files changed
            boolean needReloadSprites = checkNeedReloadSprites(modified) > 0;

            boolean hasReloadStaticAtlas = false;
            boolean hasReloadAnimatedAtlas = false;
            if (checkNeedReload(modified, "base/gfx/sprites.atlas"))
            {
                // Sprites of a kind are released before their atlas is replaced, because they were
                // built from it.
                unloadSpriteData(false);
                unloadStaticSpriteAtlas();
                loadStaticSpriteAtlas();
                hasReloadStaticAtlas = true;
            }

            if (checkNeedReload(modified, "base/gfx/anims.atlas"))
            {
                unloadSpriteData(true);
                unloadAnimatedSpriteAtlas();
                loadAnimatedSpriteAtlas();
                hasReloadAnimatedAtlas = true;
            }

            // A ".bin" match reloads both kinds. Only sprites missing from the table are built.
            if (needReloadSprites ||
                    checkNeedReload(modified, "base/gfx/sprites.json") ||
                    checkNeedReload(modified, ".bin"))
            {
                loadSpriteData(false);
            }

            if (needReloadSprites ||
                    checkNeedReload(modified, "base/gfx/anims.json") ||
                    checkNeedReload(modified, ".bin"))
            {
                loadSpriteData(true);
            }

            // Only atlases loaded in this call are palettized, and only those are uploaded again;
            // the pixels of the other atlas are already converted.
            palettizeSprites(hasReloadStaticAtlas, hasReloadAnimatedAtlas);
            if (hasReloadStaticAtlas)
                finalizeStaticSpriteAssets();
            if (hasReloadAnimatedAtlas)
                finalizeAnimatedSpriteAssets();
            // Scene instances are pointed at the current table entries, since some of the sprites
            // they held were disposed above.
            patchSpritesAfterReload();

            // Restarts deferred sprite loading for checkDeferredLoadAsync.
            checkVoxelSprites = true;
            spriteData.prepareLoadAsync();
        }
        catch (IOException e)
        {
            Graphics.log.error("Error checking sprite assets", e);
        }
    }

    private boolean checkNeedReload(Set<Path> paths, String subPath)
    {
        // Converts the forward slashes to the platform separator, then matches by plain substring.
        // On Windows "base/gfx/tiles.atlas" becomes "base\gfx\tiles.atlas".
        subPath = subPath.replace('/', File.separatorChar);
        for (Path path : paths)
            if (path.toString().contains(subPath))
                return true;
        return false;
    }

    /**
     * Same matching as checkNeedReloadObjects, for sprites; each match is disposed and removed
     * after the pass, and the number removed is returned.
     */
    private int checkNeedReloadSprites(Set<Path> paths)
    {
        IntArray keys = new IntArray();
        spriteData.forEachKeyValue((key, sprite) ->
        {
            VoxelSprite2DData jsonData = sprite.getJsonData();
            String subPath = jsonData.assetPath + File.separator + jsonData.name;
            for (Path path : paths)
            {
                String fullPath = path.toString();
                if (fullPath.contains(subPath))
                {
                    keys.add(key);
                    AutoDisposer.dispose(sprite);
                    break;
                }
            }
        });

        for (int i = 0; i < keys.size; ++i)
            spriteData.remove(keys.items[i]);

        return keys.size;
    }

    private void patchSpritesAfterReload()
    {
        // Scene types with no scene set are skipped. In the others, each sprite instance is
        // relinked to the entry whose key is the CRC32 of the name it held before.
        GraphicsScenes.forEachType(type ->
        {
            if (!GraphicsScenes.isSet(type))
                return;

            GraphicsScenes.get(type).forEachSprite(instance ->
            {
                VoxelSprite2DData jsonData = instance.getSprite().getJsonData();
                CRC32 resourceName = CRC32.calculateString(jsonData.name);
                instance.linkToSprite(spriteData.get(resourceName));
            });
        });
    }

    private void loadEffectSprites()
    {
        effectSpriteAtlas = new PixmapAtlas(PathResolver.resolveFile("base/gfx/effectSprites.atlas"));
        Array<EffectSprite2DData> effectSprites = EffectSprite2DData.readJson(
                PathResolver.resolveFile("base/gfx/effectSprites.json"));

        // Builds each effect sprite, keys it by resource name and records its name once under its
        // asset path.
        Consumer<EffectSprite2DData> effectSpriteDataConsumer = jsonData ->
        {
            EffectSprite2D sprite = new EffectSprite2D(effectSpriteAtlas, jsonData);
            effectSpriteData.put(sprite.getResourceName(), sprite);

            if (!editorEffectSpritePaths.containsKey(jsonData.assetPath))
                editorEffectSpritePaths.put(jsonData.assetPath, new Array<>());

            if (!editorEffectSpritePaths.get(jsonData.assetPath).contains(jsonData.name, false))
                editorEffectSpritePaths.get(jsonData.assetPath).add(jsonData.name);

        };

        Iterables.forEach(effectSprites, effectSpriteDataConsumer::accept);
    }

    private void unloadEffectSpriteAssets()
    {
        effectSpriteAtlas.dispose();
        Iterables.forEach(effectSpriteTextures, Texture::dispose);
    }

    private void finalizeEffectSprites()
    {
        // Textures are read from the page files on disk and use linear filtering in both
        // directions.
        effectSpriteTextures = new Array<>();
        Iterables.forEach(effectSpriteAtlas.getPages(), page ->
        {
            Texture texture = new Texture(page.fileHandle);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            effectSpriteTextures.add(texture);
        });
    }

    public void checkAndRebuildEffectSprites()
    {
        try
        {
            Set<Path> modified = Graphics.assetRebuilder.rebuildEffectSprites();

            if (modified.size() != 0)
            {
                Graphics.log.info("{} files changed", modified.size());
                for (Path path : modified)
                {
                    Graphics.log.info("  {}", path);
                }
            }

            if (checkNeedReload(modified, "base/gfx/effectSprites.atlas") ||
                    checkNeedReload(modified, "base/gfx/effectSprites.json"))
            {
                unloadEffectSpriteAssets();
                loadEffectSprites();
                finalizeEffectSprites();
            }
        }
        catch (IOException e)
        {
            Graphics.log.error("Error checking effect sprite assets", e);
        }
    }


    /**
     * The four region getters share getSpriteTextureRegion and differ only in which animated and
     * static texture lists they pass. The out argument is filled and returned.
     */
    public TextureRegion getSpriteColorIndexMapRegion(TextureRegion out, VoxelSprite2D sprite, int frame)
    {
        return getSpriteTextureRegion(out, sprite, frame,
                animatedSpriteColorIndexMapTextures, staticSpriteColorIndexMapTextures);
    }

    public TextureRegion getSpriteNormalMapRegion(TextureRegion out, VoxelSprite2D sprite, int frame)
    {
        return getSpriteTextureRegion(out, sprite, frame,
                animatedSpriteNormalMapTextures, staticSpriteNormalMapTextures);
    }

    public TextureRegion getSpriteDepthMapRegion(TextureRegion out, VoxelSprite2D sprite, int frame)
    {
        return getSpriteTextureRegion(out, sprite, frame,
                animatedSpriteDepthMapTextures, staticSpriteDepthMapTextures);
    }

    public TextureRegion getSpriteEditorColorMapRegion(TextureRegion out, VoxelSprite2D sprite, int frame)
    {
        return getSpriteTextureRegion(out, sprite, frame,
                editorAnimatedSpriteTextures, editorStaticSpriteTextures);
    }

    private TextureRegion getSpriteTextureRegion(TextureRegion out, VoxelSprite2D sprite, int frame,
                                                 Array<Texture> animatedTextures, Array<Texture> staticTextures)
    {
        // A non-negative index picks the page texture from the list for the sprite's kind: a
        // static sprite on page 2 uses staticTextures.get(2). A negative index means the animation
        // holds its own texture. In both cases the sprite then sets the region for the frame.
        int pageIndex = sprite.getAtlasPageIndex();
        if (pageIndex >= 0)
        {
            Texture texture = sprite.hasAnimation() ? animatedTextures.get(pageIndex) : staticTextures.get(pageIndex);
            out.setTexture(texture);
            sprite.getTextureRegion(frame, out);
        }
        else
        {
            out.setTexture(sprite.getAnimation().getSeparateTexture());
            sprite.getTextureRegion(frame, out);
        }

        return out;
    }

    public TextureRegion getEffectSpriteTextureRegion(TextureRegion out, EffectSprite2D sprite)
    {
        // The page index goes straight into effectSpriteTextures, so finalizeEffectSprites must
        // have run.
        int pageIndex = sprite.getAtlasPageIndex();

        out.setTexture(effectSpriteTextures.get(pageIndex));
        sprite.getTextureRegion(out);

        return out;
    }

    private void loadStencilAssets()
    {
        stencilAtlas = new PixmapAtlas(PathResolver.resolveFile("base/gfx/stencils.atlas"));
        Array<StencilSet> jsonData = StencilSet.read(PathResolver.resolveFile("base/gfx/stencils.json"));
        // Stencil sets are built from the atlas and the JSON together.
        Stencils.setupAll(stencilAtlas, jsonData);
    }

    private void unloadStencilAssets()
    {
        Stencils.disposeAll();
        stencilAtlas.dispose();
    }

    public void checkAndRebuildStencilAssets()
    {
        try
        {
            // A change to the stencil atlas or JSON reloads stencils; there is no finalize step
            // for them.
            Set<Path> modified = Graphics.assetRebuilder.rebuildStencils();

            if (modified.size() != 0)
            {
                Graphics.log.info("{} files changed", modified.size());
                for (Path path : modified)
                    Graphics.log.info("  {}", path);
            }

            if (checkNeedReload(modified, "base/gfx/stencils.atlas") ||
                    checkNeedReload(modified, "base/gfx/stencils.json"))
            {
                unloadStencilAssets();
                loadStencilAssets();
            }
        }
        catch (IOException e)
        {
            Graphics.log.error("Error checking stencil assets", e);
        }
    }

    private void loadGeneratorAssets()
    {
        new TimedRunnable("load module groups", () ->
        {
            // Module groups are read inside a TimedRunnable labelled "load module groups".
            moduleGroups = RoomModuleGroups.readJson(PathResolver.resolveAssetFile("scenes/moduleGroups.json"));

            // TODO: Validate all the room tile sets agree with the room module tile sets
        });
    }

    private void loadMetaGameAssets()
    {
        ExplorationEvents.loadAll();
        ExplorationTime.loadSceneSettings(null);
    }

    private void loadFaceLightRoomData()
    {
        // Only the first room of the scene is kept, under the key "faceLight001".
        SceneData sceneData = SceneData.readJson(PathResolver.resolveAssetFile("scenes/faceLight/faceLight001.json"));
        faceLightRoomData.put("faceLight001", sceneData.rooms.first());
    }

    private void loadJeepRoomData()
    {
        // Reads one scene per direction; i = 0 reads
        // "scenes/modules/explorationVehicle/mapJeep01#Right.json" and keeps its first room.
        for (int i = 0; i < 8; ++i)
        {
            SceneData sceneData = SceneData.readJson(PathResolver.resolveAssetFile(
                    "scenes/modules/explorationVehicle/mapJeep01#" + jeepRoomDataExtName[i] + ".json"));
            jeepRoomData[i] = sceneData.rooms.first();
        }
    }

    private void createShapeAssets()
    {
        // Both shapes are CapsuleShape with the same first and third arguments; only the second
        // differs (2.0 against 3.0).
        Shape sphere = new CapsuleShape(1.0f, 2.0f, 12);
        shapes.put("sphere", sphere);

        Shape capsule = new CapsuleShape(1.0f, 3.0f, 12);
        shapes.put("capsule", capsule);
    }

    private void loadSlides()
    {
        // With a wait time of zero or less, no slides load and slides stays null.
        if (PulpHero.slidesWaitTime <= 0)
            return;

        FileHandle folder = PathResolver.resolveAssetFile("slides");
        FileHandle[] files = folder.list("png");
        if (files != null)
        {
            // Sorting by file name fixes the order in which slides are shown. A null listing
            // leaves an empty array instead.
            Arrays.sort(files, Functions.comparing(FileHandle::name));
            slides = new Texture[files.length];
            for (int i = 0; i < files.length; ++i)
            {
                slides[i] = new Texture(files[i]);
            }
        }
        else
        {
            slides = new Texture[0];
        }
    }

    public void clearUIStages()
    {
        // Removes all actors from both stages and sets their canvas to null.
        uiStage.clear();
        uiStage.setCanvas(null);
        sceneStage.clear();
        sceneStage.setCanvas(null);
    }

}
