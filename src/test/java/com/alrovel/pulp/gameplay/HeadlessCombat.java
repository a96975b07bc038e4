/*
 * Sets up the game's static state once. Files are rooted in the game folder; app, graphics, input
 * and GL answer defaults; audio is silent; every unit animation and posture gets a blank sprite;
 * and the skin makes blank resources on demand. unloadGame disposes the audio and puts back GL and
 * the release flags. play builds a one-room encounter from a text map, starts it the way the game
 * does and hands a HeadlessCombat to the test. The test drives it with run, runUntil, execute and
 * the input methods, each of which steps the simulation and then the sprites one frame at a time.
 * loadGame must come before play.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ExtendedSkin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.VirtualScreenViewport;
import com.codedisaster.rt.audio.AudioAdapter;
import com.codedisaster.rt.audio.AudioMixer;
import com.codedisaster.rt.audio.Music;
import com.codedisaster.rt.audio.Sample;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationFrameData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DData;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.system.SystemImpl;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.audio.AudioManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.game.PulpHeroSocial;
import com.alrovel.pulp.game.progress.GameProgress;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.EntitySpawn;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.GameSceneBuilder;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.animation.UnitAnimationTable;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.commands.simulation.SelectEntityCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowData;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsActor;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;
import com.alrovel.pulp.gameplay.ui.scene.VitalsWindow;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsAssets;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsSceneView;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.resources.RenderTargets;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.DirectionalLightData;
import com.alrovel.pulp.utils.PathResolver;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static com.alrovel.pulp.gameplay.Headless.answerDefaults;

/**
 * An encounter without a window: the game's data from assets/ and gdx/core/assets/base, its
 * GameSceneBuilder, TacticalSimulation, behaviour-tree nodes, commands and AI, stepped frame by
 * frame. What needs a GL context is left out: units get one blank sprite per animation (the
 * animation tables are the game's own), the scene view and stages draw nothing, and the encounter
 * HUD records what it is asked to show instead of showing it.
 */
class HeadlessCombat {

    static final float FRAME = Headless.FRAME;
    /**
     * Holds PulpHeroVersion.RELEASE as it was before loadGame turned it off, so unloadGame can put
     * it and PathResolver's flag back.
     */
    private static boolean releaseMode;

    final GameScene scene;
    final TacticalSimulation simulation;
    final RecordingHud hud;

    /** The encounter HUD without its windows: it records what the game asks it to show. */
    static class RecordingHud extends EncounterUI {
        /**
         * Lines such as "transition X", "stats X", or an entity id followed by the damage or text;
         * saw matches these by prefix.
         */
        final Array<String> shown = new Array<>();
        /** The interactive objects highlighted now. */
        int objectHighlights;

        @Override public void setContextWindow(ContextWindowData data) {}
        @Override public void clearContextWindow() {}
        @Override public void showEntityTooltip(Entity source, Entity target, int tileX, int tileY, TooltipsHelper.EntityTooltipAction action) {}
        @Override public void hideTooltip() {}
        @Override public void refreshEntityHUD(Entity entity, boolean resizeAll) {}
        @Override public void updateSelectedEnemy(Entity entity) {}
        @Override public void updateStatusForEntity(Entity entity) {}
        /**
         * Null: no vitals windows exist here.
         */
        @Override public VitalsWindow getVitalsWindowForEntity(Entity entity) { return null; }
        @Override public void updateInSceneUI() {}

