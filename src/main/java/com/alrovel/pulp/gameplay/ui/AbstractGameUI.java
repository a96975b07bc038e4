/*
 * Builds and drives the in-game UI. setupGameUI sets up the renderer, then creates the subclass
 * layout, which clears the shared UI stages and loads both the screen-space layout and the
 * in-scene layout from their files. It then adds the debug widgets when allowed and registers the
 * UI stage ahead of the scene stage for input. Each frame, updateInSceneUI advances the layout and
 * the FPS label, while renderInSceneUI hands drawing to the renderer. Layout and Renderer are the
 * two subclass hooks, chosen through the type parameters; every layout-backed method needs
 * setupGameUI to have run, since layout is null until then.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;
import com.alrovel.game.ui.GameInputProcessor;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.events.DebugChangeLevelEvent;
import com.alrovel.pulp.game.screens.LevelScreenTarget;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.utils.LayoutHelperTool;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneUIComposer;
import com.alrovel.pulp.graphics.GraphicsSceneUIStage;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

/**
 * This abstract class contains the shared and reusable elements of the in game UI. 
 *
 */

public abstract class AbstractGameUI<L extends AbstractGameUI.Layout, R extends AbstractGameUI.Renderer> implements GraphicsSceneUIComposer {

	protected L layout;
	/**
	 * Initialised while the base constructor runs, so the subclass createRenderer executes before
	 * the subclass's own field initialisers and constructor body; it must not depend on them.
	 */
	protected final R renderer = createRenderer();
	
	/**
	 * Starts on in non-release builds; being public and mutable, it is read every frame by
	 * updateInSceneUI and once by setupDebugUI for the reload button's visibility.
	 */
	public static boolean SHOW_FPS_COUNTER = !PulpHeroVersion.RELEASE;
	
	private static final boolean ENABLE_DEBUG_UI = true; 
	
	AbstractGameUI() { }
	
	protected abstract L createLayout (StageLayoutListener listener);
	protected abstract R createRenderer (); 
	
	/**
	 * Can run more than once: the debug reload button calls it again through the reference passed
	 * to setupDebugUI, after removing both stages from the input processor, so each run re-creates
	 * the layout and re-adds the stages.
	 */
	public void setupGameUI (GameInputProcessor inputProcessor, StageLayoutListener layoutListener) {
		renderer.setup();
		layout = createLayout(layoutListener);
		layout.setup();
		
		// Debug widgets are added only in non-release builds and outside demo mode; passing
		// this::setupGameUI lets their reload button rebuild the whole UI.
		if (!PulpHeroVersion.RELEASE && !PulpHero.rezzedDemoMode) {
			layout.setupDebugUI(inputProcessor, layoutListener, this::setupGameUI);
		}
		
		Graphics.assets.layoutHelperTool = new LayoutHelperTool(inputProcessor);
		// Index 0 puts the UI stage ahead of the scene stage, so UI widgets see input events
		// before in-scene actors.
		inputProcessor.addProcessor(0, Graphics.assets.uiStage);
		inputProcessor.addProcessor(1, Graphics.assets.sceneStage);
	}
	
	public void onChangeLanguage () {
		layout.onChangeLanguage();
	}
	
	@Override
	public void updateInSceneUI() {
		float timeDelta = Gdx.graphics.getDeltaTime();
		int fps = Gdx.graphics.getFramesPerSecond();
		
		layout.update(timeDelta);
		
		layout.updateFpsCounter(fps, SHOW_FPS_COUNTER);
	}
	
	@Override
	public void renderInSceneUI(Camera camera, VoxelSprite2DBatch batch, GraphicsSceneUIStage stage, Color tint) {
		float timeDelta = Gdx.graphics.getDeltaTime();
		renderer.renderInSceneUI(timeDelta, camera, batch, stage, tint);
	}
	
	/**
	 * Delegates to the layout; the base Layout answers true unless a subclass overrides it.
	 */
	public boolean isAnyMenuActive () {
		return layout.isAnyLayoutActive();
	}
	
	public void showMainMenu () {
		layout.showMainMenuWindow();
	}
	
