/*
 * Runs an encounter headlessly and drives the encounter console through its stage with simulated
 * key events, then reads the console's transcript from its text area. loadGame and unloadGame
 * bracket the whole class. VisUI is loaded only when nothing loaded it yet, and disposed only in
 * that case.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextArea;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterConsole;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The encounter console on a running encounter: Home opens it, typed lines run its commands on
 * the simulation, and what they print shows in the console's text.
 */
class EncounterConsoleTest {

    @TempDir
    static File temp;
    /**
     * Records whether this class loaded VisUI, so it disposes only what it loaded.
     */
    private static boolean loadedVisUI;

    @BeforeAll
    static void loadGame() throws Exception {
        HeadlessCombat.loadGame(temp);
        // the editor's VisUI skin comes from the asset build; the stock one has every style the console uses
        EditorProxy.editor = Headless.answerDefaults(EditorProxy.Editor.class);
        loadedVisUI = !VisUI.isLoaded();
        if (loadedVisUI) VisUI.load();
    }

    @AfterAll
    static void unloadGame() throws Exception {
        EditorProxy.editor = null;
        if (loadedVisUI) VisUI.dispose();
        HeadlessCombat.unloadGame();
    }

    /**
     * Each character is sent as a typed key, then Enter is pressed and released to submit the
     * line.
     */
    static void type(Stage stage, String line) {
        for (char c : line.toCharArray()) stage.keyTyped(c);
        stage.keyDown(Input.Keys.ENTER);
        stage.keyUp(Input.Keys.ENTER);
    }

    /**
     * This searches depth-first for the first text area and returns its text. It returns null when
     * the tree holds none.
     */
    static String text(Actor actor) {
        if (actor instanceof VisTextArea) return ((VisTextArea) actor).getText();
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                String text = text(child);
                if (text != null) return text;
            }
        return null;
    }

    @Test
    void killAtMouseThenReviveAtMouseBringsTheEnemyBackIntoTheAiParty() {
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                "..B.......",
                "..A....E.F",
                ".C........"), combat -> {
            EncounterConsole console = new EncounterConsole(Headless.answerDefaults(Batch.class));
            // Releasing Home opens the console.
            console.stage.keyUp(Input.Keys.HOME);
            Entity enemy = combat.enemies().first();
            // The pointer is placed on the enemy's tile, which the AtMouse commands act on.
            combat.pointAt(enemy.tileX, enemy.tileY);

            type(console.stage, "killAtMouse");
            // runUntil advances the simulation until the enemy is dead and has left its party.
            combat.runUntil("the kill", () -> enemy.state == Entity.EntityState.Dead && enemy.party == null);

            type(console.stage, "reviveAtMouse");
            combat.runUntil("the revive", () -> enemy.state == Entity.EntityState.Alive && enemy.party != null);
            // A revived enemy must rejoin the AI party, not just come back alive.
            assertSame(Queries.simulation.getAIParty(), enemy.party);

            // a missing argument is reported, not thrown
            type(console.stage, "hurtCurrent");
            // One console update lets the error line reach the text area before it is read.
            console.update(HeadlessCombat.FRAME);
            String shown = text(console.stage.getRoot());
            // The transcript echoes each command after "> " and keeps the order the commands ran
            // in.
            assertTrue(shown.contains("> killAtMouse\nKilling currently hovered unit\n> reviveAtMouse\n> hurtCurrent\n"
                    + "Error hurting current unit. ArrayIndexOutOfBoundsException"), shown);
        });
    }
}
