/*
 * Handles developer shortcuts on key release, reached from GameSceneInputListener.onKeyUp for keys
 * it does not handle itself. Every branch first requires development mode, most also refuse to act
 * in editor mode, and most need a modifier key held at release time. The actions toggle global
 * debug switches, enqueue a test script on the tactical simulation, or reload shaders, scene
 * settings, clouds and weapon effects. Keys without a case are ignored.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.alrovel.game.graphics.voxel.VisSet;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.utils.PathResolver;

public class GameSceneInputDebugOptions {
    public static void onKeyUp(int keycode) {
        switch (keycode) {
            case Input.Keys.D:  // push debug window
                if (PulpHero.isInDevelopmentMode() && !PulpHero.isInEditorMode) {
                    // Acts only while SYM or CONTROL_LEFT is held at release time.
                    if (Gdx.input.isKeyPressed(Input.Keys.SYM) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
                        Graphics.toggleDebugWindow();
                }
                break;
            case Input.Keys.G: // grid debug cycle
                // UIUtils.ctrl() accepts either Control key (and Cmd on macOS), unlike the D and R
                // cases, which check only SYM or the left Control key.
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl() && !PulpHero.isInEditorMode) {
                    Graphics.renderer.toggleRenderDebugGridALpha();
                }
                break;
            case Input.Keys.J: // VisSet debugging
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    // A static flag shared by every VisSet; it is logged so the current state can
                    // be seen after each press.
                    VisSet.debugSkipVisUpdates = !VisSet.debugSkipVisUpdates;
                    Graphics.log.info("skip vis updates: {}", VisSet.debugSkipVisUpdates);
                }
                break;
            case Input.Keys.P: // load debug script
                if (PulpHero.isInDevelopmentMode() && !PulpHero.isInEditorMode) {
                    // The script file is read and parsed again on every press, so edits to
                    // test.pscript apply without restarting, and the result is queued rather than
                    // run immediately.
                    SequenceCommand command = Queries.getTacticalSimulation().pScriptParser
                            .parse(null, PathResolver.resolveAssetFile("/scripts/gameplay/test.pscript").readString());
                    Queries.getTacticalSimulation().enqueueCommand(command);
                }
                break;
            case Input.Keys.R: // reload shaders, reload scene settings
                if (PulpHero.isInDevelopmentMode() && !PulpHero.isInEditorMode) {
                    if (Gdx.input.isKeyPressed(Input.Keys.SYM) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                        // Shaders reload first; scene settings are reloaded and blended only when
                        // an adventure is current.
                        Graphics.shaderPrograms.reloadAll();
                        if (PulpHero.currentAdventure != null) {
                            PulpHero.log.info("reload scene settings group: {}", PulpHero.currentAdventure.sceneSettingsGroup);
                            ExplorationTime.loadSceneSettings(PulpHero.currentAdventure.sceneSettingsGroup, true);
                            PulpHero.currentExplorationTime.blendForActiveScene();
                        }
                        // The cloud reset runs whether or not an adventure is current, using the
                        // event scene settings name from the current exploration time.
                        String sceneSettingsName = PulpHero.currentExplorationTime.getEventSceneSettingsName();
                        PulpHero.log.info("reset clouds for settings: {}", sceneSettingsName);
                        SceneSettingsData sceneSettings = SceneSettingsData.readJson(sceneSettingsName, true);
                        AbstractScene scene = PulpHero.context.getScene();
                        scene.resetCloudEffect(sceneSettings.clouds);
                        PulpHero.reloadWeaponEffects();
                    }
                }
                break;
            case Input.Keys.F9:
                if (PulpHero.isInDevelopmentMode()) {
                    // F9 needs only development mode: no modifier, and it also works in editor
                    // mode.
                    PulpHeroSettings.toggleLights();
                    PulpHero.log.info("toggle light updates: {}", PulpHeroSettings.lights().name());
                }
                break;
        }
    }
}
