/*
 * Builds the game's runtime assets from art, voxel and scene sources into atlases, JSON catalogs,
 * per-asset binary mesh files, a module data cache and stencil sets, using the build framework's
 * Project and Module types. configure picks module groups by Mode. In ALL mode it chains each
 * group onto the last module of the group before it, so the order is tiles, objects, sprites,
 * decals, effect sprites, the UI atlases, module data, then stencils. Each catalog module fills an
 * instance field, either by processing sources or, when up to date, by loading the existing
 * output. The matching mesh module then reads that field, stores output hashes in it and writes it
 * back in afterDone. build and buildAll always dispose afterwards, releasing the voxel cache
 * memory and any native tool thread.
 */
package com.alrovel.pulp.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapAtlas;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.codedisaster.dico.LibTools;
import com.codedisaster.rt.build.FileMapperSource;
import com.codedisaster.rt.build.FileValidator;
import com.codedisaster.rt.build.Module;
import com.codedisaster.rt.build.ModuleBuilder;
import com.codedisaster.rt.build.Project;
import com.codedisaster.rt.build.ProjectBuilder;
import com.codedisaster.rt.lib.algorithm.XXHash;
import com.codedisaster.rt.lib.file.PathTools;
import com.codedisaster.rt.lib.profile.StopWatch;
import com.alrovel.game.assets.meta.MetaDataEnum;
import com.alrovel.game.assets.meta.MetaDataInteger;
import com.alrovel.game.graphics.meshes.MeshFileReader;
import com.alrovel.game.graphics.voxel.EffectSprite2DData;
import com.alrovel.game.graphics.voxel.VoxelDecalData;
import com.alrovel.game.graphics.voxel.VoxelScene;
import com.alrovel.game.graphics.voxel.VoxelShadowId;
import com.alrovel.game.graphics.voxel.VoxelShadowMesh;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimation;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationFrameData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationWriter;
import com.alrovel.game.graphics.voxel.VoxelSprite2DData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DShadowData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DShadowMesh;
import com.alrovel.game.graphics.voxel.VoxelSpriteData;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewData;
import com.alrovel.game.graphics.voxel.VoxelSpriteWriter;
import com.alrovel.game.graphics.voxel.VoxelTileSetData;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.StencilSet;
import com.alrovel.pulp.game.generator.assets.LevelStencil;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.generator.LevelGeneratorConfig;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleDataCache;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.tools.graphics.TexturePackerExt;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gathers asset sources relative to {@link #projectRoot}, configures a {@link Project} from them and
 * {@link Project#run()}s it.
 */
public class AssetBuilder implements Disposable {

    /**
     * ALL enables every module group in configure; each other value enables just one group and
     * drops the cross-group ordering that ALL adds.
     */
    public enum Mode {
        ALL, TILESETS, OBJECTS, SPRITES, DECALS, EFFECTSPRITES, GAMEUI, MODULEDATA, STENCILS
    }

    /**
     * Both flags are fixed at construction and read again in configure and dispose, so native
     * setup and finalization always come as a pair.
     */
    private final boolean setupNativeTools;
    private final boolean callFromSeparateThread;

    /**
     * Set in configure to three levels above the working directory; collectSourcePaths makes the
     * sprite, decal and effect folders relative to it.
     */
    private Path projectRoot;
    /**
     * The four path arrays are filled in configure just before their modules are built, because
     * the module builders take these arrays as their source roots when they are built.
     */
    private Path[] staticSpritePaths;
    private Path[] animatedSpritePaths;
    private Path[] decalPaths;
    private Path[] effectSpritePaths;

    /**
     * Scratch memory shared by the voxel object and sprite mesh tasks; each task resets it before
     * use, so tasks must not overlap on it.
     */
    private VoxelCacheMemory cacheMemory;

    /**
     * Output file and in-memory catalog of voxel objects. They are set by the objects JSON module,
     * either processed or loaded when up to date, then updated with hashes by the mesh module,
     * whose afterDone writes them back.
     */
    private FileHandle objectsJsonPath;
    private Array<VoxelSpriteData> objectsJsonData;

    /**
     * Like the object pair, but for static sprites; the static mesh module looks entries up here
     * by target name and the afterDone step rewrites the file.
     */
    private FileHandle staticSpritesJsonPath;
    private Array<VoxelSprite2DData> staticSpritesJsonData;

    /**
     * Animated sprite catalog. Besides the mesh task lookups, the animated mesh module's
     * dependency collector reads it to skip sprites without shadow data.
     */
    private FileHandle animatedSpritesJsonPath;
    private Array<VoxelSprite2DData> animatedSpritesJsonData;

    /**
     * Passed to the build file table together with the hash file path.
     */
    private static final int HASH_FILE_VERSION = 20;

    /**
     * These names identify modules; dependsOn refers to them, so renaming one must keep every
     * reference in step.
     */
    private static final String TILESET_ATLAS = "tileset atlas";
    private static final String TILESET_JSONDATA = "tileset json data";
    private static final String VOXEL_OBJECT_ATLAS = "voxel object atlas";
    private static final String VOXEL_OBJECT_JSONDATA = "voxel object json data";
    private static final String VOXEL_OBJECT_MESHDATA = "voxel object mesh data";
    private static final String STATIC_SPRITE_ATLAS = "static sprite atlas";
    private static final String STATIC_SPRITE_JSONDATA = "static sprite json data";
    private static final String STATIC_SPRITE_MESHDATA = "static sprite mesh data";
    private static final String ANIMATED_SPRITE_ATLAS = "animated sprite atlas";
    private static final String ANIMATED_SPRITE_JSONDATA = "animated sprite json data";
    private static final String ANIMATED_SPRITE_MESHDATA = "animated sprite mesh data";
    private static final String DECAL_ATLAS = "decal atlas";
    private static final String DECAL_JSONDATA = "decal json data";
    private static final String EFFECTSPRITE_ATLAS = "effect sprite atlas";
    private static final String EFFECTSPRITE_JSONDATA = "effect sprite json data";
    private static final String GAMEUI_ATLAS = "game UI atlas";
    private static final String GAMEUIEXTRAS_ATLAS = "game UI extras atlas";
    private static final String GAMEUILOADINGSCREENS_ATLAS = "loader UI atlas";
    private static final String GAMEUICODEX_ATLAS = "codex atlas";
    private static final String LOGOS_ATLAS = "logos atlas";
    private static final String MODULE_DATA_CACHE = "module data cache";
    private static final String STENCIL_ATLAS = "stencil atlas";

    // validates source files by their last-modified date only
    private static final FileValidator DATE_ONLY_VALIDATOR = new FileValidator() {
        @Override public boolean checkLastModified() { return true; }
    };

    // validator which always fails
    private static final FileValidator FAIL_ALWAYS_VALIDATOR = new FileValidator() {
        @Override public boolean checkFailAlways() { return true; }
    };

    /**
     * @param setupNativeTools if true, native tool threads are set up before building and finalized on dispose.
     * @param callFromSeparateThread passed on to native thread setup and finalization.
     */
    public AssetBuilder(boolean setupNativeTools, boolean callFromSeparateThread) {

        this.setupNativeTools = setupNativeTools;
        this.callFromSeparateThread = callFromSeparateThread;

        // 16 * 1024 * 1024 = 16,777,216 bytes of cache memory, created once per builder and
        // released in dispose.
        cacheMemory = new VoxelCacheMemory(16 * 1024L * 1024L, true);
    }

    /**
     * Runs every module group; dispose runs in the finally block, so native threads are finalized
     * even when the project throws.
     */
    public void buildAll() throws IOException {
        Project project = configure(Mode.ALL);
        try {
            StopWatch.run("asset builder", project::run);
        } finally {
            dispose();
        }
    }

    /**
     * Same as buildAll for a single mode, but returns the targets the run reported as modified.
     * They are read after dispose, which only touches the cache memory and native thread state.
     */
    public Set<Path> build(Mode mode) throws IOException {
        Project project = configure(mode);
        try {
            StopWatch.run("asset builder (mode: " + mode.name() + ")", project::run);
        } finally {
            dispose();
        }
        return project.getModifiedTargets();
    }

    /**
     * Must run before the project. It sets up native threads when requested, fixes projectRoot and
     * the source path arrays, and adds modules in group order. Each group after the first
     * receives, only in ALL mode, the name of the previous group's last module as its run-after
     * dependency.
     */
    private Project configure(Mode mode) throws IOException {

        if (setupNativeTools) {
            // The sizes are 8 MiB and 4 MiB; they are passed to the native setup without further
            // use here.
            LibTools.nativeThreadSetup(8 * 1024 * 1024, 4 * 1024 * 1024, callFromSeparateThread);
        }

        // Relative to the working directory, so the builder must be started from a directory three
        // levels below the project root.
        projectRoot = Paths.get("../../../");
        // The file table keeps source hashes between runs, and the modules' validators consult it
        // to decide what is up to date.
        ProjectBuilder builder = new ProjectBuilder().name("Pathway assets").root(projectRoot)
                .fileTable(Paths.get("gdx/core/assets/.assets.xxhash"), HASH_FILE_VERSION);

        if (mode == Mode.ALL || mode == Mode.TILESETS) {
            builder.modules(prepareTileSetAtlas(), prepareTileSetJsonData());
        }

        if (mode == Mode.ALL || mode == Mode.OBJECTS) {
            // The object atlas waits on the tile set JSON only in ALL mode; with OBJECTS alone the
            // array is empty and the atlas has no extra dependency.
            String runAfterTiles[] = mode == Mode.ALL ? new String[] { TILESET_JSONDATA } : new String[] { };
            builder.modules(prepareVoxelSpriteAtlas(runAfterTiles), prepareVoxelSpriteJsonData(), prepareVoxelSpriteMeshData());
        }

        if (mode == Mode.ALL || mode == Mode.SPRITES) {
            // Any folder named sprites or anims, case-insensitive, at any depth under assets/gfx
            // becomes a source root. This runs before the module builders below, which capture
            // these arrays.
            staticSpritePaths = collectSourcePaths(projectRoot, Paths.get("assets/gfx"), "sprites");
            animatedSpritePaths = collectSourcePaths(projectRoot, Paths.get("assets/gfx"), "anims");

            // Within this group the animated atlas depends on the static atlas, and each JSON and
            // mesh module depends on its own atlas or JSON step, so only the first module needs
            // the cross-group link.
            String runAfterObjects[] = mode == Mode.ALL ? new String[] { VOXEL_OBJECT_MESHDATA } : new String[] { };
            builder.modules(prepareStaticSpriteAtlas(runAfterObjects),
                    prepareStaticSpriteJsonData(),
                    prepareStaticSpriteMeshData(),
                    prepareAnimatedSpriteAtlas(),
                    prepareAnimatedSpriteJsonData(),
                    prepareAnimatedSpriteMeshData());
        }

        if (mode == Mode.ALL || mode == Mode.DECALS) {
            // Folders named decals anywhere below assets/gfx; filled before prepareDecalAtlas and
            // prepareDecalJsonData capture the array.
            decalPaths = collectSourcePaths(projectRoot, Paths.get("assets/gfx"), "decals");

            String runAfterSprites[] = mode == Mode.ALL ? new String[] { ANIMATED_SPRITE_MESHDATA } : new String[] { };
            builder.modules(prepareDecalAtlas(runAfterSprites), prepareDecalJsonData());
        }

        if (mode == Mode.ALL || mode == Mode.EFFECTSPRITES) {
            // Folders named effectSprites, matched case-insensitively like the other sprite
            // folders.
            effectSpritePaths = collectSourcePaths(projectRoot, Paths.get("assets/gfx"), "effectSprites");

            String runAfterDecals[] = mode == Mode.ALL ? new String[] { DECAL_JSONDATA } : new String[] { };
            builder.modules(prepareEffectSpriteAtlas(runAfterDecals), prepareEffectSpriteJsonData());
        }

        if (mode == Mode.ALL || mode == Mode.GAMEUI) {
            // The five UI atlases form a chain in ALL mode: game UI, extras, loading screens,
            // codex, logos. In GAMEUI mode each array is empty, so the five have no declared order
            // among themselves.
            String runAfterSpriteEffects[] = mode == Mode.ALL ? new String[] { EFFECTSPRITE_JSONDATA } : new String[] { };
            builder.modules(prepareGameUIAtlas(runAfterSpriteEffects));
        }

        if (mode == Mode.ALL || mode == Mode.GAMEUI) {
            String runAfterGUI[] = mode == Mode.ALL ? new String[] { GAMEUI_ATLAS } : new String[] { };
            builder.modules(prepareGameUIExtrasAtlas(runAfterGUI));
        }

        if (mode == Mode.ALL || mode == Mode.GAMEUI) {
            String runAfterGUI[] = mode == Mode.ALL ? new String[] { GAMEUIEXTRAS_ATLAS } : new String[] { };
            builder.modules(prepareGameUILoadingScreensAtlas(runAfterGUI));
        }
        
        if (mode == Mode.ALL || mode == Mode.GAMEUI) {
            String runAfterGUI[] = mode == Mode.ALL ? new String[] { GAMEUILOADINGSCREENS_ATLAS } : new String[] { };
            builder.modules(prepareGameUICodexAtlas(runAfterGUI));
        }

        if (mode == Mode.ALL || mode == Mode.GAMEUI) {
            String runAfterGUI[] = mode == Mode.ALL ? new String[] { GAMEUICODEX_ATLAS } : new String[] { };
            builder.modules(prepareLogosAtlas(runAfterGUI));
        }

        // Module data waits for the logos atlas, the end of the UI chain, so in ALL mode it runs
        // after every graphics module.
        if (mode == Mode.ALL || mode == Mode.MODULEDATA) {
            String runAfterGUI[] = mode == Mode.ALL ? new String[] { LOGOS_ATLAS } : new String[] { };
            builder.modules(cacheModuleData(runAfterGUI));
        }
        // Stencils come last in ALL mode; with STENCILS alone the module has no dependency.
        if (mode == Mode.ALL || mode == Mode.STENCILS) {
            String runAfterModuleData[] = mode == Mode.ALL ? new String[] { MODULE_DATA_CACHE } : new String[] { };
            builder.modules(prepareStencils (runAfterModuleData));
        }

        // Returns a project holding only the modules added above; with ALL that is 21 modules.
        return builder.build();
    }

    /**
     * Dependency collector for atlas sources. It returns false to exclude the file itself, and
     * otherwise adds any existing normal and depth siblings. With requireNormalMaps a missing
     * normal map excludes the file, so an image without one never reaches the atlas.
     */
    private boolean collectAtlasDependencies(Path root, Path relativePath, List<Path> dependencies, boolean requireNormalMaps) {

        String name = PathTools.getFileNameWithoutExtension(relativePath);

        // Maps are only ever dependencies of their base image; without this check each map would
        // be packed again as an atlas entry of its own.
        if (name.contains("#normal") || name.contains("#depth")) {
            // asset itself is a #normal or #depth map, skip it
            return false;
        }

        // The normal map is the same relative path expanded with #normal and checked under the
        // source root.
        Path normal = PathTools.expandFileName(relativePath, "#normal");
        if (root.resolve(normal).toFile().exists()) {
            dependencies.add(normal);
        } else if (requireNormalMaps) {
            return false;
        }

        // Depth maps are always optional, even when normal maps are required.
        Path depth = PathTools.expandFileName(relativePath, "#depth");
        if (root.resolve(depth).toFile().exists()) {
            dependencies.add(depth);
        }

        return true;
    }

    /**
     * Packs all consumed sources into one atlas target with the Java packer.
     */
    private void processAtlas(Path targetRoot, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        PulpHero.log.info("packing {} ...", target);

        PixmapAtlasPacker.processAsAtlas(targetRoot, target, sources);
    }

    /**
     * Atlas packing done by the native library; unlike processAtlas it gets directory strings and
     * a maximum page size instead of the source map.
     */
    private void processAtlasNative(String targetRoot, String sourceRoot, String assetPath, int maxWidth, int maxHeight) throws IOException {
        PulpHero.log.info("packing {} ...", assetPath);

        int returnValue = LibTools.nativeAtlasBuild(sourceRoot, targetRoot, assetPath, maxWidth, maxHeight);
        // Any non-zero native result becomes an IOException, which fails the module.
        if (returnValue != 0) {
            throw new IOException("failed to build atlas '" + assetPath + "' (native)");
        }
    }

    /**
     * Tile set images need normal maps, because of the true flag, and are packed into tiles.atlas.
     */
    private Module prepareTileSetAtlas() {
        return new ModuleBuilder<>(new Module())
                .name(TILESET_ATLAS)
                .source(Paths.get("assets/gfx/tiles"))
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectAtlasDependencies(root, relativePath, dependencies, true), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("tiles.atlas")
                .task(this::processAtlas)
                .build();
    }

    /**
     * Reads the same PNGs as the atlas but keeps only tiles that have both a normal map and a JSON
     * file, and writes their catalog to tiles.json after the atlas module.
     */
    private Module prepareTileSetJsonData() {

        return new ModuleBuilder<>(new Module())
                .name(TILESET_JSONDATA)
                .dependsOn(TILESET_ATLAS)
                .source(Paths.get("assets/gfx/tiles"))
                .consumes("glob:**/*.png", this::collectTileSetDependencies, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("tiles.json")
                .task(this::processTileSetJsonData)
                .build();
    }

    /**
     * Stricter than the atlas check: a tile is included only if both its #normal image and its
     * same-named JSON exist. Both are then added, so editing either one marks the catalog stale.
     */
    private boolean collectTileSetDependencies(Path root, Path relativePath, List<Path> dependencies) {

        String name = PathTools.getFileNameWithoutExtension(relativePath);

        if (name.contains("#normal")) {
            // asset itself is a #normal map, skip it
            return false;
        }

        Path normal = PathTools.expandFileName(relativePath, "#normal");
        Path json = PathTools.replaceExtension(relativePath, "json");

        // If either file is missing, the tile is left out of the catalog but may still be in the
        // atlas.
        if (root.resolve(normal).toFile().exists() && root.resolve(json).toFile().exists()) {
            dependencies.add(normal);
            dependencies.add(json);
            return true;
        }

        return false;
    }

    /**
     * Builds the tile set catalog from each source's JSON sibling, sorts it by name and writes it
     * as one file.
     */
    private void processTileSetJsonData(Path targetPath, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        Array<VoxelTileSetData> tileSetJsonData = new Array<>(sources.size());

        for (FileMapperSource source : sources.values()) {
            Path json = PathTools.replaceExtension(source.fullPath(), "json");

            FileHandle src = new FileHandle(json.toFile());
            // The no-op lambda adds no custom reader settings.
            VoxelTileSetData tileSet = AnnotatedJson.read(src, VoxelTileSetData.class, j -> {});
            // A JSON without a name takes the file name without extension, so each entry has a
            // sort key.
            if (tileSet.name == null) {
                tileSet.name = src.nameWithoutExtension();
            }
            // The asset path is the folder of the source relative to its root, e.g. a source at
            // forest/grass.png gets forest.
            tileSet.assetPath = source.filePath().getParent().toString();

            tileSetJsonData.add(tileSet);
        }

        PulpHero.log.info("writing configuration for {} tile sets ...", tileSetJsonData.size);
        // Sorting by name keeps the output order independent of the source map's iteration order.
        tileSetJsonData.sort(Functions.comparing(s -> s.name));

        FileHandle dst = new FileHandle(targetPath.resolve(target).toFile());
        VoxelTileSetData.writeJson(dst, tileSetJsonData);
    }

    /**
     * Object images pack into objects.atlas; normal maps are optional here, unlike tiles.
     */
    private Module prepareVoxelSpriteAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(VOXEL_OBJECT_ATLAS).dependsOn(runAfter)
                .source(Paths.get("assets/gfx/objects"))
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectAtlasDependencies(root, relativePath, dependencies, false), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("objects.atlas")
                .task(this::processAtlas)
                .build();
    }

    /**
     * An object is driven by its JSON; it is consumed only when both a .vox model and a .png with
     * the same base name exist, and both are recorded as dependencies.
     */
    private boolean collectVoxelSpriteDependencies(Path root, Path relativePath, List<Path> dependencies) {
        Path vox = PathTools.replaceExtension(relativePath, "vox");
        Path png = PathTools.replaceExtension(relativePath, "png");
        if (root.resolve(vox).toFile().exists() && root.resolve(png).toFile().exists()) {
            dependencies.add(vox);
            dependencies.add(png);
            return true;
        }
        return false;
    }

    /**
     * When the catalog is up to date, the existing objects.json is loaded instead, so
     * objectsJsonData is filled for the mesh module either way.
     */
    private Module prepareVoxelSpriteJsonData() {
        return new ModuleBuilder<>(new Module())
                .name(VOXEL_OBJECT_JSONDATA).dependsOn(VOXEL_OBJECT_ATLAS)
                .source(Paths.get("assets/gfx/objects"))
                .consumes("glob:**/*.json", this::collectVoxelSpriteDependencies, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("objects.json")
                .task(this::processVoxelSpriteJsonData)
                .ifUpToDate((targetPath, target, sources) -> loadExistingVoxelSpriteJsonData(targetPath, target))
                .build();
    }

    /**
     * Reads every object JSON, forces its name to the file name and its asset path to the source
     * folder, sorts by name, then writes objects.json and keeps the array and path for the mesh
     * module.
     */
    private void processVoxelSpriteJsonData(Path targetPath, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        objectsJsonData = new Array<>(sources.size());

        for (FileMapperSource source : sources.values()) {
            FileHandle src = new FileHandle(source.fullPath().toFile());
            VoxelSpriteData json = AnnotatedJson.read(src, VoxelSpriteData.class, VoxelSpriteData.READER);

            String name = src.nameWithoutExtension();
            // A differing name in the JSON is only logged; the next line overwrites it, so the
            // file name always wins.
            if (!json.name.equals(name)) {
                PulpHero.log.error("- name mismatch {} <-> {}", json.name, name);
            }
            json.name = name;
            json.assetPath = source.filePath().getParent().toString();

            objectsJsonData.add(json);
        }

        PulpHero.log.info("writing configuration for {} objects ...", objectsJsonData.size);
        objectsJsonData.sort(Functions.comparing(s -> s.name));

        // Kept so that the mesh module's afterDone can rewrite the same file after adding hashes.
        objectsJsonPath = new FileHandle(targetPath.resolve(target).toFile());
        VoxelSpriteData.writeJson(objectsJsonPath, objectsJsonData);
    }

    /**
     * Up-to-date path: fills the same two fields that processVoxelSpriteJsonData would set,
     * without touching the sources.
     */
    private void loadExistingVoxelSpriteJsonData(Path targetPath, Path target) throws IOException {
        objectsJsonPath = new FileHandle(targetPath.resolve(target).toFile());
        objectsJsonData = VoxelSpriteData.readJson(objectsJsonPath);
    }

    /**
     * Linear search of the object catalog by exact name; null when no entry matches.
     */
    private VoxelSpriteData findVoxelSpriteJsonData(String name) {
        for (VoxelSpriteData data : objectsJsonData) {
            if (name.equals(data.name)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Builds one .bin per object JSON in the objects output folder. The collector below repeats
     * collectVoxelSpriteDependencies. After all tasks, afterDone rewrites objects.json, because
     * the tasks change catalog entries in memory.
     */
    private Module prepareVoxelSpriteMeshData() {

        return new ModuleBuilder<>(new Module())
                .name(VOXEL_OBJECT_MESHDATA).dependsOn(VOXEL_OBJECT_JSONDATA)
                .source(Paths.get("assets/gfx/objects"))
                .consumes("glob:**/*.json", (root, relativePath, dependencies) -> {
                    // The model and color image must both exist; otherwise the object gets no mesh
                    // file.
                    Path vox = PathTools.replaceExtension(relativePath, "vox");
                    Path png = PathTools.replaceExtension(relativePath, "png");
                    if (root.resolve(vox).toFile().exists() && root.resolve(png).toFile().exists()) {
                        dependencies.add(vox);
                        dependencies.add(png);
                        return true;
                    }
                    return false;
                }, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx/objects"))
                .produces("%%.bin")
                .task(this::processVoxelSpriteMeshData)
                .afterDone(() -> VoxelSpriteData.writeJson(objectsJsonPath, objectsJsonData))
                .build();
    }

    /**
     * Converts one object into a binary sprite file. It reads the JSON and .vox model, transforms
     * each view, builds shadow data, writes the file, then stores the file's hash in the catalog
     * entry and copies back any changed view bounding boxes.
     */
    private void processVoxelSpriteMeshData(Path targetPath, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        // Each call handles one target built from exactly one source JSON; any other count is
        // treated as an error.
        if (sources.size() != 1) {
            throw new IOException("unexpected size of source file set");
        }

        FileMapperSource source = sources.values().iterator().next();
        Path fullSourcePath = source.fullPath();

        FileHandle jsonPath = new FileHandle(fullSourcePath.toFile());
        VoxelSpriteData jsonData = AnnotatedJson.read(jsonPath, VoxelSpriteData.class, VoxelSpriteData.READER);

        // The views wrap the freshly read view data, so later steps see the same view data objects
        // that jsonData holds.
        Array<VoxelSpriteView> views = new Array<>(jsonData.views.size);
        for (VoxelSpriteViewData viewData : jsonData.views) {
            views.add(new VoxelSpriteView(null, viewData));
        }

        // The shared cache memory is reset before each object so that data from the previous
        // object is not carried over.
        cacheMemory.reset();

        Path voxPath = PathTools.replaceExtension(fullSourcePath, "vox");
        VoxelScene scene = new VoxelScene(new FileHandle(voxPath.toFile()), cacheMemory);

        for (VoxelSpriteView view : views) {
            view.transform(scene, cacheMemory);
        }

        // build shadow data
        VoxelShadowMesh shadowMeshData = new VoxelShadowMesh(VoxelShadowId.NONE);
        // The returned value is logged as a merge percentage.
        int merged = shadowMeshData.addSpriteScene(scene);

        PulpHero.log.info("built voxel sprite '{}' [merged: {}%] ...", fullSourcePath.getFileName(), merged);

        // save output
        Path fullTargetPath = targetPath.resolve(target);
        // The per-object output folder may not exist yet on a first build.
        PathTools.mkdirs(fullTargetPath.getParent());

        try (VoxelSpriteWriter writer = new VoxelSpriteWriter(new FileHandle(fullTargetPath.toFile()))) {
            VoxelSprite sprite = new VoxelSprite(jsonData, scene, views, shadowMeshData);
            writer.write(sprite);
            // The sprite is disposed right after writing, inside the try, so it is not kept past
            // the write.
            AutoDisposer.dispose(sprite);
        } catch (Exception e) {
            throw new IOException(e);
        }

        // calculate hash and apply
        String assetName = PathTools.getFileNameWithoutExtension(fullSourcePath);
        // The catalog entry, from processing or loading, is looked up by the source file name, the
        // same key processVoxelSpriteJsonData forces as the entry name.
        VoxelSpriteData cachedJsonData = findVoxelSpriteJsonData(assetName);

        // The hash is read from the file just written, and the module's afterDone writes it to
        // objects.json.
        if (cachedJsonData != null) {
            try (InputStream in = new BufferedInputStream(new FileInputStream(fullTargetPath.toFile()))) {
                cachedJsonData.cacheFileHash = XXHash.digest64(in, 0);

            } catch (IOException e) {
                PulpHero.log.error("error hashing {}", target);
                throw e;
            }
        }

        // check bounding boxes, re-save source if they changed
        if (cachedJsonData != null) {
            // Views are compared only up to the shorter list, so extra views on either side are
            // ignored.
            int numViews = Math.min(jsonData.views.size, cachedJsonData.views.size);
            boolean modified = false;

            for (int i = 0; i < numViews; i++) {
                IntBoundingBox aabb = jsonData.views.get(i).aabb;
                IntBoundingBox cachedAabb = cachedJsonData.views.get(i).aabb;

                // A changed box is copied into the catalog entry, so the rewritten objects.json
                // has the new bounds even when the source is not re-saved.
                if (!aabb.equals(cachedAabb)) {
                    cachedAabb.set(aabb);
                    modified = true;
                }
            }

            // The source JSON is written back with its name set to the file name, so the source
            // and the catalog agree.
            if (modified) {
                PulpHero.log.warn("bounding box mismatch, re-saving source ...");
                jsonData.name = assetName;
                AnnotatedJson.write(jsonPath, jsonData, VoxelSpriteData.WRITER);
            }
        }
    }

    /**
     * Sprite collector: starts from the atlas rule with normal maps required, then adds the
     * optional JSON. When withShadowDataOnly is set, a sprite whose catalog entry has
     * buildShadowData off is excluded. A sprite missing from the catalog is still kept.
     */
    private boolean collectSpriteDependencies(Path root, Path relativePath, List<Path> dependencies,
                                              boolean withShadowDataOnly, Array<VoxelSprite2DData> cachedSpritesJsonData) {

        if (!collectAtlasDependencies(root, relativePath, dependencies, true)) {
            return false;
        }

        Path json = PathTools.replaceExtension(relativePath, "json");
        FileHandle jsonPath = new FileHandle(root.resolve(json).toFile());

        // Sprites without a JSON file are still consumed; processSpriteJsonData then creates
        // default animation data for them.
        if (jsonPath.exists()) {
            if (withShadowDataOnly) {
                String name = PathTools.getFileNameWithoutExtension(relativePath);
                VoxelSprite2DData spriteData = findSpriteJsonData(cachedSpritesJsonData, name);
                if (spriteData != null && !spriteData.animation.buildShadowData) {
                    return false;
                }
            }
            dependencies.add(json);
        }

        return true;
    }

    /**
     * Static sprites are packed by the native tool into pages at most 4096 by 2048.
     */
    private Module prepareStaticSpriteAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(STATIC_SPRITE_ATLAS).dependsOn(runAfter)
                .source(staticSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectAtlasDependencies(root, relativePath, dependencies, true), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("sprites.atlas")
                .task((targetPath, target, sources) -> {
                    String targetRoot = targetPath.toString();
                    String assetPath = PathTools.getFileNameWithoutExtension(target);
                    // Only the first source's folder is passed as the native source root, so the
                    // native tool reads the folder instead of this source list; it needs at least
                    // one source.
                    String sourcePath = sources.entrySet().iterator().next().getValue().relativePath().getParent().toString();
                    processAtlasNative(targetRoot, sourcePath, assetPath, 4096, 2048);
                })
                .build();
    }

    /**
     * Animated sprites use taller pages, at most 4096 by 4096, and are packed after the static
     * sprite atlas.
     */
    private Module prepareAnimatedSpriteAtlas() {
        return new ModuleBuilder<>(new Module())
                .name(ANIMATED_SPRITE_ATLAS).dependsOn(STATIC_SPRITE_ATLAS)
                .source(animatedSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectAtlasDependencies(root, relativePath, dependencies, true), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("anims.atlas")
                .task((targetPath, target, sources) -> {
                    String targetRoot = targetPath.toString();
                    String assetPath = PathTools.getFileNameWithoutExtension(target);
                    String sourcePath = sources.entrySet().iterator().next().getValue().relativePath().getParent().toString();
                    processAtlasNative(targetRoot, sourcePath, assetPath, 4096, 4096);
                })
                .build();
    }

    /**
     * Writes sprites.json; both branches set the path and data fields that the static mesh module
     * reads and rewrites.
     */
    private Module prepareStaticSpriteJsonData() {
        return new ModuleBuilder<>(new Module())
                .name(STATIC_SPRITE_JSONDATA).dependsOn(STATIC_SPRITE_ATLAS)
                .source(staticSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectSpriteDependencies(root, relativePath, dependencies, false, null), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("sprites.json")
                .task((targetPath, target, sources) -> {
                    // The path is stored before processing so that afterDone can write to the same
                    // file later.
                    staticSpritesJsonPath = new FileHandle(targetPath.resolve(target).toFile());
                    staticSpritesJsonData = processSpriteJsonData(targetPath, target, sources, false);
                })
                .ifUpToDate((targetPath, target, sources) -> {
                    staticSpritesJsonPath = new FileHandle(targetPath.resolve(target).toFile());
                    staticSpritesJsonData = loadExistingSpriteJsonData(targetPath, target);
                })
                .build();
    }

    /**
     * Animated counterpart of the static catalog; forAnimatedSprites gives single default frames a
     * frame time of 1000 instead of -1.
     */
    private Module prepareAnimatedSpriteJsonData() {
        return new ModuleBuilder<>(new Module())
                .name(ANIMATED_SPRITE_JSONDATA).dependsOn(ANIMATED_SPRITE_ATLAS)
                .source(animatedSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectSpriteDependencies(root, relativePath, dependencies, false, null), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("anims.json")
                .task((targetPath, target, sources) -> {
                    animatedSpritesJsonPath = new FileHandle(targetPath.resolve(target).toFile());
                    animatedSpritesJsonData = processSpriteJsonData(targetPath, target, sources, true);
                })
                .ifUpToDate((targetPath, target, sources) -> {
                    animatedSpritesJsonPath = new FileHandle(targetPath.resolve(target).toFile());
                    animatedSpritesJsonData = loadExistingSpriteJsonData(targetPath, target);
                })
                .build();
    }

    /**
     * Builds a catalog entry per sprite PNG. Animation data is read from the JSON sibling or
     * created as one default frame. Every frame gets a metadata map, and shadow sprites get
     * Extrude and DepthScale defaults. Missing sizes are taken from the PNG, and the depth map
     * flag is set. The catalog is then sorted, written and returned.
     */
    private Array<VoxelSprite2DData> processSpriteJsonData(Path targetPath, Path target, Map<Path, FileMapperSource> sources, boolean forAnimatedSprites) throws IOException {
        Array<VoxelSprite2DData> spritesJsonData = new Array<>(sources.size());
        int numDeprecated = 0;
        int numUnknownSize = 0;

        PulpHero.log.info("processing sprite configurations ...");

        for (FileMapperSource source : sources.values()) {

            // A new entry per source; name and asset path come from the file path, not from any
            // JSON content.
            VoxelSprite2DData spriteData = new VoxelSprite2DData();

            boolean resaveSpriteData = false;

            spriteData.name = PathTools.getFileNameWithoutExtension(source.filePath());
            spriteData.assetPath = source.filePath().getParent().toString();

            Path json = PathTools.replaceExtension(source.fullPath(), "json");
            // No JSON: one frame whose time is 1000 for animated sprites or -1 for static ones.
            if (!json.toFile().exists()) {

                spriteData.animation = new VoxelSprite2DAnimationData();
                spriteData.animation.frames = new Array<>();
                spriteData.animation.frames.add(new VoxelSprite2DAnimationFrameData());
                spriteData.animation.frames.get(0).frameTime = forAnimatedSprites ? 1000 : -1;

            } else {

                spriteData.animation = AnnotatedJson.read(new FileHandle(json.toFile()), VoxelSprite2DAnimationData.class, VoxelSprite2DData.READER);
                // A JSON with no or empty frames is given the same single default frame, so later
                // code can always read frame 0.
                if (spriteData.animation.frames == null) {
                    spriteData.animation.frames = new Array<>();
                }
                if (spriteData.animation.frames.size == 0) {
                    spriteData.animation.frames.add(new VoxelSprite2DAnimationFrameData());
                    spriteData.animation.frames.get(0).frameTime = forAnimatedSprites ? 1000 : -1;
                }

            }

            // make sure every frame has meta data
            for (VoxelSprite2DAnimationFrameData frame : spriteData.animation.frames) {
                // Empty maps are added to every frame so that the metadata lookups below and in
                // processSpriteMeshData never see a null map.
                if (frame.metaData == null) {
                    frame.metaData = new ObjectMap<>();
                }

                // Defaults are filled only when missing, so values set in the JSON are kept;
                // processSpriteMeshData relies on the Extrude entry in frame 0.
                if (spriteData.animation.buildShadowData) {

                    // shadow sprites: set defaults for extrude and depth scale
                    MetaDataEnum extrudeModeEnum = (MetaDataEnum)frame.metaData.get("Extrude");
                    if (extrudeModeEnum == null) {
                        extrudeModeEnum = new MetaDataEnum(VoxelSprite2DShadowData.ExtrudeMode.Default);
                        frame.metaData.put("Extrude", extrudeModeEnum);
                    }

                    MetaDataInteger extrudeDepthScale = (MetaDataInteger)frame.metaData.get("DepthScale");
                    if (extrudeDepthScale == null) {
                        extrudeDepthScale = new MetaDataInteger(8);
                        frame.metaData.put("DepthScale", extrudeDepthScale);
                    }
                }
            }

            // A width or height of zero or less means unknown; the PNG is loaded only to read its
            // size, then disposed at once.
            if (spriteData.animation.width <= 0 || spriteData.animation.height <= 0) {

                Path png = PathTools.replaceExtension(source.fullPath(), "png");
                Pixmap colorMap = new Pixmap(new FileHandle(png.toFile()));
                spriteData.animation.width = colorMap.getWidth();
                spriteData.animation.height = colorMap.getHeight();
                colorMap.dispose();

                numUnknownSize++;
                resaveSpriteData = true;
            }

            // Only existing JSON files are re-saved with the measured size; sprites without JSON
            // get the size in the catalog only and are measured again next time.
            if (resaveSpriteData && json.toFile().exists()) {
                PulpHero.log.warn("  re-saving {} ...", json);
                AnnotatedJson.write(new FileHandle(json.toFile()), spriteData.animation, VoxelSprite2DData.WRITER);
            }

            // hasDepthMap is set when the #depth sibling of the PNG exists.
            Path depth = PathTools.expandFileName(PathTools.replaceExtension(source.fullPath(), "png"), "#depth");
            spriteData.hasDepthMap = depth.toFile().exists();

            spritesJsonData.add(spriteData);
        }

        if (numUnknownSize > 0) {
            PulpHero.log.warn("  queried {} sprite PNG to obtain size ...", numUnknownSize);
        }

        PulpHero.log.info("writing configuration for {} sprites ...", spritesJsonData.size);
        // Sorting by name gives a stable file and matches the names that findSpriteJsonData
        // searches for.
        spritesJsonData.sort(Functions.comparing(s -> s.name));

        FileHandle dst = new FileHandle(targetPath.resolve(target).toFile());
        VoxelSprite2DData.writeJson(dst, spritesJsonData);

        return spritesJsonData;
    }

    /**
     * Up-to-date path: reads the previously written catalog back unchanged.
     */
    private static Array<VoxelSprite2DData> loadExistingSpriteJsonData(Path targetPath, Path target) throws IOException {
        FileHandle dst = new FileHandle(targetPath.resolve(target).toFile());
        return VoxelSprite2DData.readJson(dst);
    }

    /**
     * Exact-name search; returns null when the sprite has no entry.
     */
    private static VoxelSprite2DData findSpriteJsonData(Array<VoxelSprite2DData> table, String name) {
        for (VoxelSprite2DData entry : table) {
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * One .bin per static sprite. Each task finds the catalog entry by the target's base name, and
     * afterDone rewrites sprites.json with the hashes the tasks stored.
     */
    private Module prepareStaticSpriteMeshData() {
        return new ModuleBuilder<>(new Module())
                .name(STATIC_SPRITE_MESHDATA).dependsOn(STATIC_SPRITE_JSONDATA)
                .source(staticSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectSpriteDependencies(root, relativePath, dependencies, false, null), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx/sprites"))
                .produces("%%.bin")
                .task((targetPath, target, sources) -> {
                    // The target base name matches the catalog name because both come from the
                    // source PNG name.
                    String spriteName = PathTools.getFileNameWithoutExtension(target);
                    VoxelSprite2DData jsonData = findSpriteJsonData(staticSpritesJsonData, spriteName);
                    processSpriteMeshData(targetPath, target, sources, jsonData);
                })
                .afterDone(() -> VoxelSprite2DData.writeJson(staticSpritesJsonPath, staticSpritesJsonData))
                .build();
    }

    /**
     * Like the static mesh module, but the collector passes the animated catalog, so sprites whose
     * entry disables shadow data are not consumed.
     */
    private Module prepareAnimatedSpriteMeshData() {
        return new ModuleBuilder<>(new Module())
                .name(ANIMATED_SPRITE_MESHDATA).dependsOn(ANIMATED_SPRITE_JSONDATA)
                .source(animatedSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectSpriteDependencies(root, relativePath, dependencies, true, animatedSpritesJsonData), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx/anims"))
                .produces("%%.bin")
                .task((targetPath, target, sources) -> {
                    String spriteName = PathTools.getFileNameWithoutExtension(target);
                    VoxelSprite2DData jsonData = findSpriteJsonData(animatedSpritesJsonData, spriteName);
                    processSpriteMeshData(targetPath, target, sources, jsonData);
                })
                .afterDone(() -> VoxelSprite2DData.writeJson(animatedSpritesJsonPath, animatedSpritesJsonData))
                .build();
    }

    /**
     * Builds the shadow mesh file for one sprite. It loads the PNG as a one-region atlas plus
     * optional normal and depth maps, checks that the image holds every frame, builds or loads the
     * shadow mesh, writes it and hashes the output into jsonData. Every exit path that gets past
     * the early return below disposes the maps.
     */
    private void processSpriteMeshData(Path targetPath, Path target, Map<Path, FileMapperSource> sources, VoxelSprite2DData jsonData) throws IOException {

        FileMapperSource source = sources.values().iterator().next();
        Path fullSourcePath = source.fullPath();

        // Sprites without shadow data produce no file and get no hash.
        if (!jsonData.animation.buildShadowData) {
            PulpHero.log.info("no shadow mesh for sprite '{}' ...", fullSourcePath.getFileName());
            return;
        }
        // Frame 0's Extrude setting decides for the whole sprite whether a prebuilt mesh is
        // loaded.
        MetaDataEnum extrudeModeEnum = (MetaDataEnum)jsonData.animation.frames.get(0).metaData.get("Extrude");
        VoxelSprite2DShadowData.ExtrudeMode extrudeMode = (VoxelSprite2DShadowData.ExtrudeMode)extrudeModeEnum.anEnum;

        // load diffuse map as a single-region atlas
        FileHandle spriteDiffuseMap = new FileHandle(fullSourcePath.toFile());
        String spriteRegionName = spriteDiffuseMap.nameWithoutExtension();
        // The region name is the file name without extension, and findRegion below looks it up by
        // that name.
        PixmapAtlas spriteAtlas = PixmapAtlas.createFromPixmap(spriteDiffuseMap, spriteRegionName);

        // optional normal and depth maps, if available
        Array<Pixmap> normalMaps = null;
        Array<Pixmap> depthMaps = null;

        // json file
        FileHandle jsonDataFile = null;

        // Dependencies come from collectSpriteDependencies: the #normal and #depth images and the
        // JSON, classified here by name and extension.
        for (Path dependency : source.dependencies()) {
            Path fullDependencyPath = source.root().resolve(dependency);
            FileHandle dependencyFile = new FileHandle(fullDependencyPath.toFile());

            String dependencyName = dependencyFile.nameWithoutExtension();

            if (dependencyName.contains("#normal")) {
                Pixmap normalMap = new Pixmap(dependencyFile);
                normalMaps = new Array<>(new Pixmap[] { normalMap });
                continue;
            }

            if (dependencyName.contains("#depth")) {
                Pixmap depthMap = new Pixmap(dependencyFile);
                depthMaps = new Array<>(new Pixmap[] { depthMap });
                continue;
            }

            if (dependencyFile.extension().equalsIgnoreCase("json")) {
                jsonDataFile = dependencyFile;
            }
        }

        // The shared cache memory is reset before building, as in the object mesh task.
        cacheMemory.reset();

        PixmapAtlas.AtlasRegion spriteRegion = spriteAtlas.findRegion(spriteRegionName);

        // the png must have room for all frames defined in the sprite data
        int expectedWidth = jsonData.animation.width * jsonData.animation.frames.size;

        // Frames sit side by side, so the image must be at least width times frame count wide. For
        // example, width 32 with 4 frames needs 128 pixels; a 96-pixel region holds only 96 / 32 =
        // 3 frames and fails.
        if (expectedWidth > spriteRegion.getRegionWidth()) {
            int framesDefined = jsonData.animation.frames.size;
            int framesFound = spriteRegion.getRegionWidth() / jsonData.animation.width;

            PulpHero.log.error("  sprite data has {} frames, but .png only contains room for {}!", framesDefined, framesFound);

            String name = jsonDataFile != null ? jsonDataFile.name() : "?";

            // The maps are released before throwing, since the method exits here.
            disposeSpriteMaps(spriteAtlas, normalMaps, depthMaps);
            throw new IOException("sprite data file '" + name + "' needs fixing, see error message above");
        }

        VoxelSprite2DAnimation animation = new VoxelSprite2DAnimation(spriteRegion,
                normalMaps, depthMaps, jsonData.animation);

        // A prebuilt mesh is read from a .ply file next to the PNG instead of being built from the
        // sprite maps.
        boolean isPrebuiltMesh = extrudeMode == VoxelSprite2DShadowData.ExtrudeMode.PrebuiltMesh;

        if (!isPrebuiltMesh) {

            // build shadow meshes from the sprite maps
            int merged = animation.setupShadowMeshes(cacheMemory, jsonData.name);
            PulpHero.log.info("built sprite '{}' [merged: {}%] ...", fullSourcePath.getFileName(), merged);

        } else {

            // Same path as the diffuse PNG with the extension replaced by .ply.
            FileHandle meshFile = new FileHandle(spriteDiffuseMap.pathWithoutExtension() + ".ply");
            // Frame 0's shadowMeshScale is passed to the PLY reader.
            float scale = jsonData.animation.frames.get(0).shadowMeshScale;

            VoxelSprite2DShadowMesh shadowMesh = new VoxelSprite2DShadowMesh();
            new MeshFileReader().readPLY(meshFile, scale, shadowMesh);

            // handle bounds
            Vector3 mins = new Vector3();
            Vector3 maxs = new Vector3();

            shadowMesh.getVerticesMinMax(mins, maxs);
            // Takes the largest absolute extent per axis, so the bounds become symmetric around
            // the origin. For example, x from -2 to 4 gives 4, then 4 * 1.5 = 6, so x spans -6 to
            // 6.
            maxs.x = Math.max(Math.abs(mins.x), Math.abs(maxs.x));
            maxs.y = Math.max(Math.abs(mins.y), Math.abs(maxs.y));
            maxs.z = Math.max(Math.abs(mins.z), Math.abs(maxs.z));
            maxs.scl(1.5f);

            // mins is the negated copy of the scaled maxs; both corners are then converted with
            // the isometric shadow transform before being set as bounds.
            mins.set(maxs).scl(-1f);
            Isometric.convertToShadowWorldPosition(mins, mins);
            Isometric.convertToShadowWorldPosition(maxs, maxs);
            shadowMesh.setBounds(mins, maxs);

            // multiple frames require shared shadow data
            if (jsonData.animation.frames.size > 1 && !jsonData.animation.shareShadowData) {
                throw new GdxRuntimeException("not supported yet");
            }

            // Every frame is given the same loaded mesh object.
            animation.setupShadowMeshes(false, frame -> shadowMesh);
            PulpHero.log.info("built mesh sprite '{}' ...", fullSourcePath.getFileName());
        }

        // save output
        Path fullTargetPath = targetPath.resolve(target);
        // The anims or sprites output folder may not exist on a first build.
        PathTools.mkdirs(fullTargetPath.getParent());

        FileHandle targetFile = new FileHandle(fullTargetPath.toFile());

        try (VoxelSprite2DAnimationWriter writer = new VoxelSprite2DAnimationWriter(targetFile)) {

            // The shareShadowData flag from the sprite data is passed on to the writer.
            writer.write(animation, jsonData.animation.shareShadowData, false);

        } catch (Exception e) {
            // On a write failure the maps are released before the error is rethrown as an
            // IOException.
            disposeSpriteMaps(spriteAtlas, normalMaps, depthMaps);
            throw new IOException(e);
        }

        // The hash of the written file goes into the catalog entry, which the module's afterDone
        // writes out.
        try (InputStream in = new BufferedInputStream(new FileInputStream(targetFile.file()))) {
            jsonData.cacheFileHash = XXHash.digest64(in, 0);

        } catch (IOException e) {
            PulpHero.log.error("error hashing {}", targetFile.path());
            throw e;
        }

        // Success path; disposes the same atlas and map arrays as the failure paths.
        disposeSpriteMaps(spriteAtlas, normalMaps, depthMaps);
    }

    /**
     * Disposes the atlas and every pixmap in each list; either list may be null when the sprite
     * has no such map.
     */
    private static void disposeSpriteMaps(PixmapAtlas atlas, Array<Pixmap> normalMaps, Array<Pixmap> depthMaps) {
        atlas.dispose();
        if (normalMaps != null) {
            for (Pixmap map : normalMaps) {
                map.dispose();
            }
        }
        if (depthMaps != null) {
            for (Pixmap map : depthMaps) {
                map.dispose();
            }
        }
    }

    /**
     * Decals pack into decals.atlas with optional normal maps.
     */
    private Module prepareDecalAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(DECAL_ATLAS).dependsOn(runAfter)
                .source(decalPaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        collectAtlasDependencies(root, relativePath, dependencies, false), DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("decals.atlas")
                .task(this::processAtlas)
                .build();
    }

    /**
     * Decal catalog written to decals.json after the decal atlas.
     */
    private Module prepareDecalJsonData() {
        return new ModuleBuilder<>(new Module())
                .name(DECAL_JSONDATA).dependsOn(DECAL_ATLAS)
                .source(decalPaths)
                .consumes("glob:**/*.png", this::collectDecalDependencies, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("decals.json")
                .task(this::processDecalJsonData)
                .build();
    }

    /**
     * Excludes #normal images themselves. It does not look for #depth, so a depth image would be
     * consumed as a decal of its own.
     */
    private boolean collectDecalDependencies(Path root, Path relativePath, List<Path> dependencies) {
        String name = PathTools.getFileNameWithoutExtension(relativePath);
        if (name.contains("#normal")) {
            return false;
        }
        Path normal = PathTools.expandFileName(relativePath, "#normal");
        if (root.resolve(normal).toFile().exists()) {
            dependencies.add(normal);
        }
        // json data is optional
        Path json = PathTools.replaceExtension(relativePath, "json");
        // An existing JSON is added as a dependency, so editing it refreshes the catalog.
        if (root.resolve(json).toFile().exists()) {
            dependencies.add(json);
        }
        return true;
    }

    /**
     * One catalog entry per decal PNG, read from its JSON or left at defaults, then named and
     * placed from the file path, sorted and written.
     */
    private void processDecalJsonData(Path targetPath, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        Array<VoxelDecalData> decalsJsonData = new Array<>(sources.size());

        for (FileMapperSource source : sources.values()) {
            FileHandle src = new FileHandle(source.fullPath().toFile());
            FileHandle srcJson = new FileHandle(PathTools.replaceExtension(source.fullPath(), "json").toFile());

            // Name and asset path are always overwritten from the PNG path, so values for these
            // fields in the JSON are ignored.
            VoxelDecalData decal = srcJson.exists() ? AnnotatedJson.read(srcJson, VoxelDecalData.class, json -> { }) : new VoxelDecalData();
            decal.name = src.nameWithoutExtension();
            decal.assetPath = source.filePath().getParent().toString();

            decalsJsonData.add(decal);
        }

        PulpHero.log.info("writing configuration for {} decals ...", decalsJsonData.size);
        decalsJsonData.sort(Functions.comparing(s -> s.name));

        FileHandle dst = new FileHandle(targetPath.resolve(target).toFile());
        VoxelDecalData.writeJson(dst, decalsJsonData);
    }

    /**
     * Every PNG in the effect sprite folders is consumed, with no extra dependencies.
     */
    private Module prepareEffectSpriteAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(EFFECTSPRITE_ATLAS).dependsOn(runAfter)
                .source(effectSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("effectSprites.atlas")
                .task(this::processAtlas)
                .build();
    }

    /**
     * Same source set as the effect atlas, so the catalog lists exactly the packed effect sprites.
     */
    private Module prepareEffectSpriteJsonData() {
        return new ModuleBuilder<>(new Module())
                .name(EFFECTSPRITE_JSONDATA).dependsOn(EFFECTSPRITE_ATLAS)
                .source(effectSpritePaths)
                .consumes("glob:**/*.png", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/gfx"))
                .produces("effectSprites.json")
                .task(this::processEffectSpriteJsonData)
                .build();
    }

    /**
     * Entries carry only name and folder; no per-sprite JSON is read.
     */
    private void processEffectSpriteJsonData(Path targetPath, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        Array<EffectSprite2DData> spriteJsonData = new Array<>(sources.size());

        for (FileMapperSource source : sources.values()) {
            FileHandle src = new FileHandle(source.fullPath().toFile());

            EffectSprite2DData decal = new EffectSprite2DData();
            decal.name = src.nameWithoutExtension();
            decal.assetPath = source.filePath().getParent().toString();

            spriteJsonData.add(decal);
        }

        PulpHero.log.info("writing configuration for {} effect sprites ...", spriteJsonData.size);
        spriteJsonData.sort(Functions.comparing(s -> s.name));

        FileHandle dst = new FileHandle(targetPath.resolve(target).toFile());
        EffectSprite2DData.writeJson(dst, spriteJsonData);
    }

    /**
     * The pattern accepts any path ending in .png, including names with .9 before the extension;
     * every match is consumed with no dependencies.
     */
    private Module prepareGameUIAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(GAMEUI_ATLAS).dependsOn(runAfter)
                .source(Paths.get("assets/gfx/ui"))
                .consumes("regex:.+(\\.9)*\\.png", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/ui"))
                .produces("gameui.atlas")
                .task(this::processAtlas)
                .build();
    }

    private Module prepareGameUIExtrasAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(GAMEUIEXTRAS_ATLAS).dependsOn(runAfter)
                .source(Paths.get("assets/gfx/uiExtras"))
                .consumes("regex:.+(\\.9)*\\.png", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/ui"))
                .produces("gameuiExtras.atlas")
                .task(this::processAtlas)
                .build();
    }

    private Module prepareGameUILoadingScreensAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(GAMEUILOADINGSCREENS_ATLAS).dependsOn(runAfter)
                .source(Paths.get("assets/gfx/loadingScreen"))
                .consumes("regex:.+(\\.9)*\\.png", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/ui"))
                .produces("gameuiLoadingScreens.atlas")
                .task(this::processAtlas)
                .build();
    }

    /**
     * The codex atlas also accepts an upper-case .PNG extension, unlike the other UI atlases.
     */
    private Module prepareGameUICodexAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(GAMEUICODEX_ATLAS).dependsOn(runAfter)
                .source(Paths.get("assets/gfx/codex"))
                .consumes("regex:.+(\\.9)*\\.(png|PNG)", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/ui"))
                .produces("gameuiCodex.atlas")
                .task(this::processAtlas)
                .build();
    }

    private Module prepareLogosAtlas(String[] runAfter) {
        return new ModuleBuilder<>(new Module())
                .name(LOGOS_ATLAS).dependsOn(runAfter)
                .source(Paths.get("assets/gfx/logos"))
                .consumes("regex:.+(\\.9)*\\.png", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/ui"))
                .produces("logos.atlas")
                .task(this::processAtlas)
                .build();
    }

    /**
     * Every scene module JSON feeds one moduleData.json, so changing any module rebuilds the whole
     * cache.
     */
    private Module cacheModuleData(String[] runAfter) {

        return new ModuleBuilder<>(new Module())
                .name(MODULE_DATA_CACHE).dependsOn(runAfter)
                .source(Paths.get("assets/scenes/modules"))
                .consumes("glob:**/*.json", (root, relativePath, dependencies) ->
                        true, DATE_ONLY_VALIDATOR)
                .target(Paths.get("gdx/core/assets/base/game"))
                .produces("moduleData.json")
                .task(this::processModuleData)
                .build();
    }

    /**
     * Reads each module scene, takes its first room's module data and records it under the module
     * path without extension; modules with zero-area bounds are left out.
     */
    private void processModuleData(Path targetPath, Path target, Map<Path, FileMapperSource> sources) throws IOException {
        PulpHero.log.info("caching data for {} modules at {} ...", sources.size(), target);

        Array<RoomModuleDataCache> modules = new Array<>();
        for (FileMapperSource source : sources.values()) {

            FileHandle src = new FileHandle(source.fullPath().toFile());
            SceneData module = SceneData.readJson(src);

            // More than one room is only logged; the loop goes on and uses the first room.
            if (module.rooms.size > 1) {
                PulpHero.log.warn("{} rooms in module {}, only 1 expected", module.rooms.size, src);
            }
            RoomData roomData = module.rooms.get(0);

            // A zero area counts as no bounds set, and the module is skipped with an error rather
            // than failing the build.
            if (roomData.moduleData.bounds.area() == 0) {
                PulpHero.log.error("No bounds set for module {}, skipping", src);
                continue;
            }

            RoomModuleDataCache cache = new RoomModuleDataCache();
            // The key is the source path relative to its root without extension, e.g.
            // forest/hall.json becomes forest/hall.
            cache.modulePath = PathTools.getFilePathWithoutExtension(source.filePath());
            cache.moduleData = roomData.moduleData;

            modules.add(cache);
        }

        FileHandle dst = new FileHandle(targetPath.resolve(target).toFile());
        RoomModuleDataCache.writeJson(dst, modules);
    }

    /**
     * Consumes every stencil JSON, with optional _shape PNG siblings, and writes stencils.json.
     */
    private Module prepareStencils(String[] runAfter) {

        return new ModuleBuilder<>(new Module())
            .name(STENCIL_ATLAS).dependsOn(runAfter)
            .source(Paths.get("assets/scenes/stencils"))
            .consumes("glob:**/*.json", this::collectStencilDependencies, DATE_ONLY_VALIDATOR)
            .target(Paths.get("gdx/core/assets/base/gfx"))
            .produces("stencils.json")
            .task(this::processStencils)
            .build();
    }

    /**
     * Every JSON is consumed; the shape image is only tracked as a dependency when it exists.
     */
    private boolean collectStencilDependencies(Path root, Path relativePath, List<Path> dependencies) {

        // The _shape suffix is added first and then the extension is changed to png.
        Path shape = PathTools.expandFileName(relativePath, "_shape");
        shape = PathTools.replaceExtension(shape, "png");

        if (root.resolve(shape).toFile().exists()) {
            dependencies.add(shape);
        }

        return true;
    }

    /**
     * Sorts sources into generator configs, level stencils and room stencils. It builds one
     * StencilSet per generator config folder from the stencils below that folder, writes all sets,
     * then runs the texture packer with a separate config file.
     */
    private void processStencils(Path targetPath, Path target, Map<Path, FileMapperSource> sources) throws IOException {

        PulpHero.log.info("collecting {} stencils ...", sources.size());

        Array<FileMapperSource> generatorSources = new Array<>();
        Array<FileMapperSource> levelStencilSources = new Array<>();
        Array<FileMapperSource> roomStencilSources = new Array<>();

        // A source is a generator config, a level stencil when its folder is named levelStencil,
        // or otherwise a room stencil.
        sources.forEach((sourceTargetPath, source) -> {
            Path filePath = source.filePath();
            // Path.endsWith with a string compares whole trailing name components, so only files
            // named exactly generator-config.json count.
            if (filePath.endsWith("generator-config.json")) {
                generatorSources.add(source);
            } else {
                Path parent = filePath.getParent();
                if (parent.endsWith("levelStencil")) {
                    levelStencilSources.add(source);
                } else {
                    roomStencilSources.add(source);
                }
            }
        });

        // Sorting by full path makes set order and stencil order within each set stable between
        // runs.
        generatorSources.sort(Functions.comparing(FileMapperSource::fullPath));
        levelStencilSources.sort(Functions.comparing(FileMapperSource::fullPath));
        roomStencilSources.sort(Functions.comparing(FileMapperSource::fullPath));

        // One reader, set up for StencilSet and stencil JSON, is reused for every generator
        // config.
        Json reader = AnnotatedJson.newReader(StencilSet.class, Stencil::setupJson);

        Array<StencilSet> sets = new Array<>(generatorSources.size);

        for (FileMapperSource generatorSource : generatorSources) {

            Path fullPath = generatorSource.fullPath();
            Path generatorPath = fullPath.getParent();

            StencilSet set = new StencilSet();
            sets.add(set);
            // The set name is the folder holding the config file.
            set.name = PathTools.getFileNameWithoutExtension(generatorPath);
            set.config = AnnotatedJson.read(new FileHandle(fullPath.toFile()), LevelGeneratorConfig.class, reader);

            for (FileMapperSource levelStencilSource : levelStencilSources) {

                fullPath = levelStencilSource.fullPath();

                // Path.startsWith matches whole components, so a stencil belongs to a set only if
                // it lies inside that generator's folder tree.
                if (!fullPath.startsWith(generatorPath)) {
                    continue;
                }

                Stencil stencil = Stencil.loadStencil(new FileHandle(fullPath.toFile()));
                set.levelStencils.add((LevelStencil)stencil);
            }

            for (FileMapperSource roomStencilSource : roomStencilSources) {

                fullPath = roomStencilSource.fullPath();

                if (!fullPath.startsWith(generatorPath)) {
                    continue;
                }

                // The type comes from the stencil's direct parent folder name.
                RoomStencil stencil = (RoomStencil)Stencil.loadStencil(new FileHandle(fullPath.toFile()));
                Path subFolder = fullPath.getParent();

                if (subFolder.endsWith("roomStencil")) {
                    stencil.setType(RoomStencil.RoomStencilType.Standard);
                } else if (subFolder.endsWith("decoStencil")) {
                    stencil.setType(RoomStencil.RoomStencilType.Decoration);
                } else if (subFolder.endsWith("startStencil")) {
                    stencil.setType(RoomStencil.RoomStencilType.Start);
                } else if (subFolder.endsWith("endStencil")) {
                    stencil.setType(RoomStencil.RoomStencilType.End);
                } else if (subFolder.endsWith("mainStencil")) {
                    stencil.setType(RoomStencil.RoomStencilType.Main);
                } else {
                    // An unrecognized folder fails the whole stencil module; no stencils.json is
                    // written for this run.
                    throw new IOException("unknown folder " + subFolder + ", can't infer room stencil type");
                }
                set.roomStencils.add(stencil);
            }
        }

        // All sets go into one file, including sets whose generator folder had no stencils.
        StencilSet.write(new FileHandle(targetPath.resolve(target).toFile()), sets);

        // The filter skips files whose names contain _preview.; the other two callbacks do nothing
        // here. Any failure is rethrown as an IOException.
        try {
            TexturePackerExt.process(new FileHandle("base/.packStencils.json"),
                    (dir, name) -> !name.contains("_preview."),
                    (id, entry) -> null, (id, path, entry) -> { });
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Releases the cache memory and, if configure set up native threads, finalizes them with the
     * same thread flag. build and buildAll call it in their finally blocks.
     */
    @Override
    public void dispose() {

        cacheMemory.dispose();

        if (setupNativeTools) {
            LibTools.nativeThreadFinalize(callFromSeparateThread);
        }
    }

    /**
     * Walks the whole tree under the asset path and returns every directory whose name equals one
     * of the folder names, ignoring case, made relative to the project path. Nested matches are
     * kept too, e.g. gfx/enemies/sprites and gfx/sprites both count.
     */
    private Path[] collectSourcePaths(Path projectPath, Path assetPath, String... folderNames) {

        List<Path> matches = new ArrayList<>();
        Path root = projectPath.resolve(assetPath);

        try {
            // preVisitDirectory also sees the root itself, so the root is included when its own
            // name matches.
            Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    String dirName = dir.getFileName().toString();
                    for (String folderName : folderNames) {
                        if (folderName.equalsIgnoreCase(dirName)) {
                            matches.add(dir);
                            break;
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // A walk failure is printed and not rethrown; the paths matched so far are still
            // returned, possibly none.
            e.printStackTrace();
        }

        int index = 0;
        Path[] result = new Path[matches.size()];

        for (Path match : matches) {
            // Relativizing against the project path gives paths like assets/gfx/sprites, the form
            // the module sources use.
            result[index++] = projectPath.relativize(match);
        }

        return result;
    }
}
