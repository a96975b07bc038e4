package com.badlogic.gdx.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.lwjgl3.Lwjgl3ControllerHelper;

/** Contains the various utility functions associated with the controllers. */
public class ControllerUtils {
	/**
	 * Does nothing when no manager is registered for the current application.
	 */
	public static void poll() {
		ControllerManager manager = Controllers.managers.get(Gdx.app);
		if (manager != null) {
			Lwjgl3ControllerHelper.update(manager);
		}
	}
}
