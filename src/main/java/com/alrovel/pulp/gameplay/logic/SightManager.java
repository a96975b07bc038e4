package com.alrovel.pulp.gameplay.logic;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

import java.util.Iterator;

/**
 * Responsible for keeping track of all currently visible entities to each party.
 */
public class SightManager {

    /**
     * Now is handled on the spot and never stored. None is written back once a rebuild has run,
     * and only NewFrame and NewTurn stay pending.
     */
    public static enum RebuildTiming {
        /** Rebuild immediately. */
        Now,
        /** Flag the rebuild to happen on the next frame. */
        NewFrame,
        /** Flag the rebuild to happen during the next turn update. */
        NewTurn,
        /** No rebuild pending. */
        None
    }

    private final GameScene scene;

    /**
     * Each of these maps gets its entry lazily, the first time a party or entity is asked for.
     * Getters hand out the stored arrays themselves, so rebuilds clear and refill them in place.
     */
    private ObjectMap<Entity, Array<Entity>> entityCanSeeEntities = new ObjectMap<Entity, Array<Entity>>();
    private ObjectMap<Party, Array<Entity>> partyCanSeeEntities = new ObjectMap<Party, Array<Entity>>();
    private ObjectMap<Party, Array<Entity>> partyHasSeenEntities = new ObjectMap<Party, Array<Entity>>();
    private ObjectMap<Party, Array<Entity>> partyHasSeenEntitiesFiltered = new ObjectMap<Party, Array<Entity>>();
    private ObjectMap<Party, Array<Sighting>> lastTurnSightings = new ObjectMap<Party, Array<Sighting>>();

    // Pending rebuild requests
    private ObjectMap<Party, RebuildTiming> partyStatus = new ObjectMap<Party, RebuildTiming>();
    private ObjectMap<Entity, RebuildTiming> entityStatus = new ObjectMap<Entity, RebuildTiming>();


    public SightManager(GameScene scene) {
        this.scene = scene;
    }



    /**
     * A None timing does nothing. A second request for the same entity replaces the pending
     * timing, so NewTurn after NewFrame leaves only NewTurn.
     */
    public void queueEntitySightUpdate(Entity entity, RebuildTiming timing) {
        if (timing == RebuildTiming.Now) {
            rebuildEntitySight(entity);
        }
        else if (timing == RebuildTiming.NewFrame) {
            entityStatus.put(entity, timing);
        }
        else if (timing == RebuildTiming.NewTurn) {
            entityStatus.put(entity, timing);
        }
    }


    public void queuePartySightUpdate(Party party, RebuildTiming timing) {
        if (timing == RebuildTiming.Now) {
            // Party sight must be rebuilt before historic sight, because the historic pass reads
            // the fresh party sight.
            rebuildPartySight(party);
            rebuildHistoricSight(party);
        }
        else if (timing == RebuildTiming.NewFrame) {
            partyStatus.put(party, timing);
        }
        else if (timing == RebuildTiming.NewTurn) {
            partyStatus.put(party, timing);
        }
    }



    public void queueAllPartySightUpdate(RebuildTiming timing) {
        for (int i = 0; i < scene.simulation.getParties().size; i++) {
            Party party = scene.simulation.getParties().get(i);
            queuePartySightUpdate(party, timing);
        }
    }



