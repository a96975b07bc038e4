/*
 * Generates the tutorial overworld twice from one seed and compares a text dump of each, then
 * checks the map's shape, its start and end, and its dynamic events. GraphicsAssets is created by
 * reflection so that only moduleGroups needs filling. placeSectors keeps a fixed order: stencil
 * slots become sectors, modules are placed into them, and the sector list is cleared. Merging then
 * refills it with the modules' slots, each linked to the sector holding its origin.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.scene.generator.ExplorationGeneratorOutput;
import com.alrovel.pulp.game.scene.generator.ThirdGenExplorationGenerator;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.GameDataFixture;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsAssets;
import com.alrovel.pulp.graphics.scene.modules.ModuleTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Constructor;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Places the tutorial adventure's overworld map the way the level loader does for a new game: the
 * adventure's map stencil gives the sectors, the module table fills them with the sector modules,
 * their event slots are merged into one room and the exploration generator puts events on them.
 */
class ExplorationMapGeneratorTest {

    @BeforeAll
    static void setup() throws Exception {
        // The fixture loads the game data and profiles that generate builds on.
        GameDataFixture.load();
        Constructor<GraphicsAssets> constructor = GraphicsAssets.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Graphics.assets = constructor.newInstance();
        // The module table reads its groups from Graphics.assets when placing modules.
        Graphics.assets.moduleGroups = RoomModuleGroups.readJson(GameDataFixture.asset("scenes/moduleGroups.json"));
    }

    /** The map scene for a seed: sectors from the map stencil, sector modules placed into them, slots merged. */
    private static SceneData placeSectors(AdventureConfiguration adventure, long[] seed) {
        // The generator id names both the folder and the file. For an id x the path is
        // scenes/stencils/x/mainStencil/x.json.
        Stencil stencil = Stencil.loadStencil(GameDataFixture.asset(
                "scenes/stencils/" + adventure.mapGeneratorId + "/mainStencil/" + adventure.mapGeneratorId + ".json"));
        // An empty scene is used, and its first room serves as the whole map.
        SceneData scene = SceneData.readJson(SceneData.getEmptySceneFile());
        RoomData map = scene.rooms.first();
        // as SceneGeneratorOutputParser does with the generator's slots: linked slots are map sectors
        for (Slot slot : stencil.slots.getSlots(0)) {
            // Each stencil slot is recorded twice: as a map sector, and as a module slot carrying
            // that slot's module groups.
            map.collisionLayer.connectedMapSlots.add(slot);
            RoomModuleSlotData sector = new RoomModuleSlotData(slot.bounds);
            sector.groups.addAll(slot.moduleGroups);
            map.collisionLayer.moduleSlots.add(sector);
        }
        new ModuleTable().placeRandomModules(scene, new String[] { }, seed, true);
        // as the level loader does before generating: the sector modules' slots become the map's nodes
        map.collisionLayer.moduleSlots.clear();
        new ExplorationGeneratorOutput().prepareMergeSlots(scene);
        for (RoomModuleSlotData slot : map.collisionLayer.moduleSlots) {
            for (Slot mapSlot : map.collisionLayer.connectedMapSlots) {
                // The first sector containing the slot's origin becomes its parent, and break
                // stops the search. A slot whose origin lies in no sector keeps no parent.
                if (mapSlot.bounds.contains(slot.bounds.orig)) {
                    slot.parentSlot = mapSlot;
                    break;
                }
            }
        }
        return scene;
    }

    private static ExplorationGeneratorOutput generate(String adventureId, long[] seed) {
        // The adventure is read back from PulpHero.currentAdventure once the profile for
        // adventureId exists.
        GameSaveSlot slot = GameDataFixture.newProfile(adventureId);
        // The same seed goes to the profile and to module placement.
        slot.storeExplorationSeed(seed);
        AdventureConfiguration adventure = PulpHero.currentAdventure;
        SceneData scene = placeSectors(adventure, seed);
        ExplorationGeneratorOutput output = ExplorationGeneratorOutput.createEmpty();
        new ThirdGenExplorationGenerator().generate(output, scene.rooms, adventure);
        return output;
    }

