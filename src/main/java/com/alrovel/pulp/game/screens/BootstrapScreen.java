/*
 * First screen shown. Each frame it clears to black and spreads subsystem bootstrapping over
 * rendered frames 2 and 3. Once the frame counter reaches 3, update switches to AssetPackerScreen
 * in non-release builds that do not skip the asset build, and to AssetLoaderScreen otherwise.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;

public class BootstrapScreen extends GameScreenImpl {

	/**
	 * Counts render calls. render increments it and update reads it.
	 */
	private int frame = 0;

	@Override public void update() {
		super.update();

		if (frame < 3) {
			// give the first frames to render before switching screens
			return;
		}

		if (!PulpHeroVersion.RELEASE && !PulpHero.skipAssetBuild) {
			adapter.setScreen(new AssetPackerScreen());
		} else {
			adapter.setScreen(new AssetLoaderScreen());
		}
	}

	@Override public void render(float alpha) {
		Gdx.gl30.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl30.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// bootstrap subsystems spread over the first rendered frames
		switch (frame) {
			// Game, controls and graphics are bootstrapped together, before the graphics utils
			// step on the next frame.
			case 2: {
				PulpHero.bootstrap();
				Controls.bootstrap();
				Graphics.bootstrap();
			} break;

			case 3: {
				Graphics.utils.bootstrap();
			} break;
		}

		frame++;
	}
}
