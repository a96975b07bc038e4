/*
 * Draws the development-time overlay for a game scene with its own shape renderer and sprite
 * batch, and render drives it each frame. The constructor builds every debug renderer over those
 * two shared drawing objects and publishes the encounter console through GameData. It also puts
 * the console's stage first in the given input multiplexer, hands the scene's AI jobs to the AI
 * party's brain and queues a sight rebuild for all parties. render copies the scene view's camera
 * and writes the unprojected mouse position into GameData. It then draws whatever the boolean
 * flags enable, and finally updates and draws the dialog UI and console. dispose releases the two
 * drawing objects and detaches the console stage from the multiplexer.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.debug.AIReasonerDebugRenderer;
import com.alrovel.pulp.gameplay.animation.debug.UnitAnimationDebugController;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.CollisionDebugRenderer;
import com.alrovel.pulp.gameplay.renderer.DialogUIRenderer;
import com.alrovel.pulp.gameplay.renderer.EntityRenderer;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.renderer.PathRenderer;
import com.alrovel.pulp.gameplay.renderer.TimelineDebugRenderer;
import com.alrovel.pulp.gameplay.ui.EncounterConsole;
import com.alrovel.pulp.gameplay.utils.TimeLineDebugHelper;
import com.alrovel.pulp.graphics.Graphics;

public class GameSceneDebug implements Disposable {
	private final GameScene scene;
	private OrthographicCamera camera;
	private ShapeRenderer shapes;
	private SpriteBatch batch;
	private MapRenderer mapRenderer;
	private EntityRenderer entityRenderer;
	private PathRenderer pathRenderer;
	private TimelineDebugRenderer debugRenderer;
	private AIReasonerDebugRenderer aiReasonerDebugRenderer;
	private UnitAnimationDebugController unitAnimationDebugController;
	private DialogUIRenderer dialogUIRenderer;
	private CollisionDebugRenderer collisionDebugRenderer;
	private TimeLineDebugHelper debugInfo;
	private EncounterConsole console;
	private InputMultiplexer multiplexer;

	/**
	 * These flags are package-private so GameSceneInputListener can flip them from key presses;
	 * for example, the C key toggles showCollisionDebug.
	 */
	boolean showCollisionDebug = false;
	boolean showLoS = false;
	boolean showHitZones = false;
	
	/**
	 * Only read inside the showPrototypeRendering branch, and it starts true, so turning prototype
	 * rendering on shows the overlay at once.
	 */
	boolean showPrototypeOverlay = true;
	boolean showPrototypeRendering = false;
	
	boolean showHomeZones = false; 
	boolean animationControllerEnabled = false; 
	
	/**
	 * Scratch vector reused for the per-frame mouse unprojection, so render allocates nothing for
	 * it.
	 */
	private Vector3 tmpUnproject = new Vector3();
	
	GameSceneDebug(GameScene scene, InputMultiplexer multiplexer) {
		this.scene = scene;
		// These initial values only hold until the first render, which overwrites position and
		// viewport from the scene view's camera.
		this.camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.x = Gdx.graphics.getWidth() / 2;
		camera.position.y = Gdx.graphics.getHeight() / 2;
		shapes = new ShapeRenderer(5000, Graphics.shaderPrograms.get("editorShapes").getProgram(0));
		batch = new SpriteBatch(1000, Graphics.shaderPrograms.get("editorBatch").getProgram(0));
		mapRenderer = new MapRenderer(scene, shapes);
		entityRenderer = new EntityRenderer(scene, shapes, batch);
		pathRenderer = new PathRenderer(scene, shapes, batch);
		debugRenderer = new TimelineDebugRenderer(shapes, batch);
		aiReasonerDebugRenderer = new AIReasonerDebugRenderer(scene, batch, shapes);
		dialogUIRenderer = new DialogUIRenderer(batch, shapes);
		collisionDebugRenderer = new CollisionDebugRenderer(shapes);
		unitAnimationDebugController = new UnitAnimationDebugController(batch, shapes);
		debugInfo = new TimeLineDebugHelper(Queries.getTacticalSimulation().getTimeLine());
		console = new EncounterConsole(batch);
		GameData.console = console;
		this.multiplexer = multiplexer;
		// Index 0 places the console stage ahead of every processor already in the multiplexer, so
		// it sees input first.
		multiplexer.addProcessor(0, console.stage);
		// assign AI encounter jobs
		for (ObjectMap.Entry<String, AIJob> job : scene.ai.jobs) {
			Queries.simulation.getAIParty().player.brain.addJob(job.key, job.value);
		}
		Queries.simulation.queueAllPartiesSightRebuild(SightManager.RebuildTiming.NewFrame);
	}

	@Override
	public void dispose() {
		shapes.dispose();
		batch.dispose();
		multiplexer.removeProcessor(console.stage);
	}

	/**
	 * Intentionally empty; all per-frame work, including debugInfo's time step, happens in render.
	 */
	public void update(float timeDelta) {

	}

	public void render(float alpha) {
		OrthographicCamera sceneCamera = scene.view.getCamera();
		// Mirroring the scene camera's position and viewport makes overlay geometry line up with
		// what the scene draws.
		camera.position.set(sceneCamera.position);
		camera.viewportWidth = sceneCamera.viewportWidth;
		camera.viewportHeight = sceneCamera.viewportHeight;
		camera.update();

		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Screen input has y pointing down; unproject turns it into world coordinates through the
		// camera just updated above, so this must come after camera.update().
		camera.unproject(tmpUnproject.set(Gdx.input.getX(), Gdx.input.getY(), 0));
		GameData.mouseX = tmpUnproject.x;
		GameData.mouseY = tmpUnproject.y;

		debugInfo.update(Gdx.graphics.getDeltaTime());

		// Set once per frame here because every renderer built in the constructor draws through
		// these same two objects.
		shapes.setProjectionMatrix(camera.combined);
		batch.setProjectionMatrix(camera.combined);
		
		// render ai Debug
		if (scene.aiDebugUI.renderReasonerDebug) aiReasonerDebugRenderer.renderReasoner(scene.aiDebugUI.getTileReasoner());
		// Points of interest are fetched only for the AI party.
		if (scene.aiDebugUI.renderPOIDebug) aiReasonerDebugRenderer.renderPOI(Queries.simulation.getPointOfInterests(Queries.simulation.getAIParty()));
		
		// Collision debug is drawn independently of prototype rendering, while mapRenderer also
		// receives the same flag inside the branch below.
		if (showCollisionDebug) collisionDebugRenderer.renderCollisionDebug(Queries.getTacticalSimulation().currentMap, 0, true);
	
		// Inside this branch the map is drawn first, then paths, entities and projectiles on top,
		// and the LoS and animation controller overlays last.
		if (showPrototypeRendering) {
			mapRenderer.render(GameData.simulation.currentMap, showCollisionDebug, showPrototypeOverlay);
			if (GameData.infoPath != null) pathRenderer.render(GameData.infoPath);
			pathRenderer.renderOrientation();
			entityRenderer.render(GameData.simulation.currentHumanPlayer, showPrototypeOverlay);
			entityRenderer.renderAmbushes();
			// Projectiles and info texts advance by the real frame delta, so their animation
			// follows wall-clock time rather than the alpha parameter.
			pathRenderer.renderProjectiles(Gdx.graphics.getDeltaTime());
			entityRenderer.renderCoverCircleStrips();
	
			pathRenderer.renderInfoTexts(Gdx.graphics.getDeltaTime());
	
			if (showLoS) pathRenderer.renderNewLos();
			if (animationControllerEnabled) unitAnimationDebugController.render();
		}
		
		
		// The dialog UI and console update and draw on every frame, whatever the debug flags are.
		scene.dialogUI.update(Gdx.graphics.getDeltaTime());
		console.update(Gdx.graphics.getDeltaTime());
		console.render();
	}
}
