/*
 * Static globals for tactical play: the current simulation, UI, AI and console, pointer, tile and
 * path state, and the logger that CommandQueue writes its progress to.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ui.EncounterConsole;
import com.alrovel.pulp.gameplay.ui.GameUI;

import org.slf4j.Logger;

public class GameData {
    public static TacticalSimulation simulation;
    public static GameUI gameUI;
    public static AI ai;
    public static EncounterConsole console;
    public static Array<IntVector2> infoPath = null;
    public static int walkOrientation = -1;
    public static int weaponSpread = 0;
    public static int lastDownTileX;
    public static int lastDownTileY;
    public static float mouseX;
    public static float mouseY;
    public static String mouseText = null;

    public static boolean showBlackScreen = false;

    /**
     * Not assigned here, yet CommandQueue logs through it without a null check, so it must be set
     * before any queue runs.
     */
    public static Logger logger;

}
