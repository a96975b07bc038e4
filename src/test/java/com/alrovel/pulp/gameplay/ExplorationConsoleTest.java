/*
 * Before each test, builds an exploration map without a window: the game's data in a temporary
 * folder, VisUI loaded if absent, and a one-node generator output wrapped in an
 * ExplorationSimulation. That simulation sits in a scene made without its constructor, whose bar
 * counts refreshes. The scene is registered with Queries and with the exploration context, which
 * becomes PulpHero.context, so the console and the journal read the same simulation. Each test
 * types lines into the console's stage through EncounterConsoleTest's helpers and checks player
 * attributes, the jeep inventory, a unit's level or the console's printed text. After each test,
 * the editor, VisUI and the game load are undone.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.VisUI;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.ExplorationConsole;
import com.alrovel.pulp.gameplay.ui.ExplorationUI;
import com.alrovel.pulp.gameplay.ui.JournalPanelListener;
import com.alrovel.pulp.gameplay.ui.journal.TeamJournalActor;
import com.alrovel.pulp.utils.PathResolver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The exploration console on the map's simulation: Tab opens it, and typed lines run its commands
 * on the team's resources, jeep inventory and experience.
 */
class ExplorationConsoleTest {

    @TempDir
    File temp;
    /**
     * True only when this test loaded VisUI itself, so closeMap disposes it only then and leaves a
     * VisUI loaded elsewhere in place.
     */
    private boolean loadedVisUI;
    private CountingBar bar;
    private ExplorationConsole console;

    /** The map's bar without a window: it counts the refreshes the game asks for. */
    static class CountingBar extends ExplorationUI {
        /**
         * Counts refreshExplorationbar calls; a test resets it to 0 just before the action it
         * measures.
         */
        int refreshes;
        @Override public void refreshExplorationbar() { refreshes++; }
        @Override public void refreshLevelUpIndicator() {}
    }

    @BeforeEach
    void openMap() throws Exception {
        HeadlessCombat.loadGame(temp);
        // Every editor call answers 0, false or null, so any editor hook the console reaches does
        // nothing.
        EditorProxy.editor = Headless.answerDefaults(EditorProxy.Editor.class);
        loadedVisUI = !VisUI.isLoaded();
        if (loadedVisUI) VisUI.load();
        // the map as ExplorationScene builds it, minus its graphics: a start node and the tutorial team
        PulpHero.context = null;
        PulpHero.currentSaveSlot = GameSaveSlot.createDummy();
        PulpHero.currentAdventure = PulpHero.adventures.getAdventureById("adventureTutorial");
        ExplorationGeneratorOutput output = ExplorationGeneratorOutput.createEmpty();
        // One node on a 2 by 2 rectangle at the origin serves as both the first node and the whole
        // node list.
        output.firstNode = new ExplorationNode(new IntRectangle(0, 0, 2, 2), 0);
        output.nodes.add(output.firstNode);
        // Allocated without running its constructor, so only the two fields assigned below are
        // filled.
        ExplorationScene scene = Headless.allocate(ExplorationScene.class);
        bar = Headless.allocate(CountingBar.class);
        scene.explorationUI = bar;
        scene.simulation = new ExplorationSimulation(output);
        // Queries.exploration then reads this simulation, which is how the tests reach the
        // player's inventory and party.
        Queries.setExplorationSimulation(scene.simulation);
        PulpHeroSceneType.Exploration.getContext().explorationScene = scene;
        PulpHero.context = PulpHeroSceneType.Exploration.getContext();

        // the scene's debug batch needs GL; the console only hands it to its stage
        console = new ExplorationConsole(Headless.allocate(SpriteBatch.class));
        // Sent as a key-up on the console's own stage, so each test starts typing into an open
        // console.
        console.stage.keyUp(Input.Keys.TAB);
    }

    @AfterEach
    void closeMap() throws Exception {
        EditorProxy.editor = null;
        if (loadedVisUI) VisUI.dispose();
        HeadlessCombat.unloadGame();
    }