    /**
     * Rebuilds the dropzone for the relevant party
     * @param party The party which has been deployed.
     * @param dropzone The tiles the party's sight is computed from.
     */
    public void forceRebuildDropZoneSight(Party party, Array<IntVector2> dropzone) {

        // Build up a dummy canSeeEnemies list
        Array<Entity> partySight = partyCanSeeEntities.get(party);
        if (partySight == null) {
            partySight = new Array<Entity>();
            partyCanSeeEntities.put(party, partySight);
        }
        // The stored array is refilled rather than replaced, so holders of an earlier reference
        // see the dropzone result.
        partySight.clear();

        Array<Party> parties = Queries.simulation.getParties();
        for (int i = 0; i < parties.size; i++) {

            Party other = parties.get(i);
            if (party == other) continue;

            // Note -- a player can always see his allies' actions.
            if (party.player.playerType == Player.PlayerType.Human && other.player.playerType == Player.PlayerType.FriendlyAI) {
                // Allies of a human player are added whole, with no line-of-sight test and without
                // setting the uncovered flag.
                partySight.addAll(other.getMembers());
                continue;
            }

            // Any entity visible from a dropzone tile becomes visible to the party
            for (IntVector2 tile : dropzone) {
                for (Entity targetMember : other.getMembers()) {
                    if (Queries.tiles.canTileSeeTile(tile.x, tile.y, targetMember.tileX, targetMember.tileY)) {
                        // Several dropzone tiles can see the same target, so duplicates are
                        // skipped by identity and each target is uncovered once.
                        if (!partySight.contains(targetMember, true)) {
                            partySight.add(targetMember);
                            targetMember.setHasBeenUncovered(true);
                        }
                    }
                }
            }
        }

        // As a result of the deployment, the party has uncovered new stuff in its historic sight!
        rebuildHistoricSight(party);
    }


    /**
     * Iterates through all queued rebuild actions, and performs the rebuild if a matching timing was requested.
     * @param timing The timing whose queued rebuilds should be performed.
     * @return {@code true} IFF at least one rebuilt was performed.
     */
    public boolean notifyForRebuild(RebuildTiming timing) {

        // Stored entries are never removed. Each rebuild puts None back under a key that already
        // exists, which changes the value but not the map's keys.
        boolean didRebuild = false;

        // Check the individual entities
        Iterator iterator1 = entityStatus.iterator();
        // Entity rebuilds all run before party rebuilds.
        while (iterator1.hasNext()) {
            ObjectMap.Entry<Entity, RebuildTiming> entry = (ObjectMap.Entry<Entity, RebuildTiming>) iterator1.next();
            if (entry.value == timing) {
                didRebuild = true;
                rebuildEntitySight(entry.key);
            }
        }

        // Check the per party ones
        Iterator iterator2 = partyStatus.iterator();
        while (iterator2.hasNext()) {
            ObjectMap.Entry<Party, RebuildTiming> entry = (ObjectMap.Entry<Party, RebuildTiming>) iterator2.next();
            if (entry.value == timing) {
                didRebuild = true;
                rebuildPartySight(entry.key);
                rebuildHistoricSight(entry.key);
            }
        }

        return didRebuild;
    }



    /**
     * Rebuilds what an individual entity can currently see.
     */
    private void rebuildEntitySight(Entity entity) {
        // Build up a list of currently visible enemies
        Array<Entity> entitySight = entityCanSeeEntities.get(entity);
        if (entitySight == null) {
            entitySight = new Array<Entity>();
            entityCanSeeEntities.put(entity, entitySight);
        }
        // The clear comes first, so a dead entity is left with an empty sight list.
        entitySight.clear();

        if (entity.state == Entity.EntityState.Dead) {
            PulpHero.log.error("CurrentEntity is a dead entity, check it out please!");
            entityStatus.put(entity, RebuildTiming.None);
            return;
        }


        Array<Party> parties = Queries.simulation.getParties();
        for (int i = 0; i < parties.size; i++) {
            Party party = parties.get(i);
            if (party == entity.party) continue;

            // Note -- a player can always see his allies' actions.
            if (entity.party.player.playerType == Player.PlayerType.Human && party.player.playerType == Player.PlayerType.FriendlyAI) {
                entitySight.addAll(party.getMembers());
                continue;
            }

            for (Entity targetMember : party.getMembers()) {
                if (Queries.entities.canEntitySeeEntity(entity, targetMember)) {
                    entitySight.add(targetMember);
                }
            }
        }

        entityStatus.put(entity, RebuildTiming.None);
    }



