/*
 * Holds the rendering subsystem as static global state and drives its lifecycle. bootstrap settles
 * the shadow map texture format, creates render targets sized from settings, loads the bootstrap
 * shader set, assets and the two scene views; initialize starts the render task pool, loads the
 * full shader set, shadow map pool, assets and renderer, and subscribes to resize and pixel scale
 * events. initialize relies on shaderPrograms and assets from bootstrap, so bootstrap must run
 * first. shutdown removes the observers and disposes what the two steps created.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.concurrent.AsyncTaskExecutor;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.MultiTargetFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.profiler.Profiler;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.adapter.events.GameWindowResizeEvent;
import com.alrovel.game.event.Observer;
import com.alrovel.pulp.assets.LiveAssetRebuilder;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.ui.DesaturateSceneStack;
import com.alrovel.pulp.graphics.lights.PointLightShadowMap;
import com.alrovel.pulp.graphics.lights.PointLightShadowMapPool;
import com.alrovel.pulp.graphics.resources.RenderTargets;
import com.alrovel.pulp.graphics.resources.ShaderProgramResources;
import com.alrovel.pulp.graphics.scene.events.PixelScaleEvent;
import com.alrovel.pulp.utils.PathResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Graphics {

    static public final Logger log = LoggerFactory.getLogger("Graphics");

    static public GraphicsConfiguration configuration;
    static public GraphicsUserConfiguration userConfiguration;
    static public GraphicsUserConfiguration defaultConfiguration;
    static public RenderTargets renderTargets;
    static public ShaderProgramResources shaderPrograms;
    static public PointLightShadowMapPool pointLightShadowMaps;
    static public GraphicsAssets assets;
    static public LiveAssetRebuilder assetRebuilder;
    static public GraphicsSceneView sceneView;
    static public GraphicsSceneView eventSceneView;
    static public GraphicsSceneRenderer renderer;
    static public AsyncTaskExecutor executor;


    static public GraphicsWindows windows;

    static public GraphicsUtils utils;
    static IntMap<GraphicsScene> scenes = new IntMap<GraphicsScene>();

    static public DesaturateSceneStack desaturateSceneStack;
    /**
     * Fixed size for the event scene view; window resizes reapply it instead of the window size.
     */
    public static IntVector2 eventSceneViewSize = new IntVector2(200, 300);
    static public Vector2 defaultSceneEffectProperties = new Vector2(0.5f, 0.5f);
    static public Vector2 encounterSceneEffectProperties = new Vector2(0.5f, 0.5f);
    static public Vector2 explorationSceneEffectProperties = new Vector2(1.0f, 0.25f);

    /**
     * OpenGL constants for working with shadow maps
     */
    public static int   SHADOWMAP_GL_FORMAT = GL30.GL_RG;
    /**
     * checkRenderTargetFormats replaces these three together with RGBA equivalents when an RG32F
     * shadow map cannot be created.
     */
    public static int   SHADOWMAP_GL_INTERNAL_FORMAT = GL30.GL_RG32F;
    public static MultiTargetFrameBuffer.Format SHADOWMAP_MRT_FORMAT = MultiTargetFrameBuffer.Format.RG32F;
    /**
     * Global switch for point light shadows, which are rendered into cube maps.
     */
    public static boolean SHADOWMAP_CUBEMAPS_ENABLE = true;

    public static Profiler profiler;

    public static void bootstrap() {
        // Runs before anything else is created so every later shadow map sees the format it
        // settles on.
        checkRenderTargetFormats();
        renderTargets = new RenderTargets(PathResolver.resolveFileInternal("base/engine/renderTargets.json"),
                PulpHero.settings.visuals.width, PulpHero.settings.visuals.height);

        // With pedantic off, libGDX does not throw when a uniform or attribute is missing from a
        // shader.
        ShaderProgram.pedantic = false;
        shaderPrograms = new ShaderProgramResources();
        // Only the bootstrap set is loaded here; initialize loads the full set into the same
        // resources.
        shaderPrograms.load(PathResolver.resolveFileInternal("base/engine/shaderProgramsBootstrap.json"));

        assets = new GraphicsAssets();
        assets.bootstrap();

        sceneView = new GraphicsSceneView(false, true);
        eventSceneView = new GraphicsSceneView(true, false);

        profiler = GameStatics.profiler;
    }

    public static void initialize() {
        int numThreads = PulpHero.settings.system.sceneUpdateThreads;
        // A positive setting wins; otherwise processors minus two, clamped to 2..8, e.g. 12 cores
        // give 8 and 4 cores give 2.
        numThreads = numThreads > 0 ? numThreads : MathUtils.clamp(Runtime.getRuntime().availableProcessors() - 2, 2, 8);
        executor = new AsyncTaskExecutor(numThreads, "Async-RenderTask-Pool");
        // Queues one job per configured thread; each names whichever pool thread runs it in the
        // profiler.
        for(int i = 0; i < numThreads; ++i) {
            executor.executeJob(()-> GameStatics.profiler.setThreadName(Thread.currentThread().getName()));
        }

        shaderPrograms.load(PathResolver.resolveFileInternal("base/engine/shaderPrograms.json"));

        pointLightShadowMaps = new PointLightShadowMapPool(512, 256, 128);
        assets.loadSync();
        renderer = new GraphicsSceneRenderer();

        desaturateSceneStack = new DesaturateSceneStack();

        PulpHero.events.subscribe(onWindowResizeEvent, GameWindowResizeEvent.class);

        // The event type is registered before subscribing; shutdown unsubscribes before
        // unregistering.
        PulpHero.events.register(PixelScaleEvent.class);
        PulpHero.events.subscribe(pixelScaleObserver, PixelScaleEvent.class);
    }

    public static void loadAsync() {
        assets.loadAsync();
    }

    public static void loadAsyncAfterGameAssets() {
        assets.loadAsyncAfterGameAssets();
    }

    public static void postLoadAsync() {
        assets.postLoadAsync();
    }

    /**
     * Requires bootstrap and initialize to have run: renderer, pointLightShadowMaps and executor
     * are only created in initialize, and windows is the only resource checked for null.
     */
    public static void shutdown() {
        PulpHero.events.unsubscribe(onWindowResizeEvent, GameWindowResizeEvent.class);

        PulpHero.events.unsubscribe(pixelScaleObserver, PixelScaleEvent.class);
        PulpHero.events.unregister(PixelScaleEvent.class);

        if(windows != null) {
            windows.dispose();
        }

        sceneView.dispose();
        eventSceneView.dispose();
        assets.dispose();
        renderer.dispose();
        pointLightShadowMaps.dispose();
        shaderPrograms.dispose();
        renderTargets.dispose();
        executor.dispose();
    }

    public static void toggleDebugWindow() {
        // An id of 0 means no debug window exists yet, so the first call creates it and later
        // calls toggle its visibility.
        int id = windows.getIdForWindow("graphicsDebug");
        if(id == 0) {
            // create debug window
            windows.create(new GraphicsDebugWindow(), userConfiguration.findWindow("graphicsDebug"));
        } else {
            if(windows.isVisible(id)) {
                windows.hide(id);
            } else {
                windows.show(id);
            }
        }
    }

    private static void checkRenderTargetFormats() {
        PulpHero.exceptions.printToDescription("    - test GL_RG32F support ... ");
        try {
            // test whether the shadow map format is supported
            PointLightShadowMap shadowMap = new PointLightShadowMap(32, 0.0f, 1.0f);
            AutoDisposer.dispose(shadowMap);
            PulpHero.exceptions.printlnToDescription("ok!");
        } catch(IllegalStateException ex) {
            PulpHero.exceptions.printlnToDescription("fail");
            PulpHero.exceptions.printToDescription("    - test with GL_RGBA32F instead ... ");
            // All three constants switch together before the retry; if the retry also fails they
            // keep the RGBA values and only "fail" is printed.
            SHADOWMAP_MRT_FORMAT = MultiTargetFrameBuffer.Format.RGBA32F;
            SHADOWMAP_GL_FORMAT = GL30.GL_RGBA;
            SHADOWMAP_GL_INTERNAL_FORMAT = GL30.GL_RGBA32F;
            try {
                PointLightShadowMap shadowMap = new PointLightShadowMap(32, 0.0f, 1.0f);
                AutoDisposer.dispose(shadowMap);
                PulpHero.exceptions.printlnToDescription("ok!");
            } catch (IllegalStateException ex2) {
                PulpHero.exceptions.printlnToDescription("fail");
            }
        }
    }


    //
    //
    // Events
    //
    //

    private static Observer<GameWindowResizeEvent> onWindowResizeEvent = event -> {
        // Zero or negative sizes are ignored; the main view follows the window while the event
        // view is reset to its fixed size.
        if(event.width > 0 && event.height > 0) {
            sceneView.resize(event.width, event.height, true);
            eventSceneView.resize(eventSceneViewSize.x, eventSceneViewSize.y, false);
        }
    };

    private static final Observer<PixelScaleEvent> pixelScaleObserver = event -> {
        // Both views get the same upscale change at index 0.
        sceneView.changePixelUpscale(0, event.amount);
        eventSceneView.changePixelUpscale(0, event.amount);
    };

}
