/*
 * Loads the credits scene and hands it to CreditsScreen. The async hook reads the scene JSON and
 * its settings. The build hooks compile a graphics scene, install it as the Default graphics
 * scene, and put a game scene built from the same rooms into the Encounter context. The
 * voxel-complete hook fades to CreditsScreen.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.math.Vector2;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.GameSceneBuilder;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneBuilder;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.utils.PathResolver;

/**
 * Loads the scene shown on the credits screen
 */
class CreditsLoaderScreen extends AbstractLevelLoaderScreen {

	private GraphicsSceneBuilder graphicsSceneBuilder;

	CreditsLoaderScreen() {
		super(
			GraphicsScenes.Default,
			true,
			true
		);
	}

	@Override
	protected void onLevelLoadStart() {}

	@Override
	protected void onLevelLoadAsync() {
		sceneData = SceneData.readJson(PathResolver.resolveAssetFile("scenes/menu/credits.json"));
		// The settings are read from the scene data just loaded, so this line depends on the one
		// above.
		settingsData = SceneSettingsData.readJson(sceneData, false);
	}

	@Override
	protected void onLevelLoadComplete() {}

	@Override
	protected void onSceneBuildStart() {
		// Created in the start hook so compileAsync can use it from the async hook.
		graphicsSceneBuilder = new GraphicsSceneBuilder(
			graphicsSceneType,
			sceneData.rooms,
			settingsData,
			Vector2.Zero);
	}

	@Override
	protected void onSceneBuildAsync() {
		graphicsSceneBuilder.compileAsync(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onSceneBuildComplete() {
		GraphicsScenes.set(graphicsSceneType, graphicsSceneBuilder.build(true));

		// Only the encounter scene is set. explorationScene is explicitly cleared, so the credits
		// run as an encounter without exploration.
		PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {
			GameSceneBuilder gameSceneBuilder = new GameSceneBuilder(
				sceneData.rooms, sceneBorder,
				true,
				true,
				GraphicsScenes.Default,
				Graphics.sceneView,
				new GameUI.NoUI(),
				true,
				settingsData.clouds
			);
			context.scene = gameSceneBuilder.build();
			context.explorationScene = null;
		});
	}

	@Override protected void onVoxelSceneComplete() {
		// 0.75 is the fade duration passed, the same value the other loaders use.
		adapter.fadeToScreen(new CreditsScreen(), 0.75f);
	}
}
