/*
 * Drives whole encounters end to end: each test builds a small room from character rows, plays it
 * through HeadlessCombat, then feeds key presses, clicks or queued command sequences and checks
 * unit attributes, positions, the current behaviour-tree node name and what the HUD recorded. The
 * game is loaded once for the class into a temporary directory and unloaded after the last test,
 * so every test shares the static Graphics, Queries and PulpHero state. Tests that swap
 * PulpHero.currentPlayerData put the old value back at their end. Private helpers set up states
 * that plain input cannot reach, such as a forced kill, an explosive object or a UI panel under
 * the pointer.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.pulp.assets.NonViolentMode;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SidestepAttackCoverQuestion;
import com.alrovel.pulp.gameplay.commands.entity.AttackCommand;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;
import com.alrovel.pulp.gameplay.pscript.PScriptParser;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.AttackRoll;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsActor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Field;

import static com.alrovel.pulp.gameplay.objects.Entity.EntityAttribute.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Turns of an encounter on a small map, through the game's own TacticalSimulation: input reaches
 * the turn's behaviour-tree nodes, which queue the game's commands on the timeline; the AI party
 * takes its turn with the shipped infantrist job.
 */
class TacticalSimulationTest {

    /**
     * The field is static, so JUnit gives the whole class one directory; it is handed to
     * HeadlessCombat.loadGame and also receives the JSON files that the scene and non-violent-mode
     * tests write.
     */
    @TempDir
    static File temp;

    @BeforeAll
    static void loadGame() throws Exception {
        HeadlessCombat.loadGame(temp);
    }

    /**
     * Runs once after all tests; nothing is torn down between tests, so global state one test
     * changes is seen by the next.
     */
    @AfterAll
    static void unloadGame() throws Exception {
        HeadlessCombat.unloadGame();
    }

    /**
     * The party (jackson A, natalya B, pereira C) faces two infantrists: E behind a wall from A,
     * F in the open across from B.
     */
    private static RoomData arena() {
        // Rows run from the top of the map down, so the first string is the highest y: with seven
        // rows, F at row 0 column 8 is tile (8,6), E is (8,3), A is (2,3), B is (2,6) and C is
        // (1,0); the '#' column at x 5 covers y 2 to 4, between A and E.
        return HeadlessCombat.room("infantrist01",
                "..B.....F.",
                "..........",
                ".....#....",
                "..A..#..E.",
                ".....#....",
                "..........",
                ".C........");
    }

    @Test
    void anInfoTextAboveAUnitLeavesTheSceneStageOnceFadedOut() {
        HeadlessCombat.play(arena(), combat -> {
            // The actor count is taken before the text is added, so the later check compares
            // against the same baseline.
            int actors = Graphics.assets.sceneStage.getActors().size;
            new EncounterUI().addInfoTextAboveEntity(combat.member("jackson"), "MISS", Color.WHITE);
            // The root is acted directly with the fixed frame step 240 times, giving the info
            // text's actions time to fade it out and remove it.
            for (int i = 0; i < 240; i++) Graphics.assets.sceneStage.getRoot().act(HeadlessCombat.FRAME);
            assertEquals(actors, Graphics.assets.sceneStage.getActors().size);
        });
    }

    @Test
    void aClickOnAReachableTileWalksThereAndSpendsTheMove() {
        HeadlessCombat.play(arena(), combat -> {
            Entity jackson = combat.member("jackson");
            // At the start the current unit is jackson, and the turn sits in the node that waits
            // for orders.
            assertSame(jackson, Queries.simulation.getCurrentUnit());
            assertEquals("NormalSelectedNode", combat.node());
            int movePoints = jackson.getAttribute(CurrentMovePoints);
            assertTrue(movePoints > 0);

            // (3,5) is one column right and two rows up from jackson at (2,3).
            combat.click(3, 5);
            // Both the position and the node must match, so the walk's commands have finished
            // before the points are read.
            combat.runUntil("the walk", () -> jackson.tileX == 3 && jackson.tileY == 5 && combat.node().equals("NormalSelectedNode"));
            // This walk of several tiles costs exactly one move point, not one per tile.
            assertEquals(movePoints - 1, jackson.getAttribute(CurrentMovePoints));
            assertSame(jackson, Queries.simulation.getEntityAtTile(3, 5));
            // The old tile (2,3) is empty again, so the unit's occupancy moved with it.
            assertNull(Queries.simulation.getEntityAtTile(2, 3));

            // no move left this turn: the next click is refused
            combat.click(3, 6);
            // A fixed run instead of runUntil, since nothing should change; the unchanged position
            // afterwards is the refusal.
            combat.run(60);
            assertEquals(3, jackson.tileX);
            assertEquals(5, jackson.tileY);
        });
    }