        /**
         * The callback runs inside this call, so whatever the turn change does next happens at
         * once rather than after an animation.
         */
        @Override public void showTurnTransition(TurnTransitionActor.TransitionType type, Runnable postShowRunnable) {
            shown.add("transition " + type);
            // the real transition runs this once its animation is over
            if (postShowRunnable != null) postShowRunnable.run();
        }
        @Override public void showCombatStats(CombatStatsActor.CombatStatsType type) { shown.add("stats " + type); }
        @Override public void addHealOrRepairResultWindow(Entity entity, AttackResultWindow.DamageWindowType type, int amount) { shown.add(entity.getEntityId() + " " + type + " +" + amount); }
        @Override public void addAttackResultWindow(Entity entity, AttackResultWindow.DamageWindowType type) { shown.add(entity.getEntityId() + " " + type); }
        /**
         * Records body and armor damage but not the crit flag, e.g. an id followed by "damage 4
         * 2".
         */
        @Override public void addDamageWindow(Entity entity, int bodyDamage, int armorDamage, boolean crit) { shown.add(entity.getEntityId() + " damage " + bodyDamage + " " + armorDamage); }
        @Override public void addInfoTextAboveEntity(Entity entity, String text, Color color) { shown.add(entity.getEntityId() + " " + text); }
        /**
         * Calls the base first so EncounterUI's own highlight handling still runs, then counts;
         * clearObjectHighlights resets the count to 0.
         */
        @Override public void addInteractiveObjectHighlight(HighlightObjectsType type, InteractiveGameObject object) { super.addInteractiveObjectHighlight(type, object); objectHighlights++; }
        @Override public void clearObjectHighlights() { super.clearObjectHighlights(); objectHighlights = 0; }

        /**
         * Scans the recorded lines in order and stops at the first that starts with prefix.
         */
        boolean saw(String prefix) {
            for (String line : shown) if (line.startsWith(prefix)) return true;
            return false;
        }
    }

    /**
     * The game's UI skin stands for textures and fonts that need GL; this one answers every name
     * with a blank drawable or region, white, a label style in libGDX's own font, or a new style of
     * any other type with that font in its font fields.
     */
    static class BlankSkin extends ExtendedSkin {
        /**
         * Every region added on demand wraps this one shared texture.
         */
        private final Texture blank;
        /**
         * Created on the first missing style and then reused by every generated style.
         */
        private BitmapFont font;

        BlankSkin(FileHandle file, Texture blank) {
            super(file);
            this.blank = blank;
        }

        @Override public Drawable getDrawable(String name) {
            // A drawable the skin already has is returned as is; otherwise a region from
            // getRegion, which adds a blank one if needed, is wrapped.
            if (has(name, Drawable.class)) return super.getDrawable(name);
            return new TextureRegionDrawable(getRegion(name));
        }

        @Override public TextureRegion getRegion(String name) {
            // The blank region is added under the name, so later lookups of that name return the
            // same region.
            if (!has(name, TextureRegion.class)) add(name, new TextureRegion(blank), TextureRegion.class);
            return super.getRegion(name);
        }

        @Override public Color getColor(String name) {
            // A missing color is not added to the skin; each miss returns Color.WHITE.
            return has(name, Color.class) ? super.getColor(name) : Color.WHITE;
        }

        @Override public <T> T get(String name, Class<T> type) {
            if (!has(name, type)) {
                if (font == null) font = new BitmapFont();
                // LabelStyle gets the font and white directly. Any other type needs a public
                // no-argument constructor, and only its public BitmapFont fields are filled.
                if (type == Label.LabelStyle.class) add(name, new Label.LabelStyle(font, Color.WHITE), type);
                else try {
                    T style = type.getConstructor().newInstance();
                    for (Field f : type.getFields()) if (f.getType() == BitmapFont.class) f.set(style, font);
                    add(name, style, type);
                } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            }
            // Resolved through the base skin either way, now that the name is registered for this
            // type.
            return super.get(name, type);
        }
    }

    /** Audio that plays nothing: no sound device here. */
    static class SilentAudio extends com.codedisaster.rt.audio.Audio {
        SilentAudio(AudioAdapter adapter) { super(adapter); }
        /**
         * Each factory returns a proxy whose every call answers 0, false or null.
         */
        @Override public Sample createSample(File wavFile) { return answerDefaults(Sample.class); }
        @Override public Music createStream(File vorbisFile) { return answerDefaults(Music.class); }
        @Override public AudioMixer createMixer(int numChannels) { return answerDefaults(AudioMixer.class); }
        // the real device open takes a while; without it the audio thread could read AudioManager.audio before it is set
        @Override protected void createDeviceAndContext() { try { Thread.sleep(100); } catch (InterruptedException ignored) { } }
        @Override protected void shutdownDeviceAndContext() {}
    }

