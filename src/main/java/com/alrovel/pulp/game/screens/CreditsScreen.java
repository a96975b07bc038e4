/*
 * Runs the credits inside the Encounter scene type built by CreditsLoaderScreen. On enter it
 * starts the end-credits music track and builds CreditsScreenUI with an exit callback. Input is
 * routed through a multiplexer. The camera is pinned to a zero rectangle, and the credits pscript
 * is parsed and queued into the tactical simulation. leave fades the track out, detaches input,
 * and disposes the UI before the base class leaves. The exit callback fades to LevelExitScreen,
 * targeting the main menu.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.pulp.audio.AudioStreamType;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.menu.CreditsScreenUI;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

class CreditsScreen extends AbstractLevelScreen {

	private CreditsScreenUI ui;
	/**
	 * Kept so leave can fade out the same track layer that enter started.
	 */
	private MusicManager.AudioTrackLayer creditsTrack;

	private InputMultiplexer multiplexer;

	CreditsScreen() {
		super(
			PulpHeroSceneType.Encounter,
			false
		);
	}

	// AbstractLevelScreen overrides

	@SuppressWarnings("Convert2Lambda")
	@Override
	public void enter(GameScreen previous) {
		super.enter(previous);

		creditsTrack = PulpHero.musicManager.playTrack(
			"miscTracks", "endCredits", AudioStreamType.Music, 20f);

		Graphics.renderer.consumeGameUIStage(stage -> {
			Skin skin = Graphics.assets.uiSkin;

			ui = new CreditsScreenUI(stage, skin, this::exitCreditsScreen);

			multiplexer = new InputMultiplexer();
			// The UI is added before the stage, so it gets each input event first.
			multiplexer.addProcessor(ui);
			multiplexer.addProcessor(stage);

			Gdx.input.setInputProcessor(multiplexer);
		});

		PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {
			// The bounds supplier always returns IntRectangle.ZERO, fixing the camera for the
			// credits.
			context.getSceneView().setCameraBounds(() -> IntRectangle.ZERO);

			String initScriptPath = "scripts/gameplay/startMenu/credits.pscript";
			TacticalSimulation simulation = Queries.getTacticalSimulation();
			// The parsed script is wrapped in one SequenceCommand and enqueued as a single
			// command.
			SequenceCommand sequence = new SequenceCommand<>(null);
			FileHandle initScript = PathResolver.resolveAssetFile(initScriptPath);
			sequence.addCommand(
				simulation.pScriptParser.parse(null, initScript.readString())
			);
			simulation.enqueueCommand(sequence);
		});
	}

	@Override
	public void leave(GameScreen next) {
		// The music fades before UI teardown and before the base class leave.
		PulpHero.musicManager.fadeoutTrack(creditsTrack);

		Graphics.renderer.consumeGameUIStage(stage -> {
			Gdx.input.setInputProcessor(null);
			Graphics.assets.uiLayout = null;
		});
		// Disposed after the input processor has been cleared, so no more events reach the UI.
		ui.dispose();

		super.leave(next);
	}

	@Override
	public void update() {

		// dev key, currently without effect
		if (Gdx.input.isKeyJustPressed(Input.Keys.F1)) {
		}

		super.update();
	}

	// Private implementation
	private void exitCreditsScreen() {
		// Passed to CreditsScreenUI as its exit callback.
		adapter.fadeToScreen(new LevelExitScreen(LevelScreenTarget.ReturnToMainMenu), 0.375f, 0f);
	}

}
