package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.concurrent.AsyncTaskJob;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneView;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

/**
 * Base for loading screens. It runs a Job on PulpHero.executor and can build the menu layout and a
 * spinning icon. It calls Job.done() on the main loop once the job finishes.
 */
@SuppressWarnings("Convert2Lambda")
abstract class AsyncLoaderScreen extends GameScreenImpl implements StageLayoutListener {

	private final boolean withUI, withLoadingIcon;
	/**
	 * simulate and render both lock this around stage access, so acting and drawing the stage
	 * never overlap.
	 */
	private final Object stageSync = new Object();
	private Image loadingIconImage;
	private TextureRegionDrawable [] loadingIconFrames;
	private float loadingIconSpinTime;
	/**
	 * Collects simulated seconds between updates; update consumes it and resets it to zero.
	 */
	float accumTime = 0f;


	AsyncLoaderScreen(boolean withUI, boolean withLoadingIcon) {
		this.withUI = withUI;
		this.withLoadingIcon = withLoadingIcon;
	}

	@Override public void enter(GameScreen previous) {
		if (withUI || withLoadingIcon) {
			Graphics.renderer.consumeGameUIStage(stage -> {
				stage.clear();
				stage.setCanvas(null);

				Skin skin = Graphics.assets.uiSkin;

				try {
					StageLayout layout = new StageLayout(stage, this);
					layout.load(PathResolver.resolveFile("base/ui/gameuiMenuWidgets.json"));
					layout.create(skin);
					// Published for the lifetime of this screen; leave() clears it again.
					Graphics.assets.uiLayout = layout;

					if (withUI) setupUI(stage, skin, layout);
					if (withLoadingIcon) setupLoadingIcon(stage, skin, layout);

					// Runs after both setup steps, so widgets added there are sized too.
					layout.resizeAll();
				} catch (IOException e) {
					throw new GdxRuntimeException("error loading menu UI layout", e);
				}

				// The stage keeps input until leave() sets the processor back to null.
				Gdx.input.setInputProcessor(stage);
			});
		}
	}

	@Override public void leave(GameScreen next) {
		if (withUI || withLoadingIcon) {
			Graphics.renderer.consumeGameUIStage(stage -> {
				Gdx.input.setInputProcessor(null);
				Graphics.assets.uiLayout = null;
			});
		}
	}

	@Override
	public void simulate(double time, double delta) {
		if (withUI || withLoadingIcon) {
			synchronized (stageSync) {
				Graphics.renderer.consumeGameUIStage(stage -> stage.act((float)delta));
			}
		}

		accumTime += delta;
	}

	@Override
	public void update() {
		super.update();

		if (withLoadingIcon) {
			loadingIconSpinTime += accumTime;
			// 16 frames per second over 8 frames, looping every 0.5 s. For example, a spin time of
			// 0.6 s gives floor(9.6) = 9, and 9 % 8 = frame 1.
			int frame = MathUtils.floor(loadingIconSpinTime * 16f) % 8;
			loadingIconImage.setDrawable(loadingIconFrames[frame]);
		}

		accumTime = 0f;
	}

	@Override public void render(float alpha) {
		if (withUI || withLoadingIcon) {
			synchronized (stageSync) {
				GraphicsSceneView view = Graphics.sceneView;
				// Nothing is drawn while the view has no area.
				if (view.getRenderWidth() > 0 && view.getRenderHeight() > 0) {
					Graphics.renderer.renderEmpty(GraphicsScenes.Default, view, true, fadeAlpha);
				}
			}
		}
	}

	protected void setupUI(Stage stage, Skin skin, StageLayout layout) {}

	@Override public String getTranslation(String text, boolean uppercase) {
		return uppercase ?
			I18NGroup.GameUI.localize(text).toUpperCase() :
			I18NGroup.GameUI.localize(text);
	}

	private void setupLoadingIcon(Stage stage, Skin skin, StageLayout layout)
	{
		TextureRegion region = skin.getRegion("loadingIcon");
		loadingIconFrames = new TextureRegionDrawable[8];
		// The region is a strip of 8 frames side by side. Integer division drops leftover pixels,
		// so a 260 px strip gives 32 px frames.
		final int frameWidth = region.getRegionWidth()/8, frameHeight = region.getRegionHeight();

		for (int i = 0; i < 8; ++i) {
			TextureRegion r = new TextureRegion(region, i*frameWidth, 0, frameWidth, frameHeight);
			loadingIconFrames[i] = new TextureRegionDrawable(r);
		}

		loadingIconImage = layout.get("LoadingIcon", Image.class);
		loadingIconImage.setDrawable(loadingIconFrames[0]);
		loadingIconImage.setVisible(true);
	}

	/**
	 * Requires withLoadingIcon; the image is only created by setupLoadingIcon.
	 */
	protected void fadeOutLoadingIcon() {
		loadingIconImage.addAction(Actions.sequence(
			Actions.alpha(0f, 0.5f),
			Actions.visible(false))
		);
	}

	/**
	 * submit the task and schedules it for execution with the given PulpHero.executor
	 * @param job job
	 * @return the Task
	 */
	AsyncTask<Job> execute(AsyncLoaderScreen.Job job) {
		AsyncTask<Job> task = new AsyncTask<>(job);
		PulpHero.executor.execute(task);
		return task;
	}

	/**
	 * wait on successful completion of the task, scheduler completion callback to main loop thread
	 * @param task The task to await
	 * @return true if completed, false if still in progress
	 */
	boolean await(AsyncTask<AsyncLoaderScreen.Job> task) {
		// Returns at once while the job still runs, so callers can poll this every update without
		// stalling the frame.
		if (!task.isCompleted()) {
			return false;
		}

		try {
			// done() is invoked here, on the calling main-loop thread.
			task.await(AsyncLoaderScreen.Job::done);
			return true;
		} catch (InterruptedException e) {
			throw new GdxRuntimeException(e);
		}
	}

	/**
	 * An asynchronous loading job, with known work thread functionality, and exposing callback functionality
	 * for the main loop
	 */
	abstract static class Job implements AsyncTaskJob<AsyncLoaderScreen.Job> {

		@Override
		public AsyncLoaderScreen.Job call() throws Exception {
			// Returns the job itself, so the completion callback receives the same instance.
			load();
			return this;
		}

		@Override
		public void completed() {
		}

		/**
		 * Performed on work-thread to load into ready data structs, set up async refs to objects to be
		 * finalized with stateful (main loop) operations in done()
		 */
		abstract void load();

		/**
		 * Performed on main-loop thread via callback, cannot do asset loading ops safely any longer
		 * The game screen should by now be able to start simulation
		 */
		abstract void done();

	}

}