    /** Local and internal files from gdx/core/assets, the game's working directory. */
    static Files gameFolder(Lwjgl3Files files) {
        String base = "gdx/core/assets/";
        return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class }, (proxy, method, args) -> {
            String name = method.getName();
            // Only local and internal lookups are redirected, and only when the path doesn't
            // already start with the base, so a path is never prefixed twice. All other calls pass
            // through unchanged.
            if ((name.equals("local") || name.equals("internal")) && !((String) args[0]).startsWith(base))
                args[0] = base + args[0];
            // args is the array handed to the proxy; it is changed in place before the call is
            // forwarded to the Lwjgl3 files.
            return method.invoke(files, args);
        });
    }

    /**
     * Runs a no-argument constructor even if it is private.
     */
    private static <T> T construct(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Sets a static field by name even if it is private; the null target is what a static field
     * takes.
     */
    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Loads the game's data once, the way AssetLoaderScreen does, minus textures and shaders. */
    static void loadGame(File temp) throws Exception {
        // libGDX's natives must be loaded before the Pixmap and Texture made below.
        GdxNativesLoader.load();
        SystemImpl.init();
        Files files = gameFolder(new Lwjgl3Files());
        // The same redirecting Files goes to libGDX and to the engine's statics, so both resolve
        // paths under gdx/core/assets.
        Gdx.files = files;
        GameStatics.files = files;
        Gdx.app = answerDefaults(Application.class);
        Gdx.graphics = answerDefaults(com.badlogic.gdx.Graphics.class);
        Gdx.input = answerDefaults(Input.class);
        // GL calls go nowhere: textures and fonts can be made, nothing is drawn
        Gdx.gl = Gdx.gl20 = answerDefaults(GL20.class);
        // RELEASE is saved before being forced off, and PathResolver's private releaseMode is
        // forced off too. unloadGame restores both from this one saved value.
        releaseMode = PulpHeroVersion.RELEASE;
        PulpHeroVersion.RELEASE = false;
        setStatic(PathResolver.class, "releaseMode", false);

        // Through gameFolder this reads gdx/core/assets/base/engine/classCache.txt.
        ClassCache.read(Gdx.files.internal("base/engine/classCache.txt"));
        PulpHero.settings = construct(PulpHeroSettings.class);
        PulpHero.social = answerDefaults(PulpHeroSocial.class);
        // Audio created from here on goes through this factory and so gets SilentAudio.
        PulpHero.audioFactory = SilentAudio::new;
        new AudioManager();

        Graphics.assets = construct(GraphicsAssets.class);
        // One 8x16 pixmap backs every sprite region and, further down, the skin's blank texture.
        Pixmap blank = new Pixmap(8, 16, Pixmap.Format.RGBA8888);
        PixmapRegion region = new PixmapRegion(blank);
        Array<String> postures = new Array<>();
        // First gathers every posture named in the templates with '!' removed and no duplicates,
        // so "!x" and "x" add a single "x".
        for (UnitAnimationTable templates : UnitAnimationTable.readJson(Gdx.files.internal("base/game/unitAnimationTemplates.json")))
            for (UnitAnimationTable.Item template : templates.animations)
                for (String posture : template.posturesMap)
                    if (!postures.contains(posture.replace("!", ""), false)) postures.add(posture.replace("!", ""));
        // Every animation of every table then gets one sprite per gathered posture, named
        // table#animation#posture.
        for (UnitAnimationTable table : UnitAnimationTable.readJson(Gdx.files.internal("base/game/unitAnimations.json")))
            for (UnitAnimationTable.Item animation : table.animations)
                for (String posture : postures) {
                    VoxelSprite2DData data = new VoxelSprite2DData();
                    data.name = table.name + "#" + animation.name + "#" + posture;
                    // A name already registered keeps its first sprite, so a repeat of the same
                    // name is skipped.
                    if (Graphics.assets.spriteData.get(data.name) != null) continue;
                    data.assetPath = "headless";
                    data.animation = new VoxelSprite2DAnimationData();
                    data.animation.width = 8;
                    data.animation.height = 16;
                    data.animation.frames = new Array<>();
                    VoxelSprite2DAnimationFrameData frame = new VoxelSprite2DAnimationFrameData();
                    // A single frame with a frame time of 100 and empty metadata, so each
                    // animation's loop ends after that one frame.
                    frame.frameTime = 100;
                    frame.metaData = new ObjectMap<>();
                    data.animation.frames.add(frame);
                    // The same region is passed for all three region arguments.
                    Graphics.assets.spriteData.put(data.name, new VoxelSprite2D(region, region, region, 0, null, data));
                }

        Graphics.assets.uiSkin = new BlankSkin(Headless.emptySkinFile(temp), new Texture(blank));
        HighlightObjectsType.loadFromFile(Gdx.files.internal("base/ui/highlightObjectsColors.json"));
        // One default-answering batch is shared by both stages, so their drawing does nothing.
        Batch batch = answerDefaults(Batch.class);
        Graphics.assets.uiStage = new SynchronizedStage(new VirtualScreenViewport(), batch);
        Graphics.assets.sceneStage = new SynchronizedStage(new VirtualScreenViewport(), batch);
        // A configurations list that is empty, written to the temporary folder, for RenderTargets
        // at 1280x720.
        FileHandle renderTargets = new FileHandle(new File(temp, "renderTargets.json"));
        renderTargets.writeString("{ \"configurations\": [] }", false);
        Graphics.renderTargets = new RenderTargets(renderTargets, 1280, 720);
        Graphics.sceneView = sceneView();

        // Runs last, once files, settings, audio, sprites, skin, stages, render targets and the
        // scene view are in place.
        PulpHero.initializeGameAssets();
    }

    static void unloadGame() throws Exception {
        // Disposed only when something created the audio.
        if (PulpHero.audio != null) PulpHero.audio.dispose();
        // Only GL and the two release flags are restored; Gdx.app, files, graphics, input and the
        // game's statics keep their headless values.
        Gdx.gl = Gdx.gl20 = null;
        PulpHeroVersion.RELEASE = releaseMode;
        setStatic(PathResolver.class, "releaseMode", releaseMode);
    }

    /**
     * A one-room level from rows of tiles, the top row first: '.' free, '#' blocked, 'm' medium
     * cover, 'A' 'B' 'C' the spawns of the party in that order, 'E' 'F' enemies of the given type.
     */
    static RoomData room(String enemyId, String... rows) {
        RoomData room = new RoomData();
        CollisionLayerData collision = new CollisionLayerData();
        room.collisionLayer = collision;
        ObjectMap<CollisionLayerData.Type, CollisionLayerData.TypeSet> sets = new ObjectMap<>();
        CollisionLayerData.TeamSpawnSet party = new CollisionLayerData.TeamSpawnSet();
        party.team = CollisionLayerData.Team.TeamOne;
        CollisionLayerData.TeamSpawnSet enemies = new CollisionLayerData.TeamSpawnSet();
        enemies.team = CollisionLayerData.Team.TeamTwo;
        EntitySpawn[] partySpawns = new EntitySpawn[3];
        // The width comes from the first row and every row is read to that width, so every row
        // must be at least that long.
        int height = rows.length, width = rows[0].length();
        for (int row = 0; row < height; row++) {
            // Row 0 is the top, so y counts up from the bottom: with 3 rows, row 0 is y 2 and row
            // 2 is y 0.
            int y = height - 1 - row;
            for (int x = 0; x < width; x++) {
                char c = rows[row].charAt(x);
                // Spawn letters and any other character count as free tiles.
                CollisionLayerData.Type type = c == '#' ? CollisionLayerData.Type.Blocked
                        : c == 'm' ? CollisionLayerData.Type.MediumCover : CollisionLayerData.Type.Free;
                // One TypeSet per tile type, added to the layer the first time that type appears.
                if (!sets.containsKey(type)) {
                    CollisionLayerData.TypeSet set = new CollisionLayerData.TypeSet();
                    set.type = type;
                    sets.put(type, set);
                    collision.sets.add(set);
                }
                sets.get(type).tiles.add(new IntVector2(x, y));
                if (c >= 'A' && c <= 'F') {
                    EntitySpawn spawn = new EntitySpawn();
                    spawn.position.set(x, y);
                    // 'A' to 'C' fill party slots 0 to 2 by letter; 'D' falls into the enemy
                    // branch as well as 'E' and 'F'.
                    if (c <= 'C') {
                        spawn.orientation = 2; // East
                        // A repeated letter replaces the earlier spawn in that slot.
                        partySpawns[c - 'A'] = spawn;
                    } else {
                        spawn.orientation = 6; // West
                        spawn.entityId = enemyId;
                        enemies.spawns.add(spawn);
                    }
                }
            }
        }
        // Letters that don't appear leave null slots, which are skipped, so the party spawns keep
        // letter order.
        for (EntitySpawn spawn : partySpawns) if (spawn != null) party.spawns.add(spawn);
        collision.spawnSets.add(party);
        collision.spawnSets.add(enemies);
        // The boundaries span the whole text map, e.g. 10 by 1 for a single ten-character row.
        collision.mapBoundaries = new IntRectangle(0, 0, width, height);
        return room;
    }

    /**
     * Builds the encounter the way LevelLoaderScreen does (a dummy save slot, its party on the
     * TeamOne spawns), starts it as GameScene.startSimulation does, and hands it to the test.
     */
    static void play(RoomData room, Consumer<HeadlessCombat> test) {
        // Fresh progress and a dummy save slot on each call, so every encounter starts from the
        // dummy slot's party.
        PulpHero.progress = new GameProgress();
        PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
        PulpHero.currentSaveSlot.fetchGlobalResources();
        // A Default graphics scene with daylight and four empty palette slots is registered for
        // the builder and unregistered once the test callback returns.
        GraphicsScene graphicsScene = new GraphicsScene(GraphicsScenes.Default, new ColorRampPalette[4], TimeOfDay.Day, new Vector2());
        graphicsScene.setDirectionalLight(new DirectionalLightData());
        GraphicsScenes.set(GraphicsScenes.Default, graphicsScene);
        PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {
            RecordingHud hud = new RecordingHud();
            // Built with the headless scene view and the recording HUD as its encounter UI.
            GameScene scene = new GameSceneBuilder(new Array<>(new RoomData[] { room }), IntVector2.ZERO, true, false,
                    GraphicsScenes.Default, sceneView(), hud, true, null).build();
            context.scene = scene;
            HeadlessCombat combat = new HeadlessCombat(scene, hud);
            // start runs 30 frames before the test gets the combat, so the first selection has
            // already been played.
            combat.start();
            test.accept(combat);
            context.scene = null;
        });
        GraphicsScenes.set(GraphicsScenes.Default, null);
    }

    /** The scene view without its shadow-map frame buffers, which need GL. */
    private static GraphicsSceneView sceneView() {
        try {
            // Allocated without its constructor, so no frame buffers are made; pixelUpscale is the
            // one field set, to 1 by 1.
            GraphicsSceneView view = Headless.allocate(GraphicsSceneView.class);
            Field upscale = GraphicsSceneView.class.getDeclaredField("pixelUpscale");
            upscale.setAccessible(true);
            upscale.set(view, new int[] { 1, 1 });
            return view;
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an unchecked error, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private HeadlessCombat(GameScene scene, RecordingHud hud) {
        this.scene = scene;
        this.simulation = scene.simulation;
        this.hud = hud;
    }

    /**
     * What GameScene.startSimulation does besides building its debug views (which need GL): the AI
     * party gets the encounter's jobs, and the first party member is selected on the turn's node.
     */
    private void start() {
        // Copies each of the encounter's AI jobs, under its key, into the AI party's brain before
        // any frame runs.
        for (ObjectMap.Entry<String, AIJob> job : scene.ai.jobs)
            Queries.simulation.getAIParty().player.brain.addJob(job.key, job.value);
        Entity first = simulation.getParty(0).getMembers().first();
        // The selection and the change to the turn's node run in that order as one sequence on the
        // timeline.
        simulation.enqueueCommand(new SequenceCommand<>(simulation,
                new SelectEntityCommand(simulation, first.party, first),
                new ChangeGameEventNodeCommand(simulation, simulation.getCurrentTurn().getSelectedNode())));
        // Thirty frames, half a second at 60 frames a second, for that sequence to play out.
        run(30);
    }

    void run(int frames) {
        for (int i = 0; i < frames; i++) step();
    }

    /** One frame as PulpHeroSceneContext.update runs it: the simulation, then the sprites, whose loops end unit animations. */
    private void step() {
        // The simulation first, then every sprite in the Default scene.
        simulation.act(FRAME);
        GraphicsScenes.forScene(GraphicsScenes.Default, graphicsScene -> graphicsScene.forEachSprite(sprite -> sprite.update(FRAME)));
    }

    /** Steps until the condition holds; fails after a minute of game time. */
    void runUntil(String what, BooleanSupplier condition) {
        // 3600 frames at 1/60 second are 60 seconds of game time; the condition is checked before
        // each step, so a condition that already holds costs no frame.
        for (int i = 0; i < 3600; i++) {
            if (condition.getAsBoolean()) return;
            step();
        }
        // The message names the current event node's class and everything the HUD recorded, to
        // show where the encounter stalled.
        throw new AssertionError("timed out waiting for " + what + " in " + node() + ", the HUD showed " + hud.shown);
    }

    /** Runs the command on the simulation's timeline until it is done. */
    void execute(Command<?> command) {
        simulation.enqueueCommand(command);
        runUntil("the command to finish", command::isFinished);
        // Two more frames let what follows the finished command run before the test asserts.
        run(2);
    }

    Entity member(String entityId) {
        // Searches all simulation entities by id; the first match wins, and no match fails the
        // test.
        for (int i = 0; i < simulation.getEntities().size; i++)
            if (simulation.getEntities().get(i).getEntityId().equals(entityId)) return simulation.getEntities().get(i);
        throw new AssertionError("no unit " + entityId);
    }

    Array<Entity> enemies() {
        // The AI party's members, read through Queries at the time of the call.
        return Queries.simulation.getAIParty().getMembers();
    }

    /** The pointer on a tile: the scene's last hovered tile, as GameScene.updateTilePositions sets it. */
    void pointAt(int tileX, int tileY) {
        scene.lastTileX = tileX;
        scene.lastTileY = tileY;
        // The coordinates passed are ignored: the tile comes from lastTileX and lastTileY set just
        // above, and the move event makes the simulation take them up.
        simulation.inputEventCollector.mouseMoved(0, 0);
        run(1);
    }

    void click(int tileX, int tileY) {
        pointAt(tileX, tileY);
        // Down and up each get a frame of their own.
        simulation.inputEventCollector.touchDown(0, 0, 0, 0);
        run(1);
        simulation.inputEventCollector.touchUp(0, 0, 0, 0);
        run(1);
    }

    /** A click whose button the game's input state holds too, as the mouse-down questions poll it. */
    void clickHolding(int button, int tileX, int tileY) {
        pointAt(tileX, tileY);
        // PulpHero.input is told as well as the event collector, so code that polls the held
        // button sees it pressed during the down frame.
        PulpHero.input.onTouchDown(0, 0, 0, button);
        simulation.inputEventCollector.touchDown(0, 0, 0, button);
        run(1);
        PulpHero.input.onTouchUp(0, 0, 0, button);
        simulation.inputEventCollector.touchUp(0, 0, 0, button);
        run(1);
    }

    void press(int keycode) {
        // Key down and key up each get a frame of their own.
        simulation.inputEventCollector.keyDown(keycode);
        run(1);
        simulation.inputEventCollector.keyUp(keycode);
        run(1);
    }

    String node() {
        // The simple class name of the current game event node, as used in runUntil's failure
        // message.
        return simulation.getGameEventNode().getClass().getSimpleName();
    }
}