    /**
     * Rebuilds what an entire party can currently see.
     * Also updates the party's sightings.
     */
    private void rebuildPartySight(Party party) {

        // Build up a list of currently visible enemies
        Array<Entity> partySight = partyCanSeeEntities.get(party);
        if (partySight == null) {
            partySight = new Array<Entity>();
            partyCanSeeEntities.put(party, partySight);
        }
        // The old contents are copied before clearing, so entities that have just left sight can
        // still be found.
        Array<Entity> previousSight = new Array<Entity>(partySight);
        partySight.clear();

        Array<Party> parties = Queries.simulation.getParties();
        for (int i = 0; i < parties.size; i++) {

            Party other = parties.get(i);
            if (party == other) continue;

            // Note -- a player can always see his allies' actions.
            if (party.player.playerType == Player.PlayerType.Human && other.player.playerType == Player.PlayerType.FriendlyAI) {
                partySight.addAll(other.getMembers());
                continue;
            }

            for (Entity sourceMember : party.getMembers()) {
                for (Entity targetMember : other.getMembers()) {
                    if (Queries.entities.canEntitySeeEntity(sourceMember, targetMember)) {
                        // More than one member may see the same target, so it is added only once.
                        if (!partySight.contains(targetMember, true)) {
                            partySight.add(targetMember);
                        }
                    }
                }
            }
        }

        // Record sightings for entities currently in sight.
        for (Entity entity : partySight) {
            addOrEditSighting(party, entity);
            entity.setHasBeenUncovered(true);
        }


        // Update sightings for entities that have left sight.
        for (Entity previous : previousSight) {
            if (!partySight.contains(previous, true)) {
                addOrEditSighting(party, previous);
            }
        }

        partyStatus.put(party, RebuildTiming.None);
    }





    /**
     * Sightings are matched by entity identity, with at most one per entity in a party's list.
     */
    private void addOrEditSighting(Party party, Entity entity) {
        Array<Sighting> sightings = getLastTurnSightings(party);

        // Retrieve sighting
        Sighting sighting = null;
        for (int i = 0; i < sightings.size; i++) {
            Sighting other = sightings.get(i);
            if (other.entity == entity) {
                sighting = other;
                break;
            }
        }

        Sighting.SightingType type = Queries.simulation.determineSightingType(entity);

        // Add new sighting
        if (sighting == null) {
            // A new sighting starts at the entity's tile with direction 0.
            sighting = new Sighting(entity, type);
            sightings.add(sighting);
        }
        // Edit existing sighting
        else {
            // The direction is taken from the old sighting point to the new tile before the point
            // is overwritten. For example, a sighting at (2,3) for an entity now at (4,3) gets the
            // direction from (2,3) to (4,3) and then moves to (4,3).
            int direction = Queries.tiles.getTileDirection(sighting.sightingPoint.x, sighting.sightingPoint.y, entity.tileX, entity.tileY);
            sighting.type = type;
            sighting.sightingPoint.set(entity.tileX, entity.tileY);
            sighting.direction = direction;
        }
    }





    private void rebuildHistoricSight(Party party) {
        // Load existing historic sight
        Array<Entity> historicSight = getHistoricSight(party);
        // Load existing historic sight filtered
        Array<Entity> historicSightFiltered = getHistoricSightFiltered(party);
        // Load existing party sight
        Array<Entity> partySight = getPartySight(party);

        // Historic sight is only retained for the party whose turn it currently is.
        if (Queries.simulation.getCurrentParty() != party) {
            // For any party but the current one, historic sight is reduced to exactly what it sees
            // now. The arrays fetched above are the same objects, so they stay valid after the
            // clear.
            clearHistoricSight(party);
        }

        // For entities currently in sight, add newly seen entities into historicSight.
        for (Entity entity : partySight) {
            if (!historicSight.contains(entity, true))
                historicSight.add(entity);
        }

        // The filtered list is an element-by-element copy of historic sight, kept as a separate
        // array.
        historicSightFiltered.clear();
        for (Entity entity : historicSight) {
            historicSightFiltered.add(entity);
        }
    }


