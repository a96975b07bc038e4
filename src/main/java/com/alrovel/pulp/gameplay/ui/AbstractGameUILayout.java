/*
 * Adds the in-game menus shared by the game UI layouts. The primary layout file is loaded together
 * with the main menu, options menu and codex widget files, and setupSharedLayout wires the menu
 * button, the four main menu buttons and the options close action. Both menu windows register
 * their window alpha with the scene desaturation stack, so the scene greys out as they open.
 * refreshGameUILayout enables, disables or hides the menu button from the current turn and game
 * event node, and captured keys go to the options menu while it is visible. setupSharedLayout must
 * run before the other menu methods, which dereference what it sets.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.scene.events.ExitGameEvent;
import com.alrovel.pulp.game.scene.events.ReturnToMenuEvent;
import com.alrovel.pulp.game.screens.LevelScreenTarget;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.mainmenu.MainMenuLayout;
import com.alrovel.pulp.gameplay.ui.options.OptionsMenuLayout;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.PathResolver;

abstract class AbstractGameUILayout extends AbstractGameUI.Layout {

	Color dropShadowColor;
	
	private MainMenuLayout mainMenuLayout;
	private OptionsMenuLayout optionsMenuLayout;
	
	private Button menuButton;
	private Group menuButtonGroup; 
	
	AbstractGameUILayout (StageLayoutListener listener) {
		super(listener);
	}
	
	@Override
	public void onChangeLanguage () {
		mainMenuLayout.onChangeLanguage();
		optionsMenuLayout.onChangeLanguage();
	}

	@Override
	public String getTranslation (String key, boolean capitals) {
		return capitals ? I18NGroup.GameUI.localize(key).toUpperCase() 
				: I18NGroup.GameUI.localize(key);
	}
	
	/**
	 * The primary file comes first, followed by the shared main menu, options menu and codex
	 * widget files, all loaded into one layout.
	 */
	FileHandle[] getSharedLayoutFiles (String primaryFilePath) {
		return new FileHandle[] { 
				// setup game ui layout 
				PathResolver.resolveFile(primaryFilePath),
				// shared menu layout 
				PathResolver.resolveFile("base/ui/mainMenuWidgets.json"),
				PathResolver.resolveFile("base/ui/optionsMenuWidgets.json"),
				// codex layouts 
				PathResolver.resolveFile("base/ui/codexWidgets.json"),
				};
	}
	
	void setupSharedLayout (MainMenuLayout.Type mainMenuType, JournalPanel journalPanel) {
		Skin skin = Graphics.assets.uiSkin;
		dropShadowColor = skin.getColor("dropShadow");

		// buttons: resume, options, return to main menu, quit
		mainMenuLayout = new MainMenuLayout(mainMenuType);
		mainMenuLayout.setupLayout(layout, journalPanel);
		// Buttons are bound by index: 0 resumes by hiding the menu, 1 opens options, 2 returns to
		// the main menu, and 3 quits.
		mainMenuLayout.setOnButton(0, this::hideMainMenuWindow);
		mainMenuLayout.setOnButton(1, this::showOptionsMenuWindow);
		mainMenuLayout.setOnButton(2, this::exitGameAndReturnToMainMenu);
		mainMenuLayout.setOnButton(3, this::exitGameAndQuit);
		// The stack sums these alphas on each update, so either open window desaturates the scene
		// and, near full alpha, stops its rendering.
		Graphics.desaturateSceneStack.addSupplier(() -> mainMenuLayout.getWindowGroupAlpha());
		
		optionsMenuLayout = new OptionsMenuLayout();
		optionsMenuLayout.setupLayout(layout, true);
		optionsMenuLayout.onClose(this::hideOptionsMenuWindow);
		Graphics.desaturateSceneStack.addSupplier(() -> optionsMenuLayout.getWindowGroupAlpha());
		
		// These widgets must exist in the loaded layout files; the two shadow images are tinted
		// with the skin's dropShadow colour.
		menuButtonGroup = layout.get("ButtonMenuGroup", LayoutGroup.class);
		menuButton = layout.get("ButtonMenu", Button.class);
		Image dropShadowImage = layout.get("ButtonMenuShadow", Image.class);
		dropShadowImage.setColor(dropShadowColor);
		dropShadowImage	= layout.get("ButtonCodexShadow", Image.class);
		dropShadowImage.setColor(dropShadowColor);
		
		menuButton.addListener(new SfxClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				showMainMenuWindow();
			}
		});
	}

	// TODO move shared codex stuff to this UILayout and allow overrides
	
	void refreshGameUILayout () {
		// Checks run in order and the first match wins. A hostile AI turn only disables the button
		// and leaves group visibility unchanged; a real-time turn hides the group; the drop zone
		// node shows and enables it; a turn transition only disables it; anything else shows and
		// enables it.
		if (Queries.simulation.getCurrentTurn().getOwner().playerType == Player.PlayerType.HostileAI) {
			menuButton.setDisabled(true);
		} else if (Queries.simulation.getCurrentTurn().getTurnMode() == Turn.TurnMode.RealTime) {
			menuButtonGroup.setVisible(false);
		} else if (Queries.getTacticalSimulation().getGameEventNode() == GameEventNodes.dropZone) {
			menuButtonGroup.setVisible(true);
			menuButton.setDisabled(false);
		} else if (Queries.getTacticalSimulation().getGameEventNode() == GameEventNodes.turnTransition) {
			menuButton.setDisabled(true);
		} else {
			menuButtonGroup.setVisible(true);
			menuButton.setDisabled(false);
		}
	}
	
	@Override
	boolean isAnyLayoutActive () {
		return MainMenuLayout.isAnyVisible();
	}

	@Override
	void showMainMenuWindow () {
		// Opens only when neither window is already visible and the menu button is enabled, so a
		// disabled button also blocks other callers.
		if (!mainMenuLayout.isVisible() && !optionsMenuLayout.isVisible() && !menuButton.isDisabled()) {
			mainMenuLayout.show();
		}
	}
	
	@Override
	void hideMainMenuWindow () {
		mainMenuLayout.hide(() -> {});
	}
	
	boolean isMainMenuActive () {
		return mainMenuLayout.isVisible() || optionsMenuLayout.isVisible();
	}
	
	private void showOptionsMenuWindow () {
		optionsMenuLayout.show();
	}
	
	private void hideOptionsMenuWindow () {
		// Once the options window has hidden, the callback tries to reopen the main menu, subject
		// to the same checks as showMainMenuWindow.
		optionsMenuLayout.hide(this::showMainMenuWindow);
	}
	
	private void exitGameAndReturnToMainMenu () {
		// Both exit actions only signal events in DEFERRED mode; the return event carries the
		// ReturnToMainMenu target.
		PulpHero.events.signal(e -> {
			e.target = LevelScreenTarget.ReturnToMainMenu;
		}, ReturnToMenuEvent.class, EventHandler.SignalMode.DEFERRED);
	}
	
	private void exitGameAndQuit () {
		PulpHero.events.signal(ExitGameEvent.class, EventHandler.SignalMode.DEFERRED);
	}
	
	void showCodexNotification (CodexType type) { }
	void clearCodexNotification (CodexType type) { }

	@Override
	public boolean onCapturedKeyDown(int keycode) {
		// While the options window is visible, it takes every captured key and its result is
		// returned; otherwise the default handling applies.
		if (optionsMenuLayout.isVisible()) {
			return optionsMenuLayout.onCapturedKeyDown(keycode);
		}
		return super.onCapturedKeyDown(keycode);
	}

	@Override
	public boolean onCapturedKeyUp(int keycode) {
		if (optionsMenuLayout.isVisible()) {
			return optionsMenuLayout.onCapturedKeyUp(keycode);
		}
		return super.onCapturedKeyUp(keycode);
	}
}
