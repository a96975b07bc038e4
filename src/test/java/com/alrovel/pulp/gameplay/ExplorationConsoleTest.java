package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.IntRectangle;
import com.kotcrab.vis.ui.VisUI;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.ExplorationConsole;
import com.alrovel.pulp.gameplay.ui.ExplorationUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The exploration console on the map's simulation: Tab opens it, and typed lines run its commands
 * on the team's resources and jeep inventory.
 */
class ExplorationConsoleTest {

    /** The map's bar without a window: it counts the refreshes the game asks for. */
    static class CountingBar extends ExplorationUI {
        int refreshes;
        @Override public void refreshExplorationbar() { refreshes++; }
    }

    @Test
    void cashSetsTheTeamsCashDropItemFillsTheJeepAndAMissingAmountIsReported(@TempDir File temp) throws Exception {
        HeadlessCombat.loadGame(temp);
        EditorProxy.editor = Headless.answerDefaults(EditorProxy.Editor.class);
        boolean loadedVisUI = !VisUI.isLoaded();
        if (loadedVisUI) VisUI.load();
        try {
            // the map as ExplorationScene builds it, minus its graphics: a start node and the tutorial team
            PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
            PulpHero.currentAdventure = PulpHero.adventures.getAdventureById("adventureTutorial");
            ExplorationGeneratorOutput output = ExplorationGeneratorOutput.createEmpty();
            output.firstNode = new ExplorationNode(new IntRectangle(0, 0, 2, 2), 0);
            output.nodes.add(output.firstNode);
            ExplorationScene scene = allocate(ExplorationScene.class);
            CountingBar bar = allocate(CountingBar.class);
            scene.explorationUI = bar;
            scene.simulation = new ExplorationSimulation(output);
            Queries.setExplorationSimulation(scene.simulation);
            PulpHeroSceneType.Exploration.getContext().explorationScene = scene;
            PulpHero.context = PulpHeroSceneType.Exploration.getContext();
            PulpHero.currentPlayerData.setPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash, 100);
            bar.refreshes = 0;

            // the scene's debug batch needs GL; the console only hands it to its stage
            ExplorationConsole console = new ExplorationConsole(allocate(SpriteBatch.class));
            console.stage.keyUp(Input.Keys.TAB);
            EncounterConsoleTest.type(console.stage, "cash 500");
            assertEquals(500, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash),
                    "the amount is set, not added");
            assertEquals(1, bar.refreshes, "the map's bar shows the new cash");

            // on the map the item goes into the live jeep inventory
            assertFalse(Queries.exploration.getPlayer().inventory.containsItemWithId("medkit"));
            EncounterConsoleTest.type(console.stage, "dropItem medkit 2");
            assertTrue(Queries.exploration.getPlayer().inventory.containsItemWithId("medkit"));

            EncounterConsoleTest.type(console.stage, "cash");
            console.update(HeadlessCombat.FRAME);
            String shown = EncounterConsoleTest.text(console.stage.getRoot());
            assertTrue(shown.endsWith("> cash 500\n> dropItem medkit 2\n> cash\n"
                    + "Error cashing out. Invalid argument or argument missing.\n"), shown);
            assertEquals(500, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash));
        } finally {
            EditorProxy.editor = null;
            if (loadedVisUI) VisUI.dispose();
            HeadlessCombat.unloadGame();
        }
    }

    /** An instance made without running its constructor, which would build graphics. */
    private static <T> T allocate(Class<T> type) throws Exception {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        return type.cast(((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(type));
    }
}