    /**
     * A level or generated room whose collision layer has no "map-boundaries" (the generator's
     * rooms, most level files) reads no rectangle; its tiles stay walkable.
     */
    @Test
    void aRoomWithoutMapBoundariesKeepsItsTilesWalkable() throws Exception {
        // A minimal scene whose one room has a collision layer with only a name, so the parsed
        // room holds whatever mapBoundaries the reader yields when the key is absent.
        File scene = new File(temp, "noBoundaries.json");
        java.nio.file.Files.writeString(scene.toPath(), "{ \"rooms\": [ { \"collision-layer\": { \"name\": \"collision layer\" } } ] }");
        RoomData read = com.alrovel.pulp.game.scene.SceneData.readJson(new com.badlogic.gdx.files.FileHandle(scene)).rooms.first();
        RoomData room = arena();
        // Only the boundaries are swapped into the arena, keeping its units and walls, so any
        // change in walkability comes from the missing rectangle alone.
        room.collisionLayer.mapBoundaries = read.collisionLayer.mapBoundaries;
        HeadlessCombat.play(room, combat -> {
            // Collision 0 at (3,5) is the open ground the walk below goes to.
            assertEquals(0, Queries.getTacticalSimulation().currentMap.getCollisionLayer().getCollision(3, 5));
            Entity jackson = combat.member("jackson");
            combat.click(3, 5);
            combat.runUntil("the walk", () -> jackson.tileX == 3 && jackson.tileY == 5);
        });
    }

