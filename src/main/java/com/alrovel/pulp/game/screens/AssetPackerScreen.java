/*
 * Shows an animated shader backdrop while a worker thread rebuilds development assets, then fades
 * to AssetLoaderScreen. On enter it looks up the "decrunch" shader, caches its uniform locations
 * once the program has loaded, and submits a Job through execute. The job registers and saves
 * class names, rebuilds assets, packs palette and editor-icon atlases, and merges per-unit
 * animation JSON files into one output file. Each update polls await(task); when the task
 * completes, done() runs on the main loop thread and starts the fade. Meanwhile simulate advances
 * a looping effect clock that render feeds to the shader.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.concurrent.AsyncTask;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.alrovel.game.adapter.GameApplicationAdapter;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimationTable;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.ShaderProgramResource;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tools.graphics.TexturePackerExt;

import java.io.IOException;

class AssetPackerScreen extends AsyncLoaderScreen {

	private class Job extends AsyncLoaderScreen.Job
	{
		@Override
		void load() {
			// Labels the worker thread in profiler output, since load() runs off the main loop.
			GameStatics.profiler.setThreadName("AssetLoad");

			try {
                int size = ClassCache.setup(
                    PulpHero.class,
                    GameApplicationAdapter.class);

                ClassCache.save(Gdx.files.local("base/engine/classCache.txt"));
                // The count logged here is the value returned by ClassCache.setup above.
                GameStatics.log.info("registered and saved {} class names", size);

                buildAssets();

				// atlases/textures for base palettes
				TexturePackerExt.process(PathResolver.resolveFileInternal("base/.packPalettes.json"));

				// animations for units
				checkUnitAnimations(PathResolver.resolveAssetFile("config/animations/"));

				// atlases for editor icons
				TexturePackerExt.process(PathResolver.resolveFileInternal("base/.packEditor.json"));
			} catch (Exception err) {
				// load() declares no checked exceptions, so IOException and others are wrapped.
				// The exception then leaves call() on the worker thread instead of the screen
				// switching.
				throw new GdxRuntimeException(err);
			}
		}

		@Override
		void done() {
			// Reached through await() on the main loop thread, after load() has returned normally.
			adapter.fadeToScreen(new AssetLoaderScreen(), 0.75f);
		}
	}

	private AsyncTask<AsyncLoaderScreen.Job> task;
	/**
	 * Seconds, kept in the range [0, 4) by simulate.
	 */
	private float decrunchEffectTime = 0f;
	private ShaderProgramResource decrunchShader;
	/**
	 * Filled in by the callback in enter once the shader program is ready, and read by render.
	 */
	private int decrunchMvpUniform, decrunchDateUniform, decrunchFadeUniform;
	private Matrix4 decrunchMvp = new Matrix4();


	/**
	 * Both flags false, so the base class skips its stage setup, stage updates and empty-scene
	 * render. This screen draws only its shader quad.
	 */
	AssetPackerScreen() { super(false, false); }

	@Override
	public void enter(GameScreen previous) {
		super.enter(previous);

		decrunchShader = Graphics.shaderPrograms.get("decrunch");
		// The sampler is set to unit 0, which matches noise256px.bind(0) in render.
		decrunchShader.consumeProgramAfterLoad(program -> {
			program.begin();
			program.setUniformi("u_texture", 0);
			decrunchMvpUniform = program.getUniformLocation("u_projTrans");
			decrunchDateUniform = program.getUniformLocation("u_iDate");
			decrunchFadeUniform = program.getUniformLocation("u_fade");
			program.end();
		});

		// Submitted after the shader callback is registered, so the backdrop can draw while
		// packing runs.
		task = execute(new AssetPackerScreen.Job());
	}

	@Override
	public void simulate(double time, double delta) {
		super.simulate(time, delta);

		decrunchEffectTime += delta;
		if (decrunchEffectTime >= 4f) {
			// Subtracting keeps the overshoot instead of dropping it. For example, 3.99 + 0.02 =
			// 4.01 becomes 0.01.
			decrunchEffectTime -= 4f;
		}
	}

	@Override
	public void update() {
		super.update();
		// Returns false while the job runs. Once it has completed, it invokes done() on this
		// thread.
		await(task);
	}

	@Override
	public void render(float alpha) {
		super.render(alpha);

		decrunchShader.consumeProgram(0, program -> {
			program.begin();

			// Rebuilt each frame from the current backbuffer size, so the quad follows window
			// resizes.
			decrunchMvp.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			program.setUniformMatrix(decrunchMvpUniform, decrunchMvp);
			program.setUniformf(decrunchDateUniform, decrunchEffectTime);
			program.setUniformf(decrunchFadeUniform, fadeAlpha);

			Graphics.assets.noise256px.bind(0);

			Graphics.assets.screenQuad.render();

			program.end();
		});
	}

	private void buildAssets() throws IOException {
		Graphics.assetRebuilder.rebuildAll();
	}

	/**
	 * Reads each .json file directly in the folder as a UnitAnimationTable named after its file
	 * name without extension, with alias names filled. It then writes them all to one JSON file.
	 * The read callback does nothing.
	 */
	private void checkUnitAnimations(FileHandle path) throws IOException {
		Array<UnitAnimationTable> animatedUnitJsonData = new Array<>();
		ObjectIntMap<String> animatedUnitNames = new ObjectIntMap<>();

		for (FileHandle file : path.list(".json")) {
			UnitAnimationTable animations = AnnotatedJson.read(file, UnitAnimationTable.class, json -> {;});
			animations.setName(file.nameWithoutExtension());
			animations.fillAliasNames();
			animatedUnitNames.put(file.nameWithoutExtension(), animatedUnitJsonData.size);
			animatedUnitJsonData.add(animations);
		}

		// An empty or JSON-free folder writes no output file.
		if (animatedUnitJsonData.size > 0) {
			PulpHero.log.info("Writing data for {} unit animations ...", animatedUnitJsonData.size);
			FileHandle unitsOutputJson = new FileHandle("base/game/unitAnimations.json");
			UnitAnimationTable.writeJson(unitsOutputJson, animatedUnitJsonData);
		}
	}
}
