package com.alrovel.pulp.game.screens;

/**
 * Destinations that loader and exit screens switch on. The comments group them by the flow that
 * uses them.
 */
public enum LevelScreenTarget {
    // Editor
    SwitchEditorToGame,
    SwitchEditorToExploration,
    SwitchGameToEditor,

    // Menu
    LoadMainMenu,
    ReturnToMainMenu,

    // Adventure
    StartNewGame,
    ContinueGame,

    // Combat
    EnterCombat,
    ReturnFromCombat,
    TeamDiedInCombat,

    // Game Exiting
    OutOfFuel,
    OutOfTime,
    TeamDiedEvent,

    // Game Exiting that continue
    FinishedRun,
    ChangeMap,

    // Credits
    LoadCredits,

    // Exit
    ExitGame,

    // Debug
    DebugChangeLevel,
    DebugRestartExplorationMap
}