    @Test
    void cashSetsTheTeamsCashDropItemFillsTheJeepAndAMissingAmountIsReported() {
        PulpHero.currentPlayerData.setPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash, 100);
        // Reset after the cash is seeded, so the count covers only the console command, which must
        // cause exactly one refresh.
        bar.refreshes = 0;
        EncounterConsoleTest.type(console.stage, "cash 500");
        assertEquals(500, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash),
                "the amount is set, not added");
        assertEquals(1, bar.refreshes, "the map's bar shows the new cash");

        // on the map the item goes into the live jeep inventory
        assertFalse(Queries.exploration.getPlayer().inventory.containsItemWithId("medkit"));
        EncounterConsoleTest.type(console.stage, "dropItem medkit 2");
        assertTrue(Queries.exploration.getPlayer().inventory.containsItemWithId("medkit"));

        // A cash line without an amount only prints an error; the 500 set above stays.
        EncounterConsoleTest.type(console.stage, "cash");
        console.update(HeadlessCombat.FRAME);
        String shown = EncounterConsoleTest.text(console.stage.getRoot());
        // The output ends with each typed line echoed after "> ", then the error for the bare cash
        // line.
        assertTrue(shown.endsWith("> cash 500\n> dropItem medkit 2\n> cash\n"
                + "Error cashing out. Invalid argument or argument missing.\n"), shown);
        assertEquals(500, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash));

        // a console item is set up like a new one: a seed of its own for its rolled buffs
        EncounterConsoleTest.type(console.stage, "setWeapon pistol");
        long[] seed = Queries.exploration.getPlayer().party.getMembers().first().slotOne.getItem().seed;
        // Passes when either of the first two longs of the item's seed is non-zero.
        assertNotEquals(0, seed[0] | seed[1]);
    }

    @Test
    void anEventFolderWithoutEventsIsReported() {
        // An empty folder is made under the asset events config for this test and removed in
        // finally, even if typing throws.
        FileHandle folder = PathResolver.resolveAssetFile("config/events/consoleTestEmpty");
        folder.mkdirs();
        try {
            EncounterConsoleTest.type(console.stage, "setEventFolder consoleTestEmpty");
        } finally {
            folder.deleteDirectory();
        }
        console.update(HeadlessCombat.FRAME);
        String shown = EncounterConsoleTest.text(console.stage.getRoot());
        assertTrue(shown.endsWith("No json files found in folder consoleTestEmpty\n"), shown);
    }

    @Test
    void theJournalShowsTheSectorAndALevelUpOnTheUnitAlreadySelected() {
        // The listener answers every call with a default, so the journal's callbacks do nothing.
        TeamJournalActor journal = new TeamJournalActor(Headless.answerDefaults(JournalPanelListener.class));
        journal.setParty(Queries.exploration.getPlayer().party);
        journal.selectDefault();
        assertTrue(labels(journal).contains("|SECTOR 1 OF 1|"), labels(journal));

        Entity jackson = Queries.exploration.getPlayer().party.getMembers().first();
        // The DEX row reads 3 before the level-up; after the perk and the reselection below it
        // must read 4.
        assertTrue(labels(journal).contains("|DEX|3|"));
        EncounterConsoleTest.type(console.stage, "gainXP 120");
        // 120 experience is enough for the first party member to reach level 2.
        assertEquals(2, jackson.level);
        // what the level-up window's confirm does; its close callback then selects the same unit again
        jackson.addPerk(PulpHero.perks.getPerkById("sharpEye"));
        // Level 2 is taken off the levels still to unlock, as the level-up window's confirm does.
        jackson.levelsToUnlock.removeValue(2, false);
        // Selecting the same unit again makes the journal show it afresh, and it must now list the
        // new DEX and the perk.
        journal.select(jackson);
        String shown = labels(journal);
        assertTrue(shown.contains("|DEX|4|") && shown.contains("|Sharp eye|"), shown);
    }

    /** The texts of every label below the actor, each followed by '|'. */
    private static String labels(Actor actor) {
        StringBuilder text = new StringBuilder();
        if (actor instanceof Label) text.append(((Label) actor).getText()).append('|');
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) text.append(labels(child));
        return text.toString();
    }

}
