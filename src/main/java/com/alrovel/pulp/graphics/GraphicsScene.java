/*
 * Holds one voxel-based scene and everything drawn with it: baked voxel geometry, sprite, object
 * and effect-sprite instances, directional and point lights, fog of war and in-scene UI. The
 * building methods (create, addWalls/addTiles/addObjects/addDecals/addSprites, compileVoxelScene,
 * createSimulation) fill the voxel scene and the instance lists once. Then update() and render()
 * run each frame, and the package-level render*, sample* and postprocess* passes run in between.
 * update() advances simulation, palettes, sprites and lights and banks the elapsed time. render()
 * spends that time, polls the background voxel jobs, moves the three cameras and fills the
 * visibility sets that every later pass reads. The main camera, shadow camera, scratch vectors and
 * texture regions are shared fields, so passes must not overlap.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.IntColor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayUtils;
import com.badlogic.gdx.utils.AutoDisposable;
import com.badlogic.gdx.utils.AutoDispose;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Sort;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.event.profile.ProfileStopEvent;
import com.alrovel.game.graphics.ClipPlanes;
import com.alrovel.game.graphics.ColorRampBlend;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.graphics.meshes.TriangleMeshObject;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;
import com.alrovel.game.graphics.voxel.EffectSprite2DVisSet;
import com.alrovel.game.graphics.voxel.VisSet;
import com.alrovel.game.graphics.voxel.VoxelDecalBatchSupplier;
import com.alrovel.game.graphics.voxel.VoxelScene;
import com.alrovel.game.graphics.voxel.VoxelSection;
import com.alrovel.game.graphics.voxel.VoxelSectionVisSet;
import com.alrovel.game.graphics.voxel.VoxelShadowId;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DVisSet;
import com.alrovel.game.graphics.voxel.VoxelSpriteView;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewInstance;
import com.alrovel.game.graphics.voxel.VoxelTileDataSupplier;
import com.alrovel.game.graphics.voxel.VoxelTilePosition;
import com.alrovel.game.graphics.voxel.VoxelTileSet;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.game.scene.GameSceneView;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.WallGridData;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.graphics.lights.DirectionalLightShadowMap;
import com.alrovel.pulp.graphics.lights.DirectionalLightSource;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.resources.ShaderProgramResource;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.scene.LightLayerData;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.DirectionalLightData;
import com.alrovel.pulp.graphics.scene.lights.LightDataProvider;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.shapes.Shape;
import com.alrovel.pulp.graphics.utils.ScreenQuad;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.ObjectInstance;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

@AutoDisposable
public class GraphicsScene implements Disposable {

    /**
     * Supplies the voxel scene creation parameters in create() through getCreateParams().
     */
    public final GraphicsScenes type;
    @AutoDispose
    public VoxelScene voxels;
    /**
     * Written by voxels.updateAsyncJobs during checkVoxelSceneUpdates. It is true when that poll
     * delivered new results, and render() then invalidates every light's visibility sets.
     */
    private final Box.Boolean hasVoxelsJobResults = new Box.Boolean(false);
    /**
     * Count of voxel jobs still pending after the latest poll. isVoxelSceneUpdating reads it, and
     * checkVoxelSceneUpdates compares it with the previous poll to detect completion.
     */
    private final Box.Integer numVoxelJobsPending = new Box.Integer(0);
    @AutoDispose
    private WallGridData wallGrid;
    /**
     * Holds the source and target palettes and their blend alpha. update() advances it over time,
     * and it feeds the palette uniforms, effect-sprite tinting and point-light sampling.
     */
    private ColorRampBlend paletteBlend;
    private TimeOfDay timeOfDay;
    private ColorRampPalette globalBlendPalette;
    /**
     * Zero until setGlobalBlendPalette is called. render() slows the animation clock by the factor
     * (1 - alpha), and the value is also packed into the composition effect uniform.
     */
    private float globalBlendAlpha = 0f;
    private float globalBlendShadowEffectSprites = 1f;
    /**
     * Runtime object instances only. addObjects creates one only for objects that carry
     * attributes, and the others exist solely as baked voxels.
     */
    private Array<ObjectInstance> objects = new Array<>();
    private Array<SpriteInstance> sprites = new Array<>();
    /**
     * Shadow id generator. Each next() call hands out a fresh id, so sprites that do not
     * explicitly share an id stay distinguishable in the shadow passes.
     */
    private VoxelShadowId nextShadowId = VoxelShadowId.create();
    private Array<EffectSpriteInstance> effectSprites = new Array<>();
    private Array<EffectSpriteInstance> shadowEffectSprites = new Array<>();

    private DirectionalLightSource directionalLight;
    private Array<PointLightSource> pointLights = new Array<>();
    /**
     * Indices into pointLights, rebuilt by sortPointLights. They stay meaningful only while
     * pointLights is not changed between sorting and the light passes that read them.
     */
    private Array<Integer> visiblePointLights = new Array<>();
    /**
     * Subset of the visible lights whose shadow maps are re-rendered this frame. renderPointLights
     * and postprocessPointLights walk this list, while samplePointLights walks visiblePointLights.
     */
    private Array<Integer> updatedPointLights = new Array<>();
    /**
     * Rotating start offset for sortPointLights. Under reduced update quality it makes alternating
     * frames pick different lights for the update list.
     */
    private int lightSortFrameIndex = 0;

    /**
     * Main scene camera. renderView places it on whole-pixel coordinates, and resizeView sets its
     * size and depth range each frame.
     */
    private final OrthographicCamera camera;
    /**
     * Shadow-world camera. renderView builds its view, combined matrix and frustum by hand from
     * Isometric.shadowView instead of calling update().
     */
    private final OrthographicCamera shadowCamera;
    /**
     * Screen-space camera centred on the render target. It provides the viewport MVP for
     * full-screen quads and viewport-relative passes.
     */
    private final OrthographicCamera viewportCamera;
    private final PixmapRegion spriteColorPixmapRegion = new PixmapRegion();
    /**
     * These regions are scratch storage refilled per sprite by the asset lookups. Their contents
     * hold only until the next lookup, so a caller must read width, height and texture before
     * fetching another sprite.
     */
    private final TextureRegion spriteColorRegion = new TextureRegion();
    private final TextureRegion spriteNormalRegion = new TextureRegion();
    private final TextureRegion spriteDepthRegion = new TextureRegion();
    /**
     * Split of the camera's fractional position after upscaling. UpSample keeps whole output
     * pixels and SubSample keeps the remainder below one pixel. renderView fills these fields and
     * setupPresentProperties sends them to the present shader.
     */
    private float cameraUpSampleX, cameraUpSampleY;
    private float cameraSubSampleX, cameraSubSampleY;
    private float uiCameraUpSampleX, uiCameraUpSampleY;
    private float uiCameraSubSampleX, uiCameraSubSampleY;
    /**
     * Three-stage camera smoothing. The update position is the target taken from the game view,
     * the last update position is lerped towards it, and the render position is lerped towards
     * that.
     */
    private final Vector2 cameraUpdatePosition = new Vector2();
    private final Vector2 cameraLastUpdatePosition = new Vector2();
    private final Vector2 cameraRenderPosition = new Vector2();

    /**
     * Scratch objects shared across the render and pick methods. Any call may overwrite them, so
     * no value survives from one method call to the next.
     */
    private final IntVector3 tmpIVec3 = new IntVector3();
    private final Vector2 tmpVec2 = new Vector2();
    private final Vector3 tmpVec3 = new Vector3();
    private final Matrix4 tmpMatrix = new Matrix4();
    private final Matrix3 tmpMat3 = new Matrix3();
    private final IntBoundingBox tmpAabb = new IntBoundingBox();
    private final Color tmpColor = new Color();
    private final IntRectangle tmpRect = new IntRectangle();
    /**
     * Cube around the camera, rebuilt by renderView and handed to ClipPlanes.update at the start
     * of each shadow sprite pass.
     */
    private final IntBoundingBox clipPlanesAabb = new IntBoundingBox();
    /**
     * Last sprite whose shadow mesh was bound. Runs of instances of the same sprite skip
     * rebinding, and the field is reset to null at the start of each shadow sprite pass.
     */
    private final Box.Reference<VoxelSprite2D> boundSprite = new Box.Reference<>(null);

    private GraphicsSceneSimulation simulation;
    /**
     * Section visibility against the main camera. The Void context is unused because
     * testVisSection reads the camera field directly.
     */
    private VoxelSectionVisSet<Void> sectionVisSet = new VoxelSectionVisSet<>(256, this::testVisSection);
    /**
     * Section visibility for shadows. The context camera is the one given to vis(), which render()
     * passes as shadowCamera.
     */
    private VoxelSectionVisSet<Camera> shadowSectionVisSet = new VoxelSectionVisSet<>(256, this::testVisShadowSection);
    /**
     * Static and dynamic sprite instances are tracked in separate sets. render() fills all four,
     * and the topology and shadow passes draw the static set before the dynamic one.
     */
    private VoxelSprite2DVisSet staticSpriteVisSet = new VoxelSprite2DVisSet(false, 512);
    private VoxelSprite2DVisSet dynamicSpriteVisSet = new VoxelSprite2DVisSet(true, 64);
    private VoxelSprite2DVisSet staticShadowSpriteVisSet = new VoxelSprite2DVisSet(false, 512);
    private VoxelSprite2DVisSet dynamicShadowSpriteVisSet = new VoxelSprite2DVisSet(true, 64);
    private EffectSprite2DVisSet effectSpriteVisSet = new EffectSprite2DVisSet();
    private EffectSprite2DVisSet shadowEffectSpriteVisSet = new EffectSprite2DVisSet();
    private GraphicsSceneFogOfWarComposer fogOfWarComposer;
    private GraphicsSceneUIComposer sceneUIComposer;
    private final Color sceneUITint = new Color(Color.WHITE);
    /**
     * Fog-of-war rectangles grouped by their integer type key. addFogOfWarArea creates a group on
     * first use, and renderFogOfWarAreas draws group by group.
     */
    private final IntMap<Array<GraphicsSceneFogOfWarArea>> fogOfWarAreas = new IntMap<>();
    private final Vector2 compositionEffectProperties = new Vector2(Graphics.defaultSceneEffectProperties);

    /**
     * Animation clock with package visibility. render() advances it by the banked time scaled by
     * (1 - globalBlendAlpha).
     */
    float accumTime = 0f;
    /**
     * Time banked by update() since the last render(). render() consumes it and resets it to zero,
     * so several updates between two renders add up.
     */
    private float accumTimeDelta = 0f;
    private final Sort sort = new Sort();
    /**
     * The two highest decal sort indices seen by addDecals, highest first. A value of -1 means no
     * decal layer has filled that slot yet.
     */
    private final int[] topDecalLayers = { -1, -1 };

    /**
     * When true, addSprites may bake static sprites even while the editor is active.
     */
    public static boolean ALLOW_BAKE_STATIC_SPRITES_IN_EDITOR = false;

    /**
     * The near and far values set here are only initial. resizeView overwrites them every render
     * from the render height and the voxel Z range. All three camera positions start equal, so
     * smoothing begins at rest.
     */
    public GraphicsScene(GraphicsScenes type, ColorRampPalette[] palettes, TimeOfDay timeOfDay, Vector2 cameraPosition) {
        this.type = type;
        paletteBlend = new ColorRampBlend(palettes);
        this.timeOfDay = timeOfDay;
        camera = new OrthographicCamera();
        camera.near = -1f;
        camera.far = 1f;
        shadowCamera = new OrthographicCamera();
        shadowCamera.near = camera.near;
        shadowCamera.far = camera.far;
        viewportCamera = new OrthographicCamera();
        cameraUpdatePosition.set(cameraPosition);
        cameraLastUpdatePosition.set(cameraPosition);
        cameraRenderPosition.set(cameraPosition);
    }

    @Override
    public void dispose() {
        // Point lights carry no @AutoDispose marker, so each one is released here before the
        // annotated fields are disposed.
        Iterables.forEach(pointLights, PointLightSource::dispose);
        AutoDisposer.dispose(this);
    }

    void buildWallGrid(Array<RoomData> rooms, IntBoundingBox visibleAabb) {
        // Replaces any previous grid; the grid is kept only for getWallGrid.
        wallGrid = new WallGridData(rooms, visibleAabb);
    }

    public WallGridData getWallGrid() {
        return wallGrid;
    }

    public void create(IntVector3 origin, IntVector3 size) {
        // The maximum corner is inclusive. For example, origin (0,0,0) with size (64,64,16) gives
        // maxs (63,63,15).
        IntVector3 sceneMins = new IntVector3(origin);
        IntVector3 sceneMaxs = new IntVector3(origin).add(size).sub(IntVector3.ONE);
        // Any earlier voxel scene is replaced without being disposed here.
        voxels = new VoxelScene(sceneMins, sceneMaxs, type.getCreateParams(), true);
    }

    public void prepareWalls() {
        // Expected before addWalls so the voxel scene is ready to receive baked wall voxels.
        voxels.prepareVoxelWalls();
    }

    public void addWalls(int height, Array<IntVector2> tilesXY) {
        voxels.bakeVoxelWalls(height, tilesXY);
    }

    public void addTiles(VoxelTileSet tileSet, IntVector2 setXY, Array<VoxelTilePosition> tilesXY, int sortIndex, VoxelTileDataSupplier tileData) {
        voxels.bakeVoxelTiles(sortIndex, tileSet, setXY, tilesXY, tileData);
    }

    public void addObjects(VoxelSprite object, Array<ObjectInstanceData> instances, int sortIndex, VoxelTileDataSupplier tileData) {
        // Baking receives every instance. The loop below then adds a runtime ObjectInstance only
        // for instances with attributes, and only those take part in
        // renderTopologyObjectInstances.
        voxels.bakeVoxelSprites(sortIndex, object, ArrayUtils.asCollection(instances), tileData);
        Iterables.forEach(instances, instanceData -> {
            // Only objects with attributes also get a dynamic instance
            if (instanceData.attributes.getAttributes().size == 0) {
                return;
            }
            ObjectInstance instance = new ObjectInstance(object, instanceData);
            instance.prepare();
            objects.add(instance);
        });
    }

    public void forEachObject(Consumer<ObjectInstance> consumer) {
        Iterables.forEach(objects, consumer);
    }

    public void addDecals(VoxelDecalBatchSupplier supplier, int sortIndex, VoxelTileDataSupplier tileData) {
        voxels.bakeVoxelDecals(sortIndex, supplier, tileData);
        // Keeps the two largest indices in order. Starting from {-1,-1}: adding 3 gives {3,-1},
        // adding 5 gives {5,3}, and adding 4 gives {5,4}. Adding another 5 gives {5,5}, because it
        // is not above slot 0 but is above slot 1.
        if (sortIndex > topDecalLayers[0]) {
            topDecalLayers[1] = topDecalLayers[0];
            topDecalLayers[0] = sortIndex;
        } else if (sortIndex > topDecalLayers[1]) {
            topDecalLayers[1] = sortIndex;
        }
    }

    /**
     * Index 0 is the highest layer and index 1 the second. With {5,3}, index 1 and offset 2 return
     * 5. An unfilled slot yields offset - 1.
     */
    public int getTopDecalLayerSortIndex(int index, int offset) { return topDecalLayers[index] + offset; }

    public SpriteInstance addSprite(VoxelSprite2D sprite, SpriteInstanceData instanceData, TimeOfDay timeOfDay) {
        // Light visibility sets include sprites, so each one is invalidated before the new sprite
        // joins the list.
        refreshAllLights();
        VoxelShadowId shadowId = nextShadowId.next();
        // Created active and dynamic, so a sprite added this way is never baked into the voxel
        // scene.
        SpriteInstance instance = new SpriteInstance(sprite, instanceData, shadowId, timeOfDay, true, true);
        instance.prepare();
        sprites.add(instance);
        return instance;
    }

    void addSprites(VoxelSprite2D sprite, Array<SpriteInstanceData> instances, TimeOfDay timeOfDay, boolean active) {
        final Array<VoxelSprite2DInstance> staticSprites = new Array<>();
        final boolean disallowBake = sprite.getJsonData().animation.disallowBake;
        final int height = sprite.getJsonData().animation.height;
        // Sprites taller than this many pixels are never baked.
        final int maxHeight = 96;
        // Baking needs an active sprite that is always visible regardless of time of day and has a
        // shadow mesh but no prebuilt mesh. Its data must not forbid baking, its height must stay
        // within maxHeight, and editor mode must be off unless the static flag allows it.
        final boolean canBakeSprite = active &&
                timeOfDay == TimeOfDay.Always &&
                sprite.canRenderShadowMesh() &&
                !sprite.isPrebuiltMesh() &&
                (ALLOW_BAKE_STATIC_SPRITES_IN_EDITOR || !PulpHero.isInEditorMode) &&
                !disallowBake &&
                height <= maxHeight;
        Iterables.forEach(instances, instanceData -> {
            VoxelShadowId shadowId = nextShadowId.next();
            // Instances with attributes are dynamic and keep their own update path.
            boolean dynamic = instanceData.attributes.getAttributes().size > 0;
            SpriteInstance instance = new SpriteInstance(sprite, instanceData, shadowId, timeOfDay, active, dynamic);
            // The animation time is randomised after prepare() so identical instances do not
            // animate in lockstep.
            instance.prepare();
            instance.randomizeAnimationTime();
            sprites.add(instance);
            // Beyond the per-sprite checks, an instance is baked only if it is static and does not
            // share its shadow id with another instance.
            boolean canBake = canBakeSprite && !instance.isDynamic() && !instance.isSharedShadowId();
            if (canBake) {
                instance.setBaked(true);
                staticSprites.add(instance);
            }
        });
        // Baked instances stay in the sprites list as well. setBaked marks them, and the voxel
        // scene draws their static copies with sort index -1.
        voxels.bakeStaticSprites2D(-1, ArrayUtils.asCollection(staticSprites));
    }

    public boolean removeSprite(SpriteInstance instance) {
        return removeSprite(instance, true);
    }

    /**
     * With identity true, the instance is matched by reference; with false, by equals, as libGDX
     * Array.removeValue does. Light visibility sets are invalidated first because they may
     * reference the sprite.
     */
    public boolean removeSprite(SpriteInstance instance, boolean identity) {
        refreshAllLights();
        return sprites.removeValue(instance, identity);
    }

    /**
     * Only instances for which the filter returns true take the new time of day; the others keep
     * theirs.
     */
    public void refreshSprites(TimeOfDay timeOfDay, Predicate<SpriteInstance> filter) {
        Iterables.forEach(sprites, instance -> {
            if (!filter.test(instance)) {
                return;
            }
            instance.setTimeOfDay(timeOfDay);
        });
    }

    public void forEachSprite(Consumer<? super VoxelSprite2DInstance> consumer) {
        Iterables.forEach(sprites, consumer);
    }

    public void forEachSpriteReverse(Consumer<? super VoxelSprite2DInstance> consumer) {
        // Walks from the last instance to the first, so later additions are visited first.
        for(int i = sprites.size - 1; i >= 0; i--) {
            consumer.accept(sprites.get(i));
        }
    }

    public void setSpriteShadowUnique(VoxelSprite2DInstance instance) {
        // Takes a fresh id, so the instance no longer matches any sharing partner.
        instance.setShadowIdUnique(nextShadowId.next());
    }

    public void setSpriteShadowShared(VoxelSprite2DInstance instance, VoxelSprite2DInstance other) {
        // The instance takes over the shadow id of other. cleanupSpriteShadowShares later turns
        // ids that end up with a single holder back into unique ones.
        instance.setShadowIdShared(other);
    }

    /**
     * Checks each instance with a shared shadow id against every other instance, which takes
     * quadratic time. If none of them still holds the same shared id, the instance receives a
     * fresh unique id from nextShadowId.
     */
    public void cleanupSpriteShadowShares() {
        for (int i = 0; i < sprites.size; ++i) {
            VoxelSprite2DInstance instance = sprites.get(i);
            if (instance.isSharedShadowId()) {
                boolean shared = false;
                for (int j = 0; j < sprites.size; ++j) {
                    if (i == j) {
                        continue;
                    }
                    VoxelSprite2DInstance other = sprites.get(j);
                    if (instance.isSameSharedShadowId(other)) {
                        shared = true;
                        break;
                    }
                }
                if (!shared) {
                    instance.setShadowIdUnique(nextShadowId.next());
                }
            }
        }
    }

    public void reorderSpriteAssets() {
        // The predicate returns true for sprite assets used by at least one instance, matched by
        // resource name. reorderLoadAsync gets that result for every sprite asset.
        Graphics.assets.spriteData.reorderLoadAsync(sprite -> {
            for (SpriteInstance instance : sprites) {
                if (instance.getSprite().getResourceName().equals(sprite.getResourceName())) {
                    return true;
                }
            }
            return false;
        });
    }

    public EffectSpriteInstance addEffectSprite(EffectSprite2D effectSprite, EffectSpriteInstanceData instanceData, EffectSpriteBlendMode blendMode, TimeOfDay timeOfDay) {
        // Instances added one at a time are always active, while addEffectSprites lets the caller
        // choose.
        EffectSpriteInstance instance = new EffectSpriteInstance(effectSprite, instanceData, blendMode, timeOfDay, true);
        effectSprites.add(instance);
        return instance;
    }

    public void addEffectSprites(EffectSprite2D sprite, Array<EffectSpriteInstanceData> instances, EffectSpriteBlendMode blendMode, TimeOfDay timeOfDay, boolean active) {
        Iterables.forEach(instances, instanceData -> effectSprites.add(new EffectSpriteInstance(sprite, instanceData, blendMode, timeOfDay, active)));
    }

    public boolean removeEffectSprite(EffectSpriteInstance instance) {
        return effectSprites.removeValue(instance, true);
    }

    public boolean removeEffectSprite(EffectSpriteInstance instance, boolean identity) {
        return effectSprites.removeValue(instance, identity);
    }

    public void refreshEffectSprites(EffectSpriteBlendMode blendMode, TimeOfDay timeOfDay, Predicate<EffectSpriteInstance> filter) {
        Iterables.forEach(effectSprites, instance -> {
            if (!filter.test(instance)) {
                return;
            }
            instance.setBlendMode(blendMode);
            instance.setTimeOfDay(timeOfDay);
        });
    }

    public void forEachEffectSprite(Consumer<EffectSpriteInstance> consumer) {
        Iterables.forEach(effectSprites, consumer);
    }

    public void forEachEffectSpriteReverse(Consumer<EffectSpriteInstance> consumer) {
        for(int i = effectSprites.size - 1; i >= 0; i--) {
            consumer.accept(effectSprites.get(i));
        }
    }

    public EffectSpriteInstance addShadowEffectSprite(EffectSprite2D sprite, EffectSpriteInstanceData instanceData, EffectSpriteBlendMode blendMode, TimeOfDay timeOfDay) {
        // Shadow effect sprites live in their own list. They get their own visibility set and are
        // drawn by renderShadowEffectSprites without palette blending.
        EffectSpriteInstance instance = new EffectSpriteInstance(sprite, instanceData, blendMode, timeOfDay, true);
        shadowEffectSprites.add(instance);
        return instance;
    }

    public boolean removeShadowEffectSprite(EffectSpriteInstance instance) {
        return shadowEffectSprites.removeValue(instance, true);
    }

    public void forEachShadowEffectSprite(Consumer<EffectSpriteInstance> consumer) {
        Iterables.forEach(shadowEffectSprites, consumer);
    }

    /**
     * The parameter shadows the field, so the field is reached as this.sprites. The output array
     * is cleared first, and the result is true when at least one instance was hit.
     */
    public boolean pickSprites(Array<SpriteInstance> sprites, IntVector3 pickPosition) {
        sprites.clear();
        // Only the origin of the shared tmpRect is moved to the pick XY; its dimensions stay
        // whatever they already hold.
        tmpRect.orig.set(pickPosition.x, pickPosition.y);
        Iterables.forEach(this.sprites, instance -> {
            if (intersectsSprite(instance, tmpRect)) {
                sprites.add(instance);
            }
        });
        return sprites.size > 0;
    }

    public boolean intersectsSprite(SpriteInstance instance, IntRectangle boundingBox) {
        // Inactive instances are never hit. For active ones the AABB is computed with
        // spriteColorRegion as scratch.
        if (!instance.isActive()) {
            return false;
        }
        instance.getAabb(tmpAabb, spriteColorRegion);
        return tmpAabb.intersects(boundingBox);
    }

    /**
     * The caller supplies the scratch rectangle. It is sized to each effect sprite, placed at its
     * position and aligned before the pick XY is tested, and the output is cleared first.
     */
    public boolean pickEffectSprites(Array<EffectSpriteInstance> pickInstances, IntVector3 pickPosition, IntRectangle tmpRect) {
        pickInstances.clear();
        Iterables.forEach(effectSprites, instance -> {
            tmpRect.dims.set(instance.getDimensions());
            instance.getPosition(tmpRect.orig);
            tmpRect.align();
            if (tmpRect.contains(pickPosition.x, pickPosition.y)) {
                pickInstances.add(instance);
            }
        });
        return pickInstances.size > 0;
    }

    public void setDirectionalLight(DirectionalLightData light) {
        // Replaces any previous directional light. Later light passes read this field without a
        // null check.
        directionalLight = new DirectionalLightSource(light, true);
    }

    public void forDirectionalLight(Consumer<DirectionalLightSource> consumer) {
        consumer.accept(directionalLight);
    }

    public PointLightSource addPointLight(PointLightData light, TimeOfDay timeOfDay) {
        // A light added singly is updated at once, while lights from addPointLights wait for the
        // next update().
        PointLightSource lightSource = new PointLightSource(light, timeOfDay, true);
        lightSource.update();
        pointLights.add(lightSource);
        return lightSource;
    }

    public void addPointLights(LightLayerData layerData) {
        Iterables.forEach(layerData.pointLights, lightData -> {
            // Each light takes the layer's time of day and visibility flag rather than per-light
            // values.
            PointLightSource lightSource = new PointLightSource(lightData, layerData.timeOfDay, layerData.visible);
            pointLights.add(lightSource);
        });
    }

    public boolean removePointLight(PointLightSource light) {
        // The light is disposed even if it is not found in the list. The return value only reports
        // whether it was removed.
        light.dispose();
        return pointLights.removeValue(light, true);
    }

    public void refreshPointLights(TimeOfDay timeOfDay, Predicate<PointLightSource> filter) {
        Iterables.forEach(pointLights, instance -> {
            if (!filter.test(instance)) {
                return;
            }
            instance.setTimeOfDay(timeOfDay);
        });
    }

    public void forEachPointLight(Consumer<PointLightSource> consumer) {
        Iterables.forEach(pointLights, consumer);
    }

    public void forAllLights(Consumer<LightSource> consumer) {
        // The directional light is visited first, then the point lights in list order.
        forDirectionalLight(consumer::accept);
        forEachPointLight(consumer::accept);
    }

    public void refreshAllLights() {
        // Both flags are set for every light, so all of them rebuild their visibility on their
        // next vis() call.
        forAllLights(lightSource -> lightSource.invalidateVisSets(true, true));
    }

    public boolean pickLights(Array<LightSource> lights, IntVector3 pickPosition, Vector3 pickScale, Ray tmpRay) {
        lights.clear();

        // The pick ray starts at the top of the voxel scene, above the pick XY, and points
        // straight down along -Z. pickScale is passed to each point light's intersection test.
        tmpRay.origin.set(pickPosition.x, pickPosition.y, voxels.getMaxs().z);
        tmpRay.direction.set(0, 0, -1);

        Shape shape = Graphics.assets.shapes.get("sphere");
        for (PointLightSource light : pointLights) {
            if (light.intersectRay(tmpRay, pickScale)) {
                lights.add(light);
            }
        }
        return lights.size > 0;
    }

    public int getNumberOfShadowCastingPointLights() {
        int count = 0;
        for (PointLightSource light : pointLights) {
            if (light.castsShadow()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The index counts only shadow-casting lights, in list order. With lights [A no shadow, B
     * shadow, C shadow], index 0 returns B and index 1 returns C. Any index past the last caster
     * returns null.
     */
    public PointLightSource getNthShadowCastingPointLight(int index) {
        int count = 0;
        for (PointLightSource light : pointLights) {
            if (light.castsShadow()) {
                if (count == index) {
                    return light;
                }
                ++count;
            }
        }
        return null;
    }

    void compileVoxelScene(IntBoundingBox aabb) {
        // The BVH and mesh instances are built first, and only then are the voxel jobs for the
        // given box submitted to the shared executor. checkVoxelSceneUpdates and render() later
        // pick up their results.
        voxels.buildBVHAndMeshInstances();
        voxels.execute(Graphics.executor, aabb);
    }

    void createSimulation(boolean animated, Array<AreaEffectSpawn> effects) {
        // The simulation must exist before any area effect is added, because addAreaEffect and
        // removeAreaEffect forward to it directly.
        simulation = new GraphicsSceneSimulation(this, animated);
        Iterables.forEach(effects, this::addAreaEffect);
    }

    public void addAreaEffect(AreaEffectSpawn effect) {
        simulation.addAreaEffect(effect);
    }

    public void removeAreaEffect(IntVector2 position) {
        simulation.removeAreaEffect(position);
    }

    public void update(float timeDelta) {
        // Time is banked for render(), which decides how much of it advances the animation clock.
        accumTimeDelta += timeDelta;
        simulation.act(timeDelta);
        paletteBlend.update(timeDelta);
        for (SpriteInstance sprite : sprites) {
            // Sprites hidden at the current time of day do not advance their state.
            if (!sprite.isVisibleAtTimeOfDay(timeOfDay)) {
                continue;
            }
            sprite.update(timeDelta);
        }
        Iterables.forEach(pointLights, PointLightSource::update);
    }

    public int checkVoxelSceneUpdates() {
        // The previous pending count is kept to detect when the job queue drains.
        int lastNumPending = this.numVoxelJobsPending.get();
        // Attempt to check if anything changed
        hasVoxelsJobResults.set(false);
        // Both boxes are reset before polling, so after updateAsyncJobs they describe this poll
        // only.
        numVoxelJobsPending.set(0);
        voxels.updateAsyncJobs(Graphics.executor, hasVoxelsJobResults, numVoxelJobsPending);
        int currNumPending = this.numVoxelJobsPending.get();
        // Once the job finishes we can stop the profiler event
        if (lastNumPending != 0 && currNumPending == 0) {
            PulpHero.events.signal(e -> e.name = "compile.graphics.scene", ProfileStopEvent.class, EventHandler.SignalMode.IMMEDIATE);
        }
        return currNumPending;
    }

    public boolean isVoxelSceneUpdating() {
        return numVoxelJobsPending.get() > 0;
    }

    public void render(float alpha, GraphicsSceneView view, boolean blockOnUpdates) {
        // Everything update() banked since the last render is used as this frame's delta. For
        // example, 0.1 s with globalBlendAlpha 0.25 advances accumTime by 0.075.
        float timeDelta = accumTimeDelta;
        // the animation time accumulator advances less while a global blend is active
        accumTime += timeDelta * (1f - globalBlendAlpha);
        accumTimeDelta = 0f;

        // Poll the voxel jobs, optionally blocking until none are pending
        do {
            // Attempt to check if anything changed
            checkVoxelSceneUpdates();
            if (hasVoxelsJobResults.get()) {
                // New voxel results invalidate the light visibility sets
                refreshAllLights();
            }
            // Looping repeats only while the caller asked to block and jobs are still pending.
            // Once either is false, the loop exits after the current poll.
            blockOnUpdates &= isVoxelSceneUpdating();
        } while (blockOnUpdates);

        // Update cameras
        resizeView(view.getRenderWidth(), view.getRenderHeight());
        renderView(timeDelta, view.getPixelUpscale(0));
        // Do scene visibility for all cameras
        sectionVisSet.invalidate();
        // VERY_LARGE puts the whole scene under consideration, so only testVisSection's frustum
        // check decides visibility.
        sectionVisSet.vis(voxels, IntBoundingBox.VERY_LARGE, null);
        vis(staticSpriteVisSet);
        vis(dynamicSpriteVisSet);
        // Each effect sprite is tested as a flat box centred on its rectangle at its height. A
        // sprite at (10,20) with dimensions (8,6) becomes a box centred at (14,23) with half
        // extents (4,3) and zero depth.
        effectSpriteVisSet.vis(timeDelta, effectSprites, camera,
                // Sort effect sprites by their blend mode
                instance -> instance.getBlendMode().ordinal(),
                (instance, camera) -> {
                    // Check if visible at game state
                    if (!instance.isVisibleAtTimeOfDay(timeOfDay)) {
                        return false;
                    }
                    // Check if visible within camera bounds
                    instance.getPosition(tmpVec2);
                    final IntVector2 dims = instance.getDimensions();
                    final int height = instance.getHeight();
                    final float wh = 0.5f * dims.x;
                    final float hh = 0.5f * dims.y;
                    final float x = tmpVec2.x + wh;
                    final float y = tmpVec2.y + hh;
                    return camera.frustum.boundsInFrustum(x, y, height, wh, hh, 0f);
                });
        // Shadow effect sprites are culled with the main camera, exactly as regular effect sprites
        // are.
        shadowEffectSpriteVisSet.vis(timeDelta, shadowEffectSprites, camera,
                // Sort effect sprites by their blend mode
                instance -> instance.getBlendMode().ordinal(),
                (instance, camera) -> {
                    // Check if visible at game state
                    if (!instance.isVisibleAtTimeOfDay(timeOfDay)) {
                        return false;
                    }
                    // Check if visible within camera bounds
                    instance.getPosition(tmpVec2);
                    final IntVector2 dims = instance.getDimensions();
                    final int height = instance.getHeight();
                    final float wh = 0.5f * dims.x;
                    final float hh = 0.5f * dims.y;
                    final float x = tmpVec2.x + wh;
                    final float y = tmpVec2.y + hh;
                    return camera.frustum.boundsInFrustum(x, y, height, wh, hh, 0f);
                });
        shadowSectionVisSet.invalidate();
        // The context camera given here becomes the camera argument of testVisShadowSection.
        shadowSectionVisSet.vis(voxels, IntBoundingBox.VERY_LARGE, shadowCamera);
        visShadows(staticShadowSpriteVisSet);
        visShadows(dynamicShadowSpriteVisSet);

        // Update render state for all visible entities
        if (!VisSet.debugSkipVisUpdates) {
            // Effect sprites are consumed only after the sprite visibility sets above are filled,
            // because their update reads the static and dynamic sets.
            effectSpriteVisSet.accept(instance -> consumeEffectSprite(timeDelta, instance));
            shadowEffectSpriteVisSet.accept(instance -> consumeEffectSprite(timeDelta, instance));
        }
    }

    /**
     * Sections without a topology mesh are never visible. Otherwise the section box is tested
     * using integer halves; a dimension of 33 gives half 16 and a centre at origin plus 16.
     */
    private boolean testVisSection(Void ctx, VoxelSection section) {
        if (!section.canRenderTopologyMesh()) {
            return false;
        }
        final IntBoundingBox aabb = section.aabb;
        final int halfX = aabb.dims.x >> 1;
        final int halfY = aabb.dims.y >> 1;
        final int halfZ = aabb.dims.z >> 1;
        final int cx = aabb.orig.x + halfX;
        final int cy = aabb.orig.y + halfY;
        final int cz = aabb.orig.z + halfZ;
        return camera.frustum.boundsInFrustum(cx, cy, cz, halfX, halfY, halfZ);
    }

    /**
     * Uses the section's shadow AABB in float halves. The XY extents are widened by 64 units so
     * casters slightly outside the view still count.
     */
    private boolean testVisShadowSection(Camera camera, VoxelSection section) {
        if (!section.canRenderShadowMesh()) {
            return false;
        }
        final IntBoundingBox aabb = section.shadowAabb;
        final float hx = 0.5f * aabb.dims.x;
        final float hy = 0.5f * aabb.dims.y;
        final float hz = 0.5f * aabb.dims.z;
        final float cx = aabb.orig.x + hx;
        final float cy = aabb.orig.y + hy;
        final float cz = aabb.orig.z + hz;
        // The XY extents are padded by a fixed margin
        return camera.frustum.boundsInFrustum(cx, cy, cz, hx + 64f, hy + 64f, hz);
    }

    private void vis(VoxelSprite2DVisSet visSet) {
        visSet.invalidate();
        // Each instance is tested with its current animation frame's color region. The box is
        // centred at half the region height above the geometry position, in both Y and Z, with
        // integer half extents; a 15 by 32 region gives half extents 7, 16 and 16.
        visSet.vis(sprites, camera, (camera, instance) -> {
            // Check if visible at game state
            if (!instance.isVisibleAtTimeOfDay(timeOfDay)) {
                return false;
            }

            VoxelSprite2D sprite = instance.getSprite();
            int animationFrame = instance.getAnimationFrame();
            Graphics.assets.getSpriteColorIndexMapRegion(spriteColorRegion, sprite, animationFrame);

            final int width = spriteColorRegion.getRegionWidth();
            final int height = spriteColorRegion.getRegionHeight();
            instance.getPositionAndDepthOffset(tmpIVec3);
            Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
            return camera.frustum.boundsInFrustum(
                    tmpIVec3.x,
                    tmpIVec3.y + (height/2),
                    tmpIVec3.z + (height/2),
                    width / 2,
                    height / 2,
                    height / 2);
        });
    }

    private void visShadows(VoxelSprite2DVisSet visSet) {
        visSet.invalidate();
        // Only instances visible at the current time of day are tested. Their shadow AABB is
        // shifted by the instance position and checked against shadowCamera with the same 64-unit
        // XY padding as shadow sections.
        visSet.visShadows(sprites, false,
                instance -> instance.isVisibleAtTimeOfDay(timeOfDay),
                (aabb, position) -> {
                    final float hx = 0.5f * aabb.dims.x;
                    final float hy = 0.5f * aabb.dims.y;
                    final float hz = 0.5f * aabb.dims.z;
                    final float cx = position.x + aabb.orig.x + hx;
                    final float cy = position.y + aabb.orig.y + hy;
                    final float cz = position.z + aabb.orig.z + hz;
                    return shadowCamera.frustum.boundsInFrustum(cx, cy, cz, hx + 64f, hy + 64f, hz);
                });
    }

    private void consumeEffectSprite(float timeDelta, EffectSprite2DInstance<?> effectSpriteInstance) {
        // The callback rejects a point when a fog-of-war composer is set and reports that point as
        // hidden. Without a composer every point passes.
        effectSpriteInstance.update(timeDelta, voxels, staticSpriteVisSet, dynamicSpriteVisSet, tmpAabb, this::getPixmapRegionFromSprite, spriteColorPixmapRegion, (self, x, y, height) -> {
            // Ignore if we're hidden behind the fog of war
            if (fogOfWarComposer != null && fogOfWarComposer.isHiddenInFogOfWar(x, y)) {
                return false;
            }
            return true;
        });
    }

    private void getPixmapRegionFromSprite(VoxelSprite2DInstance spriteInstance, PixmapRegion spriteRegion) {
        // Fills the region for the instance's current animation frame.
        spriteInstance.getSprite().getPixmapRegion(spriteInstance.getAnimationFrame(), spriteRegion);
    }

    void renderEditorScene(EditorUIRenderer ui) {
        ui.renderEditorSceneView(camera);
    }

    void renderEditorUI(EditorUIRenderer ui, OrthographicCamera uiCamera) {
        ui.renderEditorUIView(uiCamera, camera);
    }

    public boolean isPaletteBlendActive() {
        // A blend counts as active while more than about a millisecond of its duration remains.
        return paletteBlend.getBlendDurationLeft() >= 0.001f;
    }

    public void blendToPalette(ColorRampPalette[] palettes, TimeOfDay timeOfDay, float duration) {
        paletteBlend.blendTo(palettes, duration);
        // A null time of day keeps the current one; the palette blend starts regardless.
        if (timeOfDay != null) {
            this.timeOfDay = timeOfDay;
        }
    }

    public void setPaletteBlendTo(ColorRampPalette[] sources, ColorRampPalette[] targets, TimeOfDay timeOfDay, float alpha) {
        // Slot 0 of each array is required. Slots 1 to 3 map to the fog-of-war, exp and fog-of-war
        // exp palettes, and a missing or null slot leaves that palette as it was. The alpha is set
        // directly, with no timed blend.
        paletteBlend.source = sources[0];
        if (sources.length > 1 && sources[1] != null) {
            paletteBlend.fowSource = sources[1];
        }
        if (sources.length > 2 && sources[2] != null) {
            paletteBlend.sourceExp = sources[2];
        }
        if (sources.length > 3 && sources[3] != null) {
            paletteBlend.fowSourceExp = sources[3];
        }
        paletteBlend.target = targets[0];
        if (targets.length > 1 && targets[1] != null) {
            paletteBlend.fowTarget = targets[1];
        }
        if (targets.length > 2 && targets[2] != null) {
            paletteBlend.targetExp = targets[2];
        }
        if (targets.length > 3 && targets[3] != null) {
            paletteBlend.fowTargetExp = targets[3];
        }
        paletteBlend.alpha = alpha;
        if (timeOfDay != null) {
            this.timeOfDay = timeOfDay;
        }
    }

    public void setSceneUITint(IntColor src, IntColor dst, float alpha) {
        // Each channel is lerped in 0 to 255 space and then scaled to 0 to 1. With src r 255, dst
        // r 0 and alpha 0.25 the result is 191.25 / 255, about 0.75.
        sceneUITint.set(
                ((1f - alpha) * src.r + alpha * dst.r) / 255f,
                ((1f - alpha) * src.g + alpha * dst.g) / 255f,
                ((1f - alpha) * src.b + alpha * dst.b) / 255f,
                ((1f - alpha) * src.a + alpha * dst.a) / 255f
        );
    }

    void renderColorPalette(Consumer<ColorRampBlend> consumer) {
        consumer.accept(paletteBlend);
    }

    void setColorPaletteUniforms(ShaderProgram program, int paletteRampSizeUniform) {
        // Packs ramp counts into one vec4 in this order: source, fog-of-war source, target,
        // fog-of-war target.
        program.setUniformf(paletteRampSizeUniform,
                paletteBlend.source.getNumRamps(),
                paletteBlend.fowSource.getNumRamps(),
                paletteBlend.target.getNumRamps(),
                paletteBlend.fowTarget.getNumRamps());
    }

    void renderTopologyMeshInstances(ShaderProgram program, int mvpUniform) {
        program.setUniformMatrix(mvpUniform, camera.combined);
        // Draws only the sections that passed testVisSection in the latest render().
        voxels.renderTopologyMeshInstances(program, sectionVisSet);
    }

    /**
     * Draws runtime objects through the batch, one quad per instance, tinted by the chosen color
     * channel. Only instances accepted by the predicate are drawn.
     */
    void renderTopologyObjectInstances(ShaderProgram program, int mvpUniform, int textureUniform, VoxelSprite2DBatch batch, ColorChannel colorChannel, int offsetZ, Predicate<VoxelSpriteViewInstance> predicate) {
        program.setUniformMatrix(mvpUniform, camera.combined);

        // The page index starts at -1, so the first drawn instance always binds its texture.
        Box.Integer currentPageIndex = Box.borrowInteger();
        currentPageIndex.set(-1);
        batch.begin(program);
        Iterables.forEach(objects, instance -> {
            if (!predicate.test(instance)) {
                return;
            }
            VoxelSpriteView view = instance.getView();
            VoxelSprite sprite = view.sprite;
            int pageIndex = sprite.getAtlasPageIndex();
            view.getColorIndexMapTexture(spriteColorRegion, Graphics.assets.editorObjectTextures);
            if (currentPageIndex.get() != pageIndex) {
                // Queued quads are flushed before a new atlas page is bound so they keep the
                // texture they were queued with. Sorting objects by page would reduce flushes.
                batch.flush();
                spriteColorRegion.getTexture().bind(0);
                currentPageIndex.set(pageIndex);
            }

            final int width = spriteColorRegion.getRegionWidth();
            final int height = spriteColorRegion.getRegionHeight();
            view.convertToGeometryWorldPosition(tmpIVec3, instance.getPosition());
            batch.draw(
                    spriteColorRegion,
                    tmpIVec3.x,
                    tmpIVec3.y,
                    tmpIVec3.z - offsetZ,
                    width,
                    height,
                    height,
                    instance.getColor(colorChannel));
        });
        batch.end();
        // Every borrowed box is released before returning.
        Box.releaseInteger();
    }

    // This renderer assumes the shader program is already bound
    void renderTopologySpriteInstances(ShaderProgram program, int mvpUniform, int textureUniform, int normalsUniform, int depthUniform, VoxelSprite2DBatch batch) {
        // Uniforms are set without binding the program, which the caller must already have done.
        program.setUniformMatrix(mvpUniform, camera.combined);

        Box.Boolean currentAnimated = Box.borrowBoolean(); currentAnimated.set(false);
        Box.Integer currentPageIndex = Box.borrowInteger(); currentPageIndex.set(-1);
        batch.begin(program);
        // Static instances are drawn before dynamic ones. The shared state boxes let texture
        // bindings carry over from one set to the other.
        staticSpriteVisSet.accept(instance -> renderTopologySpriteInstance(instance, batch, currentAnimated, currentPageIndex));
        dynamicSpriteVisSet.accept(instance -> renderTopologySpriteInstance(instance, batch, currentAnimated, currentPageIndex));
        batch.end();
        Box.releaseInteger();
        Box.releaseBoolean();
    }

    /**
     * Draws one visible sprite with its color, normal and depth maps on texture units 0, 1 and 2.
     * Sprites with a separate mesh are left to renderTopologyTriangleMeshInstances.
     */
    private void renderTopologySpriteInstance(VoxelSprite2DInstance instance, VoxelSprite2DBatch batch, Box.Boolean currentAnimated, Box.Integer currentPageIndex) {
        VoxelSprite2D sprite = instance.getSprite();
        int pageIndex = sprite.getAtlasPageIndex();
        if (sprite.getSeparateMesh() != null) {
            return;
        }
        final boolean animated = sprite.hasAnimation();
        int animationFrame = instance.getAnimationFrame();
        Graphics.assets.getSpriteColorIndexMapRegion(spriteColorRegion, sprite, animationFrame);
        Graphics.assets.getSpriteNormalMapRegion(spriteNormalRegion, sprite, animationFrame);
        Graphics.assets.getSpriteDepthMapRegion(spriteDepthRegion, sprite, animationFrame);
        // All three units are rebound when the atlas page changes, or when the animated flag
        // differs from the sprites drawn before. The batch is flushed first.
        if (currentAnimated.get() != animated || currentPageIndex.get() != pageIndex) {
            batch.flush();
            spriteDepthRegion.getTexture().bind(2);
            spriteNormalRegion.getTexture().bind(1);
            spriteColorRegion.getTexture().bind(0);
            currentAnimated.set(animated);
            currentPageIndex.set(pageIndex);
        }

        final int width = spriteColorRegion.getRegionWidth();
        final int height = spriteColorRegion.getRegionHeight();
        // The fold is the number of rows, counted from the base, drawn flat at depth 0. The rows
        // above it stand up with depth.
        final int fold = instance.getPositionAndDepthOffset(tmpIVec3);
        Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
        // With a depth map the scalar is 1 and the geometric depth is 0, leaving depth to the map.
        // Without one, depth is height minus fold; a 32-row sprite with fold 8 gets depth 24.
        final float scalar = sprite.useDepthMap(animationFrame) ? 1f : 0f;
        final float depth = (1f - scalar) * (height - fold);
        final boolean mirrored = instance.isMirrored();
        final boolean flipped = instance.isFlipped();
        final float rotate = instance.getRotate();
        final IntVector2 rotationOrigin  = instance.getRotationOrigin();
        // The anchor starts at the horizontal centre. Mirroring negates scaleX and moves the
        // anchor one pixel left, so a 16-wide sprite uses anchorX 7.
        int anchorX = width / 2;
        float scaleX = mirrored ? -1f : 1f;
        if (mirrored) {
            --anchorX;
        }
        // Flipped sprites use scaleY -1 and anchor at their top row, height - 1, which shifts y by
        // the same amount.
        int anchorY = flipped ? height - 1 : 0;
        float scaleY = flipped ? -1f : 1f;
        float x = tmpIVec3.x - anchorX;
        float y = tmpIVec3.y + anchorY;
        // The rotation origin replaces anchorX only after x has been computed, so rotation pivots
        // there without moving the sprite's placement.
        if (rotate != 0f) {
            anchorX = rotationOrigin.x;
        }
        final int shadowId = instance.getShadowId();
        if (fold == 0) {
            batch.drawSprite(
                    spriteColorRegion,
                    x,
                    y,
                    tmpIVec3.z,
                    anchorX,
                    rotationOrigin.y,
                    width,
                    height,
                    depth,
                    scalar,
                    scaleX,
                    scaleY,
                    rotate,
                    shadowId);
        } else {
            // The V range is split at the fold fraction. With v 0, v2 1, height 32 and fold 8, vf
            // is 0.25: the raised part uses V 0 to 0.25 over height - fold rows at y + fold, and
            // the flat part uses V 0.25 to 1 over fold rows.
            float v = spriteColorRegion.getV();
            float v2 = spriteColorRegion.getV2();
            float vf = v + (v2 - v) * ((float)fold / height);
            spriteColorRegion.setV(v);
            spriteColorRegion.setV2(vf);
            batch.drawSprite(
                    spriteColorRegion,
                    x,
                    y + fold,
                    tmpIVec3.z,
                    anchorX,
                    rotationOrigin.y,
                    width,
                    height - fold,
                    depth,
                    scalar,
                    scaleX,
                    scaleY,
                    rotate,
                    shadowId);
            // The remaining V range is drawn with zero depth. After this call the region is left
            // with V set to vf, so later users must refill it.
            spriteColorRegion.setV(vf);
            spriteColorRegion.setV2(v2);
            batch.drawSprite(
                    spriteColorRegion,
                    x,
                    y,
                    tmpIVec3.z,
                    anchorX,
                    rotationOrigin.y,
                    width,
                    fold,
                    0,
                    scalar,
                    scaleX,
                    scaleY,
                    rotate,
                    shadowId);
        }
    }

    /**
     * Color-channel variant for sprites accepted by the predicate. It binds only the color map,
     * uses the NONE shadow id, and tints each quad with the instance's channel color.
     */
    void renderTopologySpriteInstances(ShaderProgram program, int mvpUniform, int textureUniform, VoxelSprite2DBatch batch, ColorChannel colorChannel, Predicate<VoxelSprite2DInstance> predicate) {
        program.setUniformMatrix(mvpUniform, camera.combined);

        Box.Boolean currentAnimated = Box.borrowBoolean(); currentAnimated.set(false);
        Box.Integer currentPageIndex = Box.borrowInteger(); currentPageIndex.set(-1);
        batch.begin(program);
        staticSpriteVisSet.accept(instance -> renderTopologySpriteInstance(instance, batch, colorChannel, predicate, currentAnimated, currentPageIndex));
        dynamicSpriteVisSet.accept(instance -> renderTopologySpriteInstance(instance, batch, colorChannel, predicate, currentAnimated, currentPageIndex));
        batch.end();
        Box.releaseInteger();
        Box.releaseBoolean();
    }

    private void renderTopologySpriteInstance(VoxelSprite2DInstance instance, VoxelSprite2DBatch batch, ColorChannel colorChannel, Predicate<VoxelSprite2DInstance> predicate, Box.Boolean currentAnimated, Box.Integer currentPageIndex) {
        if (!predicate.test(instance)) {
            return;
        }
        VoxelSprite2D sprite = instance.getSprite();
        int pageIndex = sprite.getAtlasPageIndex();
        if (sprite.getSeparateMesh() != null) {
            return;
        }
        final boolean animated = sprite.hasAnimation();
        int animationFrame = instance.getAnimationFrame();
        Graphics.assets.getSpriteColorIndexMapRegion(spriteColorRegion, sprite, animationFrame);
        if (currentAnimated.get() != animated || currentPageIndex.get() != pageIndex) {
            batch.flush();
            spriteColorRegion.getTexture().bind(0);
            currentAnimated.set(animated);
            currentPageIndex.set(pageIndex);
        }

        final int width = spriteColorRegion.getRegionWidth();
        final int height = spriteColorRegion.getRegionHeight();
        final int fold = instance.getPositionAndDepthOffset(tmpIVec3);
        Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
        final boolean mirrored = instance.isMirrored();
        final boolean flipped = instance.isFlipped();
        final float rotate = instance.getRotate();
        final IntVector2 rotationOrigin  = instance.getRotationOrigin();
        int anchorX = width / 2;
        float scaleX = mirrored ? -1f : 1f;
        if (mirrored) {
            --anchorX;
        }
        int anchorY = flipped ? height - 1 : 0;
        float scaleY = flipped ? -1f : 1f;
        float x = tmpIVec3.x - anchorX;
        float y = tmpIVec3.y + anchorY;
        if (rotate != 0) {
            anchorX = rotationOrigin.x;
        }
        // No shadow id is written in this pass.
        final int shadowId = VoxelShadowId.NONE.getId();
        if (fold == 0) {
            // Here the full height is passed as depth and the scalar is 0, unlike the shaded pass,
            // which lets a depth map take over.
            batch.drawSprite(
                    spriteColorRegion,
                    x,
                    y,
                    tmpIVec3.z,
                    anchorX,
                    rotationOrigin.y,
                    width,
                    height,
                    height,
                    0f,
                    scaleX,
                    scaleY,
                    rotate,
                    shadowId,
                    instance.getColor(colorChannel));
        } else {
            float v = spriteColorRegion.getV();
            float v2 = spriteColorRegion.getV2();
            float vf = v + (v2 - v) * ((float)fold / height);
            spriteColorRegion.setV(v);
            spriteColorRegion.setV2(vf);
            batch.drawSprite(
                    spriteColorRegion,
                    x,
                    y + fold,
                    tmpIVec3.z,
                    anchorX,
                    rotationOrigin.y,
                    width,
                    height - fold,
                    height - fold,
                    0,
                    scaleX,
                    scaleY,
                    rotate,
                    shadowId,
                    instance.getColor(colorChannel));
            spriteColorRegion.setV(vf);
            spriteColorRegion.setV2(v2);
            batch.drawSprite(
                    spriteColorRegion,
                    x,
                    y,
                    tmpIVec3.z,
                    anchorX,
                    rotationOrigin.y,
                    width,
                    fold,
                    0,
                    0,
                    scaleX,
                    scaleY,
                    rotate,
                    shadowId,
                    instance.getColor(colorChannel));
        }
    }

    /**
     * Draws sprites that carry a separate triangle mesh, including inactive-visibility cases that
     * the vis sets would filter, but skips inactive instances. Each mesh gets a camera MVP, a
     * shadow MVP and an inverse rotation for normals.
     */
    void renderTopologyTriangleMeshInstances(ShaderProgram program, int mvpUniform, int mvpShadowUniform, int normalTransformUniform, int textureUniform) {
        TriangleMeshObject currentMesh = null;
        for (VoxelSprite2DInstance instance : sprites) {
            if (!instance.isActive()) {
                continue;
            }
            VoxelSprite2D sprite = instance.getSprite();
            TriangleMeshObject mesh = sprite.getSeparateMesh();
            float meshRotate = sprite.getSeparateMeshRotation();
            if (mesh == null) {
                continue;
            }
            // Every mesh is drawn with the same checker texture on unit 0.
            Texture texture = Graphics.assets.checker2px;
            // Mesh and texture are rebound only when the mesh differs from the previous
            // instance's.
            if (currentMesh != mesh) {
                mesh.bind();
                texture.bind(0);
                currentMesh = mesh;
            }

            Vector2 offset = sprite.getShadowMeshPositionOffset(0);

            instance.getPositionAndDepthOffset(tmpIVec3);
            Isometric.convertToGeometryWorldPosition(tmpIVec3, tmpIVec3);
            tmpVec3.set(tmpIVec3.x, tmpIVec3.y, tmpIVec3.z);
            tmpVec3.x += offset.x;
            // The Y offset is scaled by the shadow-world inverse scale, the same as in the shadow
            // sprite pass.
            tmpVec3.y += offset.y * Isometric.shadowWorldInvScale.y;

            tmpMatrix.set(camera.combined);
            // Translation comes before rotation, so the mesh turns about its own placed origin
            // around Z. tmpVec3 is reused as the axis only after the translation has been applied.
            tmpMatrix.translate(tmpVec3.x, tmpVec3.y, tmpVec3.z);
            tmpVec3.set(Vector3.Z);
            tmpMatrix.rotate(tmpVec3, meshRotate);
            program.setUniformMatrix(mvpUniform, tmpMatrix);

            // The position is fetched again because the previous conversion overwrote tmpIVec3 in
            // place.
            instance.getPositionAndDepthOffset(tmpIVec3);
            Isometric.convertToShadowWorldPosition(tmpVec3, tmpIVec3);
            tmpVec3.x += offset.x;
            tmpVec3.y += offset.y * Isometric.shadowWorldInvScale.y;

            tmpMatrix.set(shadowCamera.combined);
            tmpMatrix.translate(tmpVec3.x, tmpVec3.y, tmpVec3.z);
            tmpVec3.set(Vector3.Z);
            tmpMatrix.rotate(tmpVec3, meshRotate);
            program.setUniformMatrix(mvpShadowUniform, tmpMatrix);

            tmpMat3.setToRotation(Vector3.Z, meshRotate);
            // The inverse of the mesh rotation is passed as the normal transform.
            tmpMat3.inv();
            program.setUniformMatrix(normalTransformUniform, tmpMat3);

            mesh.render();
        }
    }

    void renderShadowMeshInstances(ShaderProgram program, int mvpUniform, int modelTransformUniform, VoxelSectionVisSet visSet) {
        // Uses the caller's visibility set and clips with shadowCamera.
        program.setUniformMatrix(mvpUniform, shadowCamera.combined);
        voxels.renderShadowMeshInstancesClip(program, modelTransformUniform, shadowCamera, visSet);
    }

    void renderShadowMeshInstances(ShaderProgram program, int mvpUniform, int modelTransformUniform) {
        program.setUniformMatrix(mvpUniform, shadowCamera.combined);
        // Uses this scene's shadow section set with no clip camera.
        voxels.renderShadowMeshInstancesClip(program, modelTransformUniform, null, shadowSectionVisSet);
    }

    void renderShadowMeshInstances(ShaderProgram program, int mvpUniform, int mvpViewportUniform, int modelTransformUniform) {
        program.setUniformMatrix(mvpUniform, shadowCamera.combined);
        // Adds the viewport MVP and clips with shadowCamera against the shadow section set.
        program.setUniformMatrix(mvpViewportUniform, viewportCamera.combined);
        voxels.renderShadowMeshInstancesClip(program, modelTransformUniform, shadowCamera, shadowSectionVisSet);
    }

    void renderShadowSpriteInstances(ShaderProgram program, int mvpUniform, int modelTransformUniform, int shadowIdsUniform, int defaultCullState) {
        program.setUniformMatrix(mvpUniform, shadowCamera.combined);
        // Draws both static and dynamic shadow sprite sets, including sprites that do not cast
        // shadows.
        renderShadowSpriteInstances(program, modelTransformUniform, shadowIdsUniform,
                true, true, false, defaultCullState,
                staticShadowSpriteVisSet, dynamicShadowSpriteVisSet);
    }

    void renderShadowSpriteInstances(ShaderProgram program, int mvpUniform, int mvpViewportUniform, int modelTransformUniform, int shadowIdsUniform, int defaultCullState) {
        program.setUniformMatrix(mvpUniform, shadowCamera.combined);
        program.setUniformMatrix(mvpViewportUniform, viewportCamera.combined);
        renderShadowSpriteInstances(program, modelTransformUniform, shadowIdsUniform,
                true, true, false, defaultCullState,
                staticShadowSpriteVisSet, dynamicShadowSpriteVisSet);
    }

    /**
     * Flags choose which of the two sets are drawn and whether non-casters are skipped. Clip
     * planes stay enabled for the whole pass. The cull face is tracked in a box so it changes only
     * when mirroring changes, and it is restored to the default at the end.
     */
    private void renderShadowSpriteInstances(ShaderProgram program, int modelTransformUniform, int shadowIdsUniform,
                                             boolean staticOnly, boolean dynamicOnly, boolean castersOnly, int defaultCullState,
                                             VoxelSprite2DVisSet staticVisSet, VoxelSprite2DVisSet dynamicVisSet) {
        ClipPlanes.enable(program);
        ClipPlanes.update(clipPlanesAabb);
        boundSprite.set(null);
        // Mirroring reverses triangle winding, so mirrored sprites cull the opposite face.
        final int mirrorCullState = (defaultCullState == GL20.GL_FRONT) ? GL20.GL_BACK : GL20.GL_FRONT;
        Box.Integer cullState = Box.borrowInteger(); cullState.set(defaultCullState);
        if (staticOnly) {
            staticVisSet.accept(instance -> renderShadowSpriteInstance(instance, program, modelTransformUniform, shadowIdsUniform, castersOnly, defaultCullState, mirrorCullState, cullState));
        }
        if (dynamicOnly) {
            dynamicVisSet.accept(instance -> renderShadowSpriteInstance(instance, program, modelTransformUniform, shadowIdsUniform, castersOnly, defaultCullState, mirrorCullState, cullState));
        }
        if (cullState.get() != defaultCullState) {
            Gdx.gl30.glCullFace(defaultCullState);
        }
        Box.releaseInteger();
        ClipPlanes.disable();
    }

    // Rotated sprites are skipped
    private void renderShadowSpriteInstance(VoxelSprite2DInstance instance, ShaderProgram program, int modelTransformUniform, int shadowIdsUniform, boolean castersOnly, int defaultCullState, int mirrorCullState, Box.Integer cullState) {
        // With castersOnly set, sprites that do not cast shadows are skipped. Sprites rotated by
        // more than 0.1 are never drawn in this pass.
        if (castersOnly && !instance.castShadow()) {
            return;
        }
        if (Math.abs(instance.getRotate()) > 0.1f) {
            return;
        }
        VoxelSprite2D sprite = instance.getSprite();
        if (!sprite.canRenderShadowMesh()) {
            return;
        }
        instance.getPositionAndDepthOffset(tmpIVec3);
        Isometric.convertToShadowWorldPosition(tmpVec3, tmpIVec3);
        boolean mirrored = instance.isMirrored();
        // The model matrix starts as identity. Mirroring negates its X scale and moves the
        // position one unit left.
        tmpMatrix.idt();
        if (mirrored) {
            tmpVec3.x -= 1f;
            tmpMatrix.val[Matrix4.M00] = -1;
            // Handle culling (set face mode)
            if (cullState.get() != mirrorCullState) {
                Gdx.gl30.glCullFace(mirrorCullState);
                cullState.set(mirrorCullState);
            }
        } else if (cullState.get() != defaultCullState) {
            // Reset cull face
            Gdx.gl30.glCullFace(defaultCullState);
            cullState.set(defaultCullState);
        }
        int frame = instance.getAnimationFrame();
        float rotate = sprite.getShadowMeshRotation(frame);
        Vector2 offset = sprite.getShadowMeshAnchorOffset(frame);
        // Both the anchor offset and the position offset are applied, with their X negated for
        // mirrored sprites and their Y scaled into shadow space.
        tmpVec3.x += mirrored ? -offset.x : offset.x;
        tmpVec3.y += offset.y * Isometric.shadowWorldInvScale.y;
        offset = sprite.getShadowMeshPositionOffset(frame);
        tmpVec3.x += mirrored ? -offset.x : offset.x;
        tmpVec3.y += offset.y * Isometric.shadowWorldInvScale.y;
        // The translation is set before the per-frame mesh rotation around Z is multiplied in.
        tmpMatrix.setTranslation(tmpVec3);
        if (rotate != 0) {
            tmpVec3.set(Vector3.Z);
            tmpMatrix.rotate(tmpVec3, rotate);
        }
        program.setUniformMatrix(modelTransformUniform, tmpMatrix);
        // A negative uniform location means the program has no shadow id uniform, so the id is not
        // written.
        if (shadowIdsUniform >= 0) {
            program.setUniformi(shadowIdsUniform, 1, instance.getShadowId());
        }
        // Bind sprite mesh
        if (boundSprite.get() != sprite) {
            sprite.bindShadowMesh();
            boundSprite.set(sprite);
        }
        sprite.renderShadowMesh(frame);
    }

    /**
     * Refreshes the directional light's shadow map. Its visibility sets are invalidated when the
     * shadow view moved for a casting light, or when the target is dirty. The light then
     * recomputes visibility and renders static meshes, static caster sprites and dynamic caster
     * sprites through three callbacks.
     */
    void renderDirectionalLight(GraphicsSceneView view, ShaderProgram program, int mvpUniform, int modelTransformUniform,
                                int shadowIdsUniform, int defaultCullState) {
        DirectionalLightSource light = directionalLight;
        DirectionalLightShadowMap renderTarget = view.directionalLightShadowMap;
        final boolean isSameView = renderTarget.updateCamera(view.getPixelUpscale(0), shadowCamera, light);
        if (!isSameView && light.castsShadow()) {
            light.invalidateVisSets(true, true);
        }
        if (renderTarget.isDirty()) {
            // The render target is dirty so the visSets must be invalidated
            light.invalidateVisSets(true, true);
            renderTarget.setDirty(false);
        }
        light.vis(renderTarget.getCamera(), shadowSectionVisSet, voxels, sprites, instance -> instance.isVisibleAtTimeOfDay(timeOfDay));
        // Update light depth map
        renderTarget.render(light, (lightCamera, lightVisSet) -> {
            // DynamicOnly mode skips the static mesh and static sprite callbacks, and StaticOnly
            // skips the dynamic sprite callback.
            if (light.isCastShadowMode(LightDataProvider.CastShadowMode.DynamicOnly)) {
                return;
            }
            program.setUniformMatrix(mvpUniform, lightCamera.combined);
            // Static voxel meshes write the NONE shadow id.
            program.setUniformi(shadowIdsUniform, 0, VoxelShadowId.NONE.getId());
            voxels.renderShadowMeshInstancesClip(program, modelTransformUniform, null, lightVisSet);
        }, (lightCamera, lightVisSet) -> {
            if (light.isCastShadowMode(LightDataProvider.CastShadowMode.DynamicOnly)) {
                return;
            }
            program.setUniformMatrix(mvpUniform, lightCamera.combined);
            renderShadowSpriteInstances(program, modelTransformUniform, shadowIdsUniform,
                    true, false, true, defaultCullState,
                    lightVisSet, null);
        }, (lightCamera, lightVisSet) -> {
            if (light.isCastShadowMode(LightDataProvider.CastShadowMode.StaticOnly)) {
                return;
            }
            program.setUniformMatrix(mvpUniform, lightCamera.combined);
            renderShadowSpriteInstances(program, modelTransformUniform, shadowIdsUniform,
                    false, true, true, defaultCullState,
                    null, lightVisSet);
        });
    }

    void postprocessDirectionalLight(GraphicsSceneView view, ShaderProgram program, int mvpUniform, ScreenQuad quad, int pass) {
        // Forwards the requested pass to the view's shadow map.
        DirectionalLightSource light = directionalLight;
        DirectionalLightShadowMap renderTarget = view.directionalLightShadowMap;
        renderTarget.postprocess(light, program, mvpUniform, quad, pass);
    }

    /**
     * Rebuilds the visible and updated point-light index lists for this frame; it must run before
     * the point-light passes. Each list is sorted with shadow casters first, then by index.
     */
    void sortPointLights(PulpHeroSettings.LightUpdateQuality quality) {
        visiblePointLights.clear();
        updatedPointLights.clear();
        if (pointLights.size == 0) {
            return; // Nothing to do
        }
        int divisor = 1;
        // The start index rotates by one each call and wraps at the light count.
        lightSortFrameIndex = (lightSortFrameIndex + 1) % pointLights.size;
        switch (quality) {
            case Half:
            case StaticOnly:
                // Per frame we update half of the visible lights
                divisor = Math.min(pointLights.size, 2);
                break;
        }
        for (int i = 0; i < pointLights.size; ++i) {
            // Lights are visited from the rotated start. With 4 lights and start 1 the order is 1,
            // 2, 3, 0; with divisor 2 only loop positions 0 and 2, that is indices 1 and 3, can be
            // updated.
            int index = (i + lightSortFrameIndex) % pointLights.size;
            PointLightSource light = pointLights.get(index);
            if (!light.isVisibleAtTimeOfDay(timeOfDay)) {
                continue;
            }
            // Visibility is tested in shadow space against the shadow camera, using the light's
            // radius as box half extents.
            Isometric.convertToShadowWorldPosition(tmpVec3, light.getPosition(false));
            IntVector3 radius  = light.getRadius(false);
            if (shadowCamera.frustum.boundsInFrustum(tmpVec3.x, tmpVec3.y, tmpVec3.z, radius.x, radius.y, radius.z)) {
                visiblePointLights.add(index);
                // The modulo uses the loop position, not the count of visible lights, so fewer
                // lights are updated when some are culled.
                if (i % divisor == 0) {
                    updatedPointLights.add(index);
                }
            }
        }
        sort.sort(visiblePointLights, this::sort);
        sort.sort(updatedPointLights, this::sort);
    }

    /**
     * Comparator over indices into pointLights. Casters come before non-casters, and equal kinds
     * keep ascending index order.
     */
    private int sort(int l1, int l2) {
        boolean s1 = pointLights.get(l1).castsShadow();
        boolean s2 = pointLights.get(l2).castsShadow();
        if (s1 && !s2) {
            return -1;
        } else if (!s1 && s2) {
            return 1;
        } else {
            return Integer.compare(l1, l2);
        }
    }

    boolean hasShadowCastingPointLights() {
        // Only lights selected for update this frame are considered.
        for (Integer index : updatedPointLights) {
            if (pointLights.get(index).castsShadow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts visible lights whose shadow-casting flag equals the argument.
     */
    int getNumberOfVisiblePointLights(boolean castsShadow) {
        int count = 0;
        for (Integer index : visiblePointLights) {
            if (pointLights.get(index).castsShadow() == castsShadow) {
                ++count;
            }
        }
        return count;
    }

    void renderPointLights(ShaderProgram program, int mvpUniform, int modelTransformUniform, int lightPropertiesUniform, int shadowIdsUniform, int defaultCullState) {
        // Only updated lights refresh visibility and shadow maps. The three callbacks follow the
        // directional light's scheme, and each also returns early for lights that cast no shadow.
        for (Integer index : updatedPointLights) {
            PointLightSource light = pointLights.get(index);
            light.vis(voxels, sprites, instance -> instance.isVisibleAtTimeOfDay(timeOfDay));
            light.render(program, lightPropertiesUniform, (lightCamera, lightVisSet) -> {
                if (!light.castsShadow()) {
                    return;
                }
                if (light.isCastShadowMode(LightDataProvider.CastShadowMode.DynamicOnly)) {
                    return;
                }
                program.setUniformMatrix(mvpUniform, lightCamera.combined);
                program.setUniformi(shadowIdsUniform, 0, VoxelShadowId.NONE.getId());
                voxels.renderShadowMeshInstancesClip(program, modelTransformUniform, lightCamera, lightVisSet);
            }, (lightCamera, lightVisSet) -> {
                if (!light.castsShadow()) {
                    return;
                }
                if (light.isCastShadowMode(LightDataProvider.CastShadowMode.DynamicOnly)) {
                    return;
                }
                program.setUniformMatrix(mvpUniform, lightCamera.combined);
                renderShadowSpriteInstances(program, modelTransformUniform, shadowIdsUniform,
                        true, false, true, defaultCullState,
                        lightVisSet, null);
            }, (lightCamera, lightVisSet) -> {
                if (!light.castsShadow()) {
                    return;
                }
                if (light.isCastShadowMode(LightDataProvider.CastShadowMode.StaticOnly)) {
                    return;
                }
                program.setUniformMatrix(mvpUniform, lightCamera.combined);
                renderShadowSpriteInstances(program, modelTransformUniform, shadowIdsUniform,
                        false, true, true, defaultCullState,
                        null, lightVisSet);
            });

        }
    }

    void postprocessPointLights(ShaderProgram program, int mvpUniform, int texCoordXformUniform, ScreenQuad quad, int pass) {
        // Same order and subset as renderPointLights.
        for (Integer index : updatedPointLights) {
            PointLightSource light = pointLights.get(index);
            light.postprocess(program, mvpUniform, texCoordXformUniform, quad, pass);
        }
    }

    void sampleDirectionalLightParameters(Vector3 out) {
        // The output is zero when the directional light is inactive; otherwise x is ambient and y
        // is intensity.
        out.set(Vector3.Zero);
        DirectionalLightSource light = directionalLight;
        if (!light.isActive()) {
            return;
        }
        out.x = light.getAmbient();
        out.y = light.getIntensity();
    }

    /**
     * Draws shadow meshes and both shadow sprite sets while the directional light's postprocess
     * buffers are bound to units 2 and 3. It returns false without drawing when the light is
     * inactive, though the viewport MVP is set either way.
     */
    boolean sampleDirectionalLight(GraphicsSceneView view, ShaderProgram program, int mvpUniform, int mvpViewportUniform, int modelTransformUniform,
                                   int lightMvUniform, int lightMvpUniform, int lightPropertiesUniform,
                                   int shadowIdsUniform, int defaultCullState) {
        program.setUniformMatrix(mvpViewportUniform, viewportCamera.combined);

        DirectionalLightSource light = directionalLight;
        if (!light.isActive()) {
            return false;
        }
        DirectionalLightShadowMap shadowMap = view.directionalLightShadowMap;
        shadowMap.bindPostprocessBuffer(2, 3);
        shadowMap.setupSampleUniforms(program,
                lightMvUniform, lightMvpUniform, lightPropertiesUniform,
                light.getAmbient(false), light.getIntensity(false), light.getNormalsScale());
        program.setUniformi(shadowIdsUniform, 0, VoxelShadowId.NONE.getId());
        renderShadowMeshInstances(program, mvpUniform, modelTransformUniform, shadowSectionVisSet);
        renderShadowSpriteInstances(program, modelTransformUniform, shadowIdsUniform,
                true, true, false, defaultCullState,
                staticShadowSpriteVisSet, dynamicShadowSpriteVisSet);

        // The light's dynamic sprite set is invalidated after sampling when it holds anything, so
        // the next frame recomputes it.
        final VoxelSprite2DVisSet visSet = light.getDynamicSpriteVisSet();
        final boolean hasSprites = !visSet.isEmpty();
        if (hasSprites) {
            visSet.invalidate();
        }

        return true;
    }

    /**
     * Full-screen variant: binds the postprocess buffers to units 3 and 4 and draws a single quad
     * instead of geometry.
     */
    boolean sampleDirectionalLight(GraphicsSceneView view, ShaderProgram program, int mvpUniform,
                                   int lightMvUniform, int lightMvpUniform, int lightPropertiesUniform,
                                   ScreenQuad quad) {
        program.setUniformMatrix(mvpUniform, viewportCamera.combined);

        DirectionalLightSource light = directionalLight;
        if (!light.isActive()) {
            return false;
        }
        DirectionalLightShadowMap shadowMap = view.directionalLightShadowMap;
        shadowMap.bindPostprocessBuffer(3, 4);
        shadowMap.setupSampleUniforms(program,
                lightMvUniform, lightMvpUniform, lightPropertiesUniform,
                light.getAmbient(false), light.getIntensity(false), light.getNormalsScale());
        quad.render();

        final VoxelSprite2DVisSet visSet = light.getDynamicSpriteVisSet();
        final boolean hasSprites = !visSet.isEmpty();
        if (hasSprites) {
            visSet.invalidate();
        }

        return true;
    }

    /**
     * Draws one full-screen quad for each active visible light whose shadow-casting flag matches
     * the argument. All visible lights are sampled, not only the updated subset.
     */
    void samplePointLights(ShaderProgram program, boolean castsShadow, int mvpUniform, int modelTransformInverseUniform,
                           int lightPositionUniform, int lightPropertiesUniform, int lightRangeUniform, int lightColorUniform, ScreenQuad quad, int vertexXformUniform) {
        program.setUniformMatrix(mvpUniform, viewportCamera.combined);
        for (Integer index : visiblePointLights) {
            PointLightSource light = pointLights.get(index);
            if (!light.isActive() || light.castsShadow() != castsShadow) {
                continue; // Skip lights that aren't active or of the wrong castShadow type
            }
            light.setupSampleUniforms(program, castsShadow, modelTransformInverseUniform, lightPositionUniform, lightPropertiesUniform, lightRangeUniform, lightColorUniform, paletteBlend, tmpColor, shadowCamera, vertexXformUniform);
            quad.render();
        }
    }

    void renderEffectSprites(ShaderProgramResource shader, int mvpUniform, VoxelSprite2DBatch batch, Consumer<EffectSpriteBlendMode> applyBlendMode) {
        // Regular effect sprites are tinted through the palette blend.
        renderEffectSprites(shader, mvpUniform, batch, applyBlendMode, true, effectSpriteVisSet);
    }

    void renderShadowEffectSprites(ShaderProgramResource shader, int mvpUniform, VoxelSprite2DBatch batch, Consumer<EffectSpriteBlendMode> applyBlendMode) {
        // Shadow effect sprites keep their raw tint without palette blending.
        renderEffectSprites(shader, mvpUniform, batch, applyBlendMode, false, shadowEffectSpriteVisSet);
    }

    /**
     * Renders one batch per blend mode in ordinal order, skipping modes with nothing visible. Each
     * mode applies its blend state and begins and ends the program of its shader variant, so the
     * program is not bound on return.
     */
    private void renderEffectSprites(ShaderProgramResource shader, int mvpUniform, VoxelSprite2DBatch batch, Consumer<EffectSpriteBlendMode> applyBlendMode, boolean blendWithPalette, EffectSprite2DVisSet visSet) {
        EffectSpriteBlendMode.forEachOrdinal(blendModeOrdinal -> {
            if (visSet.isEmpty(blendModeOrdinal)) {
                return; // Nothing to render
            }

            EffectSpriteBlendMode blendMode = EffectSpriteBlendMode.byOrdinal(blendModeOrdinal);
            applyBlendMode.accept(blendMode);

            int variation = blendMode.shaderVariant;
            shader.consumeProgram(variation, program -> {
                program.begin();
                program.setUniformMatrix(mvpUniform, camera.combined);
                // Each blend mode starts from page -1, so its first sprite always binds a texture.
                Box.Integer currentPageIndex = Box.borrowInteger(); currentPageIndex.set(-1);
                batch.begin(program);
                visSet.accept(blendModeOrdinal, instance -> {
                    float vis = instance.vis();
                    // Sprites whose visibility factor is below 0.001 are skipped.
                    if (vis < 0.001f) {
                        return; // Skip rendering
                    }
                    EffectSprite2D sprite = instance.getEffectSprite();
                    int pageIndex = sprite.getAtlasPageIndex();
                    Graphics.assets.getEffectSpriteTextureRegion(spriteColorRegion, sprite);
                    if (currentPageIndex.get() != pageIndex) {
                        batch.flush();
                        spriteColorRegion.getTexture().bind(0);
                        currentPageIndex.set(pageIndex);
                    }
                    instance.getPosition(tmpVec2);
                    tmpVec3.set(tmpVec2, instance.getHeight());
                    Color tint = instance.getTint();
                    IntVector2 dims = instance.getDimensions();
                    float rotation = instance.getRotation();
                    IntVector2 offset = instance.getRotationOrigin();
                    tmpColor.set(tint);
                    if (blendWithPalette) {
                        paletteBlend.blendEffectColor(tmpColor, tmpColor);
                    }
                    // Alpha comes from the original tint times the visibility factor, overriding
                    // any alpha from palette blending. A tint alpha of 0.8 at visibility 0.5 draws
                    // at 0.4.
                    tmpColor.a = tint.a * vis;
                    // The rotation pivot is given in world coordinates as the position plus the
                    // rotation origin.
                    batch.draw(spriteColorRegion,
                            tmpVec3.x, tmpVec3.y, tmpVec3.z,
                            tmpVec3.x + offset.x, tmpVec3.y + offset.y,
                            dims.x, dims.y, 0, rotation, tmpColor);
                });
                Box.releaseInteger();
                batch.end();
                program.end();
            });
        });
    }

    void renderFogOfWar(ShaderProgram program, int mvpUniform, VoxelSprite2DBatch batch) {
        // Without a composer, nothing is drawn and the batch is left untouched.
        if (fogOfWarComposer == null) {
            return;
        }
        program.setUniformMatrix(mvpUniform, camera.combined);
        batch.begin(program);
        fogOfWarComposer.renderFogOfWar(camera, batch);
        batch.end();
    }

    void renderFogOfWarAreas(ShaderProgram program, int mvpUniform, VoxelSprite2DBatch batch) {
        // Each type group is drawn with its key, so the composer can treat types differently.
        if (fogOfWarComposer == null) {
            return;
        }
        program.setUniformMatrix(mvpUniform, camera.combined);
        batch.begin(program);
        Iterables.forEach(fogOfWarAreas, entry -> fogOfWarComposer.renderFogOfWarArea(camera, batch, entry.key, entry.value));
        batch.end();
    }

    public void setFogOfWarComposer(GraphicsSceneFogOfWarComposer composer) {
        fogOfWarComposer = composer;
    }

    void addFogOfWarArea(int type, IntRectangle bounds) {
        // The group for a type is created the first time an area of that type is added.
        if (!fogOfWarAreas.containsKey(type)) {
            fogOfWarAreas.put(type, new Array<>());
        }
        fogOfWarAreas.get(type).add(new GraphicsSceneFogOfWarArea(bounds));
    }

    void updateInSceneUI() {
        // Does nothing until a composer is set.
        if (sceneUIComposer == null) {
            return;
        }
        sceneUIComposer.updateInSceneUI();
    }

    void renderInSceneUI(ShaderProgram program, int mvpUniform, VoxelSprite2DBatch batch, GraphicsSceneUIStage stage) {
        if (sceneUIComposer == null) {
            return;
        }
        program.setUniformMatrix(mvpUniform, camera.combined);
        batch.begin(program);
        // sceneUITint comes from setSceneUITint.
        sceneUIComposer.renderInSceneUI(camera, batch, stage, sceneUITint);
        batch.end();
    }

    public void setSceneUIComposer(GraphicsSceneUIComposer composer) {
        sceneUIComposer = composer;
    }

    void samplePostprocessScene(ShaderProgram program, int mvpViewportUniform, ScreenQuad quad) {
        // Draws one full-screen quad with the viewport MVP.
        program.setUniformMatrix(mvpViewportUniform, viewportCamera.combined);
        quad.render();
    }

    /**
     * Fills four vec4 present uniforms. The scene may be null, and then its camera offsets are
     * sent as zero.
     */
    static void setupPresentProperties(GraphicsScene scene, int[] pixelUpscale, ShaderProgram program, OrthographicCamera camera, int[] samplePropertiesUniform, float fadeAlpha, float fadeUI, float fadeGreen, boolean allowSmoothScroll, float debugGridAlpha) {
        // Smooth scrolling needs the caller's permission and a scene. Every mode except Nearest
        // sends the whole-pixel up-sample, and only SubPixel also sends the sub-pixel remainder.
        boolean useUpScale = allowSmoothScroll && scene != null && PulpHero.settings.visuals.scrollMode != PulpHeroSettings.ScrollMode.Nearest;
        boolean useSubPixel = allowSmoothScroll && scene != null && PulpHero.settings.visuals.scrollMode == PulpHeroSettings.ScrollMode.SubPixel;
        // Slot 0 holds the scene camera offsets, slot 1 the viewport size plus fade green and
        // debug grid alpha, slot 2 both pixel upscales with fade alpha and UI fade, and slot 3 the
        // UI camera offsets.
        program.setUniformf(samplePropertiesUniform[0],
                useSubPixel ? scene.cameraSubSampleX : 0,
                useSubPixel ? scene.cameraSubSampleY : 0,
                useUpScale ? scene.cameraUpSampleX : 0,
                useUpScale ? scene.cameraUpSampleY : 0);
        program.setUniformf(samplePropertiesUniform[1],
                camera.viewportWidth,
                camera.viewportHeight,
                fadeGreen,
                debugGridAlpha);
        program.setUniformf(samplePropertiesUniform[2],
                pixelUpscale[0],
                fadeAlpha,
                pixelUpscale[1],
                fadeUI);
        program.setUniformf(samplePropertiesUniform[3],
                useSubPixel ? scene.uiCameraSubSampleX : 0,
                useSubPixel ? scene.uiCameraSubSampleY : 0,
                useUpScale ? scene.uiCameraUpSampleX : 0,
                useUpScale ? scene.uiCameraUpSampleY : 0);
    }

    public void updateView(GameSceneView gameSceneView, boolean force) {
        // Only the target moves normally, and smoothing catches up over later renders. force snaps
        // both smoothed positions so the camera jumps at once.
        gameSceneView.getGraphicsSceneCameraPosition(cameraUpdatePosition);
        if (force) {
            this.cameraLastUpdatePosition.set(cameraUpdatePosition);
            this.cameraRenderPosition.set(cameraUpdatePosition);
        }
    }

    public Vector2 pushView(Vector2 out, float x, float y) {
        // Returns the previous target in out and snaps all three positions to the new XY, so no
        // smoothing follows.
        out.set(cameraUpdatePosition);
        cameraUpdatePosition.set(x, y);
        cameraLastUpdatePosition.set(x, y);
        cameraRenderPosition.set(x, y);
        return out;
    }

    /**
     * Smooths the camera and snaps it to whole pixels, keeping the fractional part for the present
     * shader. It also aligns the in-scene UI viewport and rebuilds the shadow camera and clip box
     * from the new position.
     */
    private void renderView(float timeDelta, int pixelUpscale) {
        // Each stage moves a third of the way per render. With target 9 and both positions at 0,
        // the first render gives 3 and 1, and the second gives 5 and about 2.33.
        float interp = 0.33333f;
        cameraLastUpdatePosition.x = MathUtils.lerp(cameraLastUpdatePosition.x, cameraUpdatePosition.x, interp);
        cameraLastUpdatePosition.y = MathUtils.lerp(cameraLastUpdatePosition.y, cameraUpdatePosition.y, interp);
        cameraRenderPosition.x = MathUtils.lerp(cameraRenderPosition.x, cameraLastUpdatePosition.x, interp);
        cameraRenderPosition.y = MathUtils.lerp(cameraRenderPosition.y, cameraLastUpdatePosition.y, interp);
        // small lerp to remove slight jitter in movement
        final float cameraX = cameraRenderPosition.x;
        final float cameraY = cameraRenderPosition.y;
        final float cameraIX = MathUtils.floor(cameraX);
        final float cameraIY = MathUtils.floor(cameraY);
        // Example with render X 10.5 and pixelUpscale 3: the fraction 0.5 becomes 1.5, split into
        // up-sample 1.0 and sub-sample 0.5.
        cameraUpSampleX = (cameraX - cameraIX) * pixelUpscale;
        cameraUpSampleY = (cameraY - cameraIY) * pixelUpscale;
        cameraSubSampleX = cameraUpSampleX - MathUtils.floor(cameraUpSampleX);
        cameraSubSampleY = cameraUpSampleY - MathUtils.floor(cameraUpSampleY);
        cameraUpSampleX -= cameraSubSampleX;
        cameraUpSampleY -= cameraSubSampleY;
        // The camera uses only the floored position; the fraction is applied later through the
        // present uniforms.
        camera.position.set(cameraIX, cameraIY, 0f);
        camera.update();

        // SceneStage renders in render space (1.5x)

        // The in-scene stage's world is the scene's: its actors (event tooltips, vitals, damage
        // numbers) are placed at graphics positions, so its camera follows the scene camera.
        final float uiCameraX = cameraRenderPosition.x;
        final float uiCameraY = cameraRenderPosition.y;
        final float uiCameraIX = MathUtils.floor(uiCameraX);
        final float uiCameraIY = MathUtils.floor(uiCameraY);
        // The upscale is multiplied by 1.5. Example with render X 10.8 and pixelUpscale 2: the
        // up-sample is 0.8 * 3 = 2.4, split into 2.0 and 0.4.
        uiCameraUpSampleX = (uiCameraX - uiCameraIX) * (pixelUpscale * 1.5f);
        uiCameraUpSampleY = (uiCameraY - uiCameraIY) * (pixelUpscale * 1.5f);
        uiCameraSubSampleX = uiCameraUpSampleX - MathUtils.floor(uiCameraUpSampleX);
        uiCameraSubSampleY = uiCameraUpSampleY - MathUtils.floor(uiCameraUpSampleY);
        uiCameraUpSampleX -= uiCameraSubSampleX;
        uiCameraUpSampleY -= uiCameraSubSampleY;

        Viewport viewport = Graphics.assets.sceneStage.getViewport();
        // The screen bounds span twice the camera viewport, centred on the floored UI position. A
        // 640-wide viewport at X 1000 gives X 360 and width 1280.
        viewport.setScreenBounds(
                (int) (uiCameraIX - camera.viewportWidth),
                (int) (uiCameraIY - camera.viewportHeight),
                (int) (2.0f * camera.viewportWidth),
                (int) (2.0f * camera.viewportHeight)
        );
        viewport.getCamera().position.set(uiCameraIX, uiCameraIY, 0f);
        viewport.getCamera().update();

        // The shadow camera follows the floored main camera, converted into shadow-world space.
        Isometric.convertToShadowWorldPosition(shadowCamera.position, camera.position);
        shadowCamera.projection.setToOrtho(
                -0.5f * shadowCamera.viewportWidth,
                0.5f * shadowCamera.viewportWidth,
                -0.5f * shadowCamera.viewportHeight,
                0.5f * shadowCamera.viewportHeight,
                shadowCamera.near,
                shadowCamera.far);
        // The combined matrix is projection times the isometric shadow view translated to the
        // camera, and its inverse drives the frustum. Skipping the final frustum update would
        // leave shadow culling on the previous frame's view.
        shadowCamera.combined.set(shadowCamera.projection);
        shadowCamera.view.set(Isometric.shadowView);
        shadowCamera.view.translate(-shadowCamera.position.x, -shadowCamera.position.y, -shadowCamera.position.z);
        Matrix4.mul(shadowCamera.combined.val, shadowCamera.view.val);
        shadowCamera.invProjectionView.set(shadowCamera.combined);
        Matrix4.inv(shadowCamera.invProjectionView.val);
        shadowCamera.frustum.update(shadowCamera.invProjectionView);

        // Clip planes
        clipPlanesAabb.dims.set(8192, 8192, 8192);
        // The clip box is an 8192-unit cube centred on the floored camera XY at Z 0, reaching 4096
        // units each way.
        clipPlanesAabb.orig.set((int) cameraIX, (int) cameraIY, 0).sub(4096, 4096, 4096);
    }

    /**
     * Sizes all three cameras to the render target and derives depth ranges from the voxel Z
     * extent. It needs voxels to exist, and the main camera's update happens later in renderView.
     */
    private void resizeView(int renderWidth, int renderHeight) {
        camera.viewportWidth = renderWidth;
        camera.viewportHeight = renderHeight;
        // With render height 360 and voxel Z from 0 to 15, the main camera spans near -195 to far
        // 180.
        camera.near = -0.5f * renderHeight - voxels.getMaxs().z;
        camera.far = 0.5f * renderHeight - voxels.getMins().z;
        shadowCamera.viewportWidth = renderWidth;
        shadowCamera.viewportHeight = renderHeight;
        // The shadow range is wider. The same numbers give near -645 and far 270.
        shadowCamera.near = -1.75f * renderHeight - voxels.getMaxs().z;
        shadowCamera.far = 0.75f * renderHeight - voxels.getMins().z;
        viewportCamera.viewportWidth = renderWidth;
        viewportCamera.viewportHeight = renderHeight;
        // The viewport camera is centred so screen coordinates from 0 to the render size map onto
        // the target.
        viewportCamera.position.set(0.5f * renderWidth, 0.5f * renderHeight, 0f);
        viewportCamera.update();
    }

    public void writeDebug() {
        // Writes nothing before create(). An IO failure only prints its stack trace.
        if (voxels != null) {
            try {
                voxels.write(PathResolver.resolveFile("tmp_scene_out"), Graphics.assets.palettes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until createSimulation has run.
     */
    @Deprecated public GraphicsSceneSimulation getSimulation() {
        return simulation;
    }

    // Retrieves the XY bounds of the voxel scene
    public IntRectangle getBounds(IntRectangle out) {
        // The last two arguments are the inclusive far corner, so origin 0 with dims 64 gives 63.
        IntBoundingBox aabb = voxels.getAABB(tmpAabb);
        out.set(aabb.orig.x, aabb.orig.y,
                aabb.orig.x + aabb.dims.x - 1, aabb.orig.y + aabb.dims.y - 1);
        return out;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    public OrthographicCamera getShadowCamera() {
        return shadowCamera;
    }

    public void setGlobalBlendPalette(ColorRampPalette palette, float blendAlpha) {
        // A null palette turns the global blend off in setPaletteGlobalBlendParameters, but the
        // stored alpha still slows accumTime in render().
        globalBlendPalette = palette;
        globalBlendAlpha = blendAlpha;
    }

    public float getGlobalBlendAlpha() {
        return globalBlendAlpha;
    }

    public void setGlobalBlendShadowEffectSprites(float blendAlpha) {
        globalBlendShadowEffectSprites = blendAlpha;
    }

    void setPaletteGlobalBlendParameters(ShaderProgram program, int blendUniformLocation) {
        // Without a palette, id 0 and alpha 0 are sent, whatever globalBlendAlpha holds.
        int paletteId = (globalBlendPalette != null) ? globalBlendPalette.getId() : 0;
        float blendAlpha = (globalBlendPalette != null) ? globalBlendAlpha : 0f;
        program.setUniformf(blendUniformLocation, paletteId, blendAlpha * 1f, 0, 0);
    }

    public void setCompositionEffectProperties(Vector2 properties) {
        compositionEffectProperties.set(properties);
    }

    void setCompositionEffectParameters(ShaderProgram program, int propertiesUniformLocation) {
        // Packs the two composition properties with the global blend alpha and the shadow effect
        // sprite blend into one vec4.
        program.setUniformf(propertiesUniformLocation,
                compositionEffectProperties.x,
                compositionEffectProperties.y,
                globalBlendAlpha,
                globalBlendShadowEffectSprites);
    }

}
