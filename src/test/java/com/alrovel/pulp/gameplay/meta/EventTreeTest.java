/*
 * Builds a one-node exploration map around the tutorial crossroads event, then checks the tutorial
 * events against the shipped data. setup sets the shared PulpHero globals and the per-test
 * simulation and party: game data, save slot, adventure, scene context and Queries. Each test
 * first reads a fresh event tree from its JSON file. It then walks the tree with a scripted
 * parser, or drives single node parsers and event effects directly, and asserts on the nodes
 * visited, the resources, the party's attributes or the save slot's stats. The battle test also
 * runs a node through the node serializer and resumes the walk from the saved place.
 */
package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.event.EventHandlers;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockAdventureAction;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.gameplay.ExplorationSimulation;
import com.alrovel.pulp.gameplay.Headless;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.meta.event.debug.GameEventTreeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.gameplay.meta.event.tree.ExperienceNode;
import com.alrovel.pulp.gameplay.meta.event.tree.FinishAdventureNode;
import com.alrovel.pulp.gameplay.meta.event.tree.GameStatsNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.StepNode;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.EventEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.RestoreStatEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.options.EventEffectOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PerkOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PickCharacterOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.RandomOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.TextOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EncounterNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.GameStatsNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.RandomFanNodeParser;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.ExplorationUI;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.RenderTargets;
import com.alrovel.pulp.utils.RobolyticsDesktop;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Reads the tutorial crossroads event with the game's reader, walks its tree with the event tree
 * parser and applies its effects to a party on the map, without a window: the exploration scene is
 * only a holder for the simulation here.
 */
class EventTreeTest {

    /**
     * Rebuilt in each setup from a one-node generator output. Tests reach the player, its party
     * and its inventory through it.
     */
    private ExplorationSimulation simulation;
    /**
     * Members of the simulation player's party, in order. Tests use index 0 as the scout and index
     * 1 for the perk check.
     */
    private Array<Entity> party;

