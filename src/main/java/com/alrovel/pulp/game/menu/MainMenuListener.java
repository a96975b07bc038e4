package com.alrovel.pulp.game.menu;

import com.badlogic.gdx.utils.Array;

/**
 * Callbacks raised by the main menu. Only onShowMainMenu has an empty default, so implementers may
 * ignore it.
 */
public interface MainMenuListener {
    /** Called when the logo is dismissed and the main menu is shown. */
    default void onShowMainMenu(){};

    /**
     * Called when the player is ready to start a new game.
     *
     * @param teamMembers - IDs of each character in the player's current team.
     * @param adventureId - The chosen adventure's ID.
     */
    void onStartNewGame(Array<String> teamMembers, String adventureId);

    /** Called when the player wants to continue a game that has already started. */
    void onContinueGame();

    /** Called when player opens the credits screen. */
    void onLoadCredits();

    /** Called when the debug level select screen should be shown. */
    void onShowDebugLevelSelectScreen();
}