    /** One line per node: position, sector, event and neighbours; plus the run's fail events and dynamic list. */
    private static Array<String> describe(ExplorationGeneratorOutput output) {
        Array<String> lines = new Array<>();
        for (ExplorationNode node : output.nodes) {
            StringBuilder line = new StringBuilder();
            // Only positions, types and ids are written, so two runs built from distinct objects
            // compare as equal strings.
            line.append(node.getPosition()).append(" s").append(node.getSector()).append(' ')
                    .append(node.getExplorationNodeType()).append(' ')
                    .append(node.getEvent() != null ? node.getEvent().eventId : "-")
                    .append(" loc ").append(node.getEventLocation()).append(" ->");
            for (ExplorationNode other : node.getConnectedNodes()) line.append(' ').append(other.getPosition());
            lines.add(line.toString());
        }
        lines.add("first " + output.firstNode.getPosition());
        lines.add("fail " + output.outOfFuelEvent.eventId + " " + output.teamDiedEvent.eventId + " "
                + output.helpNeededEvent.eventId + " " + output.helpDiedEvent.eventId + " "
                + output.rescueNeededEvent.eventId + " " + output.teamDiedDogEvent.eventId);
        StringBuilder dynamic = new StringBuilder("dynamic");
        for (ExplorationEvent event : output.dynamicEventsList) dynamic.append(' ').append(event.eventId);
        lines.add(dynamic.toString());
        // Time and seed are in the dump, so a difference in either shows up as unequal maps.
        lines.add("time " + output.time.timeOfDay + " seed " + output.seed[0] + "," + output.seed[1]);
        return lines;
    }

    @Test
    void placesTheTutorialMapTheSameWayFromTheSameSeed() {
        long[] seed = { 0x5eedL, 0xC0FFEEL };
        ExplorationGeneratorOutput first = generate("adventureTutorial", seed);
        ExplorationGeneratorOutput second = generate("adventureTutorial", seed);
        // Both runs start from fresh profiles, so equal dumps show the generation depends only on
        // the seed.
        assertEquals(describe(first), describe(second), "same seed, same map");

        // three sectors of four nodes, every node reachable from the start
        assertEquals(12, first.nodes.size);
        int starts = 0, ends = 0, battles = 0;
        for (ExplorationNode node : first.nodes) {
            assertTrue(node.getConnectedNodes().size > 0, "node linked to the map");
            assertNotNull(node.getEventLocation(), "node has a place on the map");
            // Dynamic nodes have no event yet, so they are left out of the start, end and battle
            // counts.
            if (node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic) {
                assertNull(node.getEvent(), "dynamic nodes take their event on arrival");
                continue;
            }
            ExplorationEvent.ExplorationEventType type = node.getEvent().eventType;
            if (type == ExplorationEvent.ExplorationEventType.Start) starts++;
            if (type == ExplorationEvent.ExplorationEventType.End) ends++;
            if (type == ExplorationEvent.ExplorationEventType.Encounter) battles++;
        }
        assertEquals(1, starts);
        assertEquals(1, ends);
        assertTrue(battles >= 1 && battles <= 2, "battles on sector borders: " + battles);
        assertEquals(ExplorationEvent.ExplorationEventType.Start, first.firstNode.getEvent().eventType);
        assertEquals("tutorialStart01", first.firstNode.getEvent().eventId);
        assertReachable(first);

        // the dynamic list holds one event per dynamic node and every required kind
        int dynamicNodes = 0;
        for (ExplorationNode node : first.nodes) {
            if (node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic) dynamicNodes++;
        }
        assertEquals(dynamicNodes, first.dynamicEventsList.size);
        Array<String> dynamicIds = new Array<>();
        for (ExplorationEvent event : first.dynamicEventsList) dynamicIds.add(event.eventId);
        assertTrue(dynamicIds.contains("tutorialMerchant01", false), dynamicIds.toString());
        assertTrue(dynamicIds.contains("tutorialLoot01", false), dynamicIds.toString());
        assertTrue(dynamicIds.contains("tutorialCrossroads01", false), dynamicIds.toString());
        assertTrue(dynamicIds.contains("tutorialCamp01", false), dynamicIds.toString());
        // Either recruit event is accepted.
        assertTrue(dynamicIds.contains("tutorialRecruit01_omar", false) || dynamicIds.contains("tutorialRecruit01_baron", false));
        assertEquals(15, first.jeepBackupList.size);
        // The time of day is counted in minutes: 8 * 60 = 480.
        assertEquals(8 * 60, first.time.timeOfDay, "the adventure starts at 08:00");

        boolean differs = false;
        // Seeds 1 to 9 are tried, each paired with its complement; for example, s = 1 gives {1,
        // -2}. The loop stops at the first map that differs.
        for (long s = 1; s < 10 && !differs; s++) {
            differs = !describe(generate("adventureTutorial", new long[] { s, ~s })).equals(describe(first));
        }
        assertTrue(differs, "other seeds place other maps");
    }

    /**
     * This is a depth-first walk from the first node, with seen compared by identity so a node
     * linked from several neighbours is counted once.
     */
    private static void assertReachable(ExplorationGeneratorOutput output) {
        Array<ExplorationNode> seen = new Array<>();
        Array<ExplorationNode> open = new Array<>();
        open.add(output.firstNode);
        while (open.size > 0) {
            ExplorationNode node = open.pop();
            if (seen.contains(node, true)) continue;
            seen.add(node);
            open.addAll(node.getConnectedNodes());
        }
        // Equal counts mean every node in the list was reached.
        assertEquals(output.nodes.size, seen.size, "every node reachable from the start");
    }
}