    /**
     * Half cover on the map's edge: the cell beyond it lies off the map, so nothing crosses it
     * from that side, and the level loads.
     */
    @Test
    void aCoverOnTheMapsEdgeLoadsAndCannotBeCrossed() {
        // Five rows, so row 0 is y 4: the 'm' sits at (0,4) in the map's corner, with jackson
        // right beside it at (1,4).
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                "mA...",
                "....E",
                ".B...",
                "....F",
                ".C..."), combat -> {
            // The cover's cell reads collision 2, where open ground in the other tests reads 0.
            assertEquals(2, Queries.getTacticalSimulation().currentMap.getCollisionLayer().getCollision(0, 4));
            // jackson cannot step onto the cover tile even though it is adjacent to him.
            assertFalse(Queries.entities.canEntityWalkTo(combat.member("jackson"), 0, 4));
        });
    }

    @Test
    void aMoveOutOfReachOrOntoAWallIsRefused() {
        HeadlessCombat.play(arena(), combat -> {
            Entity jackson = combat.member("jackson");
            int movePoints = jackson.getAttribute(CurrentMovePoints);
            // Reach is how many tiles one action point of movement covers; (9,0) must cost more
            // than that for this refusal to be about distance.
            int reach = Queries.entities.getWalkableDistanceForAP(jackson, 1);
            assertTrue(Queries.entities.getWalkToCostInTiles(jackson, 9, 0) > reach);
            assertFalse(Queries.entities.canEntityWalkTo(jackson, 9, 0));
            // (5,3) is one of the wall cells, so this refusal is about the wall, not distance.
            assertFalse(Queries.entities.canEntityWalkTo(jackson, 5, 3));

            // Each click gets its own run so that the first refusal cannot hide the outcome of the
            // second.
            combat.click(9, 0);
            combat.run(60);
            combat.click(5, 3);
            combat.run(60);

            assertEquals(2, jackson.tileX);
            assertEquals(3, jackson.tileY);
            // Move points are unchanged, so both refusals happened before any cost was taken.
            assertEquals(movePoints, jackson.getAttribute(CurrentMovePoints));
            assertEquals("NormalSelectedNode", combat.node());
        });
    }

    @Test
    void anAttackWithoutLineOfSightIsRefused() {
        HeadlessCombat.play(arena(), combat -> {
            Entity jackson = combat.member("jackson");
            // E at (8,3) is behind the wall at x 5; F at (8,6) shares natalya's row y 6, which no
            // wall crosses.
            Entity hidden = Queries.simulation.getEntityAtTile(8, 3);
            Entity inTheOpen = Queries.simulation.getEntityAtTile(8, 6);
            int range = jackson.getWeaponAttribute(Weapon.WeaponAttribute.Range);
            assertTrue(Queries.tiles.getTileDistance(2, 3, 8, 3) <= range, "in range, only the wall is between");
            assertFalse(Queries.entities.canEntityAttackEntity(jackson, hidden));
            // The control case: a target in the open can be attacked, so the refusal above comes
            // from the wall and not from the weapon or the unit.
            assertTrue(Queries.entities.canEntityAttackEntity(combat.member("natalya"), inTheOpen));

            int actionPoints = jackson.getAttribute(CurrentActionPoints);
            int magazine = jackson.getWeapon().currentMag;
            int health = hidden.getAttribute(CurrentHealth);
            // NUM_1 puts the turn into AttackNode, the targeting mode whose click is then refused.
            combat.press(Input.Keys.NUM_1);
            assertEquals("AttackNode", combat.node());
            combat.click(8, 3);
            combat.run(120);

            // Four signs of refusal follow: no action points spent, no round fired, no health
            // lost, and no HUD entry naming the infantrist, which any damage entry would add, as
            // the next test's "infantrist01 damage" line shows.
            assertEquals(actionPoints, jackson.getAttribute(CurrentActionPoints));
            assertEquals(magazine, jackson.getWeapon().currentMag);
            assertEquals(health, hidden.getAttribute(CurrentHealth));
            assertFalse(combat.hud.saw("infantrist01"));
        });
    }

    @Test
    void aHitDealsTheWeaponsDamageArmourFirst() {
        HeadlessCombat.play(arena(), combat -> {
            Entity natalya = combat.member("natalya");
            // RIGHT moves the selection from jackson to the next party member, natalya.
            combat.press(Input.Keys.RIGHT);
            assertSame(natalya, Queries.simulation.getCurrentUnit());

            // F at (8,6), in the open on natalya's row.
            Entity target = Queries.simulation.getEntityAtTile(8, 6);
            Weapon pistol = natalya.getWeapon();
            int health = target.getAttribute(CurrentHealth);
            int armour = target.getAttribute(CurrentArmor);
            int magazine = pistol.currentMag;
            assertTrue(armour > 0, "the infantrist wears armour");

            // The attack status is forced to Hit, so only the damage amount can vary between runs.
            combat.execute(Queries.command.queryAttackEntityCommand(natalya, target, pistol, true,
                    AttackCommand.AttackCommandType.Default, AttackRoll.AttackStatus.Hit).sequence);
            // Waits for health to drop rather than a fixed time, then runs a further 60 frames
            // before the final values are read.
            combat.runUntil("the damage", () -> target.getAttribute(CurrentHealth) < health);
            combat.run(60);

            int bodyDamage = health - target.getAttribute(CurrentHealth);
            int armourDamage = armour - target.getAttribute(CurrentArmor);
            // The HUD records a hit as the target's name, "damage", the health loss and then the
            // armour loss.
            assertTrue(combat.hud.shown.contains("infantrist01 damage " + bodyDamage + " " + armourDamage, false), combat.hud.shown.toString());
            assertEquals(0, natalya.getAttribute(CurrentActionPoints), "a shot takes the unit's actions");
            assertEquals(magazine - 1, pistol.currentMag);

            // StandardDamage: the raw roll, scaled for armour, goes to the armour first; the rest
            // is scaled back and for health.
            DamageType damage = pistol.getCurrentDamageTypes().get();
            // The raw roll is searched from the minimum damage up to the maximum plus the minimum
            // critical bonus, so the check holds whether or not the hit was a critical.
            int min = natalya.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage, pistol);
            int max = natalya.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, pistol)
                    + natalya.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage, pistol);
            boolean matches = false;
            // Stops at the first raw roll that reproduces both observed losses.
            for (int raw = min; raw <= max && !matches; raw++) {
                // Worked example: with an armour multiplier of 0.5 and a health multiplier of 1, a
                // raw 10 projects to 5; against 3 armour, 3 goes to the armour and the remaining 2
                // is divided back by 0.5 to 4 and multiplied by 1, so 4 goes to health.
                int projected = (int) (raw * damage.getArmorMultiplier());
                // Armour takes at most what it has left.
                int toArmour = Math.min(projected, armour);
                // The cast comes after both multipliers are applied, so a fractional remainder is
                // dropped once, at the end.
                int toBody = (int) ((projected - toArmour) / damage.getArmorMultiplier() * damage.getHealthMultiplier());
                matches = toArmour == armourDamage && toBody == bodyDamage;
            }
            assertTrue(matches, "body " + bodyDamage + ", armour " + armourDamage + " from a roll of " + min + ".." + max);
        });
    }

    @Test
    void afterEndTurnTheAiPartyTakesItsTurnAndHandsBack() {
        HeadlessCombat.play(arena(), combat -> {
            // The infantrist in the open, whose line to natalya is clear.
            Entity shooter = Queries.simulation.getEntityAtTile(8, 6);
            int magazine = shooter.getWeapon().currentMag;
            // The counter goes up once per side's turn: the AI turn is turn + 1 and the party's
            // next turn is turn + 2.
            int turn = combat.simulation.getCurrentTurnNumber();

            // ENTER ends the party's turn.
            combat.press(Input.Keys.ENTER);
            // Waits until the current turn's owner is the hostile AI player.
            combat.runUntil("the AI turn", () -> combat.simulation.getCurrentTurn().getOwner().playerType == com.alrovel.pulp.gameplay.logic.Player.PlayerType.HostileAI);
            assertEquals(turn + 1, combat.simulation.getCurrentTurnNumber());
            // Both conditions must hold, so the checks below run only once the party's turn is
            // back and waiting for orders.
            combat.runUntil("the party's next turn", () -> combat.simulation.getCurrentTurnNumber() == turn + 2
                    && combat.node().equals("NormalSelectedNode"));

            for (int i = 0; i < combat.enemies().size; i++) {
                Entity enemy = combat.enemies().get(i);
                // Every enemy ends the AI turn with no action points left, whatever it spent them
                // on.
                assertEquals(0, enemy.getAttribute(CurrentActionPoints), enemy.name + " used its turn");
            }
            // the infantrist in the open shot at natalya, who stands in its line of fire
            assertEquals(magazine - 1, shooter.getWeapon().currentMag);
            assertTrue(combat.hud.saw("natalya"), combat.hud.shown.toString());
            // the party's turn starts with its points back
            Entity jackson = combat.member("jackson");
            // ActionPoints is the full amount and CurrentActionPoints what remains; equality means
            // the party's points were refilled when its turn began.
            assertEquals(jackson.getAttribute(ActionPoints), jackson.getAttribute(CurrentActionPoints));
        });
    }

    /** Hits until the target is down, refilling the magazine after each shot. */
    private static void shootDown(HeadlessCombat combat, Entity shooter, Entity target) {
        // Loops on state rather than health: a party member at no health turns KO and an enemy
        // turns Dead, and either leaves Alive and ends the loop; a target that never leaves Alive
        // keeps it going.
        while (target.state == Entity.EntityState.Alive) {
            // Each pass forces a Hit, so every shot lands.
            combat.execute(Queries.command.queryAttackEntityCommand(shooter, target, shooter.getWeapon(), false,
                    AttackCommand.AttackCommandType.Default, AttackRoll.AttackStatus.Hit).sequence);
            // A short run after each shot before the state is checked again.
            combat.run(30);
            // The magazine is reset after every shot, whatever the weapon's own size, so an empty
            // weapon cannot stall the loop.
            shooter.getWeapon().currentMag = 6;
        }
    }

    @Test
    void aUnitAtNoHealthIsKnockedOutAndTheLastEnemyDownWinsTheCombat() {
        HeadlessCombat.play(arena(), combat -> {
            // the infantrists shoot pereira down: a party member is knocked out, not killed
            Entity pereira = combat.member("pereira");
            // E at (8,3) does the shooting at pereira, who stands at (1,0).
            Entity shooter = Queries.simulation.getEntityAtTile(8, 3);
            shootDown(combat, shooter, pereira);
            assertEquals(Entity.EntityState.KO, pereira.state);
            assertEquals(0, pereira.getAttribute(CurrentHealth));

            // natalya brings both infantrists down: enemies die
            Entity natalya = combat.member("natalya");
            // a copy: the game walks the party's Array while this loop is in it
            for (Entity enemy : new com.badlogic.gdx.utils.Array<>(combat.enemies()).toArray(Entity.class)) {
                shootDown(combat, natalya, enemy);
                assertEquals(Entity.EntityState.Dead, enemy.state);
            }
            // The results screen shows up in the HUD record as "stats Victory".
            combat.runUntil("the results", () -> combat.hud.saw("stats Victory"));
            // The script variable is read as a Boolean and must be exactly TRUE.
            assertEquals(Boolean.TRUE, PScriptParser.GameplayVariables.AllEnemiesKilled.get(Boolean.class));
            assertEquals("EncounterFinishedNode", combat.node());
        });
    }

    @Test
    void aDoubleShotThatKillsBothInfantristsCountsAsTwoKillsInOne() {
        HeadlessCombat.play(arena(), combat -> {
            Entity natalya = combat.member("natalya");
            for (Entity enemy : combat.enemies()) {
                // One health and no armour make any hit lethal, so a single shot per target is
                // enough.
                enemy.setAttribute(CurrentHealth, 1);
                enemy.setAttribute(CurrentArmor, 0);
            }
            // The save slot is shared between tests, so the stat is read first and the check is
            // relative to it.
            int twoKills = PulpHero.currentSaveSlot.getGameStat(GameStatsType.TwoKillsInOne);

            // Both targets, F at (8,6) then E at (8,3), go into one double-shot command sequence
            // with the status forced to Hit.
            combat.execute(Queries.command.queryMultiTargetCommand(natalya, new IntVector2[] { new IntVector2(8, 6), new IntVector2(8, 3) },
                    natalya.getWeapon(), AttackCommand.AttackCommandType.DoubleShot, false, AttackRoll.AttackStatus.Hit).sequence);

            // Checked right after execute with no run in between, so the deaths are already in
            // place when execute returns.
            for (Entity enemy : combat.enemies()) assertEquals(Entity.EntityState.Dead, enemy.state);
            assertEquals(twoKills + 1, PulpHero.currentSaveSlot.getGameStat(GameStatsType.TwoKillsInOne));
        });
    }

    /** An explosive on the tile: no sprite, only the attribute the game looks for. */
    private static void placeExplosive(int tileX, int tileY) {
        // The container holds only an ExplosiveAttribute named "grenade".
        AttributeContainer container = new AttributeContainer();
        container.addAttribute(new ExplosiveAttribute("grenade"));
        // The anonymous object covers exactly one tile: isInside matches only (tileX, tileY) and
        // getTileCoordinates builds a new vector on each call.
        Queries.getTacticalSimulation().currentMap.addInteractiveGameObject(new InteractiveGameObject<>(new AttributeObject() {
            @Override public AttributeContainer getContainer() { return container; }
            @Override public boolean isInside(int x, int y) { return x == tileX && y == tileY; }
            @Override public IntVector2 getTileCoordinates() { return new IntVector2(tileX, tileY); }
        }, new long[2]));
    }

    @Test
    void leavingDoubleShotModeTakesTheHighlightOffAnExplosiveInRange() {
        HeadlessCombat.play(arena(), combat -> {
            // (5,6) is open ground on the top row, between natalya at (2,6) and F at (8,6).
            placeExplosive(5, 6);
            combat.press(Input.Keys.RIGHT);
            // After RIGHT selects natalya, NUM_2 enters her double-shot mode.
            combat.press(Input.Keys.NUM_2);
            assertEquals("DoubleShotNode", combat.node());
            // One highlight: the explosive is in range in double-shot mode.
            assertEquals(1, combat.hud.objectHighlights);

            // A held right click leaves double-shot mode; (3,3) is just an open tile.
            combat.clickHolding(Input.Buttons.RIGHT, 3, 3);
            combat.runUntil("the exit", () -> combat.node().equals("NormalSelectedNode"));
            assertEquals(0, combat.hud.objectHighlights);
        });
    }

    /** An interface panel over the whole map that takes no clicks itself, as a window's background. */
    private static Actor addPanelOverTheMap() {
        Actor panel = new Actor();
        // A square 200000 wide centred on the origin covers any map coordinates these tests use,
        // so the mouse counts as over the UI wherever it points.
        panel.setBounds(-100000, -100000, 200000, 200000);
        Graphics.assets.uiStage.addActor(panel);
        // Checked at once, so a test using the panel fails here if the UI stage does not report
        // the hover.
        assertTrue(Queries.graphics.isMouseOverUI());
        return panel;
    }

    @Test
    void aClickThroughAnInterfacePanelDoesNotBleedTheTarget() {
        // Five rows: A at (0,4) and E at (1,4) side by side.
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                "AE...",
                ".....",
                "B...F",
                ".....",
                "C...."), combat -> {
            Entity jackson = combat.member("jackson");
            // The knife goes into jackson's second slot before the bleed mode is entered.
            jackson.slotTwo.setItem(Queries.simulation.getItemCloneById("knife"), 1);
            int actionPoints = jackson.getAttribute(CurrentActionPoints);
            // Enters the bleed mode through a command rather than a key.
            combat.execute(new ChangeGameEventNodeCommand(combat.simulation, GameEventNodes.bleed));

            Actor panel = addPanelOverTheMap();
            // (1,4) is E's tile.
            combat.clickHolding(Input.Buttons.LEFT, 1, 4);
            // The panel comes off before the run, so only the moment of the click was over the UI.
            panel.remove();
            combat.run(60);
            assertEquals(actionPoints, jackson.getAttribute(CurrentActionPoints));
            // Still in BleedNode: the refused click neither spent points nor left the mode.
            assertEquals("BleedNode", combat.node());

            // the same click off the panel bleeds the infantrist
            combat.clickHolding(Input.Buttons.LEFT, 1, 4);
            // Points falling below the starting value show the bleed happened.
            combat.runUntil("the bleed", () -> jackson.getAttribute(CurrentActionPoints) < actionPoints);
        });
    }

    @Test
    void aClickThroughAnInterfacePanelChoosesNoDoubleShotTarget() {
        HeadlessCombat.play(arena(), combat -> {
            combat.press(Input.Keys.RIGHT);
            combat.press(Input.Keys.NUM_2);
            assertEquals("DoubleShotNode", combat.node());

            Actor panel = addPanelOverTheMap();
            // (8,6) is F's tile, the same one the second click picks.
            combat.clickHolding(Input.Buttons.LEFT, 8, 6);
            panel.remove();
            // The first target slot of the shared double-shot node stays null after the click over
            // the panel.
            assertNull(GameEventNodes.doubleShot.doubleShotTargets[0]);

            // the same click off the panel chooses the infantrist
            combat.clickHolding(Input.Buttons.LEFT, 8, 6);
            assertEquals(new IntVector2(8, 6), GameEventNodes.doubleShot.doubleShotTargets[0]);
        });
    }

    /** Runs the question child by child, as the turn's node does for an event. */
    private static Node.NodeStatus runToTheEnd(Node question) {
        Node.NodeStatus status;
        // Calls run until the status leaves Running, so a question with several steps gets as many
        // passes as it needs.
        do status = question.run(null); while (status == Node.NodeStatus.Running);
        // The reset lets the same question instance run again, as the sidestep test runs it twice.
        question.reset();
        return status;
    }

    /** jackson at a wall's end may sidestep to shoot at the cover; a left click through a panel does not. */
    @Test
    void aClickThroughAnInterfacePanelDoesNotSidestepToAttackCover() {
        // Four rows: '#' at (0,2) with jackson at (1,2) at the wall's end, cover 'm' at (4,2) and
        // E at (7,2).
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                "........",
                "#A..m..E",
                "........",
                "B.C....F"), combat -> {
            SidestepAttackCoverQuestion question = new SidestepAttackCoverQuestion();
            // The pointer rests on the cover tile (4,2).
            combat.pointAt(4, 2);
            // The left button is pressed straight on the input processor and held through both
            // runs, then released at the end.
            PulpHero.input.onTouchDown(0, 0, 0, Input.Buttons.LEFT);
            Actor panel = addPanelOverTheMap();
            // Same press, same pointer; only the panel differs between the two runs.
            Node.NodeStatus overThePanel = runToTheEnd(question);
            panel.remove();
            Node.NodeStatus offThePanel = runToTheEnd(question);
            PulpHero.input.onTouchUp(0, 0, 0, Input.Buttons.LEFT);
            assertEquals(Node.NodeStatus.Failure, overThePanel);
            assertEquals(Node.NodeStatus.Success, offThePanel);
        });
    }

    /** After a victory, Reload with fewer rounds in the pool than jackson misses loads only those rounds. */
    @Test
    void reloadAfterAVictoryLoadsOnlyTheRoundsThePoolHolds() {
        HeadlessCombat.play(arena(), combat -> {
            Entity jackson = combat.member("jackson");
            int magSize = jackson.getWeaponAttribute(Weapon.WeaponAttribute.MagSize);
            // Every party weapon is filled first, so jackson is the only one short and the pool
            // goes to him alone.
            for (Entity member : Queries.simulation.getHumanParty().getMembers())
                if (member.getWeapon() != null) member.getWeapon().currentMag = member.getWeaponAttribute(Weapon.WeaponAttribute.MagSize);
            jackson.getWeapon().currentMag = magSize - 4;
            // The current player data is swapped for a fresh one holding 3 rounds of Ammo, and the
            // old one is put back at the end.
            ExplorationPlayerSerializeData before = PulpHero.currentPlayerData;
            PulpHero.currentPlayerData = new ExplorationPlayerSerializeData();
            PulpHero.currentPlayerData.setPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo, 3);

            // Built directly as a Victory screen with ReturnFromCombat as its level change.
            CombatStatsActor stats = new CombatStatsActor(CombatStatsActor.CombatStatsType.Victory, ChangeLevelEvent.Type.ReturnFromCombat);
            stats.show(Graphics.assets.uiStage);
            try {
                // reloadButton is private, so reflection reaches it, and every SfxClickListener on
                // it is clicked with a blank event.
                Field reload = CombatStatsActor.class.getDeclaredField("reloadButton");
                reload.setAccessible(true);
                for (EventListener listener : ((Actor) reload.get(stats)).getListeners())
                    if (listener instanceof SfxClickListener) ((SfxClickListener) listener).clicked(new InputEvent(), 0, 0);
            } catch (ReflectiveOperationException e) {
                // Wrapped in an AssertionError, so a missing field fails the test and no checked
                // exception leaves the lambda.
                throw new AssertionError(e);
            }
            stats.remove();

            // Worked example: the magazine at magSize - 4 with 3 rounds in the pool loads all 3,
            // the pool reaches 0 and the magazine ends at magSize - 1.
            assertEquals(0, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo));
            assertEquals(magSize - 1, jackson.getWeapon().currentMag);
            PulpHero.currentPlayerData = before;
        });
    }

    /** In the fight, R with fewer rounds in the pool than jackson misses loads only those rounds. */
    @Test
    void reloadInTheFightLoadsOnlyTheRoundsThePoolHolds() {
        HeadlessCombat.play(arena(), combat -> {
            Entity jackson = combat.member("jackson");
            int magSize = jackson.getWeaponAttribute(Weapon.WeaponAttribute.MagSize);
            jackson.getWeapon().currentMag = magSize - 4;
            ExplorationPlayerSerializeData before = PulpHero.currentPlayerData;
            PulpHero.currentPlayerData = new ExplorationPlayerSerializeData();
            PulpHero.currentPlayerData.setPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo, 3);

            // R reloads the current unit, jackson.
            combat.press(Input.Keys.R);
            // Waits for any change from magSize - 4, then runs 60 frames more before the final
            // count is read.
            combat.runUntil("the reload", () -> jackson.getWeapon().currentMag != magSize - 4);
            combat.run(60);

            assertEquals(0, PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo));
            assertEquals(magSize - 1, jackson.getWeapon().currentMag);
            PulpHero.currentPlayerData = before;
        });
    }

    /**
     * An open room, every tile within the infantrists' range: each member stays in their line of
     * fire. (In arena() the AI party sees only natalya; once she is knocked out, the tile
     * AttackConsideration still counts a clear shot at her, and the infantrists stay on such tiles.)
     */
    @Test
    void whenTheInfantristsBringTheWholePartyDownTheCombatIsLost() {
        // Five rows with no walls, every member in the open across from E and F.
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                "..B...",
                ".....E",
                "..A...",
                ".....F",
                "..C..."), combat -> {
            // the party at its last point of health, without armour: the infantrists' own turns bring it down
            for (String name : new String[] { "jackson", "natalya", "pereira" }) {
                combat.member(name).setAttribute(CurrentHealth, 1);
                combat.member(name).setAttribute(CurrentArmor, 0);
            }
            // At most six end-turn cycles; the loop stops as soon as the Defeat screen has been
            // seen.
            for (int turn = 0; turn < 6 && !combat.hud.saw("stats Defeat"); turn++) {
                // The party's next turn comes two turns on, after the AI's.
                int next = combat.simulation.getCurrentTurnNumber() + 2;
                combat.press(Input.Keys.ENTER);
                // Either the Defeat screen or the party's next turn waiting for orders ends the
                // wait, so a loss in the middle of the AI turn does not time out.
                combat.runUntil("the AI turn", () -> combat.hud.saw("stats Defeat")
                        || combat.simulation.getCurrentTurnNumber() == next && combat.node().equals("NormalSelectedNode"));
            }
            assertTrue(combat.hud.saw("stats Defeat"), combat.hud.shown.toString());
            for (String name : new String[] { "jackson", "natalya", "pereira" })
                assertNotEquals(Entity.EntityState.Alive, combat.member(name).state);
            assertFalse(combat.hud.saw("stats Victory"));
        });
    }

    /**
     * jackson takes the sniper rifle and lays an ambush looking east; in the infantrists' turn the
     * one north of him walks into the cone and is shot at, and the ambush is spent.
     */
    @Test
    void anAmbushFiresAtAnEnemyThatWalksIntoItsCone() {
        // Five rows: F at (0,4), E at (1,4) north of jackson at (1,2), and natalya and pereira on
        // the bottom row.
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                "FE......",
                "........",
                ".A......",
                "........",
                "BC......"), combat -> {
            Entity jackson = combat.member("jackson");
            // Replaces the item in the first slot; getWeapon then returns the rifle, as the next
            // check confirms.
            jackson.slotOne.setItem(Queries.simulation.getItemCloneById("sniperRifle"), 1);
            Weapon rifle = jackson.getWeapon();
            assertEquals(Weapon.WeaponType.SniperRifle, rifle.weaponType);
            int magazine = rifle.currentMag;
            Entity walker = Queries.simulation.getEntityAtTile(1, 4);

            // With the rifle held, NUM_2 enters AmbushNode.
            combat.press(Input.Keys.NUM_2);
            assertEquals("AmbushNode", combat.node());
            // the click's own action: AmbushQuestion's MouseDownCondition polls a mouse button that a headless run has not
            combat.pointAt(7, 2);
            new com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.AmbushAction().run(null);
            combat.runUntil("the ambush", () -> combat.node().equals("NormalSelectedNode"));
            assertTrue(Queries.simulation.doesEntityHoldAmbush(jackson));
            assertFalse(Queries.entities.isTargetTileInAmbush(walker, 4, 2), "it counts in the other side's turn only");

            combat.press(Input.Keys.ENTER);
            // Waits until the side whose turn it is has the walker's type.
            combat.runUntil("the infantrists' turn", () -> Queries.simulation.getCurrentType() == walker.type);
            // (4,2) lies inside the cone and (1,4), the walker's own tile, does not.
            assertTrue(Queries.entities.isTargetTileInAmbush(walker, 4, 2));
            assertFalse(Queries.entities.isTargetTileInAmbush(walker, 1, 4));
            // A path for the walker's type from (1,4) to (4,2) is turned into a walk and executed
            // at once.
            combat.execute(Queries.command.queryWalkToCommand(walker, Queries.tiles.getPath(walker.type, 1, 4, 4, 2, walker.canCoverJump), true).sequence);

            assertEquals(magazine - 1, rifle.currentMag);
            assertTrue(combat.hud.saw("infantrist01"), combat.hud.shown.toString());
            assertFalse(Queries.simulation.doesEntityHoldAmbush(jackson));
            assertFalse(walker.tileX == 4 && walker.tileY == 2, "the shot stops the walk at the cone's edge");
        });
    }

    /**
     * A group move next to walls (MoveGroupToAction asks for a tile per other member): the ring's
     * first corner is free, so it must not be counted again when the ring closes.
     */
    @Test
    void theNearestFreeTilesOfAGroupMoveTakeEachTileOnce() {
        // Three rows: A, B and C fill (1,2), (2,2) and (2,1), walls fill (0,0) and (1,0), and E is
        // at (2,0), so only (0,2) and (0,1) stay free around (1,1).
        HeadlessCombat.play(HeadlessCombat.room("infantrist01",
                ".AB",
                "..C",
                "##E"), combat -> {
            // The preemptive timeout ends the test after ten seconds if the ring walk never
            // closes, instead of hanging the run.
            Array<IntVector2> tiles = assertTimeoutPreemptively(java.time.Duration.ofSeconds(10),
                    () -> new Array<>(Queries.tiles.getNearestFreeTiles(1, 1, 2)));
            // Asked for two tiles around (1,1), the result is the two free tiles, each once, (0,2)
            // before (0,1).
            assertEquals(new Array<>(new IntVector2[] { new IntVector2(0, 2), new IntVector2(0, 1) }), tiles);
        });
    }

    /** A script's MoveTo with a tile as two numbers walks the unit there. */
    @Test
    void aScriptMovesAUnitToATileGivenAsNumbers() {
        HeadlessCombat.play(arena(), combat -> {
            Entity jackson = combat.member("jackson");
            // The script names the unit as current and the tile as two plain numbers; the position
            // is checked straight after execute.
            combat.execute(combat.simulation.pScriptParser.parse(null, "MoveTo(current, 3, 5)"));
            assertEquals(3, jackson.tileX);
            assertEquals(5, jackson.tileY);
        });
    }

    @Test
    void inNonViolentModeAHitSpriteComesBackAsItsOneReplacement() throws Exception {
        // Gathers every loaded sprite; the first one becomes the single replacement.
        Array<VoxelSprite2D> sprites = new Array<>();
        Graphics.assets.spriteData.forEachValue(sprites::add);
        VoxelSprite2D replacement = sprites.first();
        FileHandle config = new FileHandle(new File(temp, "nonViolentMode.json"));
        // The config maps the pattern ".*", which matches any name, to a replace list of one
        // entry, and has no decals.
        config.writeString("{ \"decals\": [], \"sprites\": [ { \"pattern\": \".*\", \"replace\": [ \""
                + replacement.getName() + "\" ] } ] }", false);
        NonViolentMode mode = new NonViolentMode(config);
        mode.setActive(true);
        // Sixty-four calls on the last sprite all return the same replacement object, so a pick
        // from a one-entry list never varies.
        for (int pick = 0; pick < 64; pick++) assertSame(replacement, mode.pacify(sprites.peek()));
    }
}
