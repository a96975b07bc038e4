/*
 * Builds an exploration map from the first room's collision layer. Module slots are grouped under
 * their parent slots, neighbouring parent groups are linked through their closest pair of modules,
 * and each Start, End or ExplorationEvent slot becomes an ExplorationNode linked along the slot
 * links. Events are then drawn from the global event grouping in a fixed order of sector kinds:
 * start, end, transition, battle border nodes, important, special and story clue. Each pass fills
 * only nodes that are still empty and records picked ids so later passes avoid them. The nodes
 * left over size a separate dynamic event list; after that every node gets a map location, is
 * copied to the output with its slot, and fail events are chosen. Run state sits in fields (node
 * and sector maps, the shared tmpNodes and tmpSlots scratch arrays, the recruiter blacklist,
 * config and random), so the helpers work only after generate has set them.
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
import com.alrovel.pulp.gameplay.meta.ExplorationTime;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.adventure.SectorConfiguration;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.LootTable;
import com.alrovel.pulp.graphics.Graphics;

/**
 * A single generate call does all the work and leaves its results in the
 * ExplorationGeneratorOutput passed to it.
 */
public class ThirdGenExplorationGenerator implements ExplorationGenerator {
    public final String AMMO_BOOST_PERK = "ammoStarterBoost";
    public final String MONEY_BOOST_PERK = "moneyStarterBoost";
    public final String FUEL_BOOST_PERK = "fuelStarterBoost";
    public final String RECRUITER_VIEW = "recruiterView";
    public final String MERCHANT_VIEW = "merchantView";
    public final String BATTLE_VIEW = "battleView";
    public final String RESTINGPLACE_VIEW = "restingPlaceView";

    /**
     * One weighted table per SectorConfigurationType, rebuilt by setupGenerator on each generate
     * call; a type with no configured sector keeps an empty table.
     */
    private ObjectMap<SectorConfiguration.SectorConfigurationType, LootTable<SectorConfiguration>> sectorConfigLootTables;
    private Array<EventConfiguration> requiredEvents;
    /**
     * Scratch list that findNodesWithFlags, findConnectionPoints, getAvailableNodes,
     * getNodesSortedByDistance and getRandomEmptyNode each clear and refill, and several of them
     * return it. A returned list must be copied before another of these methods runs, which is why
     * generate wraps such results in new Array before fillNodesWithEvents calls
     * getRandomEmptyNode.
     */
    private Array<ExplorationNode> tmpNodes = new Array<>();
    /**
     * Scratch list returned by findSlotsWithFlag; each call clears it, so a result holds only
     * until the next call.
     */
    private Array<Slot> tmpSlots = new Array<>();

    /**
     * Every node built in generate, in slot order; firstNode is an index into this list, and
     * output.nodes follows the same order.
     */
    private Array<ExplorationNode> nodes;
    /**
     * Maps each node to the slot it was made from; reverse lookups use findKey by identity, which
     * is a linear scan.
     */
    private ObjectMap<ExplorationNode, RoomModuleSlotData> nodeToSlot;
    /**
     * Nodes grouped by sector, which is the origin room copied onto each module slot; parent slots
     * carry the same origin room, so nodesBySector.get(parent.originRoom) gives that parent's
     * nodes.
     */
    private IntMap<Array<ExplorationNode>> nodesBySector;
    /**
     * Filled alongside nodesBySector by addNode; removeNode leaves it unchanged.
     */
    private IntMap<Array<RoomModuleSlotData>> slotsBySector;
    /**
     * Module slots grouped under their parent Slot; only slots that have a parent appear here.
     * generate adds to it without clearing it first.
     */
    private ObjectMap<Slot, Array<RoomModuleSlotData>> stencilSlotGrouping = new ObjectMap<>();

    /**
     * Map-level connection slots copied from the collision layer; findConnectionPoints scans them
     * for the Battle sector flag.
     */
    private Array<Slot> generatorSlots = new Array<>();
    /**
     * Character ids that recruiter events must not offer: party members and locked characters
     * added at the start of generate, plus each character that getEventsGroupEntry picks. Nothing
     * in this class clears it.
     */
    private Array<String> forbiddenRecruiterIds = new Array<String>();
    private ObjectMap<String, LootTable> recruiterTables = new ObjectMap<>();
    /**
     * When true, picked event ids are not added to the used lists, start and end fills and fail
     * events use the Adventure01 flag, and the jeep backup list is not filled.
     */
    private boolean isTestAdventure = false;

    /**
     * A* search graph over module slots, with one graph node per slot in the slots' order and one
     * DefaultConnection for each entry in that slot's connectedSlots.
     */
    private static class ExplorationMapGraph implements IndexedGraph<ExplorationMapGraphNode> {
        Array<ExplorationMapGraphNode> nodes = new Array<>();

        /**
         * Each slot named in a connectedSlots list must also be in slots, or getNodeFromSlot
         * returns null and the connection points to null. All nodes are created before the second
         * loop so that it can link to nodes later in the list.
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
         * Identity search through the nodes; returns null when the slot is not part of this graph.
         */
        private ExplorationMapGraphNode getNodeFromSlot(RoomModuleSlotData slot) {
            for (ExplorationMapGraphNode node : nodes) {
                if (node.slot == slot) {
                    return node;
                }
            }

            return null;
        }

        /**
         * The index is the node's position in nodes, found by an identity scan, so it stays within
         * 0 to getNodeCount()-1 as indexed path finders require; each lookup walks the list.
         */
        @Override
        public int getIndex(ExplorationMapGraphNode explorationMapGraphNode) {
            return nodes.indexOf(explorationMapGraphNode, true);
        }

        @Override
        public int getNodeCount() {
            return nodes.size;
        }

        @Override
        public Array<Connection<ExplorationMapGraphNode>> getConnections(ExplorationMapGraphNode explorationMapGraphNode) {
            return explorationMapGraphNode.connections;
        }
    }

    /**
     * Graph vertex wrapping one module slot; the ExplorationMapGraph constructor fills its
     * connections.
     */
    private static class ExplorationMapGraphNode {
        public Array<Connection<ExplorationMapGraphNode>> connections;
        public RoomModuleSlotData slot;

        public ExplorationMapGraphNode() {
            connections = new Array<>();
        }
    }

    /**
     * Estimates the cost as the Manhattan distance between the two slots' bound origins plus an
     * offset from random.nextInt(-30, 30), so repeated searches on the same graph can prefer
     * different routes. Example: origins (10,4) and (2,7) give 8 + 3 = 11 before the offset.
     */
    private static class ExplorationHeuristic implements Heuristic<ExplorationMapGraphNode> {

        private RandomNumbers random;

        public ExplorationHeuristic(RandomNumbers random) {
            super();
            this.random = random;
        }

        @Override
        public float estimate(ExplorationMapGraphNode n0, ExplorationMapGraphNode n1) {
            return Math.abs(n0.slot.bounds.orig.x - n1.slot.bounds.orig.x) +
                    Math.abs(n0.slot.bounds.orig.y - n1.slot.bounds.orig.y) +
                    random.nextInt(-30, 30);
        }
    }

