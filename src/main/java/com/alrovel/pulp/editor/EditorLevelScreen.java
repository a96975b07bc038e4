/*
 * Runs a level scene as an editor session by extending the game's level screen. Entering sets the
 * editor-mode flag, builds the shared Editor scene, UI, undo manager and edit modes in a fixed
 * order, and leaving tears them down, saves the user configuration and clears the flag. Each
 * frame, simulate advances the base game, the editor UI and the editor scene, and render draws the
 * level, overlays the editor UI and runs the post-render actions. Both simulate and render read
 * Editor.ui and Editor.scene, so they only work between enter and leave.
 */
package com.alrovel.pulp.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.profiler.Sample;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.game.screens.LevelScreen;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.resources.Cursors;
import com.alrovel.pulp.graphics.resources.RenderTarget;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorInputListener;
import com.alrovel.tow.editor.EditorScene;
import com.alrovel.tow.editor.EditorUI;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.undo.UndoManager;

public class EditorLevelScreen extends LevelScreen<EditorInputListener> {

    ///////////////////////////////////////////////////
    // PRIVATE
    ///////////////////////////////////////////////////
    private SceneData scene;
    private SceneSettingsData settings;

    private FileHandle sourcePath;

    public EditorLevelScreen(SceneData scene, SceneSettingsData settings, FileHandle sourcePath) {
        super(PulpHeroSceneType.Encounter, new EditorInputListener(), false, true);

        this.scene = scene;
        this.settings = settings;

        this.sourcePath = sourcePath;
    }

    @Override
    public void enter(GameScreen previous) {
        // Set before super.enter, so the base entry logic already runs with the editor flag on.
        PulpHero.isInEditorMode = true;

        // Cleared before super.enter, so the base screen's setup already sees the changed resize
        // rule.
        RenderTarget.ALLOW_RESIZE_ON_SHRINK = false;
        super.enter(previous);

        // The UI is built on this screen's own input processor, and initAfterUI is called only
        // after the UI, undo manager and edit modes all exist.
        Editor.scene = new EditorScene(scene, settings, sourcePath);
        Editor.ui = new EditorUI(inputProcessor);
        Editor.undoManager = new UndoManager();
        EditModes.init();

        Editor.scene.initAfterUI();

        Cursors.set(Cursors.SYSTEM);
    }

    @Override
    public void leave(GameScreen next) {
        // Leave the editor level. Deallocate everything

        Editor.ui.dispose();
        Editor.ui = null;

        Editor.scene = null;

        PulpHero.fileUtils.writeUserConfiguration();

        super.leave(next);
        PulpHero.isInEditorMode = false;
    }

    @Override
    public void simulate(double alpha, double deltaInSec) {
        super.simulate(alpha, deltaInSec);
        // The UI gets the step length as a float, while the scene gets only the interpolation
        // alpha.
        Editor.ui.updateUI((float) deltaInSec);
        Editor.scene.update(alpha);
    }

    @Override
    public void render(float alpha) {
        // The level is drawn first and the editor UI is drawn over it; the try-with-resources
        // closes the profiler sample even if a step throws.
        render(alpha, true);
        try (Sample ignored = Graphics.profiler.sampleOpenGL("RenderEditor")) {
            Graphics.renderer.renderEditorUI(GraphicsScenes.get(GraphicsScenes.Default), Editor.ui.renderer, fadeAlpha);
            Editor.scene.processPostRenderActions();
            Editor.processPostRenderActions();
        }

        // The input update uses the libGDX frame delta and runs outside the profiled block.
        inputProcessor.update(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resizeViewport(int width, int height) {
        super.resizeViewport(width, height);
        Editor.ui.resizeUI(width, height);
    }
}