	@Override
	public void showDebugPopupWindow(GameUI.DebugPopupWindowType type) {
		// Builds a nested popup: a scenes entry with one submenu for each subfolder of the trailer
		// scenes folder listing its JSON files, and a scripts entry listing the trailer .pscript
		// files.
		PopupMenu menu = new PopupMenu();
		MenuItem scenes = new MenuItem("scenes");
		PopupMenu scenesSub = new PopupMenu();
		menu.addItem(scenes);
		scenes.setSubMenu(scenesSub);
		FileHandle folder = PathResolver.resolveAssetFile("scenes/trailerScenes");
		FileHandle[] sceneFolders = FileUtils.list(folder);
		
		for (FileHandle sceneFolder : sceneFolders) {
			MenuItem scenes2 = new MenuItem(sceneFolder.name());
			PopupMenu scenesSub2 = new PopupMenu();
			scenesSub.addItem(scenes2);
			scenes2.setSubMenu(scenesSub2);
			
			FileHandle[] files = FileUtils.list(sceneFolder, "json");
			for (FileHandle file : files) {
				MenuItem item = new MenuItem(file.nameWithoutExtension());
				item.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The level change is not made here but signalled in DEFERRED mode,
						// carrying the chosen file as the path for the DebugChangeLevel target.
						PulpHero.events.signal(e -> {
							e.target = LevelScreenTarget.DebugChangeLevel;
							e.path = file;
						}, DebugChangeLevelEvent.class, EventHandler.SignalMode.DEFERRED);
					}
				});
				scenesSub2.addItem(item);
			}
		}
		
		MenuItem scripts = new MenuItem("scripts");
		PopupMenu scriptsSub = new PopupMenu();
		menu.addItem(scripts);
		scripts.setSubMenu(scriptsSub);
		folder = PathResolver.resolveAssetFile("scripts/gameplay/trailer");
		FileHandle[] files = FileUtils.list(folder, "pscript");
		
		for (FileHandle file : files) {
			MenuItem item = new MenuItem(file.nameWithoutExtension());
			item.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					// The script file is read and parsed into one sequence command on each click,
					// then enqueued on the current tactical simulation, so edits to the file take
					// effect on the next click.
					TacticalSimulation simulation = Queries.getTacticalSimulation();
					SequenceCommand command = simulation.pScriptParser.parse(null, file.readString());
					simulation.enqueueCommand(command);
				}
			});
			scriptsSub.addItem(item);
		}
		
		menu.showMenu(Graphics.assets.uiStage, 0f, 0f);
	}
	
	/**
	 * Owns two StageLayouts, one on the UI stage and one on the scene stage, each loaded from
	 * subclass-provided files and finished by a subclass setup hook; it also holds the FPS label
	 * and the debug reload button.
	 */
	static abstract class Layout extends StageLayoutAdapter {
		
		StageLayout layout;
		StageLayout sceneLayout;
		
		private Label fpsCounter;
		private int lastFps = -1;
		private TextButton debugReloadBtn;
	
		Layout (StageLayoutListener listener) {
			super(listener);
		}
		
		void setup () {
			// Order matters: the shared stages are cleared, then the screen layout is built, then
			// the in-scene layout.
			Graphics.assets.clearUIStages();
			createLayout();
			createSceneLayout();
		}

		private void createLayout () {
			try {
				SynchronizedStage stage = Graphics.assets.uiStage;
				Skin skin = Graphics.assets.uiSkin;
				
				// The layout is published on Graphics.assets before setupLayout runs; an
				// IOException from loading or setup is only logged, and the rest of the method,
				// including the FPS label lookup and the resize, is skipped.
				this.layout = new StageLayout(stage, this);
				layout.load(getLayoutFiles());
				layout.create(skin);
				Graphics.assets.uiLayout = layout;
				
				setupLayout();
				
				// Looked up after setupLayout; if this stays null, updateFpsCounter does nothing.
				fpsCounter = layout.get("FPSCounter", Label.class);
				
				layout.resizeAll();
				
			} catch (IOException e) {
				PulpHero.log.error("Error loading UI layout", e);
			}
		}

		protected abstract void onChangeLanguage ();

		protected abstract FileHandle[] getLayoutFiles ();
		protected abstract void setupLayout () throws IOException;
		
		private void createSceneLayout () {
			try {
				SynchronizedStage stage = Graphics.assets.sceneStage;
				Skin skin = Graphics.assets.uiSkin;
				
				this.sceneLayout = new StageLayout(stage, this);
				sceneLayout.load(getSceneLayoutFiles());
				sceneLayout.create(skin);
				Graphics.assets.uiSceneLayout = sceneLayout;
				
				setupSceneLayout();
				
				sceneLayout.resizeAll();
				
			} catch (IOException e) {
				PulpHero.log.error("Error loading in-scene UI layout", e);
			}
		}
		
		protected abstract FileHandle[] getSceneLayoutFiles ();
		protected abstract void setupSceneLayout () throws IOException;
		
		void setupDebugUI (GameInputProcessor inputProcessor, StageLayoutListener layoutListener, BiConsumer<GameInputProcessor, StageLayoutListener> reloadFunction) {
			try {
				SynchronizedStage stage = Graphics.assets.uiStage;
				Skin skin = Graphics.assets.uiSkin;
				
				// The debug layout reports to the caller's listener rather than to this Layout,
				// and is loaded from a fixed debug widgets file onto the UI stage.
				StageLayout layoutDebug = new StageLayout(stage, layoutListener);
				layoutDebug.load(PathResolver.resolveFile("base/ui/gameuiDebugWidgets.json"));
				layoutDebug.create(skin);
				Graphics.assets.uiLayoutDebug = layoutDebug;
			
				this.debugReloadBtn = layoutDebug.get("btn1", TextButton.class);
				debugReloadBtn.addListener(new ClickListener() {
					@Override
					public void clicked (InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						
						// Both stages are removed before the rebuild because setupGameUI adds them
						// again; the debug layout is reloaded before the whole UI is rebuilt.
						inputProcessor.removeProcessor(stage);
						inputProcessor.removeProcessor(Graphics.assets.sceneStage);
						reloadDebugLayout();
						reloadFunction.accept(inputProcessor, layoutListener);
					}
				});
				// Starts with the same visibility as the FPS counter; updateFpsCounter keeps the
				// two in step afterwards.
				debugReloadBtn.setVisible(SHOW_FPS_COUNTER);
				
				layoutDebug.resizeAll();
				
			} catch (IOException e) {
				PulpHero.log.error("Error loading UI layout", e);
			}
		}
		
		protected abstract void reloadDebugLayout ();
		
		/**
		 * Updates the in-scene UI with any animation state.
		 * @param timeDelta the time-delta
		 */
		protected abstract void update (float timeDelta);
	
		/**
		 * Touches the label only when its visibility or the value changes; toggling visibility
		 * resets lastFps to 0 so the next non-zero reading is written. Colour bands: 60 is green
		 * (above 58), 45 is yellow (above 28), and 28 or below is red.
		 */
		void updateFpsCounter (int fps, boolean show) {
			if (fpsCounter == null) return;
			
			if (show != fpsCounter.isVisible()) {
				fpsCounter.setVisible(show);
				if (debugReloadBtn != null) debugReloadBtn.setVisible(show);
				lastFps = 0;
			}
			
			if (show && fps != lastFps) {
				Label actor = fpsCounter;
				actor.setText(Integer.toString(fps));
				
				if (fps > 58) {
					actor.setColor(Color.GREEN);
				} else if (fps > 28) {
					actor.setColor(Color.YELLOW);
				} else {
					actor.setColor(Color.RED);
				}
				
				lastFps = fps;
			}
		}

		boolean isAnyLayoutActive () {
			// overriden by extensions
			return true;
		}
		
		void showMainMenuWindow () {}
		void hideMainMenuWindow () {}
	}
	
	/**
	 * Draws the in-scene UI; setupGameUI calls setup before the layout is created.
	 */
	static abstract class Renderer {

		abstract void setup ();
		
		abstract void renderInSceneUI(float timeDelta, Camera camera, VoxelSprite2DBatch batch,
							GraphicsSceneUIStage stage, Color tint);
	}
}