    /**
     * Set at the top of generate. fillNodesWithEvents, getEventsListFiltered, getEventsGroupEntry,
     * both fillArrayWithEvents methods and getFailEventFromGroup read it, so they work only once
     * generate has run this far.
     */
    private AdventureConfiguration config;
    /**
     * Taken from the current save slot in generate and used for every random choice after that,
     * including in helpers that read this field directly instead of taking a parameter.
     */
    private RandomNumbers random;

    /**
     * rooms must hold at least one room, and the output collections (party, usedEventsList,
     * dynamicEventsList, jeepBackupList, slots, nodes) must already exist, because they are read
     * or appended to.
     */
    @Override
    public void generate(ExplorationGeneratorOutput output, Array<RoomData> rooms, AdventureConfiguration adventure) {
        // need the adventure config later on
        config = adventure;

        // All events that carry the adventure's flag; they are used here only for the statistics
        // log below.
        Array<EventsGroupingEntry> events = PulpHero.eventsGrouping.getEventsWithFlags(
                adventure.adventureEventFlag, EventsGroupConfiguration.FlagsMode.And, null, adventure.adventureEventFlag);

        // Both arrays are indexed by flag.index: counters counts unique events and
        // variationCounters counts variation events for each flag.
        int[] counters = new int[EventsGroupingEntry.EventFlag.values().length];
        int[] variationCounters = new int[EventsGroupingEntry.EventFlag.values().length];
        Array<String> variationIds = new Array<>();
        for (int i = 0; i < events.size; i++) {
            EventsGroupingEntry entry = events.get(i);
            // Drops the last two characters so that numbered copies share one id; Cave_01 and
            // Cave_02 both become Cave_, and only the first entry seen for that id is counted.
            String variationId = entry.eventId.substring(0, entry.eventId.length() - 2);
            if (!variationIds.contains(variationId, false)) {
                variationIds.add(variationId);
                for (EventsGroupingEntry.EventFlag flag : EventsGroupingEntry.EventFlag.values()) {
                    if (entry.isFlagSet(flag)) {
                        if (entry.isVariation) {
                            variationCounters[flag.index]++;
                        } else {
                            counters[flag.index]++;
                        }
                    }
                }
            }
        }
        PulpHero.log.info("=== map generator event stats =====================================================");
        // only flags with index 12 through 24 are reported
        for (EventsGroupingEntry.EventFlag flag : EventsGroupingEntry.EventFlag.values()) {
            // Testing, Variation and Recruiter are left out, as is any flag with no events of
            // either kind.
            if (flag != EventsGroupingEntry.EventFlag.Testing &&
                    flag != EventsGroupingEntry.EventFlag.Variation &&
                    flag != EventsGroupingEntry.EventFlag.Recruiter &&
                    flag.index > 11 && flag.index < 25 &&
                    (counters[flag.index] != 0 || variationCounters[flag.index] != 0)) {
                PulpHero.log.info("{}: {} Unique events available. {} Variation events available. ", flag, counters[flag.index], variationCounters[flag.index]);
            }
        }
        PulpHero.log.info("===================================================================================");

            // Every later draw comes from this one source, and its seed is handed to output.seed
            // at the end.
            random = PulpHero.currentSaveSlot.getExplorationRandomNumbers();

            // Current party members and locked characters are never offered by a recruiter event.
            for (ExplorationMemberSerializeData entity : output.party) {
                forbiddenRecruiterIds.add(entity.entityId);
            }

            for (String entity : PulpHero.currentSaveSlot.getLockedCharacters()) {
                forbiddenRecruiterIds.add(entity);
            }

            isTestAdventure = adventure.isTestAdventure;

            // A start of -1 means the saved exploration time is used instead. Otherwise the start
            // is shifted by the forward or back adjustment times 60, chosen by the sign of the
            // save slot's day time adjustment; an adjustment of zero leaves the start unchanged.
            if (adventure.time.start != -1) {
                int adjust = 0;
                if (PulpHero.currentSaveSlot.getDayTimeAdjustment() > 0) {
                    adjust = config.time.timeAdjustForward * 60;
                } else if (PulpHero.currentSaveSlot.getDayTimeAdjustment() < 0) {
                    adjust = config.time.timeAdjustBack * 60;
                }

                // Java's % keeps the sign of a negative left operand, so a negative shifted time
                // is first moved forward by one day: a shifted value of -30 becomes
                // MINUTES_PER_DAY - 30.
                if (adventure.time.start + adjust < 0) {
                    int newValue = ExplorationTime.MINUTES_PER_DAY + (adventure.time.start + adjust);
                    output.time.timeOfDay = newValue % ExplorationTime.MINUTES_PER_DAY;
                } else {
                    output.time.timeOfDay = (adventure.time.start + adjust) % ExplorationTime.MINUTES_PER_DAY;
                }
                output.time.timeProgress = adventure.time.progress;
            } else {
                if (PulpHero.currentSaveSlot != null) {
                    PulpHero.currentSaveSlot.getCopyOfExplorationTime(output.time);
                }
            }

            // Only the first room's collision layer is read; it is the sole source of module slots
            // and map connection slots for this map.
            CollisionLayerData collisionLayerData = rooms.first().collisionLayer;
            output.collisionLayerData = collisionLayerData;

            generatorSlots.addAll(output.collisionLayerData.connectedMapSlots);

            // A copy, so parentless slots can be removed from it while the loop below iterates the
            // layer's own list.
            Array<RoomModuleSlotData> slots = new Array<RoomModuleSlotData>(collisionLayerData.moduleSlots);

            // Runs before parentless slots are removed, which does not matter because the tables
            // it builds depend only on adventure.sectors and random.
            setupGenerator(slots, adventure, random);

            nodes = new Array<ExplorationNode>();
            nodeToSlot = new ObjectMap<>();
            nodesBySector = new IntMap<>();
            slotsBySector = new IntMap<>();

            // Index into nodes of the node holding a Start event, set in the final pass; -1 means
            // none has been found yet.
            int firstNode = -1;

            for (RoomModuleSlotData moduleSlot : collisionLayerData.moduleSlots) {
                // Slots without a parent slot never become nodes and are not grouped.
                if (moduleSlot.parentSlot == null) {
                    slots.removeValue(moduleSlot, true);
                    continue;
                }

                Array<RoomModuleSlotData> slotGroup = stencilSlotGrouping.get(moduleSlot.parentSlot);
                if (slotGroup == null) {
                    slotGroup = new Array<>();
                    stencilSlotGrouping.put(moduleSlot.parentSlot, slotGroup);
                }

                // A module's sector is its origin room, and the parent slot takes the same origin
                // room; if one parent's modules come from different rooms, the module processed
                // last decides the parent's value.
                moduleSlot.sector = moduleSlot.originRoom;
                moduleSlot.parentSlot.originRoom = moduleSlot.originRoom;
                slotGroup.add(moduleSlot);
            }

            IntVector2 tmpA = new IntVector2();
            IntVector2 tmpB = new IntVector2();

            // now connect all slots of this connection slot
            for (int i = 0; i < collisionLayerData.connectedMapSlots.size; i++) {
                Slot originSlot = collisionLayerData.connectedMapSlots.get(i);
                for (int j = 0; j < originSlot.connectedSlots.size; j++) {
                    Slot targetSlot = originSlot.connectedSlots.get(j);

                    Array<RoomModuleSlotData> originSet = stencilSlotGrouping.get(originSlot);
                    Array<RoomModuleSlotData> targetSet = stencilSlotGrouping.get(targetSlot);

                    // The pair is skipped when a module under originSlot already links to a module
                    // under targetSlot, so a link listed from both parents is made only once.
                    boolean alreadyConnected = false;

                    for (RoomModuleSlotData slotA : originSet) {
                        for (RoomModuleSlotData slotB : slotA.connectedSlots) {
                            if (slotB.parentSlot == targetSlot) {
                                alreadyConnected = true;
                                break;
                            }
                        }
                        if (alreadyConnected) {
                            break;
                        }
                    }

                    if (alreadyConnected) {
                        continue;
                    }


                    RoomModuleSlotData originModule = null;
                    RoomModuleSlotData targetModule = null;

                    // Starts above any real distance. A strictly smaller midpoint distance
                    // replaces the current pair, so on ties the first pair found is kept.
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

                    // Both module sets must be non-empty for a pair to be found here; the two
                    // closest modules are then linked.
                    originModule.connectTo(targetModule);
                }
            }

            for (int i = 0; i < slots.size; i++) {
                // make nodes out of all suitable slots

                RoomModuleSlotData slot = slots.get(i);

                // Only slots of these three types become nodes; other module slots still carry
                // slot links but get no node.
                if (slot.type == RoomModuleSlotType.ExplorationEvent ||
                        slot.type == RoomModuleSlotType.Start ||
                        slot.type == RoomModuleSlotType.End) {

                    ExplorationNode node = new ExplorationNode(slot.bounds, slot.sector);
                    addNode(node, slot);
                }
            }

            // Each slot's node is looked up through nodeToSlot; slots that produced no node in the
            // loop above are skipped. A link listed on both slots is visited from both ends.
            for (RoomModuleSlotData slot : slots) {
                ExplorationNode nodeA = nodeToSlot.findKey(slot, true);
                for (RoomModuleSlotData connectedSlot : slot.connectedSlots) {
                    ExplorationNode nodeB = nodeToSlot.findKey(connectedSlot, true);
                    if (nodeA != null && nodeB != null) {
                        nodeA.connectTo(nodeB);
                    }
                }
            }

            // Copies are needed because findNodesWithFlags returns tmpNodes, which
            // getRandomEmptyNode clears inside fillNodesWithEvents. Only nodes whose slot type is
            // Start (or End) are kept, even inside a Start-flagged sector.
            Array<ExplorationNode> startNodes = new Array<>(findNodesWithFlags(SectorConfiguration.SectorConfigurationType.Start, RoomModuleSlotType.Start));
            Array<ExplorationNode> endNodes = new Array<>(findNodesWithFlags(SectorConfiguration.SectorConfigurationType.End, RoomModuleSlotType.End));

            // The order of passes matters: each fill assigns only nodes that still have no event,
            // so start and end claim their nodes first, then transitions, battle border nodes, and
            // important, special and story clue sectors.
            fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Start), output.usedEventsList, startNodes, random, !isTestAdventure);
            fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.End), output.usedEventsList, endNodes, random, !isTestAdventure);

            Array<Slot> transitionSlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.Transition);
            for (Slot slot : transitionSlots) {
                // Each transition slot draws its own configuration, so two transition sectors can
                // be filled under different rules.
                SectorConfiguration configuration = getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Transition);

                fillNodesWithEvents(configuration, output.usedEventsList, new Array<>(nodesBySector.get(slot.originRoom)), random, !isTestAdventure);
            }

            // A node is listed once for each qualifying neighbour, so a node on two sector borders
            // appears twice in this list.
            Array<ExplorationNode> connectionPoints = new Array<>(findConnectionPoints());

            fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Battle), output.usedEventsList, connectionPoints, random, !isTestAdventure);

            // Counts the Encounter events placed so far, for the log only.
            int encounterCount = 0;
            for (ExplorationNode node : nodes) {
                if (node.getEvent() != null && node.getEvent().eventType == ExplorationEvent.ExplorationEventType.Encounter) {
                    encounterCount++;
                }
            }
            PulpHero.log.info("Encounter count post battle assignments {}", encounterCount);

            // handle important events
            Array<Slot> importantSlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.Important);
            // Nodes of all Important-flagged sectors are pooled and filled under one
            // configuration; the pass is skipped when there are none.
            Array<ExplorationNode> importantSlotNodes = new Array<>();
            for (Slot slot : importantSlots) {
                importantSlotNodes.addAll(nodesBySector.get(slot.originRoom));
            }
            if (importantSlotNodes.size > 0) {
                fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Important), output.usedEventsList, importantSlotNodes, random, !isTestAdventure);
            }

            // handle special events
            Array<Slot> specialSlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.Special);
            Array<ExplorationNode> specialSlotNodes = new Array<>();
            for (Slot slot : specialSlots) {
                specialSlotNodes.addAll(nodesBySector.get(slot.originRoom));
            }
            if (specialSlotNodes.size > 0) {
                fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Special), output.usedEventsList, specialSlotNodes, random, !isTestAdventure);
            }

            // handle story clue events
            Array<Slot> storySlots = findSlotsWithFlag(SectorConfiguration.SectorConfigurationType.StoryClue);
            Array<ExplorationNode> storySlotNodes = new Array<>();
            for (Slot slot : storySlots) {
                storySlotNodes.addAll(nodesBySector.get(slot.originRoom));
            }
            if (storySlotNodes.size > 0) {
                fillNodesWithEvents(getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.StoryClue), output.usedEventsList, storySlotNodes, random, !isTestAdventure);
            }

            SectorConfiguration dynamicFill = getRandomSectorConfigurationOfType(SectorConfiguration.SectorConfigurationType.Default);

            // Nodes the fills above did not mark Predetermined are counted; that count sizes the
            // dynamic event list.
            int dynamicListCount = 0;
            for (int i = 0; i < nodes.size; i++) {
                ExplorationNode node = nodes.get(i);
                if (node.getExplorationNodeType() != ExplorationNode.ExplorationNodeType.Predetermined) {
                    dynamicListCount++;
                }
            }

            // Draws events into output.dynamicEventsList rather than onto nodes; outside test
            // adventures the picked ids go into output.usedEventsList.
            fillArrayWithEvents(dynamicFill, output.usedEventsList, output.dynamicEventsList, dynamicListCount, random);

            if (!adventure.isTestAdventure) {
                // Fifteen random picks that carry both flags; repeats are possible and the picks
                // are not recorded as used.
                fillArrayWithEvents(output.jeepBackupList, 15,
                        EventsGroupingEntry.EventFlag.NoJeepExclusive, EventsGroupingEntry.EventFlag.Boring);
            }

            // Final pass in nodes order. output.slots and output.nodes are appended together, so
            // the same index refers to a node and its slot.
            for (int i = 0; i < nodes.size; i++) {
                ExplorationNode node = nodes.get(i);
                RoomModuleSlotData slot = nodeToSlot.get(node);
                ExplorationEvent event = node.getEvent();

                if (event != null) {
                    // getEvent hands out unseeded clones, so node events get their seed here.
                    event.seed(random);
                    output.usedEventsList.add(event.eventId);

                    // setup event map location
                    String randomEventLocation = selectRandomEventLocation(event.eventLocationGroup, adventure.mapTokenGroupId, random);
                    // A found location also fixes the slot's module through its short name; the
                    // location, which may be null, is stored on the node either way.
                    if (randomEventLocation != null) {
                        slot.presetModulePath = Graphics.assets.moduleGroups.getModulePathByShortName(RoomModuleSlotType.ExplorationEvent.serializeName(), randomEventLocation);
                    }
                    node.setEventLocation(randomEventLocation);

                    // setup exploration story event
                    Queries.exploration.setupEvent(event, node.getSector(), random, adventure);

                    // If several nodes hold a Start event, the last one in nodes order becomes
                    // firstNode.
                    if (event.eventType == ExplorationEvent.ExplorationEventType.Start) {
                        firstNode = i;
                    }
                } else {
                    // Nodes without an event still get a location, drawn from the Oasis location
                    // group.
                    String randomEventLocation = selectRandomEventLocation("Oasis", adventure.mapTokenGroupId, random);
                    if (randomEventLocation != null) {
                        slot.presetModulePath = Graphics.assets.moduleGroups.getModulePathByShortName(RoomModuleSlotType.ExplorationEvent.serializeName(), randomEventLocation);
                    }
                    node.setEventLocation(randomEventLocation);

                }

                output.slots.add(slot);
                output.nodes.add(node);
            }

            // Fail events are drawn after the map events and are not added to usedEventsList.
            output.outOfFuelEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.OutOfFuel, random);
            output.teamDiedEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.TeamDied, random);

            output.helpNeededEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.HelpNeeded, random);
            output.rescueNeededEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.RescueNeeded, random);

            // The help event's id decides which pair of follow-up fail events is used: ids
            // containing Fenrir take the Fenrir flags, all others the Donut flags.
            if (output.helpNeededEvent.eventId.contains("Fenrir")) {
                output.helpDiedEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.FenrirDied, random);
                output.teamDiedDogEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.TeamDiedFenrir, random);
            } else {
                output.helpDiedEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.DonutDied, random);
                output.teamDiedDogEvent = getFailEventFromGroup(EventsGroupingEntry.EventFlag.TeamDiedDonut, random);
            }

            // Falls back to the first node so that output.firstNode is still set; nodes must then
            // hold at least one node.
            if (firstNode < 0) {
                PulpHero.log.error("No node of event type 'Start' found");
                firstNode = 0;
            }

        encounterCount = 0;
        // Counts Encounter events on non-dynamic nodes; getEvent() is dereferenced directly, so
        // these nodes are expected to carry an event by now.
        for (ExplorationNode node : output.nodes) {
            if (node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic) {
                continue;
            }
            if (node.getEvent().eventType == ExplorationEvent.ExplorationEventType.Encounter) {
                encounterCount++;
            }
        }
        PulpHero.log.info("Encounter count post generation {}", encounterCount);

            output.firstNode = nodes.get(firstNode);
            // Hands output.seed to random.getSeed once all draws of this run are done.
            random.getSeed(output.seed);

            // log the generated event lists
            PulpHero.log.info("=== map generator pre-determined list =====================================================");

            // Logs each output node in index order, marking dynamic nodes and NoJeep events.
            for (int i = 0; i < output.nodes.size; i++) {
                ExplorationNode node = output.nodes.get(i);

                if (node.getExplorationNodeType() == ExplorationNode.ExplorationNodeType.Dynamic) {
                    PulpHero.log.info("Event {}: DYNAMIC", i);
                } else {
                    if (node.getEvent().flags.contains(EventsGroupingEntry.EventFlag.NoJeep, false)) {
                        PulpHero.log.info("Event {}: {} (NoJeep)", i, node.getEvent().eventId);
                    } else {
                        PulpHero.log.info("Event {}: {}", i, node.getEvent().eventId);
                    }
                }
            }

            PulpHero.log.info("=== map generator dynamic list =====================================================");
            int noJeepCounter = 0;
            for (int i = 0; i < output.dynamicEventsList.size; i++) {
                ExplorationEvent event = output.dynamicEventsList.get(i);
                output.usedEventsList.add(event.eventId);

                // add the dynamic events to used events so you cannot come across them anywhere else
                if (event.flags.contains(EventsGroupingEntry.EventFlag.NoJeep, false)) {
                    PulpHero.log.info("Event {}: {} (NoJeep)", i, event.eventId);
                } else {
                    PulpHero.log.info("Event {}: {}", i, event.eventId);
                }

                // Counts the dynamic events flagged NoJeep for the summary line.
                if (event.flags.contains(EventsGroupingEntry.EventFlag.NoJeep, false)) {
                    noJeepCounter++;
                }
            }
            PulpHero.log.info("No Jeep Events Number: {}", noJeepCounter);
            PulpHero.log.info("==================================================================================");
    }

    /**
     * Collects into the shared tmpSlots every parent slot whose sectorFlags mark the given type;
     * the order follows the map's iteration order.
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
     * Pools the nodes of all sectors flagged with type, then drops each node whose slot is not of
     * slotType. The i-- after removeIndex stops the scan from skipping the element that moves into
     * the freed place. Returns tmpNodes, so callers copy it.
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
     * Weighted pick from the table that setupGenerator built; a null result is logged and returned
     * as it is.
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
     * Finds border nodes for battle events. In the sector of each Battle-flagged generator slot, a
     * node is taken for each neighbour in another sector, unless that neighbour holds a Start
     * event. The result is tmpNodes.
     */
    private Array<ExplorationNode> findConnectionPoints() {
        tmpNodes.clear();

        for (Slot slot : generatorSlots) {
            if (!slot.sectorFlags.get(SectorConfiguration.SectorConfigurationType.Battle, false)) {
                // only look for encounter setups where it is actually allowed
                continue;
            }

            Array<ExplorationNode> nodes = nodesBySector.get(slot.originRoom);
            for (ExplorationNode node : nodes) {
                for (ExplorationNode connectedNode : node.getConnectedNodes()) {
                    if (connectedNode.getSector() != node.getSector() &&
                            (connectedNode.getEvent() == null || connectedNode.getEvent().eventType != ExplorationEvent.ExplorationEventType.Start)) {
                        tmpNodes.add(node);
                    } 
                }
            }
        }

        return tmpNodes;
    }

    /**
     * Adds requiredTotalCount events for one configuration: first each Required group's number of
     * picks, then the rest spread over the Fill groups by getFillGroupsData. Example: a total of
     * 10 with Required groups asking for 2 leaves 8 for the Fill groups; with no Fill group, only
     * the 2 required events are added.
     */
    private void fillArrayWithEvents(SectorConfiguration sectorConfiguration, Array<String> globalEventFilter,
                                     Array<ExplorationEvent> eventsList, int requiredTotalCount, RandomNumbers random) {
        int requiredCount = 0;
        for (int j = 0; j < sectorConfiguration.groups.size; j++) {
            EventsGroupConfiguration groupConfig = sectorConfiguration.groups.get(j);
            if (groupConfig.type == EventsGroupConfiguration.FillStrategy.Required) {
                for (int k = 0; k < groupConfig.number; k++) {

                    // The filtered list is rebuilt for each pick so that ids the previous pick
                    // added to globalEventFilter are excluded.
                    Array<EventsGroupingEntry> events = getEventsListFiltered(globalEventFilter, groupConfig);
                    // Passes null for the used ids, so only the recruiter blacklist filters
                    // further; globalEventFilter has already been applied.
                    EventsGroupingEntry entry = getEventsGroupEntry(null, groupConfig, events);

                    ExplorationEvent event = getEvent(entry.eventId, random);
                    event.seed(random);

                    eventsList.add(event);
                    requiredCount++;

                    if (!isTestAdventure) {
                        globalEventFilter.add(entry.eventId);
                    }
                }
            }
        }

        requiredTotalCount -= requiredCount;

        Array<EventsGroupConfiguration> fillGroups = new Array<>();
        int[] fillGroupCount = getFillGroupsData(sectorConfiguration, requiredTotalCount, fillGroups);

        if (fillGroupCount != null) {
            for (int j = 0; j < fillGroups.size; j++) {
                EventsGroupConfiguration groupConfig = fillGroups.get(j);

                int groupCount = fillGroupCount[j];

                for (int k = 0; k < groupCount; k++) {
                    Array<EventsGroupingEntry> events = getEventsListFiltered(globalEventFilter, groupConfig);
                    EventsGroupingEntry entry = getEventsGroupEntry(null, groupConfig, events);

                    ExplorationEvent event = getEvent(entry.eventId, random);
                    event.seed(random);

                    eventsList.add(event);

                    if (!isTestAdventure) {
                        globalEventFilter.add(entry.eventId);
                    }
                }
            }
        }
    }


    /**
     * Draws number entries carrying all of eventFlags for the adventure, with repeats possible;
     * the clones are added unseeded. Reads the config and random fields.
     */
    private void fillArrayWithEvents(Array<ExplorationEvent> events, int number, EventsGroupingEntry.EventFlag... eventFlags) {
        Array<EventsGroupingEntry> eventsEntries =  PulpHero.eventsGrouping.getEventsWithFlags(
                config.adventureEventFlag, EventsGroupConfiguration.FlagsMode.And, null, eventFlags);

        for (int i = 0; i < number; i++) {
            EventsGroupingEntry entry = random.nextInArray(eventsEntries);
            ExplorationEvent event = ExplorationEvents.findEventCloned(entry.eventId);

            events.add(event);
        }
    }

    /**
     * Returns the events that match the group's flags, minus every id in globalEventFilter and its
     * variations. Throws when nothing matches at all; if the filtering empties the list, the
     * unfiltered list is used again, so repeats win over failure.
     */
    private Array<EventsGroupingEntry> getEventsListFiltered(Array<String> globalEventFilter, EventsGroupConfiguration groupConfig) {
        Array<EventsGroupingEntry> events = PulpHero.eventsGrouping.getEventsWithFlags(
                config.adventureEventFlag, groupConfig.flagsMode, EventsGroupingEntry.EventFlag.NoJeepExclusive, groupConfig.flags);

        if (events.size == 0) {
            PulpHero.log.info("No events with flags matching flags found {}", (Object) groupConfig.flags);
            throw new GdxRuntimeException("No events with flags matching flags found.");
        }

        for (String eventId : globalEventFilter) {
            removeEventIdFromList(eventId, events, true);
        }

        if (events.size == 0) {
            PulpHero.log.info("Had to refill events bucket in order to have any events to pick from.");
            events.addAll(PulpHero.eventsGrouping.getEventsWithFlags(config.adventureEventFlag, groupConfig.flagsMode,
                    EventsGroupingEntry.EventFlag.NoJeepExclusive, groupConfig.flags));
        }
        return events;
    }

    /**
     * Removes entries equal to eventId and, when checkVariations is set, every variation entry
     * whose id contains eventId minus its last two characters. Example: Cave_01 gives Cave_, which
     * removes the variations Cave_02 and Cave_03 but keeps a non-variation Cave_04. The test is
     * contains, not a prefix test, so DeepCave_02 matches as well.
     */
    private void removeEventIdFromList(String eventId, Array<EventsGroupingEntry> events, boolean checkVariations) {
        for (int i = 0; i < events.size; i++) {
            EventsGroupingEntry entry = events.get(i);
            if (eventId.equals(entry.eventId)) {
                events.removeIndex(i--);
            } else if (checkVariations) {
                if (entry.isVariation) {
                    String variationRemovedId = eventId.substring(0, eventId.length() - 2);
                    if (entry.eventId.contains(variationRemovedId)) {
                        events.removeIndex(i--);
                    }
                }
            }
        }
    }

    /**
     * Assigns events to the empty nodes of one set of sector nodes. If the configuration has any
     * Group entries, only those are used: a random number of weighted group drops, each placed on
     * a random empty node, and then the method returns. Otherwise Required groups place their
     * number of events and Fill groups share the nodes still empty. sectorNodes is edited in
     * place, and events are attached unseeded.
     */
    private void fillNodesWithEvents(SectorConfiguration sectorConfiguration, Array<String> globalUsedEvents,
                                     Array<ExplorationNode> sectorNodes, RandomNumbers random, boolean preventSameEntryDrop) {
        int requiredCount = 0;
        EventsGroupingEntry.EventFlag adventureFlag = config.adventureEventFlag;

        // Test adventures take start and end events from the Adventure01 set; the other fills keep
        // the adventure's own flag.
        if (isTestAdventure && (sectorConfiguration.type == SectorConfiguration.SectorConfigurationType.Start ||
                sectorConfiguration.type == SectorConfiguration.SectorConfigurationType.End)) {
            adventureFlag = EventsGroupingEntry.EventFlag.Adventure01;
        }

        PulpHero.log.info("Filling {} nodes with config {} (not all may be filled)", sectorNodes.size, sectorConfiguration.type);

        // Only Group-strategy entries go into this table; if it stays empty, the method takes the
        // Required and Fill path below.
        LootTable<EventsGroupConfiguration> groupDrop = new LootTable<>(true);

        for (int j = 0; j < sectorConfiguration.groups.size; j++) {
            EventsGroupConfiguration groupConfig = sectorConfiguration.groups.get(j);
            if (groupConfig.type == EventsGroupConfiguration.FillStrategy.Group) {
                groupDrop.addDrop(groupConfig, groupConfig.dropWeight, groupConfig.number);
            }
        }

        if (groupDrop.getLootTableEntries().size > 0) {
            // Throws up front if there are fewer empty nodes than requested drops; a node listed
            // twice in sectorNodes counts twice.
            int dropNumber = random.nextInt(sectorConfiguration.minNumber, sectorConfiguration.maxNumber);
            int availableCount = getAvailableNodesCount(sectorNodes);
            if (availableCount < dropNumber) {
                throw new GdxRuntimeException("Not enough nodes available to fill with group type " + sectorConfiguration.type);
            }

            Array<Integer> sectorDrops = new Array<>();
            for (int i = 0; i < dropNumber; i++) {
                EventsGroupConfiguration groupConfig = groupDrop.evaluate();
                Array<EventsGroupingEntry> events = PulpHero.eventsGrouping.getEventsWithFlags(
                        adventureFlag, EventsGroupConfiguration.FlagsMode.And,
                        EventsGroupingEntry.EventFlag.NoJeepExclusive, groupConfig.flags);

                if (events.size == 0) {
                    PulpHero.log.info("No events with flags matching flags found {}", (Object) groupConfig.flags);
                    throw new GdxRuntimeException("No events with matching flags found ");
                }

                // With preventMultiSpawn, sectorDrops lists the sectors that already got a drop
                // and getRandomEmptyNode skips them, so each sector gets at most one group event
                // from this call. Running out of nodes ends the drops early.
                ExplorationNode node = getRandomEmptyNode(sectorNodes, random, sectorDrops);
                if (node == null) {
                    PulpHero.log.info("Couldn't distribute enough group events, no more suitable events found.");
                    break;
                }

                // Passing globalUsedEvents removes ids already used anywhere, unless this is a
                // test adventure.
                EventsGroupingEntry entry = getEventsGroupEntry(globalUsedEvents, groupConfig, events);

                if (sectorConfiguration.preventMultiSpawn) {
                    sectorDrops.add(node.getSector());
                }

                // Removing the picked node's neighbours keeps group events from landing next to
                // each other. This edits the caller's array in place. Transition sectors pass a
                // copy of their nodesBySector list, so later lookups see the full sector.
                for (ExplorationNode connectedNode : node.getConnectedNodes()) {
                    sectorNodes.removeValue(connectedNode, true);
                }

                ExplorationEvent event = getEvent(entry.eventId, random);

                node.setEvent(event);
                node.setExplorationNodeType(ExplorationNode.ExplorationNodeType.Predetermined);

                if (preventSameEntryDrop) {
                    globalUsedEvents.add(entry.eventId);
                }

                // Points of interest are marked only in Special sectors, and only when the group's
                // first flag is Special.
                if (sectorConfiguration.type == SectorConfiguration.SectorConfigurationType.Special &&
                        groupConfig.flags[0] == EventsGroupingEntry.EventFlag.Special) {
                    node.setIsPointOfInterest(true);
                }

                PulpHero.log.info("Set node [{},{}] to {}, type {}", node.getTileBounds().orig.x, node.getTileBounds().orig.y,
                        entry.eventId, event.eventType);
            }

            // Required and Fill groups are never used for a configuration that has Group entries.
            return;
        }

        for (int j = 0; j < sectorConfiguration.groups.size; j++) {
            EventsGroupConfiguration groupConfig = sectorConfiguration.groups.get(j);

            if (groupConfig.type == EventsGroupConfiguration.FillStrategy.Required) {
                // Fetched once per Required group; getEventsGroupEntry trims this same list on
                // each pick, so its removals carry over to the group's next pick.
                Array<EventsGroupingEntry> events = PulpHero.eventsGrouping.getEventsWithFlags(
                        adventureFlag, EventsGroupConfiguration.FlagsMode.And,
                        EventsGroupingEntry.EventFlag.NoJeepExclusive, groupConfig.flags);

                if (events.size == 0) {
                    PulpHero.log.info("No events with flags matching flags found {}", (Object) groupConfig.flags);
                    throw new GdxRuntimeException("No events with matching flags found ");
                }

                // 1 node = 1 event min
                int availableCount = getAvailableNodesCount(sectorNodes);
                // A shortage is only logged; the loop below stops as soon as no empty node is
                // left.
                if (availableCount < groupConfig.number) {
                    PulpHero.log.info("Not enough nodes available to fill with required events of group {}", (Object) groupConfig.flags);
                }

                Array<ExplorationNode> groupNodes = new Array<>();

                for (int k = 0; k < groupConfig.number; k++) {
                    ExplorationNode node = getRandomEmptyNode(sectorNodes, random, null);
                    if (node == null) {
                        break;
                    }

                    EventsGroupingEntry entry = getEventsGroupEntry(globalUsedEvents, groupConfig, events);

                    node.setEvent(getEvent(entry.eventId, random));
                    node.setExplorationNodeType(ExplorationNode.ExplorationNodeType.Predetermined);

                    PulpHero.log.info("Set node [{},{}] to {}", node.getTileBounds().orig.x, node.getTileBounds().orig.y, entry.eventId);
                    requiredCount++;
                    groupNodes.add(node);

                    if (preventSameEntryDrop) {
                        globalUsedEvents.add(entry.eventId);
                    }
                }
            }
        }

        PulpHero.log.info("Required count {}", requiredCount);
        // Every node still empty after the Required groups is divided among the Fill groups.
        int remainingNodesCount = getAvailableNodesCount(sectorNodes);
        PulpHero.log.info("Remaining sector nodes count {}/{}", remainingNodesCount, sectorNodes.size);

        Array<EventsGroupConfiguration> fillGroups = new Array<>();
        int[] fillGroupCount = getFillGroupsData(sectorConfiguration, remainingNodesCount, fillGroups);

        if (fillGroupCount != null) {
            for (int j = 0; j < fillGroups.size; j++) {
                EventsGroupConfiguration groupConfig = fillGroups.get(j);
                Array<EventsGroupingEntry> events = PulpHero.eventsGrouping.getEventsWithFlags(
                        adventureFlag, EventsGroupConfiguration.FlagsMode.And,
                        EventsGroupingEntry.EventFlag.NoJeepExclusive, groupConfig.flags);

                if (events.size == 0) {
                    PulpHero.log.info("No events with flags matching flags found {}", (Object) groupConfig.flags);
                    throw new GdxRuntimeException("No events with specified flags found ");
                }

                int groupCount = fillGroupCount[j];
                PulpHero.log.info("Filling sector nodes with {} events from group {}", groupCount, groupConfig.flags);
                for (int k = 0; k < groupCount; k++) {
                    // The counts from getFillGroupsData add up to the empty-node count taken
                    // above, one node per pick.
                    ExplorationNode node = getRandomEmptyNode(sectorNodes, random, null);

                    EventsGroupingEntry entry = getEventsGroupEntry(globalUsedEvents, groupConfig, events);

                    node.setEvent(getEvent(entry.eventId, random));
                    node.setExplorationNodeType(ExplorationNode.ExplorationNodeType.Predetermined);

                    PulpHero.log.info("Set node [{},{}] to {}", node.getTileBounds().orig.x, node.getTileBounds().orig.y, entry.eventId);

                    if (preventSameEntryDrop) {
                        globalUsedEvents.add(entry.eventId);
                    }
                }

                PulpHero.log.info("Remaining empty nodes: {}", getAvailableNodesCount(sectorNodes));
            }
        }
    }

    /**
     * Picks one entry from groupTable after removing entries from it in place. A group with a
     * Recruiter or Special flag drops recruiter entries for forbidden characters and, outside test
     * adventures, recruiter entries already used; its other entries are kept. Other groups drop
     * every used entry outside test adventures. usedEntriesInSector may be null to skip the
     * used-id check.
     */
    private EventsGroupingEntry getEventsGroupEntry(Array<String> usedEntriesInSector, EventsGroupConfiguration groupConfig, Array<EventsGroupingEntry> groupTable) {
        EventsGroupingEntry entry = null;
        boolean isRecruiterGroup = false;
        for (EventsGroupingEntry.EventFlag flag : groupConfig.flags) {
            if (flag == EventsGroupingEntry.EventFlag.Recruiter || flag == EventsGroupingEntry.EventFlag.Special) {
                isRecruiterGroup = true;
            }
        }

        if (isRecruiterGroup) {
            for (int i = 0; i < groupTable.size; i++) {
                EventsGroupingEntry event = groupTable.get(i);
                if (event.isFlagSet(EventsGroupingEntry.EventFlag.Recruiter)) {
                    if (forbiddenRecruiterIds.contains(extractCharacterIdFromEventId(event.eventId), false)) {
                        groupTable.removeIndex(i--);
                    } else if (!isTestAdventure) {
                        if (usedEntriesInSector != null && usedEntriesInSector.contains(event.eventId, false)) {
                            groupTable.removeIndex(i--);
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < groupTable.size; i++) {
                EventsGroupingEntry event = groupTable.get(i);
                if (!isTestAdventure) {
                    if (usedEntriesInSector != null && usedEntriesInSector.contains(event.eventId, false)) {
                        groupTable.removeIndex(i--);
                    }
                }
            }
        }

        // An emptied table is refilled with the full matching set under config.adventureEventFlag
        // and the group's flagsMode, so repeats replace a failure; only if that set is empty too
        // does the method return null.
        if (groupTable.size == 0) {
            PulpHero.log.info("No more drops left in {}, refilling.", (Object) groupConfig.flags);
            groupTable.addAll(PulpHero.eventsGrouping.getEventsWithFlags(
                    config.adventureEventFlag, groupConfig.flagsMode,
                    EventsGroupingEntry.EventFlag.NoJeepExclusive, groupConfig.flags));
        }

        if (groupTable.size > 0) {
            entry = groupTable.get(random.nextInt(0, groupTable.size - 1));

            // The picked recruiter's character is blacklisted so that no later recruiter event
            // offers the same character.
            if (isRecruiterGroup) {
                if (entry.isFlagSet(EventsGroupingEntry.EventFlag.Recruiter)) {
                    forbiddenRecruiterIds.add(extractCharacterIdFromEventId(entry.eventId));
                }
            }
        } else {
            PulpHero.log.info("Apparently we couldn't refill it after all. Probably crashing now.");
        }

        return entry;
    }

    /**
     * Collects the Fill groups into fillGroups, sorted by percentage from highest to lowest, and
     * returns one count per group in that order, or null when there are none. Counts start as
     * floor(remaining × percentage); each group whose rounded share is higher gets one more while
     * spare nodes last. Example: 7 nodes at 0.5, 0.3 and 0.2 give floors 3, 2, 1; 3.5 rounds to 4,
     * so the result is 4, 2, 1.
     */
    private int[] getFillGroupsData(SectorConfiguration sectorConfiguration, int remainingNodesCount, Array<EventsGroupConfiguration> fillGroups) {
        for (int j = 0; j < sectorConfiguration.groups.size; j++) {
            EventsGroupConfiguration groupConfig = sectorConfiguration.groups.get(j);

            if (groupConfig.type == EventsGroupConfiguration.FillStrategy.Fill) {
                fillGroups.add(groupConfig);
            }
        }

        if (fillGroups.size == 0) {
            return null;
        }

        fillGroups.sort((a, b) -> {
            if (a.percentage > b.percentage) return -1;
            if (a.percentage < b.percentage) return 1;
            return 0;
        });

        int fillTotals = 0;
        int[] fillGroupCount = new int[fillGroups.size];

        for (int j = 0; j < fillGroups.size; j++) {
            EventsGroupConfiguration groupConfig = fillGroups.get(j);
            int groupCount = MathUtils.floor(remainingNodesCount * groupConfig.percentage);
            fillGroupCount[j] = groupCount;
            fillTotals += groupCount;
        }

        int fillsRemaining = remainingNodesCount - fillTotals;

        for (int j = 0; j < fillGroups.size; j++) {
            EventsGroupConfiguration groupConfig = fillGroups.get(j);
            int groupCount = fillGroupCount[j];

            int roundedGroupCount = MathUtils.round(remainingNodesCount * groupConfig.percentage);
            if (groupCount != roundedGroupCount) {
                // not the same, group needs 1 more count
                if (fillsRemaining > 0) {
                    fillGroupCount[j]++;
                    fillsRemaining--;
                }
            }
        }

        int currentGroup = 0;
        // Hands out the nodes the percentages left over, from the first group round-robin, so when
        // the percentages add up to 1 or less the counts sum to remainingNodesCount. Example: 5
        // nodes and one group at 0.5 give floor 2, rounding adds 1, and this loop adds the last 2
        // for a total of 5.
        while (fillsRemaining > 0) {
            fillGroupCount[currentGroup++]++;
            fillsRemaining--;

            if (currentGroup == fillGroups.size) {
                currentGroup = 0;
            }
        }

        return fillGroupCount;
    }

    /**
     * Registers the node in nodes, nodeToSlot and the sector's node and slot lists, creating the
     * sector's lists on first use.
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
     * Removes the node from nodes, nodeToSlot and its sector's node list; slotsBySector keeps the
     * slot.
     */
    private void removeNode(ExplorationNode node) {
        nodes.removeValue(node, true);
        nodeToSlot.remove(node);

        int sector = node.getSector();
        nodesBySector.get(sector).removeValue(node, true);
    }

    /**
     * Returns a fresh, unseeded clone of the event; an unknown id throws instead of returning
     * null.
     */
    private ExplorationEvent getEvent(String eventId, RandomNumbers random) {
        ExplorationEvent event = ExplorationEvents.findEventCloned(eventId);
        if (event == null) {
            throw new GdxRuntimeException("No event found with id " + eventId);
        }
        return event;
    }

    /**
     * Graph node of the first slot in sector 0, or null when no slot is in sector 0.
     */
    private ExplorationMapGraphNode getFirstSlot(Array<RoomModuleSlotData> slots, ExplorationMapGraph graph) {
        for (RoomModuleSlotData slot : slots) {
            if (slot.sector == 0) {
                return graph.getNodeFromSlot(slot);
            }
        }

        return null;
    }

    /**
     * Graph node of the slot with the highest sector; the strict comparison keeps the earliest
     * slot on ties. slots must not be empty.
     */
    private ExplorationMapGraphNode getLastSlot(Array<RoomModuleSlotData> slots, ExplorationMapGraph grap) {
        RoomModuleSlotData bestSlot = slots.first();

        for (RoomModuleSlotData slot : slots) {
            if (slot.sector > bestSlot.sector) {
                bestSlot = slot;
            }
        }

        return grap.getNodeFromSlot(bestSlot);
    }

    /**
     * Counts the nodes that have at least one link.
     */
    private int getConnectedNodeCount(Array<ExplorationNode> nodes) {
        int connectedCount = 0;
        for (ExplorationNode node : nodes) {
            if (node.getConnectedNodes().size > 0) {
                connectedCount++;
            }
        }
        return connectedCount;
    }


    /**
     * True when the slot allows a connection in any direction.
     */
    private boolean isConnectable(RoomModuleSlotData slot) {
        for (boolean direction : slot.connectableDirections) {
            if (direction) return true;
        }

        return false;
    }

    /**
     * Counts the nodes that have no event; a node listed twice is counted twice.
     */
    private int getAvailableNodesCount(Array<ExplorationNode> nodes) {
        int availableCount = 0;

        for (int i = 0; i < nodes.size; i++) {
            ExplorationNode node = nodes.get(i);

            if (node.getEvent() == null) {
                availableCount++;
            }
        }

        return availableCount;

    }

    /**
     * Returns the shared tmpNodes, so the result changes on the next call to any method that
     * reuses it.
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
     * Every slot on the path must be in slots; a missing one gives an index of -1, and nodes.get
     * then throws.
     */
    private void connectNodesFromPath(Array<RoomModuleSlotData> slots, DefaultGraphPath<ExplorationMapGraphNode> path) {
        // Links each path node to the next one; the second condition stops before the last node.
        // Slot positions double as node indexes.
        for (int i = 0; i < path.nodes.size && i != path.nodes.size - 1; i++) {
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
     * Links the node to the node of each neighbouring slot, skipping neighbours that are not in
     * slots; each neighbour in slots needs a node in nodeToSlot, because findKey returns null
     * otherwise.
     */
    private void connectNodeToNeighbours(ExplorationNode node, Array<RoomModuleSlotData> slots, RandomNumbers random) {
        RoomModuleSlotData slot = nodeToSlot.get(node);

        for (RoomModuleSlotData neighbourSlot : slot.connectedSlots) {
            if (!slots.contains(neighbourSlot, true)) {
                continue;
            }

            ExplorationNode neighbourNode = nodeToSlot.findKey(neighbourSlot, true);
            node.connectTo(neighbourNode);
        }
    }

    /**
     * Removes slots.size × dropAmount slots, truncated, chosen at random and skipping required
     * ones; 10 slots at 0.25 drop 2. The loop ends only after that many non-required slots have
     * been removed.
     */
    private void randomizeSlots(Array<RoomModuleSlotData> slots, float dropAmount, RandomNumbers random) {
        int numberToDrop = (int) (slots.size * dropAmount);

        while (numberToDrop > 0) {
            RoomModuleSlotData slot = slots.get(random.nextInt(slots.size - 1));

            if (slot.required) continue;

            slots.removeValue(slot, true);
            numberToDrop--;
        }
    }

    /**
     * Test adventures draw fail events from the Adventure01 set. The matching list must not be
     * empty; the clone is seeded when it is found and is returned either way, possibly as null.
     */
    private ExplorationEvent getFailEventFromGroup(EventsGroupingEntry.EventFlag flag, RandomNumbers random) {
        Array<EventsGroupingEntry> events = PulpHero.eventsGrouping.getEventsWithFlags(
                isTestAdventure ? EventsGroupingEntry.EventFlag.Adventure01 : config.adventureEventFlag,
                EventsGroupConfiguration.FlagsMode.And, EventsGroupingEntry.EventFlag.NoJeepExclusive, flag);

        EventsGroupingEntry eventEntry = events.get(random.nextInt(0, events.size - 1));

        ExplorationEvent event = ExplorationEvents.findEventCloned(eventEntry.eventId);
        if (event != null) {
            event.seed(random);
        }

        return event;
    }

    /**
     * Takes the text after the last underscore as the character id, so ev_recruit_x7 gives x7; an
     * id without an underscore comes back whole because lastIndexOf returns -1.
     */
    private String extractCharacterIdFromEventId(String eventId) {
        int lastUnderscore = eventId.lastIndexOf("_");
        return eventId.substring(lastUnderscore + 1);
    }

    /**
     * Creates an empty weighted table for every SectorConfigurationType, all sharing random, then
     * adds each of the adventure's sectors to the table of its type with its dropWeight.
     */
    private void setupGenerator(Array<RoomModuleSlotData> slots, AdventureConfiguration adventure, RandomNumbers random) {
        int numberOfSectors = 0;
        for (RoomModuleSlotData slot : slots) {
            numberOfSectors = Math.max(slot.sector, numberOfSectors);
        }

        sectorConfigLootTables = new ObjectMap<>();

        for (SectorConfiguration.SectorConfigurationType type : SectorConfiguration.SectorConfigurationType.values) {
            LootTable<SectorConfiguration> lootTable = new LootTable<>(false, random);
            sectorConfigLootTables.put(type, lootTable);
        }

        for (int i = 0; i < adventure.sectors.size; i++) {
            SectorConfiguration sectorConfiguration = adventure.sectors.get(i);
            LootTable<SectorConfiguration> lootTable = sectorConfigLootTables.get(sectorConfiguration.type);

            lootTable.addDrop(sectorConfiguration, sectorConfiguration.dropWeight);
        }
    }

    /**
     * Picks a configuration from the sector's own table, logging and returning null when the table
     * is empty or yields null. The pick is then passed to manuallyReduce on every other sector's
     * table.
     */
    private <T> T getRandomConfigurationForSector(int sector, LootTable<T>[] lootTables, Class<T> type) {
        LootTable<T> lootTable = lootTables[sector];
        if (lootTable.getLootTableEntries().size == 0) {
            PulpHero.log.error("No " + type.getSimpleName() + " for sector " + sector + " found.");
            return null;
        }

        boolean conditionMet = false;

        T configuration = null;

        // The loop ends after one pass, because conditionMet is set right after any non-null pick.
        while (!conditionMet) {
            configuration = lootTable.evaluate();

            if (configuration == null) {
                PulpHero.log.error("No " + type.getSimpleName() + " for sector " + sector + " found.");
                break;
            }


            conditionMet = true;
            updateOtherLootTables(sector, lootTables, configuration);
        }

        return configuration;
    }

    private <T> void updateOtherLootTables(int exceptSector, LootTable<T>[] lootTables, T drop) {
        for (int i = 0; i < lootTables.length; i++) {
            if (i != exceptSector) {
                lootTables[i].manuallyReduce(drop);
            }
        }
    }

    /**
     * All nodes except the given one, nearest first by position distance; the result is tmpNodes.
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
     * Picks at random among nodes with no event whose sector is not in filterSectors, and returns
     * null when none qualify. contains with false compares by equals, so the boxed sector ints
     * match. nodes must not be tmpNodes itself, since tmpNodes is cleared first.
     */
    private ExplorationNode getRandomEmptyNode(Array<ExplorationNode> nodes, RandomNumbers random, Array<Integer> filterSectors) {
        tmpNodes.clear();
        for (ExplorationNode node : nodes) {
            if (node.getEvent() != null) continue;

            if (filterSectors != null && filterSectors.contains(node.getSector(), false)) continue;

            tmpNodes.add(node);
        }

        if (tmpNodes.size == 0) {
            return null;
        }

        int validNodeIndex = random.nextInt(tmpNodes.size - 1);
        return tmpNodes.get(validNodeIndex);
    }

}
