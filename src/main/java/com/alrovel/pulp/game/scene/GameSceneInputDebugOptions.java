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

/**
 * Handles key releases that GameSceneInputListener passes on. Every action requires development
 * mode, and most are blocked in editor mode.
 */
public class GameSceneInputDebugOptions {
    public static void onKeyUp(int keycode) {
        switch (keycode) {
            case 32:  // push debug window
                if (PulpHero.isInDevelopmentMode() && !PulpHero.isInEditorMode) {
                    // Acts only while key 63 or 129 is held at release time.
                    if (Gdx.input.isKeyPressed(63) || Gdx.input.isKeyPressed(129))
                        Graphics.toggleDebugWindow();
                }
                break;
            case 35: // grid debug cycle
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl() && !PulpHero.isInEditorMode) {
                    Graphics.renderer.toggleRenderDebugGridALpha();
                }
                break;
            case 38: // VisSet debugging
                if (PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    VisSet.debugSkipVisUpdates = !VisSet.debugSkipVisUpdates;
                    Graphics.log.info("skip vis updates: {}", VisSet.debugSkipVisUpdates);
                }
                break;
            case 44: // load debug script
                if (PulpHero.isInDevelopmentMode() && !PulpHero.isInEditorMode) {
                    // The script file is read and parsed on every press, so edits take effect
                    // without a restart.
                    SequenceCommand command = Queries.getTacticalSimulation().pScriptParser
                            .parse(null, PathResolver.resolveAssetFile("/scripts/gameplay/test.pscript").readString());
                    Queries.getTacticalSimulation().enqueueCommand(command);
                }
                break;
            case 46: // reload shaders, reload scene settings
                if (PulpHero.isInDevelopmentMode() && !PulpHero.isInEditorMode) {
                    if (Gdx.input.isKeyPressed(63) || Gdx.input.isKeyPressed(129)) {
                        // Shaders reload even with no current adventure. Scene settings are
                        // re-blended only when an adventure exists.
                        Graphics.shaderPrograms.reloadAll();
                        if (PulpHero.currentAdventure != null) {
                            PulpHero.log.info("reload scene settings group: {}", PulpHero.currentAdventure.sceneSettingsGroup);
                            ExplorationTime.loadSceneSettings(PulpHero.currentAdventure.sceneSettingsGroup, true);
                            PulpHero.currentExplorationTime.blendForActiveScene();
                        }
                        // Clouds are reset from the event scene settings regardless of the
                        // adventure check above.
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
                // Unlike most cases here, there is no editor-mode check.
                if (PulpHero.isInDevelopmentMode()) {
                    PulpHeroSettings.toggleLights();
                    PulpHero.log.info("toggle light updates: {}", PulpHeroSettings.lights().name());
                }
                break;
        }
    }
}
