/*
 * Builds the event layout of an exploration map from the first room's collision layer and writes
 * it into an ExplorationGeneratorOutput. generate groups module slots under their parent stencil
 * slots and makes sure each stencil-level connection has at least one module-level link. It turns
 * Start, End and ExplorationEvent slots into linked ExplorationNode objects, then fills sectors
 * with events drawn from weighted per-type sector configurations, in a fixed order: start, end,
 * transition, battle borders, important, story clue, default. The nodes, nodeToSlot and
 * nodesBySector indexes are kept in step by addNode. tmpNodes and tmpSlots are scratch arrays
 * reused by several helpers, so their results must be copied before another helper runs. All
 * randomness comes from one RandomNumbers instance, so the order of draws decides the map produced
 * from a seed.
 */
package com.alrovel.pulp.game.scene.generator;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.DefaultConnection;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.game.scene.RoomModuleSlotData;
import com.alrovel.pulp.game.scene.RoomModuleSlotType;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.adventure.SectorConfiguration;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.LootTable;
import com.alrovel.pulp.graphics.Graphics;

public class SecondGenExplorationGenerator implements ExplorationGenerator {

    public final String AMMO_BOOST_PERK = "ammoStarterBoost";
    public final String MONEY_BOOST_PERK = "moneyStarterBoost";
    public final String FUEL_BOOST_PERK = "fuelStarterBoost";

    /**
     * Perk ids looked up in each party member's perk list in generate; any one member holding a
     * view perk makes every event of the matching type visible on spawn.
     */
    public final String RECRUITER_VIEW = "recruiterView";
    public final String MERCHANT_VIEW = "merchantView";
    public final String BATTLE_VIEW = "battleView";
    public final String RESTINGPLACE_VIEW = "restingPlaceView";

    /**
     * One weighted table per sector configuration type, built by setupGenerator from
     * adventure.sectors; types with no configured sector get an empty table.
     */
    private ObjectMap<SectorConfiguration.SectorConfigurationType, LootTable<SectorConfiguration>> sectorConfigLootTables;

    private Array<EventConfiguration> requiredEvents;

    /**
     * Nodes are appended in the same order as the filtered slots array in generate, so
     * slots.get(i) and nodes.get(i) describe the same place; the linking step and
     * connectNodesFromPath depend on this pairing.
     */
    private Array<ExplorationNode> nodes; // all nodes ordered by index
    /**
     * Reverse lookup from a node to the module slot it was made from, filled only by addNode.
     */
    private ObjectMap<ExplorationNode, RoomModuleSlotData> nodeToSlot;
    /**
     * Keyed by the module slot's sector, which generate sets to its originRoom, so a stencil's
     * originRoom can be used directly as the key.
     */
    private IntMap<Array<ExplorationNode>> nodesBySector;
    private IntMap<Array<RoomModuleSlotData>> slotsBySector;
    /**
     * Shared scratch list that findNodesWithFlags, findConnectionPoints, getAvailableNodes,
     * getNodesSortedByDistance and getRandomEmptyNode clear and refill; a returned reference is
     * only valid until the next of these calls.
     */
    private Array<ExplorationNode> tmpNodes = new Array<>();
    /**
     * Scratch list returned by findSlotsWithFlag and cleared on every call to it.
     */
    private Array<Slot> tmpSlots = new Array<>();

    /**
     * Maps each stencil slot to the module slots whose parentSlot it is; only stencils with at
     * least one module slot appear as keys.
     */
    private ObjectMap<Slot, Array<RoomModuleSlotData>> stencilSlotGrouping = new ObjectMap<>();
    /**
     * Stencil slots of the collision layer; findConnectionPoints scans them for the Battle flag.
     */
    private Array<Slot> generatorSlots = new Array<>();

    // ids of recruitable candidates already used on the current map
    private Array<String> forbiddenRecruiterIds = new Array<>();

    // loot tables per recruiter id
    private ObjectMap<String, LootTable> recruiterTables;

    private boolean isTestAdventure = false; // allow repeated entries if test adventure

    /**
     * Every event type is set to false at the start of generate, so the Boolean read through get()
     * in fillNodesWithEvents is never null for a known type.
     */
    private ObjectMap<ExplorationEvent.ExplorationEventType, Boolean> viewPerkFlags = new ObjectMap<>();

    /**
     * Kept for the fill helpers, which read adventureEventFlag when looking up event ids.
     */
    private AdventureConfiguration config;
    private RandomNumbers random;
    
    public SecondGenExplorationGenerator() {
        this.recruiterTables = new ObjectMap<>();
    }

