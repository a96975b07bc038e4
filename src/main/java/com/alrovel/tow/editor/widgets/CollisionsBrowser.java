/*
 * Builds a scrollable palette for collision-layer editing, with labelled groups of image buttons
 * for collision types, team spawns, module slots, trigger areas, drop zones, camera focus points
 * and area-effect spawns. Each button carries a CRC32 id and is fetched again by that id to attach
 * its click handler. A handler either sets the active collision type, team or drop-zone type on a
 * mode instance taken from EditModes, or switches EditModes to a placement mode of its own. The
 * browser also listens for edit-mode changes and can take focus away from all its buttons at once.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.modes.CollisionLayerAddCollisionsMode;
import com.alrovel.tow.editor.modes.CollisionLayerAddDropZoneMode;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.state.EditModeStateListener;

public class CollisionsBrowser implements EditModeStateListener {

	/**
	 * Each id is the CRC32 of its own constant name, and findById below matches buttons by these
	 * values.
	 */
	public static final CRC32 IDB_COLLISION_FREE = CRC32.calculateString("IDB_COLLISION_FREE");
	public static final CRC32 IDB_COLLISION_BLOCKED = CRC32.calculateString("IDB_COLLISION_BLOCKED");
	public static final CRC32 IDB_COLLISION_MEDIUMCOVER = CRC32.calculateString("IDB_COLLISION_MEDIUMCOVER");
	public static final CRC32 IDB_COLLISION_SMALLCOVER = CRC32.calculateString("IDB_COLLISION_SMALLCOVER");
	public static final CRC32 IDB_COLLISION_LARGECOVER = CRC32.calculateString("IDB_COLLISION_LARGECOVER");
	public static final CRC32 IDB_COLLISION_VOID = CRC32.calculateString("IDB_COLLISION_VOID");
	public static final CRC32 IDB_SPAWN_TEAM1 = CRC32.calculateString("IDB_SPAWN_TEAM1");
	public static final CRC32 IDB_SPAWN_TEAM2 = CRC32.calculateString("IDB_SPAWN_TEAM2");
	public static final CRC32 IDB_MODULE_SLOT = CRC32.calculateString("IDB_MODULE_SLOT");
	public static final CRC32 IDB_TRIGGER_AREA = CRC32.calculateString("IDB_TRIGGER_AREA");
	public static final CRC32 IDB_DROP_ZONE0 = CRC32.calculateString("IDB_DROP_ZONE0");
	public static final CRC32 IDB_DROP_ZONE1 = CRC32.calculateString("IDB_DROP_ZONE1");
	public static final CRC32 IDB_DROP_ZONE_EX = CRC32.calculateString("IDB_DROP_ZONE_EX");
	public static final CRC32 IDB_CAMERA_FOCUS = CRC32.calculateString("IDB_CAMERA_FOCUS");
	public static final CRC32 IDB_AREA_EFFECT_SPAWN = CRC32.calculateString("IDB_AREA_EFFECT_SPAWN");

	/**
	 * Every label and button is added as a direct child of this table, which clearSelection relies
	 * on.
	 */
	private VisTable container;

	public CollisionsBrowser(Table parent) {
		this.container = new VisTable();
		// Anchoring to the top-left keeps the rows packed in the upper corner when the pane is
		// taller than its content.
		this.container.top().left().pad(2);
		VisScrollPane scrollPane = new VisScrollPane(this.container);
		// Scrolling works on both axes through scrollbars that stay visible, and flick (drag)
		// scrolling is turned off.
		scrollPane.setFlickScroll(false);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(false, false);
		// The pane takes all the space the parent's cell offers.
		parent.add(scrollPane).expand().fill().left().top();

		// Each section puts its label on one row and its buttons on the next, so every block below
		// starts with row().
		container.add(new VisLabel("Collisions:")).left();
		{
			container.row();
			container.add(new EditorImageButton(IDB_COLLISION_FREE, Editor.uiStyles.collisionTypeFree));
			container.add(new EditorImageButton(IDB_COLLISION_BLOCKED, Editor.uiStyles.collisionTypeBlocked));
			container.add(new EditorImageButton(IDB_COLLISION_VOID, Editor.uiStyles.collisionTypeVoid));
			container.add(new EditorImageButton(IDB_COLLISION_LARGECOVER, Editor.uiStyles.collisionTypeLargeCover));
			container.add(new EditorImageButton(IDB_COLLISION_MEDIUMCOVER, Editor.uiStyles.collisionTypeMediumCover));
			container.add(new EditorImageButton(IDB_COLLISION_SMALLCOVER, Editor.uiStyles.collisionTypeSmallCover));
		}

		container.row();
		container.add(new VisLabel("Team spawns:")).left();
		{
			container.row();
			container.add(new EditorImageButton(IDB_SPAWN_TEAM1, Editor.uiStyles.teamOneSpawn));
			container.add(new EditorImageButton(IDB_SPAWN_TEAM2, Editor.uiStyles.teamTwoSpawn));
		}

		container.row();
		container.add(new VisLabel("Module Slots:")).left();
		{
			container.row();
			container.add(new EditorImageButton(IDB_MODULE_SLOT, Editor.uiStyles.moduleSlot));
		}

		container.row();
		container.add(new VisLabel("Trigger Area:")).left();
		{
			container.row();
			container.add(new EditorImageButton(IDB_TRIGGER_AREA, Editor.uiStyles.triggerArea));
		}

		container.row();
		container.add(new VisLabel("Drop Zone:")).left();
		{
			container.row();
			container.add(new EditorImageButton(IDB_DROP_ZONE0, Editor.uiStyles.dropZone0));
			container.add(new EditorImageButton(IDB_DROP_ZONE1, Editor.uiStyles.dropZone1));
			container.add(new EditorImageButton(IDB_DROP_ZONE_EX, Editor.uiStyles.dropZoneEx));
		}

		container.row();
		container.add(new VisLabel("Camera Focus Point:")).left();
		{
			container.row();
			container.add(new EditorImageButton(IDB_CAMERA_FOCUS, Editor.uiStyles.cameraFocusPoint));
		}

		container.row();
		container.add(new VisLabel("Area Effect Spawn:")).left();
		{
			container.row();
			container.add(new EditorImageButton(IDB_AREA_EFFECT_SPAWN, Editor.uiStyles.areaEffectSpawn));
		}

		// resetResourceView has an empty body, so this call changes nothing.
		resetResourceView();

		// onEditModeEntered has an empty body, so mode changes reported to this listener leave the
		// palette as it is.
		EditModes.addListener(this);

		// Handlers are attached by looking each button up through its id, so every id must match a
		// button created above. Each collision-type click fetches the add-collisions mode from
		// EditModes and sets which type it places.
		EditorImageButton.findById(IDB_COLLISION_FREE).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeType(CollisionLayerData.Type.Free));

		EditorImageButton.findById(IDB_COLLISION_BLOCKED).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeType(CollisionLayerData.Type.Blocked));

		EditorImageButton.findById(IDB_COLLISION_VOID).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeType(CollisionLayerData.Type.Void));

		EditorImageButton.findById(IDB_COLLISION_LARGECOVER).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeType(CollisionLayerData.Type.LargeCover));

		EditorImageButton.findById(IDB_COLLISION_MEDIUMCOVER).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeType(CollisionLayerData.Type.MediumCover));

		EditorImageButton.findById(IDB_COLLISION_SMALLCOVER).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeType(CollisionLayerData.Type.SmallCover));

		// Team spawns use the same add-collisions mode but set a team instead of a collision type.
		EditorImageButton.findById(IDB_SPAWN_TEAM1).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeSpawnTeam(CollisionLayerData.Team.TeamOne));

		EditorImageButton.findById(IDB_SPAWN_TEAM2).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddCollisions, CollisionLayerAddCollisionsMode.class).activeSpawnTeam(CollisionLayerData.Team.TeamTwo));

		// Module slots, trigger areas, camera focus and area-effect spawns take no subtype here,
		// so their buttons only switch EditModes to their own mode.
		EditorImageButton.findById(IDB_MODULE_SLOT).onClick(e ->
			EditModes.switchTo(EditModes.CollisionLayerAddModuleSlots));

		EditorImageButton.findById(IDB_TRIGGER_AREA).onClick(e ->
			EditModes.switchTo(EditModes.CollisionLayerAddTriggerArea));

		// Drop zones are set on a separate drop-zone mode, which gets level 0, level 1 or
		// exclusive.
		EditorImageButton.findById(IDB_DROP_ZONE0).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddDropZone, CollisionLayerAddDropZoneMode.class).activeType(CollisionLayerData.DropZoneType.Level0));

		EditorImageButton.findById(IDB_DROP_ZONE1).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddDropZone, CollisionLayerAddDropZoneMode.class).activeType(CollisionLayerData.DropZoneType.Level1));

		EditorImageButton.findById(IDB_DROP_ZONE_EX).onClick(e ->
			EditModes.get(EditModes.CollisionLayerAddDropZone, CollisionLayerAddDropZoneMode.class).activeType(CollisionLayerData.DropZoneType.Exclusive));

		EditorImageButton.findById(IDB_CAMERA_FOCUS).onClick(e ->
			EditModes.switchTo(EditModes.CollisionLayerAddCameraFocus));

		EditorImageButton.findById(IDB_AREA_EFFECT_SPAWN).onClick(e ->
			EditModes.switchTo(EditModes.CollisionLayerAddAreaEffectSpawn));
	}

	/**
	 * Empty body; the constructor calls it once after building the palette.
	 */
	public void resetResourceView() {

	}

	/**
	 * Only direct children are visited, which reaches every button because each was added straight
	 * to the container; labels fail the type check and are skipped.
	 */
	public void clearSelection() {
		for (Actor child : container.getChildren()) {
			if (child instanceof EditorImageButton) {
				((EditorImageButton) child).focusLost();
			}
		}
	}

	@Override
	public void onEditModeEntered(EditModes editMode, EditModes prevMode) {

	}
}
