/*
 * Tears down the current level once any fade has finished and hands control to the screen chosen
 * by its LevelScreenTarget. Every scene-type context and both graphics scenes are cleared first,
 * then the target picks the next screen, and finally render skipping and the desaturation stack
 * are reset and garbage collection is requested. While waiting, render draws only an empty default
 * scene with the fade alpha.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneView;
import com.alrovel.pulp.graphics.GraphicsScenes;

public class LevelExitScreen
    extends GameScreenImpl
{
    /**
     * Decides the next screen in update.
     */
    private final LevelScreenTarget target;
    /**
     * Only read for DebugChangeLevel; null when the one-argument constructor is used.
     */
    private final FileHandle levelFilePath;
    
    LevelExitScreen(LevelScreenTarget target) {
        this(target, null);
    }
    
    LevelExitScreen(LevelScreenTarget target, FileHandle levelFilePath) {
        this.target = target;
        this.levelFilePath = levelFilePath;
        // Clearing the input processor at construction keeps input from reaching the old level
        // while this screen is up.
        Gdx.input.setInputProcessor(null);
    }
    
    @Override
    public void update() {
        super.update();
        // Teardown waits until the fade is over.
        if (this.fadeEnabled) { return; }
        
        // Context references are dropped before any loader screen for the next target is created.
        PulpHeroSceneType.forEachType((context) -> {
            context.scene = null;
            context.explorationScene = null;
        });
        PulpHeroSceneType.NONE.makeDefault();
        GraphicsScenes.set(GraphicsScenes.Default, null);
        GraphicsScenes.set(GraphicsScenes.Event, null);
        switch (this.target) {
            case SwitchEditorToGame:
            // Both editor switches reset the next drop zone to Level1 and reload the editor's last
            // opened file; the flag is true only when heading to the editor.
            case SwitchGameToEditor: {
                PulpHero.progress.setNextDropZoneLevel(CollisionLayerData.DropZoneType.Level1);
                this.adapter.setScreen(new LevelLoaderScreen(
                    EditorProxy.editor.getLastOpenedFile(), this.target == LevelScreenTarget.SwitchGameToEditor));
            } break;
            
            case SwitchEditorToExploration: {
                // A dummy save slot replaces the current one before a new game is started from the
                // editor's last file.
                PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
                final LevelProgressLoaderScreen screen = new LevelProgressLoaderScreen(LevelScreenTarget.StartNewGame,
                    EditorProxy.editor.getLastOpenedFile());
                this.adapter.fadeToScreen(screen, 0.75f);
            } break;
            
            case LoadMainMenu:
            case ReturnToMainMenu:
            case FinishedRun:
            case OutOfFuel:
            case OutOfTime:
            case TeamDiedEvent: {
                this.adapter.setScreen(new MainMenuLoaderScreen(this.target));
            } break;

            case StartNewGame:
            case ContinueGame:
            case EnterCombat:
            case ReturnFromCombat:
            case TeamDiedInCombat:
            case ChangeMap: {
                final LevelProgressLoaderScreen screen = new LevelProgressLoaderScreen(this.target);
                this.adapter.setScreen(screen);
            } break;

            case LoadCredits: {
                this.adapter.setScreen(new CreditsLoaderScreen());
            } break;
            
            case ExitGame: {
                this.adapter.setScreen(new GameExitScreen());
            } break;
            
            case DebugChangeLevel: {
                this.adapter.setScreen(new LevelLoaderScreen(levelFilePath, false));
            } break;
            
            case DebugRestartExplorationMap: {
                // As above, the run restarts as a new game on a dummy save slot with a 0.75 fade.
                PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
                this.adapter.fadeToScreen(new LevelProgressLoaderScreen(LevelScreenTarget.StartNewGame), 0.75f);
            } break;
        }
        // The default scene is re-enabled whatever the target was.
        GraphicsScenes.Default.setSkipRender(false);

        Graphics.desaturateSceneStack.clearSuppliers();
        Graphics.desaturateSceneStack.resetDesaturatePalette();

        System.gc();
    }
    
    @Override
    public void render(float alpha) {
        final GraphicsSceneView view = Graphics.sceneView;
        // Nothing is drawn while the view has no positive width and height.
        if (view.getRenderWidth() > 0 && view.getRenderHeight() > 0) {
            Graphics.renderer.renderEmpty(GraphicsScenes.Default, view, false, this.fadeAlpha);
        }
    }
    
}