    @BeforeEach
    void setup() throws Exception {
        // Must run first, because every later step reads the adventures, effects, events and
        // achievements this call puts on PulpHero.
        GameDataFixture.load();
        // Only set when absent, and then with a fixed seed. An instance left by an earlier test is
        // kept.
        if (PulpHero.volatileRandom == null) PulpHero.volatileRandom = new RandomNumbers(new XoRoShiRo128Plus(3, 5));
        GameSaveSlot slot = GameSaveSlot.createDummy();   // the tutorial, party playerTeam01
        // The tests below read these two globals: the slot for game stats and achievements, the
        // adventure for merchant setup.
        PulpHero.currentSaveSlot = slot;
        PulpHero.currentAdventure = PulpHero.adventures.getAdventureById("adventureTutorial");

        // the scene only holds the simulation, the event random and a map bar that draws nothing: no
        // window, so none of their graphics are built, and the scene contexts' graphics slots get no
        // render targets
        if (Graphics.renderTargets == null) {
            // A temporary JSON file with an empty renderTargets list gives RenderTargets something
            // to read with no targets in it. The null check means it is built once per JVM, and
            // deleteOnExit removes the file when the JVM ends.
            File none = File.createTempFile("renderTargets", ".json");
            none.deleteOnExit();
            new FileHandle(none).writeString("{ \"renderTargets\": [] }", false);
            Graphics.renderTargets = new RenderTargets(new FileHandle(none), 0, 0);
        }
        // The scene comes from Headless.allocate. It then gets just the UI, the random and,
        // further down, the simulation that the effects and parsers reach.
        ExplorationScene scene = Headless.allocate(ExplorationScene.class);
        // With this UI, the refresh calls made while effects are applied do nothing.
        scene.explorationUI = Headless.allocate(NoWindowUI.class);
        scene.random = slot.random(false);
        // Registers the scene on the Exploration context and makes that context current, so code
        // going through PulpHero.context finds this scene.
        PulpHeroSceneType.Exploration.getContext().explorationScene = scene;
        PulpHero.context = PulpHeroSceneType.Exploration.getContext();

        // The output holds one node at the origin, as both its first node and its only node,
        // carrying the crossroads event. The battle test takes the player's current node from this
        // simulation and replaces its event.
        ExplorationGeneratorOutput output = ExplorationGeneratorOutput.createEmpty();
        output.firstNode = new ExplorationNode(new IntRectangle(0, 0, 2, 2), 0);
        output.firstNode.setEvent(read("tutorialCrossroads01"));
        output.nodes.add(output.firstNode);
        simulation = new ExplorationSimulation(output);
        scene.simulation = simulation;
        // Queries.exploration, used for setupEvent and processExperienceGain, works on this
        // simulation.
        Queries.setExplorationSimulation(simulation);

        // Taken after the simulation is built, so it is that player's party.
        party = simulation.player.party.getMembers();
        // Adds 5 minus the current fuel, so fuel ends at exactly 5 whatever the profile started
        // with. For example, 2 gets an adjustment of 3 and becomes 5. The effects test expects 4
        // after one sale.
        PulpHero.currentPlayerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Fuel,
                5 - PulpHero.currentPlayerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Fuel));
    }


    /** The map's bar and markers, which the effects refresh: nothing to draw without a window. */
    static class NoWindowUI extends ExplorationUI {
        /**
         * Each override drops the drawing, so no UI objects need to exist.
         */
        @Override public void refreshExplorationbar() {}
        @Override public void refreshKOCounter() {}
        @Override public void resetMoveToWaypoint() {}
        @Override public void showXPUpIndicator(Entity entity) {}
        @Override public void refreshLevelUpIndicator() {}
        @Override public void showDamageForEntity(int damage, Entity entity) {}
    }

    /**
     * Parses the event anew on each call, so each test, and each scripted run, gets its own tree
     * to change.
     */
    private static ExplorationEvent read(String eventId) {
        return ExplorationEvent.readFromJson(GameDataFixture.asset("config/events/tutorial/" + eventId + ".json"));
    }

    /**
     * Follows the option's success connection and asserts the node's type. A mismatch fails with a
     * message naming the option id and the expected class. Options with a null success connection
     * must not be passed.
     */
    private static <T> T target(OptionNode option, Class<T> type) {
        EventNode to = option.getSuccessConnection().to;
        assertInstanceOf(type, to, "option " + option.id + " leads to a " + type.getSimpleName());
        return type.cast(to);
    }

    @Test
    void readsTheEventTreeWithItsOptionsAndLinks() {
        ExplorationEvent event = read("tutorialCrossroads01");
        assertEquals("tutorialCrossroads01", event.eventId, "the id is the file name");
        assertEquals(ExplorationEvent.ExplorationEventType.Event, event.eventType);
        assertTrue(ExplorationEvents.findEvent("tutorialCrossroads01").flags.contains(EventsGroupingEntry.EventFlag.Flavour, false),
                "flags come from the grouping sheet");

        // The original and its clone go through the same checks, so a clone must keep every
        // option, every link and each option's parent.
        for (EventTree tree : new EventTree[] { event.eventTree, event.getClone(null).eventTree }) {
            StepNode intro = (StepNode) tree.getIntroNode();
            Array<OptionNode> options = intro.getOptions();
            assertEquals(4, options.size);
            // The options come in a fixed order: perk, pick character, event effect and plain
            // text. The casts depend on this order.
            assertEquals("Medical", ((PerkOptionNode) options.get(0)).perkEffect);
            assertEquals("SCOUT", ((PickCharacterOptionNode) options.get(1)).variableName);
            assertEquals("tutorialSellFuel", ((EventEffectOptionNode) options.get(2)).getEventEffectId());
            assertInstanceOf(TextOptionNode.class, options.get(3));
            assertNull(options.get(3).getSuccessConnection(), "driving on ends the event");
            for (OptionNode option : options) assertSame(intro, option.getParent());

            StepNode treated = target(options.get(0), StepNode.class);
            assertEquals("tutorialReward", treated.getEventEffectId());
            assertNull(treated.getSuccessConnection(), "the treated page ends the event");
            StepNode scouted = target(options.get(1), StepNode.class);
            assertEquals("SCOUT", scouted.getEventCharacterVariableId());
            // The scout page links straight to an experience node of Variable type worth 150.
            ExperienceNode scoutXP = (ExperienceNode) scouted.getSuccessConnection().to;
            assertEquals(ExperienceNode.ExperienceType.Variable, scoutXP.type);
            assertEquals(150, scoutXP.xpAmount);
        }
        // The camp event's first option leads to a random fan of two options at 50 each, and each
        // of them goes on to a step page. Its second option changes the event scene.
        EventTree camp = read("tutorialCamp01").eventTree;
        Array<OptionNode> campOptions = ((StepNode) camp.getIntroNode()).getOptions();
        RandomFanNode gamble = target(campOptions.get(0), RandomFanNode.class);
        assertEquals(2, gamble.getOptions().size);
        for (OptionNode option : gamble.getOptions()) {
            assertEquals(50, ((RandomOptionNode) option).successChance);
            assertInstanceOf(StepNode.class, option.getSuccessConnection().to);
        }
        ChangeEventSceneNode fire = target(campOptions.get(1), ChangeEventSceneNode.class);
        assertEquals("RE_Campfire01", fire.newEventSceneGenerator);
        // Two calls to getClone give separate node objects for the intro.
        assertNotSame(event.eventTree.getIntroNode(), event.getClone(null).eventTree.getIntroNode(), "a clone has its own nodes");
    }

    @Test
    void aClonedEventKeepsTheGambleFlagsOfItsOptions() {
        ExplorationEvent event = read("tutorialCrossroads01");
        Array<OptionNode> options = ((StepNode) event.eventTree.getIntroNode()).getOptions();
        // The first three options get forceShowGambleNode. The third also gets
        // forceHideGambleNode, so the clone must carry both flags on one option.
        for (int i = 0; i < 3; i++) ((TextOptionNode) options.get(i)).forceShowGambleNode = true;   // perk, pick, effect
        ((TextOptionNode) options.get(2)).forceHideGambleNode = true;
        Array<OptionNode> cloned = ((StepNode) event.getClone(null).eventTree.getIntroNode()).getOptions();
        for (int i = 0; i < 3; i++) assertTrue(((TextOptionNode) cloned.get(i)).forceShowGambleNode, "option " + i);
        assertTrue(((TextOptionNode) cloned.get(2)).forceHideGambleNode);
    }

    @Test
    void aMerchantWhoseGroupTheAdventureLacksIsSetUpWithoutALootbox() {
        ExplorationEvent event = read("tutorialMerchant01");
        // Node id 3 in the merchant event is the merchant.
        MerchantNode merchant = (MerchantNode) event.eventTree.getNodeFromId(3);
        merchant.lootboxId = null;   // so the "general" group, which the tutorial does not have
        Queries.exploration.setupEvent(event, 1, PulpHero.volatileRandom, PulpHero.currentAdventure);
        // With no template group the tutorial has, setupEvent leaves the id null.
        assertNull(merchant.lootboxId);
        assertNotNull(PulpHero.merchantboxes.getLootboxById(merchant.lootboxId));   // so trading still finds one
        // Once the template names a group the tutorial has, setupEvent fills in that group's
        // lootbox id.
        merchant.lootGroupTemplate = "tutorialMerchants";
        Queries.exploration.setupEvent(event, 1, PulpHero.volatileRandom, PulpHero.currentAdventure);
        assertEquals("tutorialMerchant", merchant.lootboxId);
    }

    @Test
    void deletingANodeClearsTheOptionThatLedToIt() {
        EventTree tree = read("tutorialCrossroads01").eventTree;
        OptionNode option = ((StepNode) tree.getIntroNode()).getOptions().get(0);
        // Removing the target node must also clear the option's success connection, so no option
        // points at a removed node.
        tree.removeEventNode(target(option, StepNode.class));
        assertNull(option.getSuccessConnection());
    }

    /** Walks a tree: step pages take the scripted option (or end), random fans roll, other nodes pass. */
    private static class ScriptedTreeParser extends EventTreeParser {
        /**
         * Ids of the nodes as each is activated, in order. run returns this list, and the battle
         * test reads it directly.
         */
        final Array<Integer> visited = new Array<>();
        /**
         * One option index is taken from the front for each step page that has options. Running
         * out while such a page is reached makes removeIndex throw.
         */
        Array<Integer> choices;

        ScriptedTreeParser(Integer... choices) {
            this.choices = new Array<>(choices);
        }

        /**
         * Uses the game's node supplier, then installs parsers for StepNode and RandomFanNode. A
         * fallback covers every other node type by recording its id and succeeding.
         */
        @Override protected void setupParsers() {
            setParserSupplier(new GameEventTreeParser.GameEventNodeSupplier());
            addParser(StepNode.class, new EventNodeParser<StepNode>() {
                @Override public void onActivate(EventTreeParser treeParser) {
                    visited.add(node.id);
                    // A page with options selects the next scripted option and succeeds, so the
                    // walk follows that option's link. A page without options succeeds only if it
                    // has a success connection; otherwise it reports Finished, which ends the
                    // event.
                    if (node.getOptions().size > 0) {
                        node.setLastSelectedOption(node.getOptions().get(choices.removeIndex(0)));
                        setStatus(EventNodeParserStatus.Success);
                    } else {
                        setStatus(node.getSuccessConnection() != null ? EventNodeParserStatus.Success : EventNodeParserStatus.Finished);
                    }
                }
                @Override public void onDeactivate(EventTreeParser treeParser) {}
                @Override public Actor getNodeUI(EventTreeParser treeParser) { return null; }
            });
            // Keeps the fan parser's own roll and only records the node's id before it.
            addParser(RandomFanNode.class, new RandomFanNodeParser() {
                @Override public void onActivate(EventTreeParser treeParser) {
                    visited.add(node.id);
                    super.onActivate(treeParser);
                }
            });
            setFallbackParser(new EventNodeParser<EventNode>() {
                @Override public void onActivate(EventTreeParser treeParser) {
                    visited.add(node.id);
                    setStatus(EventNodeParserStatus.Success);
                }
                @Override public void onDeactivate(EventTreeParser treeParser) {}
                @Override public Actor getNodeUI(EventTreeParser treeParser) { return null; }
            });
        }

        @Override public void insertUI(Actor ui) {}

        /**
         * Starts at index -1, whereas the battle test resumes from a saved success index instead.
         * The cap of 100 frames keeps a tree that never finishes from hanging the test; it fails
         * there instead.
         */
        Array<Integer> run(EventTree tree, long[] seed) {
            parseEvent(tree, -1, seed);
            for (int frame = 0; frame < 100; frame++) {
                if (act() == EventTreeParserStatus.Finished) return visited;
            }
            fail("the event does not end");
            return null;
        }
    }

    @Test
    void walksTheBranchOfTheChosenOption() {
        // All the fixed walks share this seed. Only the gamble walk's result depends on it.
        long[] seed = { 1, 2 };
        // Choosing option 2 visits the intro (0) and the sell-fuel page (30), then ends because
        // that page has no success connection.
        assertEquals(new Array<>(new Integer[] { 0, 30 }),
                new ScriptedTreeParser(2).run(read("tutorialCrossroads01").eventTree, seed), "sell fuel");
        assertEquals(new Array<>(new Integer[] { 0, 20, 21, 22 }),
                new ScriptedTreeParser(1).run(read("tutorialCrossroads01").eventTree, seed), "send a scout");
        // Option 3 has no success connection, so the walk ends on the intro alone.
        assertEquals(new Array<>(new Integer[] { 0 }),
                new ScriptedTreeParser(3).run(read("tutorialCrossroads01").eventTree, seed), "drive on");
        assertEquals(new Array<>(new Integer[] { 0, 50, 51, 52, 53 }),
                new ScriptedTreeParser(1).run(read("tutorialCamp01").eventTree, seed), "sit by the fire");
        assertEquals(new Array<>(new Integer[] { 0, 10 }),
                new ScriptedTreeParser(0).run(read("tutorialCrossroads01").eventTree, seed), "treat the stranger");

        // the gamble rolls with the event's seed: the same seed takes the same branch, and both branches happen
        Array<Integer> gamble = new ScriptedTreeParser(0).run(read("tutorialCamp01").eventTree, seed);
        // The gamble walk is the intro, the fan with id 40, and one of its two outcome pages.
        assertEquals(3, gamble.size);
        assertEquals(40, (int) gamble.get(1));
        assertEquals(gamble, new ScriptedTreeParser(0).run(read("tutorialCamp01").eventTree, seed));
        Array<Integer> outcomes = new Array<>();
        // Seeds 40 fresh camp events the way the map generator does and records the last node of
        // each walk. Across those seeds, the distinct outcomes must be exactly 42 and 44, so both
        // branches occur.
        RandomNumbers seeder = new RandomNumbers(new XoRoShiRo128Plus(1, 2));
        for (int i = 0; i < 40; i++) {
            ExplorationEvent event = read("tutorialCamp01");
            event.seed(seeder);   // as the map generator seeds its events
            // peek gives the last visited id, which is the outcome page the fan led to.
            int outcome = new ScriptedTreeParser(0).run(event.eventTree, event.eventSeed).peek();
            if (!outcomes.contains(outcome, false)) outcomes.add(outcome);
        }
        outcomes.sort();
        assertEquals(new Array<>(new Integer[] { 42, 44 }), outcomes);
    }

    @Test
    void perkOptionIsOnlyOpenToAPartyWithThePerk() {
        // A parser with no choices is enough here, because it is only passed to isConditionMet.
        ScriptedTreeParser parser = new ScriptedTreeParser();
        PerkOptionNode treat = (PerkOptionNode) ((StepNode) read("tutorialCrossroads01").eventTree.getIntroNode()).getOptions().get(0);
        assertFalse(treat.isConditionMet(parser), "no one in the party has the medical perk");
        // An event adjustment of 1 for Medical on member 1 is enough to meet the perk option's
        // condition.
        party.get(1).adjustments.adjustEvent(EntityAdjustments.EventAdjustmentType.Medical, 1);
        assertTrue(treat.isConditionMet(parser));
    }

    private static int resource(ExplorationPlayer.PlayerAttribute attribute) {
        return PulpHero.currentPlayerData.getPlayerAttribute(attribute);
    }

    @Test
    void effectsChangeResourcesHealthAndItems() {
        // A fixed seed keeps any random parts of the effects the same on every run.
        RandomNumbers random = new RandomNumbers(new XoRoShiRo128Plus(9, 9));

        // resources: selling fuel; refused once the tank is empty
        EventEffect sellFuel = PulpHero.eventEffects.getEventEffectById("tutorialSellFuel");
        int cash = resource(ExplorationPlayer.PlayerAttribute.Cash);
        assertTrue(sellFuel.canApply());
        // One sale takes fuel from 5 to 4 and adds 30 cash.
        sellFuel.apply(random);
        assertEquals(4, resource(ExplorationPlayer.PlayerAttribute.Fuel));
        assertEquals(cash + 30, resource(ExplorationPlayer.PlayerAttribute.Cash));
        // Taking away the last 4 leaves the tank at 0, which canApply must refuse.
        PulpHero.currentPlayerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Fuel, -4);
        assertFalse(sellFuel.canApply(), "no fuel left to sell");

        // health: the scout that was picked, then the whole party, then a rest
        Entity scout = party.get(0);
        int health = scout.getAttribute(Entity.EntityAttribute.CurrentHealth);
        // The scout-hurt effect applies to the entity passed in only. It takes 5, and member 1
        // stays at full health.
        PulpHero.eventEffects.getEventEffectById("tutorialScoutHurt").apply(random, scout);
        assertEquals(health - 5, scout.getAttribute(Entity.EntityAttribute.CurrentHealth));
        assertEquals(party.get(1).getAttribute(Entity.EntityAttribute.Health), party.get(1).getAttribute(Entity.EntityAttribute.CurrentHealth),
                "only the scout was hurt");
        // The party effect takes 3 more from every member, so the scout is at 5 + 3 = 8 below its
        // start. The others are at least 3 below full; the check uses <= because the scout is 8
        // below.
        PulpHero.eventEffects.getEventEffectById("tutorialPartyHurt").apply(random);
        assertEquals(health - 8, scout.getAttribute(Entity.EntityAttribute.CurrentHealth));
        for (Entity member : party) {
            assertTrue(member.getAttribute(Entity.EntityAttribute.CurrentHealth) <= member.getAttribute(Entity.EntityAttribute.Health) - 3);
        }
        // The rest effect brings every member back to full health.
        PulpHero.eventEffects.getEventEffectById("tutorialRest").apply(random);
        for (Entity member : party) {
            assertEquals(member.getAttribute(Entity.EntityAttribute.Health), member.getAttribute(Entity.EntityAttribute.CurrentHealth));
        }

        // items: the stranger's reward goes to the jeep's inventory
        cash = resource(ExplorationPlayer.PlayerAttribute.Cash);
        // The reward adds 40 cash and one medkit. The medkit is counted across all non-empty
        // slots, since it may sit in any of them.
        PulpHero.eventEffects.getEventEffectById("tutorialReward").apply(random);
        assertEquals(cash + 40, resource(ExplorationPlayer.PlayerAttribute.Cash));
        int medkits = 0;
        for (ItemSlot slot : simulation.player.inventory.getSlots()) {
            if (!slot.isEmpty() && slot.getItem().itemId.equals("medkit")) medkits += slot.getAmount();
        }
        assertEquals(1, medkits);
    }

    @Test
    void restoringBraveryRefillsTheCurrentBravery() {
        Entity member = party.get(0);
        int bravery = member.getAttribute(Entity.EntityAttribute.Bravery);
        assertTrue(bravery > 0);
        // With current bravery at 0, restoring Bravery must set CurrentBravery to the maximum and
        // leave the maximum itself unchanged.
        member.setAttribute(Entity.EntityAttribute.CurrentBravery, 0);
        RestoreStatEffect restore = new RestoreStatEffect();
        restore.attribute = Entity.EntityAttribute.Bravery;
        restore.apply(member);
        assertEquals(bravery, member.getAttribute(Entity.EntityAttribute.CurrentBravery));
        assertEquals(bravery, member.getAttribute(Entity.EntityAttribute.Bravery));
    }

    @Test
    void experienceFromTheCampLevelsUp() {
        // Node 52 in the camp tree is its party experience node.
        ExperienceNode campXP = (ExperienceNode) read("tutorialCamp01").eventTree.getNodeFromId(52);
        assertEquals(ExperienceNode.ExperienceType.Party, campXP.type);
        Entity member = party.get(0);
        assertEquals(1, member.level);
        // processExperienceGain returns true when the gain raises the level, here from 1 to 2. Ten
        // more points on top do not reach the next level, so it returns false.
        assertTrue(Queries.exploration.processExperienceGain(member, campXP.xpAmount), "enough for the next level");
        assertEquals(2, member.level);
        assertFalse(Queries.exploration.processExperienceGain(member, 10));
    }

    @Test
    void finishingTheTutorialCountsTheStatThatUnlocksTheDesert() {
        StepNode end = (StepNode) read("tutorialEnd01").eventTree.getIntroNode();
        // The end page's first option leads to a FinishAdventure01 stats node, and that node is
        // followed by the node that finishes the adventure.
        GameStatsNode stat = target(end.getOptions().get(0), GameStatsNode.class);
        assertEquals(GameStatsType.FinishAdventure01, stat.type);
        assertInstanceOf(FinishAdventureNode.class, stat.getSuccessConnection().to, "then the run is won");

        // the achievement the stat completes unlocks the desert; it is marked as taken here, since
        // taking it shows a popup, which needs the window
        Achievement finished = null;
        // Finds the tutorialFinished achievement by id. Its first action must unlock the desert
        // adventure.
        for (Achievement achievement : PulpHero.achievements.getAchievements())
            if (achievement.id.equals("tutorialFinished")) finished = achievement;
        assertNotNull(finished);
        assertEquals("adventureDesert", ((UnlockAdventureAction) finished.actions[0]).adventureId);
        PulpHero.currentSaveSlot.setAchievementUnlocked(finished.id);
        // Before the stat is counted, the achievement's conditions are not met.
        assertFalse(finished.areConditionsMet());

        // The stats parser is driven directly with no tree parser. Activating it adds 1 to
        // FinishAdventure01 on the current save slot.
        GameStatsNodeParser parser = new GameStatsNodeParser();
        parser.setEventNode(stat);
        parser.onActivate(null);
        assertEquals(1, PulpHero.currentSaveSlot.getGameStat(GameStatsType.FinishAdventure01));
        assertTrue(finished.areConditionsMet(), "finishing the tutorial meets the unlock's condition");
    }

    @Test
    void theBattleEventAsksForItsCombatAndGoesOnAfterTheEncounterOnceWon() {
        ExplorationNode node = simulation.player.currentNode;
        // The current node becomes predetermined and gets a clone of the battle event seeded with
        // 7 and 8. The combat request below must carry that seed.
        node.setExplorationNodeType(ExplorationNode.ExplorationNodeType.Predetermined);
        node.setEvent(ExplorationEvents.findEventCloned("tutorialBattle01", new long[] { 7, 8 }));
        EventTree tree = node.getEvent().eventTree;
        ScriptedTreeParser parser = new ScriptedTreeParser();
        // Starts the walk so the encounter parser below has a running tree parser to report to.
        parser.parseEvent(tree, -1, node.getEvent().eventSeed);

        // the game's encounter parser asks for the combat (deferred) and marks where the event goes on
        EventHandlers events = PulpHero.events;
        Array<String> asked = new Array<>();
        // The global event bus is swapped for a fresh one and put back in finally, even when an
        // assertion fails inside.
        try {
            // Only GameProgressEvent is registered. The subscriber records each event as its type,
            // generator name and both seed values.
            PulpHero.events = new EventHandlers();
            PulpHero.events.register(GameProgressEvent.class);
            PulpHero.events.subscribe(e -> asked.add(e.type + " " + e.generatorName + " " + e.seed[0] + "," + e.seed[1]), GameProgressEvent.class);
            if (PulpHero.robolytics == null) PulpHero.robolytics = new RobolyticsDesktop();
            PulpHero.robolytics.beginEvent(node.getEvent());   // as the map does when the event opens
            EncounterNodeParser encounter = new EncounterNodeParser();
            // The encounter is the second node in the tree's node list.
            encounter.setEventNode((EncounterNode) tree.getNodes().get(1));
            encounter.onActivate(parser);
            // Nothing arrives until the bus is updated: the request is queued, not delivered
            // during onActivate.
            assertTrue(asked.isEmpty(), "the level changes on the next frame");
            PulpHero.events.update();
        } finally {
            PulpHero.events = events;
        }
        // Exactly one EnterCombat request for desert01, carrying the event's seed.
        assertEquals(new Array<>(new String[] { "EnterCombat desert01 7,8" }), asked);
        // The encounter stores its own index, 1, as the node's success index, and the node is not
        // finished yet.
        assertEquals(1, node.getSuccessNodeIndex(), "the encounter keeps its own place in the tree");
        assertFalse(node.isFinished());

        // the map is rebuilt from the save after the combat, and a won one goes on from that place
        Array<ExplorationNode> saved = new Array<>(new ExplorationNode[] { node });
        // The node goes through the serializer and back, as the map rebuilt from the save does.
        ExplorationNode back = ExplorationNodeSerializer.deserialize(ExplorationNodeSerializer.serialize(saved)).first();
        back.setUseSuccessIndex(true);   // as ExplorationGeneratorOutput.createFromSaveSlot(true, true)
        ScriptedTreeParser after = new ScriptedTreeParser();
        // The new walk starts from the saved success index, not -1, so it picks up where the
        // encounter stopped.
        after.parseEvent(back.getEvent().eventTree, back.getSuccessNodeIndex(), back.getEvent().eventSeed);
        for (int frame = 0; frame < 100 && after.act() != EventTreeParser.EventTreeParserStatus.Finished; frame++) { }
        // After the encounter come nodes 2, 3 and 4, and the walk then finishes.
        assertEquals(new Array<>(new Integer[] { 2, 3, 4 }), after.visited, "the loot, the experience, the closing page");
    }
}