    /**
     * Runs the whole generation in one pass; each later fill step only places events on nodes that
     * are still empty, so the order of the fill calls below sets which sector types get priority.
     */
    @Override
    public void generate(ExplorationGeneratorOutput output, Array<RoomData> rooms, AdventureConfiguration adventure) {
        this.config = adventure;
        // Every random draw below uses this one generator, so adding, removing or reordering draws
        // changes the map produced for the same seed.
        this.random = PulpHero.currentSaveSlot.getExplorationRandomNumbers();

        // Party members and locked characters are treated as already used, so getEventsGroupEntry
        // drops recruiter events for them.
        for (ExplorationMemberSerializeData entity : output.party) {
            forbiddenRecruiterIds.add(entity.entityId);
        }
        for (String entity : PulpHero.currentSaveSlot.getLockedCharacters()) {
            forbiddenRecruiterIds.add(entity);
        }
        isTestAdventure = adventure.isTestAdventure;
        // A start value of -1 means the adventure sets no time of day; the save slot's current
        // exploration time is copied instead.
        if (adventure.time.start != -1) {
            output.time.timeOfDay = adventure.time.start;
            output.time.timeProgress = adventure.time.progress;
        } else if (PulpHero.currentSaveSlot != null) {
            PulpHero.currentSaveSlot.getCopyOfExplorationTime(output.time);
        }

        // Reset every type before scanning perks so that perks from the party decide the flags.
        for (ExplorationEvent.ExplorationEventType type : ExplorationEvent.ExplorationEventType.values()) {
            viewPerkFlags.put(type, false);
        }

        for (ExplorationMemberSerializeData entity : output.party) {

            if (entity.perks.contains(MERCHANT_VIEW, false)) {
                viewPerkFlags.put(ExplorationEvent.ExplorationEventType.Merchant, true);
            }
            if (entity.perks.contains(RECRUITER_VIEW, false)) {
                viewPerkFlags.put(ExplorationEvent.ExplorationEventType.Recruiter, true);
            }
            if (entity.perks.contains(BATTLE_VIEW, false)) {
                viewPerkFlags.put(ExplorationEvent.ExplorationEventType.Encounter, true);
            }
            if (entity.perks.contains(RESTINGPLACE_VIEW, false)) {
                viewPerkFlags.put(ExplorationEvent.ExplorationEventType.RestingPlace, true);
            }
        }

        // Only the first room's collision layer is read; any other rooms in the list add no slots
        // or nodes.
        CollisionLayerData collisionLayerData = rooms.first().collisionLayer; // assumes we only have one room per map
        output.collisionLayerData = collisionLayerData;
        generatorSlots.addAll(output.collisionLayerData.connectedMapSlots);

        // Working copy of the module slots; the removals below edit only this copy, not the
        // collision layer's list.
        Array<RoomModuleSlotData> slots = new Array<>(collisionLayerData.moduleSlots);

        setupGenerator(slots, adventure, random);
        nodes = new Array<>();
        nodeToSlot = new ObjectMap<>();
        nodesBySector = new IntMap<>();
        slotsBySector = new IntMap<>();
        int firstNode = -1;

        // fetch grouped slots
        for (RoomModuleSlotData moduleSlot : collisionLayerData.moduleSlots) {

            // A module slot without a parent stencil is dropped from the working copy, so it never
            // becomes a node and joins no group.
            if (moduleSlot.parentSlot == null) {
                slots.removeValue(moduleSlot, true);
                continue;
            }

            Array<RoomModuleSlotData> slotGroup = stencilSlotGrouping.get(moduleSlot.parentSlot);
            if (slotGroup == null) {
                slotGroup = new Array<>();
                stencilSlotGrouping.put(moduleSlot.parentSlot, slotGroup);
            }

            // module slots are subdivisions of stencil slots, so at least one stencil must exist 
            moduleSlot.sector = moduleSlot.originRoom;
            moduleSlot.parentSlot.originRoom = moduleSlot.originRoom;

            slotGroup.add(moduleSlot);
        }

        // Reused for every distance measurement to avoid allocating vectors in the nested loop.
        IntVector2 tmpA = new IntVector2();
        IntVector2 tmpB = new IntVector2();

        // link the grouped slots
        for (int i = 0; i < collisionLayerData.connectedMapSlots.size; i++) {
            // For each stencil-to-stencil connection, guarantees that at least one module slot of
            // the origin stencil is linked to a module slot of the target stencil.
            Slot originSlot = collisionLayerData.connectedMapSlots.get(i);
            for (int j = 0; j < originSlot.connectedSlots.size; j++) {
                Slot targetSlot = originSlot.connectedSlots.get(j);
                Array<RoomModuleSlotData> originSet = stencilSlotGrouping.get(originSlot);
                Array<RoomModuleSlotData> targetSet = stencilSlotGrouping.get(targetSlot);

                // slots are already connected
                boolean alreadyConnected = false;
                // Stops at the first module of the origin group that already links to any module
                // whose parent is the target stencil; in that case no new link is added.
                for (RoomModuleSlotData slotA : originSet) {
                    for (RoomModuleSlotData slotB : slotA.connectedSlots) {
                        if (slotB.parentSlot == targetSlot) {
                            alreadyConnected = true;
                            break;
                        }
                    }
                    if (alreadyConnected) break;
                }

                // connect closest slots
                if (!alreadyConnected) {
                    RoomModuleSlotData originModule = null;
                    RoomModuleSlotData targetModule = null;

                    // Brute-force search over every origin/target pair by the distance between
                    // bound midpoints; the strict comparison keeps the first pair found on ties.
                    // Example: origin midpoints (0,0),(10,0) and target midpoints (14,0),(30,0)
                    // give distances 14, 30, 4, 20, so (10,0) is linked to (14,0).
                    int minDist = 99999999;
                    for (RoomModuleSlotData first : originSet) {
                        for (RoomModuleSlotData second : targetSet) {
                            tmpA.set(first.bounds.getMidX(), first.bounds.getMidY());
                            tmpB.set(second.bounds.getMidX(), second.bounds.getMidY());
                            int dist = IntVector2.dist(tmpA, tmpB);

                            if (dist < minDist) {
                                minDist = dist;
                                originModule = first;
                                targetModule = second;
                            }
                        }
                    }

                    originModule.connectTo(targetModule);
                }
            }
        }

        // Create nodes
        for (int i = 0; i < slots.size; i++) {
            // Only Start, End and ExplorationEvent slots become nodes; other slots are removed
            // with i-- so the element that shifts into index i is not skipped. After this loop the
            // slots and nodes arrays line up index for index.
            RoomModuleSlotData slot = slots.get(i);
            if (slot.type == RoomModuleSlotType.ExplorationEvent || slot.type == RoomModuleSlotType.Start || slot.type == RoomModuleSlotType.End) {
                ExplorationNode node = new ExplorationNode(slot.bounds, slot.sector);
                addNode(node, slot);
            } else {
                slots.removeIndex(i--);
            }
        }

        // Link nodes
        for (RoomModuleSlotData slot : slots) {
            // Positions in slots equal positions in nodes, so indexOf gives the node index; a
            // connected slot that was filtered out returns -1 and is skipped, so only
            // event-bearing slots are linked directly.
            int indexA = slots.indexOf(slot, true);

            for (RoomModuleSlotData connectedSlot : slot.connectedSlots) {
                int indexB = slots.indexOf(connectedSlot, true);

                if (indexA == -1 || indexB == -1) continue;

                ExplorationNode nodeA = nodes.get(indexA);
                ExplorationNode nodeB = nodes.get(indexB);

                nodeA.connectTo(nodeB);
            }
        }

        // Each result is copied because findNodesWithFlags returns the shared tmpNodes, which the
        // next call clears.
        Array<ExplorationNode> startNodes = new Array<>(findNodesWithFlags(SectorConfiguration.SectorConfigurationType.Start, RoomModuleSlotType.Start));
        Array<ExplorationNode> startTwoNodes = new Array<>(findNodesWithFlags(SectorConfiguration.SectorConfigurationType.StartTwo, RoomModuleSlotType.Start));
        Array<ExplorationNode> endNodes = new Array<>(findNodesWithFlags(SectorConfiguration.SectorConfigurationType.End, RoomModuleSlotType.End));
        Array<ExplorationNode> endTwoNodes = new Array<>(findNodesWithFlags(SectorConfiguration.SectorConfigurationType.EndTwo, RoomModuleSlotType.End));

        //use the alternative start nodes if the progress asks for them
        if (PulpHero.progress.getNextStartType() == SectorConfiguration.SectorConfigurationType.StartTwo) {
            startNodes = startTwoNodes;
        }

        // Start and end sectors are filled without the same-entry check, so the same event may
        // appear more than once in them.
        fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Start), startNodes, random, false);
        fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.End), endNodes, random, false);

        // EndTwo sectors are optional; they are filled only when at least one matching End slot
        // exists.
        if (endTwoNodes.size > 0) {
            fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.EndTwo), endTwoNodes, random, false);
        }

        //fill the transition sectors
        Array<Slot> transitionSlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.Transition);
        // Each transition stencil draws its own configuration, so two transition sectors can use
        // different setups.
        for (Slot slot : transitionSlots) {
            SectorConfiguration configuration = getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Transition);
            fillNodesWithEvents(configuration, nodesBySector.get(slot.originRoom), random, false);
        }

        // Border nodes of battle sectors share a single Battle configuration drawn once; the copy
        // guards against getRandomEmptyNode clearing tmpNodes while the list is still in use.
        Array<ExplorationNode> connectionPoints = new Array<>(findConnectionPoints());
        fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Battle), connectionPoints, random, true);

        // Counted only for the log line; it shows how many encounters the battle step placed.
        int encounterCount = 0;
        for (ExplorationNode node : nodes) {
            if (node.getEvent() == null) {
                continue;
            }
            if (node.getEvent().eventType == ExplorationEvent.ExplorationEventType.Encounter) {
                encounterCount++;
            }
        }
        PulpHero.log.info("Encounter count post battle assignments {}", encounterCount);

        Array<Slot> importantSlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.Important);

        Array<ExplorationNode> importantSlotNodes = new Array<>();
        for(Slot slot: importantSlots) {
            importantSlotNodes.addAll(nodesBySector.get(slot.originRoom));
        }

        if(importantSlotNodes.size > 0) {
            fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Important), importantSlotNodes, random, true);
        }

        Array<Slot> storySlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.StoryClue);

        Array<ExplorationNode> storySlotNodes = new Array<>();
        for (Slot slot : storySlots) {
            storySlotNodes.addAll(nodesBySector.get(slot.originRoom));
        }

        if (storySlotNodes.size > 0) {
            fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.StoryClue), storySlotNodes, random, true);
        }

        //cover every default slot
        Array<Slot> defaultSlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.Default);

        for (Slot slot: defaultSlots) {
            SectorConfiguration configuration = getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Default);
            fillNodesWithEvents(configuration, nodesBySector.get(slot.originRoom), random, true);
        }

        // Number of nodes still without an event after all fill steps, used only for the progress
        // log.
        int remainer = getAvailableNodesCount(nodes);
        PulpHero.log.info("We have filled {}/{} nodes", nodes.size - remainer, nodes.size);

        Array<RoomModuleSlotData> emptySlots = new Array<>();

        // Collects the slots of nodes that stayed empty so they can be logged with their sector
        // and stencil flags.
        for (int i = 0; i < nodes.size; i++) {

            ExplorationNode node = nodes.get(i);
            if (node.getEvent() == null) {
                RoomModuleSlotData slot = nodeToSlot.get(node);
                if (slot == null) {
                    PulpHero.log.info("There is a dangling slot somehow");
                }
                emptySlots.add(slot);
            }
        }

        for (RoomModuleSlotData slot: emptySlots) {
            PulpHero.log.info("This slot has not been filled completely: {}, {}", slot.sector, slot.parentSlot == null ? "null" : slot.parentSlot.sectorFlags);
        }

        // Only nodes that received an event are written to the output; empty nodes and their slots
        // are left out.
        for (int i = 0; i < nodes.size; i++) {
            ExplorationNode node = nodes.get(i);
            RoomModuleSlotData slot = nodeToSlot.get(node);

            ExplorationEvent event = node.getEvent();
            if (event == null)
                continue;

            // assign and setup the events!
            event.seed(random);
            String randomEventLocation = selectRandomEventLocation(event.eventLocationGroup, adventure.mapTokenGroupId, random);
            // When a location is chosen, the slot is forced to use the module of that short name
            // from the ExplorationEvent module group.
            if (randomEventLocation != null)
                slot.presetModulePath = Graphics.assets.moduleGroups.getModulePathByShortName(RoomModuleSlotType.ExplorationEvent.serializeName(), randomEventLocation);

            node.setEventLocation(randomEventLocation);
            Queries.exploration.setupEvent(event, node.getSector(), random, adventure);

            // firstNode stores an index into nodes, not into output.nodes; it is resolved with
            // nodes.get further down.
            if (event.eventType == ExplorationEvent.ExplorationEventType.Start)
                firstNode = i;

            output.slots.add(slot);
            output.nodes.add(node);
        }

        // One fail event is drawn for each outcome, independent of the map's nodes.
        output.outOfFuelEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.OutOfFuel, random);
        output.teamDiedEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.TeamDied, random);
        output.helpNeededEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.HelpNeeded, random);
        output.rescueNeededEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.RescueNeeded, random);

        // The companion named in the help-needed event id decides which pair of follow-up events
        // is drawn; any id without "Fenrir" uses the Donut variants.
        if (output.helpNeededEvent.eventId.contains("Fenrir")) {
            output.helpDiedEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.FenrirDied, random);
            output.teamDiedDogEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.TeamDiedFenrir, random);
        } else {
            output.helpDiedEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.DonutDied, random);
            output.teamDiedDogEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.TeamDiedDonut, random);
        }

        // Without a Start event the first node created is used as the entry point.
        if (firstNode < 0) {
            PulpHero.log.error("No node of event type 'Start' found");
            firstNode = 0;
        }
        // Every output node carries an event, so this recount needs no null check, unlike the
        // earlier one over all nodes.
        encounterCount = 0;
        for(ExplorationNode node: output.nodes) {
            if (node.getEvent().eventType == ExplorationEvent.ExplorationEventType.Encounter) encounterCount++;
        }
        PulpHero.log.info("Encounter count post generation {}", encounterCount);

        output.firstNode = nodes.get(firstNode);
        // The seed is read after every draw for this map has been made.
        random.getSeed(output.seed);

        /// debug display of drops
        PulpHero.log.info("=== map generator event list =====================================================");
        for (int i = 0; i < output.nodes.size; i++) {
            ExplorationNode node = output.nodes.get(i);
            PulpHero.log.info("Event {}: {}", i, node.getEvent().eventId);
        }
        PulpHero.log.info("==================================================================================");
    }

    /**
     * Scans only stencils that own module slots and returns the shared tmpSlots, which the next
     * call clears.
     */
    private Array<Slot> findSlotsWithFlag(SectorConfiguration.SectorConfigurationType type) {
        tmpSlots.clear();

        for (ObjectMap.Entry<Slot, Array<RoomModuleSlotData>> entry : stencilSlotGrouping) {
            if (entry.key.sectorFlags.get(type, false)) {
                tmpSlots.add(entry.key);
            }
        }

        return tmpSlots;
    }

    /**
     * Gathers every node in the sectors of stencils flagged with the type, then keeps only nodes
     * whose slot has the given slot type. Example: a Start-flagged sector with one Start slot and
     * three ExplorationEvent slots yields only the Start node.
     */
    private Array<ExplorationNode> findNodesWithFlags(SectorConfiguration.SectorConfigurationType type, RoomModuleSlotType slotType) {
        tmpNodes.clear();

        Array<Slot> slots = findSlotsWithFlag(type);
        for (Slot slot : slots) {
            tmpNodes.addAll(nodesBySector.get(slot.originRoom));
        }

        for (int i = 0; i < tmpNodes.size; i++) {
            ExplorationNode node = tmpNodes.get(i);
            RoomModuleSlotData slotData = nodeToSlot.get(node);

            if (slotData.type != slotType) {
                tmpNodes.removeIndex(i--);
            }
        }

        return tmpNodes;
    }

    /**
     * Draws a weighted configuration from the table for the type; an empty table gives null, which
     * is logged and passed on to the caller.
     */
    private SectorConfiguration getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType type) {
        LootTable<SectorConfiguration> lootTable = sectorConfigLootTables.get(type);
        SectorConfiguration sectorConfiguration = lootTable.evaluate();

        if (sectorConfiguration == null) {
            PulpHero.log.info("No sector configuration for type {} found.", type);
        }

        return sectorConfiguration;
    }

    /**
     * Collects nodes in Battle-flagged stencils that link to a node in another sector, unless that
     * neighbour holds a Start event. A node is added once for each such neighbour, so a node with
     * two outside neighbours appears twice, which doubles its chance in getRandomEmptyNode and
     * counts twice in getAvailableNodesCount.
     */
    private Array<ExplorationNode> findConnectionPoints() {

        tmpNodes.clear();

        for (Slot slot : generatorSlots) {
            boolean isBattle = slot.sectorFlags.get(SectorConfiguration.SectorConfigurationType.Battle, false);
            if (!isBattle) continue;

            Array<ExplorationNode> nodes = nodesBySector.get(slot.originRoom);

            for (ExplorationNode node : nodes) {
                for (ExplorationNode connectedNode : node.getConnectedNodes()) {

                    if (connectedNode.getSector() != node.getSector() && (connectedNode.getEvent() == null || connectedNode.getEvent().eventType != ExplorationEvent.ExplorationEventType.Start)) {
                        tmpNodes.add(node);
                    }
                }
            }
        }

        return tmpNodes;
    }

    /**
     * Works in one of two modes. If the configuration has any Group groups, it places a random
     * number of group events and returns. Otherwise it places Required groups first and then
     * splits the remaining empty nodes among Fill groups by percentage. usedEntriesInSector lives
     * for one call, so the same-entry check only applies within a single fill.
     */
    private void fillNodesWithEvents(SectorConfiguration sectorConfiguration, Array<ExplorationNode> sectorNodes, RandomNumbers random, boolean preventSameEntryDrop) {
        int requiredCount = 0;
        PulpHero.log.info("Filling {} nodes with config {} (not all may be filled)", sectorNodes.size, sectorConfiguration.type);
        Array<String> usedEntriesInSector = new Array<>();

        // Collects only the Group groups, each weighted by dropWeight, with its number passed to
        // the table.
        LootTable<EventsGroupConfiguration> groupDrop = new LootTable<>(true);
        //randomly drop a group
        for (int j = 0; j < sectorConfiguration.groups.size; ++j) {
            EventsGroupConfiguration groupConfig = sectorConfiguration.groups.get(j);

            if (groupConfig.type != EventsGroupConfiguration.FillStrategy.Group)
                continue;

            groupDrop.addDrop(groupConfig, groupConfig.dropWeight, groupConfig.number);
        }

        if (groupDrop.getLootTableEntries().size > 0) {
            // The number of group events is drawn from the configuration's minNumber and
            // maxNumber; the call throws when fewer empty nodes remain than that number.
            int dropNumber = random.nextInt(sectorConfiguration.minNumber, sectorConfiguration.maxNumber);
            int availableCount = getAvailableNodesCount(sectorNodes);

            if (availableCount < dropNumber) {
                throw new GdxRuntimeException("Not enough nodes available to fill with group type " + sectorConfiguration.type);
            }

            Array<Integer> sectorDrops = new Array<>();

            for (int i = 0; i < dropNumber; ++i) {

                EventsGroupConfiguration groupConfig = groupDrop.evaluate();
                Array<String> events = PulpHero.eventsGrouping.getEventsWithFlagsStub(this.config.adventureEventFlag, groupConfig.flags);

                if (events.size == 0) {
                    throw new GdxRuntimeException("No events with flags " + groupConfig.flags.toString() + " found ");
                }

                // With preventMultiSpawn, each sector that received a group event is passed as a
                // filter, so a sector gets at most one group event from this call.
                ExplorationNode node = getRandomEmptyNode(sectorNodes, random, sectorDrops);
                if (node == null) {
                    PulpHero.log.info("Couldn't distribute enough group events, no more suitable events found.");
                    break;
                }

                String entry = getEventsGroupEntry(usedEntriesInSector, groupConfig, events);
                if (sectorConfiguration.preventMultiSpawn) {
                    sectorDrops.add(node.getSector());
                }

                //prevent node from spawning in too-close proximity to other nodes of the same type
                for (ExplorationNode connectedNode : node.getConnectedNodes()) {
                    sectorNodes.removeValue(connectedNode, true);
                }

                ExplorationEvent event = getEvent(entry, random);
                node.setEvent(event);

                // A view perk for this event type always reveals the event; otherwise the
                // configuration's keepTypeHidden decides.
                if (viewPerkFlags.get(event.eventType)) {
                    node.setKeepHiddenOnSpawn(false);
                } else {
                    node.setKeepHiddenOnSpawn(sectorConfiguration.keepTypeHidden);
                }

                // Recording the entry lets getEventsGroupEntry drop it for the rest of this call.
                if (preventSameEntryDrop) {
                    usedEntriesInSector.add(entry);
                }

                PulpHero.log.info("Set node [{},{}] to {}, type {}", node.getTileBounds().orig.x, node.getTileBounds().orig.y, entry, event.eventType);

            }

            return;
        }

        //only process required here
        for (int j = 0; j < sectorConfiguration.groups.size; ++j) {
            EventsGroupConfiguration groupConfig = sectorConfiguration.groups.get(j);

            if (groupConfig.type != EventsGroupConfiguration.FillStrategy.Required)
                continue;

            Array<String> events = PulpHero.eventsGrouping.getEventsWithFlagsStub(this.config.adventureEventFlag, groupConfig.flags);

            if (events.size == 0) {
                PulpHero.log.info("No events with flags matching flags found {}", groupConfig.flags);
                throw new GdxRuntimeException("No events with flags matching flags found ");
            }

            int availableCount = getAvailableNodesCount(sectorNodes);
            if (availableCount < groupConfig.number) {
                PulpHero.log.info("Not enough nodes available to fill with required events of group {}", groupConfig.flags);
            }

            Array<ExplorationNode> groupNodes = new Array<>();

            for (int k = 0; k < groupConfig.number; ++k) {

                ExplorationNode node = getRandomEmptyNode(sectorNodes, random, null);

                if (node == null)
                    break;

                String entry = getEventsGroupEntry(usedEntriesInSector, groupConfig, events);
                node.setEvent(getEvent(entry, random));
                if (viewPerkFlags.get(node.getEvent().eventType)) {
                    node.setKeepHiddenOnSpawn(false);
                } else {
                    node.setKeepHiddenOnSpawn(sectorConfiguration.keepTypeHidden);
                }

                PulpHero.log.info("Set node [{},{}] to {}", node.getTileBounds().orig.x, node.getTileBounds().orig.y, entry);

                requiredCount++;
                groupNodes.add(node);

                if (preventSameEntryDrop) {
                    usedEntriesInSector.add(entry);
                }
            }
        }

        PulpHero.log.info("Required count {}", requiredCount);

        // Empty entries left in the list after required placement; the Fill groups split exactly
        // this count.
        int remainingNodesCount = getAvailableNodesCount(sectorNodes);

        PulpHero.log.info("Remaining sector nodes count {}/{}", remainingNodesCount, sectorNodes.size);

        Array<EventsGroupConfiguration> fillGroups = new Array<>();
        // getFillGroupsData also fills fillGroups, sorted by percentage in descending order, so
        // the counts array lines up with it by index.
        int[] fillGroupCount = getFillGroupsData(sectorConfiguration, remainingNodesCount, fillGroups);

        if (fillGroupCount == null) return;

        for (int j = 0; j < fillGroups.size; ++j) {
            EventsGroupConfiguration groupConfig = fillGroups.get(j);
            Array<String> events = PulpHero.eventsGrouping.getEventsWithFlagsStub(this.config.adventureEventFlag, groupConfig.flags);

            if (events.size == 0) {
                throw new GdxRuntimeException("No events with flags " + groupConfig.flags.toString() + " found ");
            }

            int groupCount = fillGroupCount[j];
            PulpHero.log.info("Filling sector nodes with {} events from group {}", groupCount, groupConfig.flags);

            for (int k = 0; k < groupCount; ++k) {
                // The node is used without a null check; the loop relies on the counts adding up
                // to the empty entries counted above.
                ExplorationNode node = getRandomEmptyNode(sectorNodes, random, null);

                String entry = getEventsGroupEntry(usedEntriesInSector, groupConfig, events);
                node.setEvent(getEvent(entry, random));
                if (viewPerkFlags.get(node.getEvent().eventType)) {
                    node.setKeepHiddenOnSpawn(false);
                } else {
                    node.setKeepHiddenOnSpawn(sectorConfiguration.keepTypeHidden);
                }

                PulpHero.log.info("Set node [{},{}] to {}", node.getTileBounds().orig.x, node.getTileBounds().orig.y, entry);

                if (preventSameEntryDrop) {
                    usedEntriesInSector.add(entry);
                }
            }

            PulpHero.log.info("Remaining empty nodes: {}", getAvailableNodesCount(sectorNodes));
        }
    }

    // if flags match recruiter event flag but no character was found, no event will be found (no fallback)
    private String getEventsGroupEntry(Array<String> usedEntriesInSector, EventsGroupConfiguration groupConfig, Array<String> groupTable) {

        // The table passed in is edited in place: used entries and, for recruiter groups, entries
        // for forbidden characters are removed before one is picked. Apart from this, only an
        // empty table makes it return null. In a test adventure, used entries stay available.
        String entry = null;

        // A group counts as a recruiter group when any of its flags is Recruiter.
        boolean isRecruiterGroup = false;
        for (EventsGroupingEntry.EventFlag flag : groupConfig.flags) {
            if (flag == EventsGroupingEntry.EventFlag.Recruiter) isRecruiterGroup = true;
        }

        // remove entries if used already or if forbidden recruiter
        if (isRecruiterGroup) {
            for (int i = 0; i < groupTable.size; i++) {
                String event = groupTable.get(i);
                // The character id is the part of the event id after the last underscore; any
                // event whose character is in forbiddenRecruiterIds is dropped.
                if (forbiddenRecruiterIds.contains(extractCharacterIdFromEventId(event), false)) {
                    groupTable.removeIndex(i--);
                    continue;
                }
                if (!isTestAdventure && usedEntriesInSector.contains(event, false)) {
                    groupTable.removeIndex(i--);
                }
            }
        }
        // only check for used entries
        else {
            for (int i = 0; i < groupTable.size; i++) {
                String event = groupTable.get(i);
                if (!isTestAdventure && usedEntriesInSector.contains(event, false)) {
                    groupTable.removeIndex(i--);
                }
            }
        }

        // get random entry
        if (groupTable.size > 0) {
            // A picked recruiter's character is added to the forbidden list, so no later fill in
            // this generation can offer the same character.
            entry = groupTable.get(random.nextInt(0, groupTable.size - 1));
            if (isRecruiterGroup) {
                forbiddenRecruiterIds.add(extractCharacterIdFromEventId(entry));
            }
        } else {
            PulpHero.log.info("No more drops left in {}", groupConfig.flags);
        }

        return entry;
    }

    /**
     * Splits remainingNodesCount among the Fill groups by percentage and returns null when there
     * are none. Example: 10 nodes with percentages 0.55, 0.25, 0.2 floor to 5, 2, 2, leaving 1.
     * The first group's rounded value of 6 differs from 5, so it gets the spare, giving 6, 2, 2.
     * When percentages add up to at most 1, the returned counts always sum to remainingNodesCount.
     */
    private int[] getFillGroupsData(SectorConfiguration sectorConfiguration, int remainingNodesCount, Array<EventsGroupConfiguration> fillGroups) {
        for (int j = 0; j < sectorConfiguration.groups.size; ++j) {
            EventsGroupConfiguration groupConfig = sectorConfiguration.groups.get(j);
            if (groupConfig.type != EventsGroupConfiguration.FillStrategy.Fill) continue;
            fillGroups.add(groupConfig);
        }

        if (fillGroups.size == 0) return null;

        // Sorting by descending percentage gives the larger groups first claim on the rounding
        // spares and on the round-robin below.
        fillGroups.sort((a, b) -> {
            if (a.percentage > b.percentage) return -1;
            if (a.percentage < b.percentage) return 1;
            return 0;
        });

        int fillTotals = 0;
        int[] fillGroupCount = new int[fillGroups.size];
        for (int j = 0; j < fillGroups.size; ++j) {
            EventsGroupConfiguration groupConfig = fillGroups.get(j);
            int groupCount = MathUtils.floor(remainingNodesCount * groupConfig.percentage);
            fillGroupCount[j] = groupCount;
            fillTotals += groupCount;
        }
        // fix rounding errors
        int fillsRemaining = remainingNodesCount - fillTotals;
        for (int j = 0; j < fillGroups.size; ++j) {
            EventsGroupConfiguration groupConfig = fillGroups.get(j);
            int groupCount = fillGroupCount[j];
            int roundedGroupCount = MathUtils.round(remainingNodesCount * groupConfig.percentage);
            if (groupCount != roundedGroupCount && fillsRemaining > 0) {
                fillGroupCount[j]++;
                fillsRemaining--;
            }
        }
        // distribute remaining
        int currentGroup = 0;
        while (fillsRemaining > 0) {
            fillGroupCount[currentGroup++]++;
            fillsRemaining--;
            if (currentGroup == fillGroups.size) currentGroup = 0;
        }

        return fillGroupCount;
    }

    /**
     * Keeps nodes, nodeToSlot, nodesBySector and slotsBySector in step; sector lists are created
     * on first use.
     */
    private void addNode(ExplorationNode node, RoomModuleSlotData slot) {
        nodes.add(node);

        nodeToSlot.put(node, slot);

        int sector = node.getSector();

        if (!nodesBySector.containsKey(sector)) {
            nodesBySector.put(sector, new Array<>());
        }

        nodesBySector.get(sector).add(node);

        if (!slotsBySector.containsKey(sector)) {
            slotsBySector.put(sector, new Array<>());
        }

        slotsBySector.get(sector).add(slot);
    }

    /**
     * Removes the node from nodes, nodeToSlot and its sector list but not from slotsBySector;
     * removing from nodes shifts later indices and breaks the pairing with the slots array.
     */
    private void removeNode(ExplorationNode node) {
        nodes.removeValue(node, true);

        nodeToSlot.remove(node);

        int sector = node.getSector();
        nodesBySector.get(sector).removeValue(node, true);
    }

    /**
     * Returns a clone of the {@link ExplorationEvent} with the given event id
     */
    private ExplorationEvent getEvent(String eventId, RandomNumbers random) {
        ExplorationEvent event = ExplorationEvents.findEventCloned(eventId);

        if (event == null) {
            throw new GdxRuntimeException("No event found with id " + eventId);
        }

        return event;
    }

    /**
     * Returns the graph node of the first slot, in array order, whose sector is 0, or null if
     * there is none.
     */
    private ExplorationMapGraphNode getFirstSlot(Array<RoomModuleSlotData> slots, ExplorationMapGraph graph) {
        for (RoomModuleSlotData slot : slots) {
            if (slot.sector == 0)
                return graph.getNodeFromSlot(slot);
        }
        return null;
    }

    /**
     * Picks the slot with the highest sector, keeping the earliest slot on ties; an empty array
     * fails at slots.first().
     */
    private ExplorationMapGraphNode getLastSlot(Array<RoomModuleSlotData> slots, ExplorationMapGraph grap) {
        RoomModuleSlotData bestSlot = slots.first();
        for (RoomModuleSlotData slot : slots) {
            if (slot.sector > bestSlot.sector)
                bestSlot = slot;
        }
        return grap.getNodeFromSlot(bestSlot);
    }

    /**
     * Counts nodes that have at least one linked node.
     */
    private int getConnectedNodeCount(Array<ExplorationNode> nodes) {
        int connectedCount = 0;
        for (ExplorationNode node : nodes) {
            if (node.getConnectedNodes().size > 0)
                connectedCount++;
        }

        return connectedCount;
    }

    /**
     * True when the slot allows a connection in at least one direction.
     */
    private boolean isConnectable(RoomModuleSlotData slot) {
        for (boolean direction : slot.connectableDirections) {
            if (direction) return true;
        }

        return false;
    }

    /**
     * Counts entries without an event; an entry listed twice is counted twice.
     */
    private int getAvailableNodesCount(Array<ExplorationNode> nodes) {

        int availableCount = 0;

        for (int i = 0; i < nodes.size; i++) {
            final ExplorationNode node = nodes.get(i);
            if (node.getEvent() == null) {
                availableCount++;
            }
        }
        return availableCount;
    }

    /**
     * Returns the shared tmpNodes, so the result must be copied before any other helper that uses
     * tmpNodes runs.
     */
    public Array<ExplorationNode> getAvailableNodes(Array<ExplorationNode> nodes) {

        tmpNodes.clear();

        for (ExplorationNode node : nodes) {
            if (node.getEvent() == null) {
                tmpNodes.add(node);
            }
        }

        return tmpNodes;
    }

    /**
     * Links each pair of consecutive path nodes by looking up their slots' indices and using the
     * same indices in nodes, which relies on the two arrays lining up; the last path node has no
     * successor and ends the loop.
     */
    private void connectNodesFromPath(Array<RoomModuleSlotData> slots, DefaultGraphPath<ExplorationMapGraphNode> path) {
        for (int i = 0; i < path.nodes.size; i++) {
            if (i == path.nodes.size - 1)
                break;

            ExplorationMapGraphNode node = path.nodes.get(i);
            ExplorationMapGraphNode nextNode = path.nodes.get(i + 1);

            int index = slots.indexOf(node.slot, true);
            int nextIndex = slots.indexOf(nextNode.slot, true);

            ExplorationNode exNode = nodes.get(index);
            ExplorationNode exNodeNext = nodes.get(nextIndex);

            exNode.connectTo(exNodeNext);
        }
    }

    /**
     * Links the node to every neighbour slot that is still in slots; findKey walks nodeToSlot to
     * find the node made from that slot.
     */
    private void connectNodeToNeighbours(ExplorationNode node, Array<RoomModuleSlotData> slots, RandomNumbers random) {
        RoomModuleSlotData slot = nodeToSlot.get(node);

        for (RoomModuleSlotData neighbourSlot : slot.connectedSlots) {
            if (!slots.contains(neighbourSlot, true))
                continue;

            ExplorationNode neighbourNode = nodeToSlot.findKey(neighbourSlot, true);
            node.connectTo(neighbourNode);
        }
    }

    /**
     * Removes the integer part of slots.size * dropAmount slots chosen at random, skipping
     * required ones. Example: 10 slots with 0.25 removes 2 non-required slots.
     */
    private void randomizeSlots(Array<RoomModuleSlotData> slots, float dropAmount, RandomNumbers random) {

        int numberToDrop = (int) (slots.size * dropAmount);
        while (numberToDrop > 0) {
            RoomModuleSlotData slot = slots.get(random.nextInt(slots.size - 1));

            if (slot.required)
                continue;

            slots.removeValue(slot, true);
            numberToDrop--;
        }
    }

    /**
     * Picks one event id at random from all events with the flag and returns a seeded clone, or
     * null when the id has no event.
     */
    private ExplorationEvent getFailEventFromGroup(EventsGroupingEntry.EventFlag flag, RandomNumbers random) {
        Array<String> events = PulpHero.eventsGrouping.getEventsWithFlagsStub(this.config.adventureEventFlag, flag);

        String eventId = events.get(random.nextInt(0, events.size - 1));
        ExplorationEvent event = ExplorationEvents.findEventCloned(eventId);
        if (event != null) event.seed(random);

        return event;
    }

    /**
     * Returns everything after the last underscore; an id without an underscore is returned whole,
     * because lastIndexOf gives -1 and the substring starts at 0. Example: "a_b_c" gives "c".
     */
    private String extractCharacterIdFromEventId(String eventId) {
        int lastUnderscore = eventId.lastIndexOf("_");
        return eventId.substring(lastUnderscore + 1);
    }

    private void setupGenerator(Array<RoomModuleSlotData> slots, AdventureConfiguration adventure, RandomNumbers random) {
        //fetch max sector
        int numberOfSectors = 0;
        for (RoomModuleSlotData slot : slots) {
            numberOfSectors = Math.max(slot.sector, numberOfSectors);
        }

        sectorConfigLootTables = new ObjectMap<>();
        // A table is created for every type first, so later lookups by type never return null even
        // when the adventure defines no sector of that type.
        for (SectorConfiguration.SectorConfigurationType type : SectorConfiguration.SectorConfigurationType.values) {
            LootTable<SectorConfiguration> lootTable = new LootTable<>(false, random);
            sectorConfigLootTables.put(type, lootTable);
        }

        // Each adventure sector goes into the table of its own type, weighted by its dropWeight.
        for (int i = 0; i < adventure.sectors.size; i++) {
            SectorConfiguration sectorConfiguration = adventure.sectors.get(i);

            LootTable<SectorConfiguration> lootTable = sectorConfigLootTables.get(sectorConfiguration.type);
            lootTable.addDrop(sectorConfiguration, sectorConfiguration.dropWeight);
        }

    }

    /**
     * Draws a configuration from the sector's own table and then calls manuallyReduce with it on
     * every other sector's table; the loop body sets conditionMet at once, so at most one draw is
     * made. An empty table logs an error and returns null.
     */
    private <T> T getRandomConfigurationForSector(int sector, LootTable<T>[] lootTables, Class<T> type) {
        LootTable<T> lootTable = lootTables[sector];

        if (lootTable.getLootTableEntries().size == 0) {
            PulpHero.log.error("No " + type.getSimpleName() + " for sector " + sector + " found.");
            return null;
        }

        boolean conditionMet = false;
        T configuration = null;

        while (!conditionMet) {
            configuration = lootTable.evaluate();

            if (configuration == null)  {
                PulpHero.log.error("No " + type.getSimpleName() + " for sector " + sector + " found.");
                break;
            }

            // set condition met (this is different for different configs)
            conditionMet = true;

            // if condition met, subtract from other sectors
            updateOtherLootTables(sector, lootTables, configuration);
        }

        return configuration;
    }

   /**
    * Applies manuallyReduce with the drop to every table except the one at exceptSector.
    */
   private <T> void updateOtherLootTables(int exceptSector, LootTable<T>[] lootTables, T drop) {
       for (int i = 0; i < lootTables.length; i++) {
           if (i == exceptSector) continue;
           lootTables[i].manuallyReduce(drop);
       }
   }

    /**
     * Returns every other node in ascending order of distance from the given node, in the shared
     * tmpNodes.
     */
    private Array<ExplorationNode> getNodesSortedByDistance(ExplorationNode node) {

        tmpNodes.clear();
        tmpNodes.addAll(nodes);

        tmpNodes.removeValue(node, true);
        tmpNodes.sort((a, b) -> {
            int aDist = a.getPosition().dist(node.getPosition());
            int bDist = b.getPosition().dist(node.getPosition());

            if (aDist > bDist) return 1;
            if (aDist < bDist) return -1;
            return 0;
        });

        return tmpNodes;
    }

    /**
     * Picks uniformly among nodes without an event whose sector is not in filterSectors; null
     * means no filtering. The source list must not be tmpNodes itself, because it is cleared
     * before the scan.
     */
    private ExplorationNode getRandomEmptyNode(Array<ExplorationNode> nodes, RandomNumbers rng, Array<Integer> filterSectors) {

        tmpNodes.clear();

        for (ExplorationNode node : nodes) {
            //no event on this node yet and sector is not blocked
            if (node.getEvent() != null || filterSectors != null && filterSectors.contains(node.getSector(), false)) continue;
            tmpNodes.add(node);
        }

        //no node found for filling
        if (tmpNodes.size == 0) return null;

        int validNodeIndex = rng.nextInt(tmpNodes.size - 1);

        return tmpNodes.get(validNodeIndex);
    }


    /**
     * Pathfinding wrapper around a slot, holding its outgoing connections.
     */
    private static class ExplorationMapGraphNode {
        public Array<Connection<ExplorationMapGraphNode>> connections = new Array<>();
        public RoomModuleSlotData slot;
    }

    /**
     * Estimate used for paths over the slot graph.
     */
    private static class ExplorationHeuristic implements Heuristic<ExplorationMapGraphNode> {

        private RandomNumbers random;

        public ExplorationHeuristic(RandomNumbers random) {
            this.random = random;
        }

        /**
         * Manhattan distance between the two slots' origins plus a random offset from nextInt(-30,
         * 30), so the estimate for the same pair changes from call to call.
         */
        @Override
        public float estimate(ExplorationMapGraphNode n0, ExplorationMapGraphNode n1) {
            return (Math.abs(n0.slot.bounds.orig.x - n1.slot.bounds.orig.x) + Math.abs(n0.slot.bounds.orig.y - n1.slot.bounds.orig.y) + random.nextInt(-30, 30));
        }
    }

    /**
     * Index-based graph with one node per slot, in the order of the slots array given to the
     * constructor.
     */
    private static class ExplorationMapGraph implements IndexedGraph<ExplorationMapGraphNode> {

        Array<ExplorationMapGraphNode> nodes = new Array<>();

        /**
         * All nodes are created before any edges so that getNodeFromSlot can find a neighbour
         * whatever its position; each connected slot becomes one outgoing connection.
         */
        public ExplorationMapGraph(Array<RoomModuleSlotData> slots) {

            for (RoomModuleSlotData slot : slots) {
                ExplorationMapGraphNode node = new ExplorationMapGraphNode();
                node.slot = slot;

                nodes.add(node);
            }

            for (int i = 0; i < slots.size; i++) {
                ExplorationMapGraphNode node = nodes.get(i);
                RoomModuleSlotData slot = slots.get(i);

                for (RoomModuleSlotData otherSlot : slot.connectedSlots) {
                    ExplorationMapGraphNode otherNode = getNodeFromSlot(otherSlot);
                    node.connections.add(new DefaultConnection(node, otherNode));
                }
            }
        }

        /**
         * Linear search by identity; a slot outside the graph gives null.
         */
        private ExplorationMapGraphNode getNodeFromSlot(RoomModuleSlotData slot) {
            for (ExplorationMapGraphNode node : nodes) {
                if (node.slot == slot)
                    return node;
            }

            return null;
        }

        /**
         * The index is the node's position in nodes, found by a linear identity search.
         */
        @Override
        public int getIndex(ExplorationMapGraphNode explorationMapGraphNode) {
            return nodes.indexOf(explorationMapGraphNode, true);
        }

        @Override
        public int getNodeCount() {
            return nodes.size;
        }

        /**
         * Returns the node's own connection list rather than a copy, so edits to the result change
         * the graph.
         */
        @Override
        public Array<Connection<ExplorationMapGraphNode>> getConnections(ExplorationMapGraphNode explorationMapGraphNode) {
            return explorationMapGraphNode.connections;
        }
    }

}
