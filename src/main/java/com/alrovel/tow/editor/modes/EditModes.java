/*
 * Holds one instance of every editor mode, built when the enum class loads, and tracks which mode
 * is current. The mode instances are built before the editor UI exists, and init later lets each
 * one register with the widgets. switchTo runs the exit hook of the old mode and the enter hook of
 * the new one, then tells the state listeners about the change. The typed getters cast the stored
 * mode to whatever type the caller expects.
 */
package com.alrovel.tow.editor.modes;

import com.badlogic.gdx.utils.Array;
import com.alrovel.tow.editor.state.EditModeStateListener;

import java.util.Arrays;

public enum EditModes {
	None(new NullEditMode()),
	TileLayerAddTiles(new TileLayerAddTilesMode()),
	TileLayerAutoTiles(new TileLayerAutoTilesMode()),
	WallLayerAddWalls(new WallLayerAddWallsMode()),
	ObjectLayerAddObject(new ObjectLayerAddObjectMode()),
	ObjectLayerEditObject(new ObjectLayerEditObjectMode()),
	DecalLayerAddDecal(new DecalLayerAddDecalMode()),
	DecalLayerEditDecal(new DecalLayerEditDecalMode()),
	SpriteLayerAddSprite(new SpriteLayerAddSpriteMode()),
	SpriteLayerEditSprite(new SpriteLayerEditSpriteMode()),
	EffectSpriteLayerAdd(new EffectSpriteLayerAddMode()),
	EffectSpriteLayerEdit(new EffectSpriteLayerEditMode()),
	LightLayerAddLight(new LightLayerAddLightMode()),
	LightLayerEditLight(new LightLayerEditLightMode()),
	CollisionLayerAddCollisions(new CollisionLayerAddCollisionsMode()),
	CollisionLayerEditCollisions(new CollisionLayerEditCollisionsMode()),
	CollisionLayerAddModuleSlots(new CollisionLayerAddModuleSlotsMode()),
	CollisionLayerEditModuleSlots(new CollisionLayerEditModuleSlotsMode()),
	CollisionLayerAddTriggerArea(new CollisionLayerAddTriggerAreaMode()),
	CollisionLayerEditTriggerArea(new CollisionLayerEditTriggerAreaMode()),
	CollisionLayerAddDropZone(new CollisionLayerAddDropZoneMode()),
	CollisionLayerAddCameraFocus(new CollisionLayerAddCameraFocusMode()),
	CollisionLayerEditCameraFocus(new CollisionLayerEditCameraFocusMode()),
	CollisionLayerAddAreaEffectSpawn(new CollisionLayerAddAreaEffectSpawnMode()),
	CollisionLayerEditAreaEffectSpawn(new CollisionLayerEditAreaEffectSpawnMode()),
	SceneAddModule(new SceneAddModuleMode()),
	SceneEditModule(new SceneEditModuleMode()),
	;
	/**
	 * values() returns a new array on every call, so it is cached once.
	 */
	private static final EditModes[] values = values();
	private static EditModes currentMode = EditModes.None;
	private final EditMode mode;

	static class StaticInitWrapper {
		/**
		 * A nested holder class is loaded when first used, not while the enum constants are being
		 * built.
		 */
		private static final Array<EditModeStateListener> listeners = new Array<>();
	}

	EditModes(EditMode mode) {
		this.mode = mode;
	}

	public static EditMode getInstance(EditModes e) {
		return e.mode;
	}


	/**
	 * Mode init registers with UI widgets, so this must run after Editor.ui exists.
	 */
	public static void init() {
		Arrays.stream(values).forEach(e -> e.mode.init());
	}

	public static void addListener(EditModeStateListener listener) {
		StaticInitWrapper.listeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	public static <T extends EditMode> T get(EditModes e) {
		return (T)e.mode;
	}

	public static <T extends EditMode> T get(EditModes e, Class<T> clazz) {
		// clazz only drives type inference; the cast is unchecked.
		return (T)e.mode;
	}

	public static boolean isCurrent(EditModes mode) {
		return currentMode == mode;
	}

	public static boolean isAnyCurrent(EditModes ... modes) {
		for (EditModes mode : modes) {
			if(isCurrent(mode)) {
				return true;
			}
		}
		return false;
	}


	@SuppressWarnings("unchecked")
	public static <T extends EditMode> T current() {
		return (T)currentMode.mode;
	}

	public static void switchTo(EditModes mode) {
		EditModes prev = currentMode;
		// The exit hook runs even when switching to the mode that is already current.
		prev.mode.onExitMode();
		currentMode = mode;
		// An enter hook may itself call switchTo, as the decal edit mode does, which changes
		// currentMode again.
		currentMode.mode.onEnterMode();
		// After such a nested switch, the outer call stops so listeners are not told twice; e.g.
		// entering DecalLayerEditDecal with a browser selection notifies only (DecalLayerAddDecal,
		// DecalLayerEditDecal).
		if (currentMode != mode) {
			return;
		}
		for (int i = 0; i < StaticInitWrapper.listeners.size; i++) {
			StaticInitWrapper.listeners.get(i).onEditModeEntered(mode, prev);
		}
		System.out.println("switch to " + mode.name());
	}
	/**
	 * Switches to mode @mode if current mode is @current.
	 * @param mode
	 * @param current
	 * @return true if the operation is successful
	 */
	public static boolean switchToIfCurrent(EditModes mode, EditModes current) {
		if(isCurrent(current)) {
			switchTo(mode);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Switches to mode @mode if current mode is not @current.
	 * @param mode
	 * @param current
	 * @return true if the operation is successful
	 */
	public static boolean switchToIfNotCurrent(EditModes mode, EditModes current) {
		if(!isCurrent(current)) {
			switchTo(mode);
			return true;
		} else {
			return false;
		}
	}


}
