/*
 * Handles keyboard and mouse input for the exploration scene, giving the base listener the first
 * chance at each event. Key presses go through the action mapping first, where the journal action
 * toggles the journal. Otherwise, development-mode key chords step through JSON event files in the
 * console's current folder, skip tree nodes, open a debug window, toggle the layout helper and
 * debug rendering, request a map restart, or show test damage on the party. Key-up events go to
 * the shared debug options, and mouse moves drive the scene's scroll areas while no simulation
 * action is running.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.events.DebugChangeLevelEvent;
import com.alrovel.pulp.game.screens.LevelScreenTarget;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUI;
import com.alrovel.pulp.graphics.Graphics;

public class ExplorationSceneInputListener extends AbstractSceneInputListener<ExplorationScene> {

    public ExplorationSceneInputListener(ExplorationScene scene) {
        super(scene);
    }

    @Override
    public boolean onKeyDown(int keycode) {
        // If the base listener consumes the key, none of the exploration bindings below run.
        if (super.onKeyDown(keycode)) return true;

        // Only ShowJournal is handled here; any other action falls through to the raw-keycode
        // switch, so a key mapped to an action can still fire a debug chord below.
        Controls.Action action = Controls.translateKeyToAction(keycode);
        switch (action) {
            case ShowJournal: {
                scene.explorationUI.toggleJournal();
                return true;
            }
        }

        switch (keycode) {
            // Ctrl+Up replays the event at the console's current index without moving it; the
            // folder and index are shared with Ctrl+Left/Right, which change it.
            case Input.Keys.DPAD_UP:
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    // The folder is listed again on every press, so the file order and count come
                    // from the folder as it is now, and the file's base name is used as the scene
                    // id.
                    FileHandle[] files = FileUtils.list(scene.console.currentEventFolder, "json");
                    int index = scene.console.currentEventIndex;
                    String sceneId = files[index].nameWithoutExtension();
                    // The empty sequence is filled by fillWithTravelToSequence and queued on the
                    // simulation, so the travel runs as simulation commands.
                    SequenceCommand sequence = new SequenceCommand<>(null);
                    scene.fillWithTravelToSequence(sceneId, sequence);
                    scene.simulation.enqueueCommand(sequence);
                }
                break;
            case Input.Keys.DPAD_DOWN: {
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    scene.treeParser.skipToNextPostEncounterNode();
                }
                break;
            }
            case Input.Keys.DPAD_LEFT: {
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    FileHandle[] files = FileUtils.list(scene.console.currentEventFolder, "json");
                    int index = scene.console.currentEventIndex;
                    // Wraps backwards: with 5 files, index 0 becomes 4; otherwise it steps back
                    // one.
                    if (index == 0) index = files.length - 1;
                    else index--;
                    // Writing the index back to the console makes later Up/Left/Right presses
                    // continue from this file.
                    scene.console.currentEventIndex = index;
                    String sceneId = files[index].nameWithoutExtension();
                    SequenceCommand sequence = new SequenceCommand<>(null);
                    scene.fillWithTravelToSequence(sceneId, sequence);
                    scene.simulation.enqueueCommand(sequence);
                }
                break;
            }
            case Input.Keys.DPAD_RIGHT: {
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
	                FileHandle[] files = FileUtils.list(scene.console.currentEventFolder, "json");
	                int index = scene.console.currentEventIndex;
	                // Wraps forwards: with 5 files, index 4 becomes 0.
	                if (index == files.length - 1) index = 0;
	                else index++;
	                scene.console.currentEventIndex = index;
	                String sceneId = files[index].nameWithoutExtension();
	                SequenceCommand sequence = new SequenceCommand<>(null);
	                scene.fillWithTravelToSequence(sceneId, sequence);
	                scene.simulation.enqueueCommand(sequence);
                }
                break;
            }
            case Input.Keys.E: {
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    // Reaches the exploration scene through the global context rather than this
                    // listener's scene field.
                    PulpHero.context.explorationScene.explorationUI.showDebugPopupWindow(GameUI.DebugPopupWindowType.TrailerScenesAndScripts);
                }
                break;
            }

            case Input.Keys.L: {
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    if (Graphics.assets.layoutHelperTool.isActive()) {
	                    Graphics.assets.layoutHelperTool.deactivate();
                    } else {
	                    Graphics.assets.layoutHelperTool.activate(Graphics.assets.uiStage);
                    }
                }
                break;
            }
            case Input.Keys.P: {
                if (PulpHero.isInDevelopmentMode()) {
                    // P toggles debug rendering in development mode without needing Ctrl.
                    scene.renderDebug = !scene.renderDebug;
                }
                break;
            }
            case Input.Keys.X: {
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    // Outside exploration mode the restart is refused; the break leaves the
                    // switch, so the method returns false.
                    if (!PulpHero.explorationMode) {
                        PulpHero.log.error("CTRL+X only supported in --exploration-mode");
                        break;
                    }
                    // The level change is signalled in deferred mode with the restart target and a
                    // null path, rather than handled inside this key callback.
                    PulpHero.events.signal(e -> {
                        e.target = LevelScreenTarget.DebugRestartExplorationMap;
                        e.path = null;
                    }, DebugChangeLevelEvent.class, EventHandler.SignalMode.DEFERRED);

                    // Besides the journal toggle and the base listener, this is the only key path
                    // that reports the key as consumed; every other case breaks out to return
                    // false.
                    return true;
                }
                break;
            }
            case Input.Keys.U: {
                if (PulpHero.isInDevelopmentMode() && UIUtils.shift()) {
                    // for debugging only
                    Array<Entity> party = Queries.exploration.getPlayer().party.getMembers();
                    for (int i = 0; i < party.size; i++) {
                        PulpHero.context.explorationScene.explorationUI.showDamageForEntity(-20, party.get(i));
                    }
                }
                break;
            }
        }

        return false;
    }

	@Override
	public boolean onKeyUp(int keycode) {
        if (super.onKeyUp(keycode)) return true;
        // Runs only when the base listener declines the key; every key-up is then reported as
        // handled.
        GameSceneInputDebugOptions.onKeyUp(keycode);

		return true;
	}

    @Override
    public boolean onMouseMoved(int screenX, int screenY) {

        if (super.onMouseMoved(screenX, screenY)) return true;

	    // cameraUserInputEnabled comes from the base listener; scroll areas are checked only while
	    // it is set and no simulation action is executing, and the move is reported as handled
	    // either way.
	    if (cameraUserInputEnabled && !Queries.getExplorationSimulation().isActionBeingExecuted()) {
		    scene.scrollAreas.checkScrollAreas(screenX, screenY);
	    }

	    return true;
    }

}
