/*
 * Exposes package-level state of LWJGL3 controllers to outside code: the index, axis and button
 * counts taken from the state array lengths, and a state poll through the manager. Each method
 * casts, so it needs LWJGL3 instances.
 */
package com.badlogic.gdx.controllers.lwjgl3;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerManager;

public class Lwjgl3ControllerHelper {
	public static int getIndex(Controller controller) {
		return ((Lwjgl3Controller) controller).index;
	}

	public static int getNumAxis(Controller controller) {
		return ((Lwjgl3Controller) controller).axisState.length;
	}

	public static int getNumButtons(Controller controller) {
		return ((Lwjgl3Controller) controller).buttonState.length;
	}

	public static void update(ControllerManager manager) {
		((Lwjgl3ControllerManager) manager).pollState();
	}
}