    /**
     * Fully clear this party's historic sight.
     */
    public void clearHistoricSight(Party party) {
        Array<Entity> historicSight = getHistoricSight(party);
        historicSight.clear();
    }



    /**
     * Clear this party's last turn's sightings, and rebuild the sighting list from its current sight.
     * @param party Your party.
     */
    public void clearOldLastTurnSightings(Party party) {
        Array<Sighting> lastTurnSightings = getLastTurnSightings(party);
        Array<Entity> partySight = getPartySight(party);

        // Once the list is cleared, every call below adds a fresh sighting, with its direction at
        // 0.
        lastTurnSightings.clear();
        for (Entity entity : partySight) {
            addOrEditSighting(party, entity);
        }
    }



    /**
     * Only the historic lists are changed. The filtered copies keep the entity until that party's
     * next historic rebuild.
     */
    public void removeFromHistoricSight(Entity entity) {
        // Remove the entity from every party's historic sight
        Iterator<ObjectMap.Entry<Party, Array<Entity>>> iterator = partyHasSeenEntities.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<Party, Array<Entity>> entry = iterator.next();
            entry.value.removeValue(entity, true);
        }
    }


    public void flagEntityAsMoved(Entity entity) {
        Array<Entity> historicVisibility;
        Array<Party> parties = Queries.simulation.getParties();

        for (Party party : parties) {
            // Parties are compared by player, so every party owned by the mover's player is
            // skipped, not just its own.
            if (party.player == entity.party.player) continue;

            historicVisibility = partyHasSeenEntities.get(party);
            if (historicVisibility == null) {
                historicVisibility = new Array<Entity>();
                partyHasSeenEntities.put(party, historicVisibility);
            }
            else {
                // The moved entity drops out of other parties' historic sight until they see it
                // again. A party with no list yet gets an empty one.
                historicVisibility.removeValue(entity, true);
            }
        }
    }


    public Array<Entity> getEntitySight(Entity entity) {
        // Null gives null. Any other entity gets its stored list, and one is created if missing.
        if (entity == null) return null;
        Array<Entity> entitySight = entityCanSeeEntities.get(entity);
        if (entitySight == null) {
            entitySight = new Array<Entity>();
            entityCanSeeEntities.put(entity, entitySight);
        }
        return entitySight;
    }


    public Array<Entity> getPartySight(Party party) {
        Array<Entity> partySight = partyCanSeeEntities.get(party);
        if (partySight == null) {
            partySight = new Array<Entity>();
            partyCanSeeEntities.put(party, partySight);
        }
        return partySight;
    }


    public Array<Entity> getHistoricSight(Party party) {
        Array<Entity> historicSight = partyHasSeenEntities.get(party);
        if (historicSight == null) {
            historicSight = new Array<Entity>();
            partyHasSeenEntities.put(party, historicSight);
        }
        return historicSight;
    }


    public Array<Entity> getHistoricSightFiltered(Party party) {
        Array<Entity> historicSightFiltered = partyHasSeenEntitiesFiltered.get(party);
        if (historicSightFiltered == null) {
            historicSightFiltered = new Array<Entity>();
            partyHasSeenEntitiesFiltered.put(party, historicSightFiltered);
        }
        return historicSightFiltered;
    }



    public Array<Sighting> getLastTurnSightings(Party party) {
        Array<Sighting> sightings = lastTurnSightings.get(party);
        if (sightings == null) {
            sightings = new Array<Sighting>();
            lastTurnSightings.put(party, sightings);
        }
        return sightings;
    }





    /**
     * The direction stays 0 until the sighting is first edited by addOrEditSighting.
     */
    public static class Sighting {
        public static enum SightingType {
            SneakSight,
            WalkSight,
            SidestepSight
        }

        public Entity entity;
        public SightingType type;
        public IntVector2 sightingPoint = new IntVector2();
        public int direction;

        public Sighting(Entity entity, SightingType type) {
            this.entity = entity;
            this.type = type;
            sightingPoint.set(entity.tileX, entity.tileY);
        }
    }

}
