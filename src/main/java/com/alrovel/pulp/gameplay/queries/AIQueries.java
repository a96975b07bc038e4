package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.ai.AITeamCombatData;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;

/**
 * The collections below are reused across calls and returned directly, so each result is only
 * valid until the next call that fills it. analyzeSightings and getEnemyDisappearPOIs share
 * tmpPOI, so calling either one clears what the other returned.
 */
public class AIQueries extends BaseQueries {

    private Array<Node> tmpDecisions = new Array<>();
    private ObjectMap<Entity, IntVector2> tmpVantagePoints = new ObjectMap<>();
    private Array<PointOfInterest> tmpPOI = new Array<>();
    private Array<Entity> tmpEntities = new Array<>();

    /**
     * Find a point that the entity can move to where it can attack the specified target.
     * @param source The entity that attacks the target.
     * @param target The entity to be attacked.
     * @return The vantage point from which the entity can attack the target.
     */
    public IntVector2 getVantagePointFor(Entity source, Entity target) {

        IntVector2 closestFreeTile = Queries.tiles.getClosestFreeTile(source.tileX, source.tileY, target.tileX, target.tileY);
        Array<IntVector2> path = Queries.tiles.getPath(source.type, source.tileX, source.tileY, closestFreeTile.x, closestFreeTile.y,  source.canCoverJump);
        // Without a path there is no vantage point. getVantagePointsFor skips targets that return
        // null.
        if (path == null) {
            PulpHero.log.debug("Reminder for Marta to improve this.");
            return null;
        }
        IntVector2 attackableTile = null;
        // This walks from the path's end towards index 1 and never checks index 0. It keeps
        // overwriting and does not break, so the result is the qualifying tile with the lowest
        // index. Example: on a 5-tile path where tiles 2 and 4 can hit the target, tile 2 is
        // returned. It returns null if no tile qualifies.
        for (int i=path.size-1; i>0; i--) {
            IntVector2 tile = path.get(i);
            if(Queries.entities.canTileAttackTile(tile.x, tile.y, target.tileX, target.tileY, source.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
                attackableTile = tile;
            }
        }
        return attackableTile;
    }

    /**
     * Gets the closest vantage point from which the given entity can attack an enemy entity in sight.
     * @param source The entity that attacks.
     * @return The target mapped to the vantage point from which the entity can attack it.
     */
    public ObjectMap<Entity, IntVector2> getVantagePointsFor(Entity source) {
        // This is cleared on every call, so the returned map holds at most one target, mapped to
        // its nearest vantage point.
        tmpVantagePoints.clear();
        Array<Entity> partySight = Queries.simulation.getPartySight(source.party, false);
        IntVector2 closest = null;
        int closestDistance = 0;
        Entity closestTarget = null;
        for(int i=0; i<partySight.size; i++) {
            Entity target = partySight.get(i);
            // Only entities from another party are considered as targets.
            if(target.party != source.party) {
                IntVector2 vp = getVantagePointFor(source, target);
                // If current vantage point is closer than the previous save the result.
                if (vp != null && (closest == null || Queries.tiles.getTileDistance(vp.x, vp.y, source.tileX, source.tileY) < closestDistance)) {
                    closest = vp;
                    closestDistance = Queries.tiles.getTileDistance(vp.x, vp.y, source.tileX, source.tileY);
                    closestTarget = target;
                }
            }
        }
        if(closest != null)
            tmpVantagePoints.put(closestTarget, closest);
        return tmpVantagePoints;
    }

    /**
     * Analyzes the list of sightings and generates the points of interest array.
     */
    public Array<PointOfInterest> analyzeSightings(Party party, Array<SightManager.Sighting> sightings) {
        Array<Entity> partySight = Queries.simulation.getPartySight(party, false);

        tmpPOI.clear();
        // Go through all recorded sightings
        for(int i=0; i<sightings.size; i++) {
            SightManager.Sighting sighting = sightings.get(i);
            // If the party can see the unit at this moment, do not mark it here.
            if(partySight.contains(sighting.entity, true)) continue;
            // Record a point of interest matching the sighting type.
            PointOfInterest poi = null;
            if (sighting.type == SightManager.Sighting.SightingType.SidestepSight) {
                poi = new PointOfInterest(sighting.sightingPoint, PointOfInterest.POIType.Sidestep, 3,
                        sighting.direction, sighting.entity, null);

            } else if (sighting.type == SightManager.Sighting.SightingType.SneakSight) {
                poi = new PointOfInterest(sighting.sightingPoint, PointOfInterest.POIType.Sneak, 3,
                        sighting.direction, sighting.entity, null);

            } else if (sighting.type == SightManager.Sighting.SightingType.WalkSight) {
                poi = new PointOfInterest(sighting.sightingPoint, PointOfInterest.POIType.Walk, 3,
                        sighting.direction, sighting.entity, null);
            }
            tmpPOI.add(poi);
        }
        return tmpPOI;
    }

    /**
     * Parses through the list of sightings and when the enemy leaves the sight spawns a point of interest.
     * This point will be spawned only when the party has lost sight of the enemy.
     * @param party The party to check for lost sights.
     * @return Array of points of interests.
     */
    public Array<PointOfInterest> getEnemyDisappearPOIs(Party party, Array<SightManager.Sighting> sightings) {
        // All enemies currently in sight of the party are in this array.
        Array<Entity> partySight = Queries.simulation.getPartySight(party, false);
        // This clears the same array that analyzeSightings returns.
        tmpPOI.clear();
        for (int i=0; i<sightings.size; i++) {
            Entity enemy = sightings.get(i).entity;
            // If this enemy is within party sight, continue.
            if(partySight.contains(enemy, true)) continue;
            // Use the closest party member as the reference for the point.
            Entity closest = Queries.simulation.getClosestPartyMember(party, enemy);
            PointOfInterest poi = getEnemyDisappearPOI(closest, enemy);
            if(poi != null)
                tmpPOI.add(poi);

        }
        return tmpPOI;
    }

    /**
     * This uses the source's path towards the enemy to find where sight of the enemy is lost. It
     * returns null when there is no path, or when no tile after index 0 is visible from the
     * source.
     */
    public PointOfInterest getEnemyDisappearPOI(Entity source, Entity enemy) {
        IntVector2 enemyNeighbourTile = Queries.tiles.getClosestFreeTile(source.tileX, source.tileY, enemy.tileX, enemy.tileY);
        Array<IntVector2> path = Queries.tiles.getPath(source.type, source.tileX, source.tileY, enemyNeighbourTile.x, enemyNeighbourTile.y, source.canCoverJump);
        // If no path is found, a sight can not be generated.
        if(path == null) {
            return null;
        }
        // Once the path is known go from the end towards the start and see where the last point we could see the enemy
        // was. There we spawn a point of interest.
        for (int i=path.size-1; i>0; i--) {
            IntVector2 tile = path.get(i);
            if (Queries.tiles.canTileSeeTile(source.tileX, source.tileY, tile.x, tile.y)) {
                // If this is the last tile in the path, save the visual contact there.
                if(i == path.size-1) {
                    return new PointOfInterest(tile, PointOfInterest.POIType.EnemyDisappearPoint, 5, 0, enemy, source);
                }
                // Otherwise save the first tile past the visible one.
                return new PointOfInterest(path.get(i+1), PointOfInterest.POIType.EnemyDisappearPoint, 5, 0, enemy, source);
            }
        }
        return null;
    }

    /**
     * This returns false for any point that is not an EnemyDisappearPoint or is already expired.
     * It expires the point as a side effect when a party member stands on its tile.
     */
    public boolean validateEnemyDisappearPoint(Party party, PointOfInterest poi) {
        if(poi.type != PointOfInterest.POIType.EnemyDisappearPoint) return false;
        if(poi.isExpired()) return false;
        // Party now occupies this position, expire this point.
        for(int i=0; i<party.getMembers().size; i++) {
            Entity entity = party.getMembers().get(i);
            if (entity.tileX == poi.position.x && entity.tileY == poi.position.y) {
                poi.setExpired(true);
                return false;
            }
        }
        return true;
    }

    /**
     * The point's data is cast to Entity, so only points carrying an entity may be passed here.
     * Seeing that entity expires the point permanently.
     */
    public boolean validatePOI(Party party, PointOfInterest poi) {
        if(poi.isExpired()) return false;

        // Check if the party sees the entity and expire the POI if it does.
        Array<Entity> partySight = Queries.simulation.getPartySight(party, false);
        if(partySight.contains((Entity)poi.getData(), true)) {
            poi.setExpired(true);
            return false;
        }
        return true;
    }

    /**
     * The entity is only used to pick its party's point list. This returns null when that list is
     * empty. On equal distances, the earlier point is kept.
     */
    public PointOfInterest getClosestPOI(Entity entity, int tileX, int tileY) {
        Array<PointOfInterest> pois = Queries.simulation.getPointOfInterests(entity.party);
        int minDistance = 0, pick = -1;
        for (int i=0; i<pois.size; i++) {
            PointOfInterest poi = pois.get(i);
            if(i==0) {
                pick = 0;
                minDistance = Queries.tiles.getTileDistance(poi.position.x, poi.position.y, tileX, tileY);
                continue;
            }
            int dist = Queries.tiles.getTileDistance(poi.position.x, poi.position.y, tileX, tileY);
            if(dist < minDistance) {
                pick = i;
                minDistance = dist;
            }
        }
        if(pick == -1) {
            return null;
        }
        return pois.get(pick);
    }

    /**
     * This returns the first alive member in party order, or null if none is alive.
     */
    public Entity getFirstAliveAIEntity() {
        for(int i=0; i<Queries.simulation.getAIParty().getMembers().size; i++) {
            Entity entity = Queries.simulation.getAIParty().getMembers().get(i);
            if(entity.state == Entity.EntityState.Alive) return entity;
        }
        return null;
    }

    public AITeamCombatData getAITeamCombatData() {
        return Queries.simulation.getAIParty().player.brain.getTeamCombatData();
    }

}
