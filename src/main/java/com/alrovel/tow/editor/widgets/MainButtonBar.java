/*
 * A horizontal editor toolbar holding file load and save, undo and redo, one toggle per edit mode,
 * snap-axis toggles, lighting and wall-grid view toggles, scene refresh and play-test. Each
 * edit-mode button is given this bar as its BiConsumer, so a click comes back to accept, which
 * checks only the matching button and asks EditModes to switch. onLayerSelected maps the selected
 * layer's type to a default edit mode, but only when no mode belonging to that layer is already
 * active. switchToGame saves the level and then signals a deferred ToggleEditorEvent.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.event.EventHandler;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.game.util.TimedRunnable;
import com.alrovel.pulp.editor.LayerViewListener;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.events.ToggleEditorEvent;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;
import com.alrovel.tow.editor.EditorShortcut;
import com.alrovel.tow.editor.EditorUndoOperations;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.utils.EditSnapModes;
import com.alrovel.tow.level.CollisionLayer;
import com.alrovel.tow.level.DecalLayer;
import com.alrovel.tow.level.EffectSpriteLayer;
import com.alrovel.tow.level.LightLayer;
import com.alrovel.tow.level.ObjectLayer;
import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;
import com.alrovel.tow.level.SpriteLayer;
import com.alrovel.tow.level.TileLayer;
import com.alrovel.tow.level.WallLayer;

public class MainButtonBar extends VisTable implements BiConsumer<EditModes, Boolean>, LayerViewListener {

    /**
     * The mode buttons are kept so that accept can set all their checked states together, which
     * makes them behave as a radio group.
     */
    private Array<EditModeButton> editModeButtons = new Array<>();

    public MainButtonBar() {
        left().padTop(2).padBottom(2);
        setBackground("select-box-list-bg");

        EditorImageButton btnLoad = new EditorImageButton(EditorFileOperations.IDB_OPENFILE, Editor.uiStyles.loadLevelIcon);

        add(btnLoad).padRight(2);

        EditorImageButton btnSave = new EditorImageButton(EditorFileOperations.IDB_SAVEFILE, Editor.uiStyles.saveLevelIcon);

        add(btnSave).padRight(2);

        addSeparator(true).padRight(2);

        EditorImageButton btnUndo = new EditorImageButton(EditorUndoOperations.IDB_UNDO, Editor.uiStyles.undoIcon);

        add(btnUndo).padRight(2);

        EditorImageButton btnRedo = new EditorImageButton(EditorUndoOperations.IDB_REDO, Editor.uiStyles.redoIcon);

        add(btnRedo).padRight(2);

        addSeparator(true).padRight(2);

        // The order of these additions is the left-to-right order on the bar.
        editModeButtons.add(new EditModeButton(EditModes.TileLayerAddTiles, Editor.uiStyles.editTiles, this));
        editModeButtons.add(new EditModeButton(EditModes.TileLayerAutoTiles, Editor.uiStyles.editAutoTiles, this));
        editModeButtons.add(new EditModeButton(EditModes.WallLayerAddWalls, Editor.uiStyles.editWalls, this));
        editModeButtons.add(new EditModeButton(EditModes.ObjectLayerEditObject, Editor.uiStyles.editObjects, this));
        editModeButtons.add(new EditModeButton(EditModes.DecalLayerEditDecal, Editor.uiStyles.editDecals, this));
        editModeButtons.add(new EditModeButton(EditModes.SpriteLayerEditSprite, Editor.uiStyles.editSprites, this));
        editModeButtons.add(new EditModeButton(EditModes.EffectSpriteLayerEdit, Editor.uiStyles.editEffectSprites, this));
        editModeButtons.add(new EditModeButton(EditModes.LightLayerEditLight, Editor.uiStyles.editLights, this));
        editModeButtons.add(new EditModeButton(EditModes.CollisionLayerEditCollisions, Editor.uiStyles.editCollisions, this));

        // Added to the table only after the list is complete, so the list and the bar hold the
        // buttons in the same order.
        Iterables.forEach(editModeButtons, b -> add(b).padRight(2));

        addSeparator(true).padRight(2);

        EditorImageButton btnSnapY = new EditorImageButton(EditSnapModes.IDB_SNAP_Y_AXIS, Editor.uiStyles.snapYAxis);

        add(btnSnapY).padRight(2);

        EditorImageButton btnSnapZ = new EditorImageButton(EditSnapModes.IDB_SNAP_Z_AXIS, Editor.uiStyles.snapZAxis);

        add(btnSnapZ).padRight(2);

        addSeparator(true).padRight(2);

        // View toggles pass CRC32.Zero as their first argument and attach their action through
        // onClick instead.
        EditorImageButton btnLightingEnabled = new EditorImageButton(CRC32.Zero, Editor.uiStyles.viewLightingEnabled);
        // Starts checked. Each click writes the checked state into the renderer's lighting flag,
        // so the button and the flag stay in step after the first click.
        btnLightingEnabled.setChecked(true);
        btnLightingEnabled.onClick(btn -> Graphics.renderer.setLightingEnabled((btn.isChecked())));

        add(btnLightingEnabled).padRight(2);

        EditorImageButton btnViewWallGrid = new EditorImageButton(CRC32.Zero, Editor.uiStyles.viewWallGridEnabled);
        // The initial state comes from the user configuration, and clicks write back to that same
        // field.
        btnViewWallGrid.setChecked(Editor.userConfiguration.showWallGrid);
        btnViewWallGrid.onClick(btn -> Editor.userConfiguration.showWallGrid = btn.isChecked());

        add(btnViewWallGrid).padRight(2);

        VisImageButton refreshSceneButton = new VisImageButton(Editor.uiStyles.genericRefreshIcon.up,
                Editor.uiStyles.genericRefreshIcon.down, Editor.uiStyles.genericRefreshIcon.checked);
        add(refreshSceneButton).padRight(2);

        // Command+R calls Editor.scene.refresh directly, while the button hands the same method to
        // a new TimedRunnable labelled "refresh scene".
        Editor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.R, EditorShortcut.Modifier.Command), (it) -> Editor.scene.refresh());
        refreshSceneButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new TimedRunnable("refresh scene", Editor.scene::refresh);
            }
        });

        addSeparator(true).padRight(2);

        EditorImageButton playButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.playTest);
        // The F2 shortcut and the play button both route to switchToGame, whose Object argument is
        // ignored.
        Editor.shortcuts.addShortcut(new EditorShortcut(Input.Keys.F2), this::switchToGame);
        playButton.onClick(this::switchToGame);
        add(playButton).padRight(2);
    }

    private void switchToGame(Object ctx) {
        // When the scene reports it cannot be play-tested, an error is logged and nothing is saved
        // or signalled.
        if (!Editor.scene.canPlayTest()) {
            Editor.log.error("can't switch to game mode");
            return;
        }

        // The level is saved before the switch event is signalled, with an empty completion
        // callback.
        EditorFileOperations.saveLevel(getStage(), true, file -> {});

        Editor.log.info("event: switch to game");
        // The event is filled in when it is signalled: it leaves editor mode, and it goes to
        // exploration when the scene is an exploration map. DEFERRED signal mode is used.
        PulpHero.events.signal(
                evt -> {
                    evt.switchToEditor = false;
                    evt.switchToExploration = Editor.scene.isExplorationMap();
                },
                ToggleEditorEvent.class,
                EventHandler.SignalMode.DEFERRED);
    }

    @Override
    public void accept(EditModes editMode, Boolean processClick) {
        Iterables.forEach(editModeButtons, b -> b.setChecked(b.editMode() == editMode));
        EditModes.switchToIfNotCurrent(editMode, editMode);
    }

    @Override
    public void onLayerSelected(Room room, RoomLayer layer) {
        if (layer instanceof TileLayer) {
            if (!EditModes.isAnyCurrent(EditModes.TileLayerAddTiles, EditModes.TileLayerAutoTiles)) {
                accept(EditModes.TileLayerAutoTiles, false);
            }

        } else if (layer instanceof WallLayer) {
            if (!EditModes.isCurrent(EditModes.WallLayerAddWalls)) {
                accept(EditModes.WallLayerAddWalls, false);
            }

        } else if (layer instanceof ObjectLayer) {
            if (!EditModes.isAnyCurrent(EditModes.ObjectLayerAddObject, EditModes.ObjectLayerEditObject)) {
                accept(EditModes.ObjectLayerEditObject, false);
            }

        } else if (layer instanceof DecalLayer) {
            if (!EditModes.isAnyCurrent(EditModes.DecalLayerAddDecal, EditModes.DecalLayerEditDecal)) {
                accept(EditModes.DecalLayerEditDecal, false);
            }

        } else if (layer instanceof SpriteLayer) {
            if (!EditModes.isAnyCurrent(EditModes.SpriteLayerAddSprite, EditModes.SpriteLayerEditSprite)) {
                accept(EditModes.SpriteLayerEditSprite, false);
            }
        } else if (layer instanceof EffectSpriteLayer) {
            if (!EditModes.isAnyCurrent(EditModes.EffectSpriteLayerAdd, EditModes.EffectSpriteLayerEdit)) {
                accept(EditModes.EffectSpriteLayerEdit, false);
            }
        } else if (layer instanceof LightLayer) {
            if (!EditModes.isAnyCurrent(EditModes.LightLayerAddLight, EditModes.LightLayerEditLight)) {
                accept(EditModes.LightLayerEditLight, false);
            }
        } else if (layer instanceof CollisionLayer) {
            // Collision layers accept four modes, both for collision shapes and for module slots,
            // and any of them prevents the switch.
            if (!EditModes.isAnyCurrent(
                    EditModes.CollisionLayerAddCollisions, EditModes.CollisionLayerEditCollisions,
                    EditModes.CollisionLayerAddModuleSlots, EditModes.CollisionLayerEditModuleSlots)) {
                accept(EditModes.CollisionLayerEditCollisions, false);
            }
        }
    }
}
