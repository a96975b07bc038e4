/*
 * Runs the main menu on the Encounter scene prepared by the loader. On enter, it starts the theme
 * music, builds MainMenuUI and an input multiplexer on the game UI stage, and queues a camera
 * script whose last step shows the logo. While that script runs, isInitScriptRunning makes the
 * desaturate stack's render-block override return true. Menu callbacks from MainMenuListener store
 * party and adventure data where needed, then fade to a LevelExitScreen with the matching target.
 * On leave, the music fades, input is cleared and the UI is disposed.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.screens.GameScreen;
import com.alrovel.pulp.audio.AudioStreamType;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.menu.MainMenuListener;
import com.alrovel.pulp.game.menu.MainMenuUI;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.utils.LayoutHelperTool;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.utils.PathResolver;

class MainMenuScreen extends AbstractLevelScreen implements MainMenuListener {

    private final LevelScreenTarget target;
    private MainMenuUI ui;
    private InputMultiplexer multiplexer;
    private MusicManager.AudioTrackLayer themeTrack;
    /**
     * Starts as true, so the render override reports true from the moment enter registers it until
     * the queued script's final command runs.
     */
    private boolean isInitScriptRunning = true;

    MainMenuScreen( LevelScreenTarget target ) {
        super(PulpHeroSceneType.Encounter, false);
        this.target = target;
    }

    @Override public void enter( GameScreen previous ) {
        super.enter(previous);
        // start the theme track
        themeTrack = PulpHero.musicManager.playTrack("miscTracks", "PathwayTheme", AudioStreamType.Music);
        Graphics.renderer.consumeGameUIStage(stage -> {
            stage.clear();
            stage.setCanvas(null);
            // create the Stage UI
            Skin skin = Graphics.assets.uiSkin;
            // Only the LoadMainMenu target shows the logo intro. Only in that case is the UI added
            // to the multiplexer, ahead of the stage, so it sees input first. onShowMainMenu
            // removes it again.
            boolean skipLogo = (target != LevelScreenTarget.LoadMainMenu);
            this.ui = new MainMenuUI(stage, skin, this, skipLogo);
            this.multiplexer = new InputMultiplexer();
            if( !skipLogo ) multiplexer.addProcessor(ui);
            this.multiplexer.addProcessor(stage);
            Graphics.assets.layoutHelperTool = new LayoutHelperTool(multiplexer);
            // set the input processor
            Gdx.input.setInputProcessor(multiplexer);
        });
        // run the camera init script
        PulpHeroSceneType.forType(PulpHeroSceneType.Encounter, context -> {
            // Every script is taken from this folder. LoadMainMenu picks a pan that depends on
            // whether an adventure is active, and every other target uses the jump script.
            String initScriptPath = "scripts/gameplay/startMenu/";
            if( target == LevelScreenTarget.LoadMainMenu ) {
                if( PulpHero.settings.game.activeSaveSlot.hasActiveAdventure() ) {
                    initScriptPath += "cameraPan.pscript";
                } else {
                    initScriptPath += "cameraPan_adv0.pscript";
                }
            } else {
                initScriptPath += "cameraJump.pscript";
            }
            TacticalSimulation simulation = Queries.getTacticalSimulation();
            // The parsed script runs first and the runnable runs after it, so the logo appears and
            // rendering is no longer held only once the camera movement has finished.
            SequenceCommand sequence = new SequenceCommand<>(null);
            FileHandle initScript = PathResolver.resolveAssetFile(initScriptPath);
            sequence.addCommand(simulation.pScriptParser.parse(null, initScript.readString()));
            sequence.addCommand(new RunnableCommand(() -> {
                ui.showLogo();
                isInitScriptRunning = false;
            }));
            simulation.enqueueCommand(sequence);
        });
        // The method reference reads the flag each time it is called, so the override follows the
        // script's progress.
        Graphics.desaturateSceneStack.setBlockRenderOverride(this::doNotBlockRender);
    }

    @Override public void leave( GameScreen next ) {
        // fadeout the theme track
        PulpHero.musicManager.fadeoutTrack(themeTrack);
        Graphics.renderer.consumeGameUIStage(stage -> {
            Gdx.input.setInputProcessor(null);
            Graphics.assets.uiLayout = null;
        });
        this.ui.dispose();
        super.leave(next);
    }

    @Override public void update() {

        // update the stage UI
        Graphics.renderer.consumeGameUIStage(stage -> stage.act(accumulatedUpdateTime));

        // process special development actions
        if( PulpHero.isInDevelopmentMode() ) {
            // Ctrl+L toggles the layout helper tool
            if( Gdx.input.isKeyJustPressed(Input.Keys.L) && UIUtils.ctrl() ) {
                // Ctrl+L is read with isKeyJustPressed, so each press toggles the tool once. It is
                // attached to the assets UI stage.
                if( Graphics.assets.layoutHelperTool.isActive() ) {
                    Graphics.assets.layoutHelperTool.deactivate();
                } else {
                    Graphics.assets.layoutHelperTool.activate(Graphics.assets.uiStage);
                }
            }
            // Ctrl+K to reload the main menu
            if( Gdx.input.isKeyPressed(Input.Keys.K) && UIUtils.ctrl() ) {
                // Ctrl+K is read with isKeyPressed, so this check is true on every update while
                // the keys are held.
                adapter.fadeToScreen(new LevelExitScreen(LevelScreenTarget.LoadMainMenu), 0.375f, 0.0f);
            }
        }

        super.update();

    }

    // ---------------------------------------------------------------------------------------------------------------
    //  MainMenuListener implementation
    // ---------------------------------------------------------------------------------------------------------------

    @Override public void onShowMainMenu() {
        // After the logo has been dismissed, only the stage receives input.
        multiplexer.removeProcessor(ui);
    }

    /**
     * allMemberData is read by index in step with teamMembers. For example, the second id uses the
     * second data entry. A null entry leaves that entity as returned by getEntityOfType, and it is
     * still added to the party.
     */
    @Override public void onStartNewGame( Array<String> teamMembers, String adventureId ) {
        // create the party from the selected team members
        GameSaveSlot saveSlot = PulpHero.currentSaveSlot;
        Array<ExplorationMemberSerializeData> allMemberData = saveSlot.fetchGlobalPartyAndInventory(teamMembers);
        Party newParty = Party.createEmpty();
        for( int idx = 0; idx < teamMembers.size; idx++ ) {
            String id = teamMembers.get(idx);
            ExplorationMemberSerializeData data = allMemberData.get(idx);
            Entity entity = PulpHero.entities.getEntityOfType( 0, id );
            if( data != null ) {
                entity.setToEntityData(data, true);
            }
            newParty.addMember(entity);
        }
        // store it as the exploration party of the new adventure
        saveSlot.storeExplorationParty(newParty, false, false);
        // set active adventure id
        saveSlot.storeExplorationAdventureId(adventureId);
        // enter the new adventure
        adapter.fadeToScreen(new LevelExitScreen(LevelScreenTarget.StartNewGame), 0.375f, 0.0f);
    }

    @Override public void onContinueGame() {
        adapter.fadeToScreen(new LevelExitScreen(LevelScreenTarget.ContinueGame), 0.375f, 0.0f);
    }

    @Override public void onLoadCredits() {
        adapter.fadeToScreen(new LevelExitScreen(LevelScreenTarget.LoadCredits), 0.375f, 0.0f);
    }

    @Override public void onShowDebugLevelSelectScreen() {
        // The debug screen is entered directly, without a LevelExitScreen, and uses the
        // two-argument fade.
        adapter.fadeToScreen(new DebugLevelSelectScreen(), 0.75f);
    }

    // ---------------------------------------------------------------------------------------------------------------

    private boolean doNotBlockRender() {
        return isInitScriptRunning;
    }

}
