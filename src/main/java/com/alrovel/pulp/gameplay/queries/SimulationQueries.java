/*
 * Answers questions about the state of the tactical simulation that the base class holds: entities
 * and objects on tiles, cover around tiles, what parties and units can see, pinpoints, aim tags,
 * ambushes and area effects, which turn and party is current, catalog item clones, and hit and
 * evade rolls. Many list methods return one of this instance's reusable arrays, and that array is
 * cleared at the start of the next call that uses it, so callers must read or copy a result before
 * making another such call. Sight queries can queue an immediate rebuild through the sight manager
 * before they read. Hit rolls compute the hit chance from cover, adjacency, aim and weapon, then
 * pass it to the shared attack roll together with the target's evade.
 */
package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.ai.PointOfInterest;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.logic.AimTag;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.Pinpoint;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.logic.SightManager;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.area.AreaEffect;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.CoverInfo;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.attributes.ConditionalInteractTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.DoorAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.objects.attributes.InteractScriptTriggerAttribute;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.random.AttackRoll;

public class SimulationQueries extends BaseQueries {

    /**
     * Reusable result buffers, one per element type, each cleared at the start of every method
     * that fills it. Several methods share a buffer: tmpEntities backs the weapon-spread,
     * attackable-target and corpse queries, tmpHalfcover backs three cover queries, and
     * tmpInteractiveObjects backs both radius searches over interactive objects.
     */
    private Array<Pinpoint> tmpPinpoints = new Array<>();
    private Array<AimTag> tmpAimTags = new Array<>();
    private Array<Ambush> tmpAmbushes = new Array<>();
    private Array<AreaEffect> tmpAreaEffects = new Array<>();
    private Array<Cover> tmpHalfcover = new Array<>();
    private Array<Entity> tmpEntities = new Array<>();
    private Array<InteractiveGameObject> tmpInteractiveObjects = new Array<>();
    private Array<IntVector2> tmpIntVec2 = new Array<>();

    /**
     * A single roller used for every attack and evade check this instance makes.
     */
    private AttackRoll attackRoll = new AttackRoll();

    /**
     * Defaults ignoreDead to true, so dead entities on the tile are skipped.
     */
    public Entity getEntityAtTile(int tileX, int tileY) {
        return getEntityAtTile(tileX, tileY, true);
    }

    /**
     * Matches tile coordinates only, without the pointer hit test against animations.
     */
    public Entity getEntityAtTile(int tileX, int tileY, boolean ignoreDead) {
        return getEntityAtTile(tileX, tileY, false, -1, -1, ignoreDead);
    }

    /**
     * Resolves the entity under the pointer from the scene's last tile and pointer position,
     * skipping dead entities.
     */
    public Entity getEntityAtCurrentTile(GameScene scene) {
        return getEntityAtCurrentTile(scene, true);
    }

    /**
     * Turns on the animation hit test, so a unit drawn over the pointer can be picked even when
     * the pointer's tile is a neighbouring one.
     */
    public Entity getEntityAtCurrentTile(GameScene scene, boolean ignoreDead) {
        return getEntityAtTile(scene.lastTileX, scene.lastTileY, true, scene.lastPointerX, scene.lastPointerY, ignoreDead);
    }

    /**
     * Scans the entities in simulation order and returns the first match. For that reason, an
     * earlier entity whose animation covers the pointer is returned before a later entity that
     * stands exactly on the tile. Returns null when nothing matches.
     */
    private Entity getEntityAtTile(int tileX, int tileY, boolean checkSpriteInstance, int mouseX, int mouseY, boolean ignoreDead) {
        Array<Entity> entities = tacticalSimulation.getEntities();
        for (int i = 0; i < entities.size; i++) {
            Entity member = entities.get(i);
            // With ignoreDead false, every entity is considered. With ignoreDead true, only
            // entities not in the Dead state are considered.
            if (member.state != Entity.EntityState.Dead || !ignoreDead) {
                int dTileX = tileX - member.tileX;
                int dTileY = tileY - member.tileY;
                if (dTileX == 0 && dTileY == 0) {
                    return member;
                } else if (checkSpriteInstance && Math.abs(dTileX) <= 1 && dTileY <= 1) {
                    // Reached only when checkSpriteInstance is set, the member's tileX is within
                    // one of tileX, and the member's tileY is no less than tileY minus one. The
                    // pointer coordinates are then tested against the member's animation.
                    if (member.getUnitAnimation().intersects(mouseX, mouseY, true)) {
                        return member;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects living entities on the spread tiles between source and target that are of a
     * different type than the source and that the source can reach at the given weapon's range.
     * The result is the shared tmpEntities buffer.
     */
    public Array<Entity> getEnemiesInWeaponSpread(Entity source, Entity target, Weapon weapon, int tileSpread) {
        tmpEntities.clear();
        Array<IntVector2> tiles = Queries.tiles.getTilesInSpread(target.tileX, target.tileY, source.tileX, source.tileY, tileSpread);
        for (IntVector2 tile : tiles) {
            Entity entity = getEntityAtTile(tile.x, tile.y);
            if (entity != null && entity.type != source.type) {
                // Range comes from the source's Range attribute for this specific weapon, which is
                // not necessarily the one it has equipped.
                if (Queries.entities.canTileAttackTile(source.tileX, source.tileY, entity.tileX, entity.tileY, source.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon))) {
                    tmpEntities.add(entity);
                }
            }
        }
        return tmpEntities;
    }

    public Cover getCoverAtTile(int tileX, int tileY) {
        return getCoverAtTile(tacticalSimulation.currentMap, tileX, tileY);
    }

    /**
     * Only half cover objects are returned here. Blocked tiles give null and are handled
     * separately by callers that consider walls.
     */
    public Cover getCoverAtTile(Map map, int tileX, int tileY) {
        return map.getHalfCoverAt(tileX, tileY);
    }

    /**
     * Builds a fresh CoverInfo rather than a shared buffer, so the result can be kept. Each of the
     * four neighbours yields at most one entry: its half cover type if it has one, otherwise Walls
     * if its tile is blocked, otherwise nothing. The direction stored is from the centre tile to
     * that neighbour.
     */
    public CoverInfo getCoverInfoAtTile(int tileX, int tileY) {
        CoverInfo coverInfo = new CoverInfo();
        coverInfo.tileX = tileX;
        coverInfo.tileY = tileY;
        Array<IntVector2> fourDirectionNeighbours = Queries.tiles.getFourDirectionNeighbours(tileX, tileY);
        for (int i = 0; i < fourDirectionNeighbours.size; i++) {
            IntVector2 neighbour = fourDirectionNeighbours.get(i);
            Cover cover = Queries.simulation.getCoverAtTile(neighbour.x, neighbour.y);
            int direction = Queries.tiles.getTileDirection(tileX, tileY, neighbour.x, neighbour.y);
            // Half cover is checked before the collision type, so a neighbour with a cover object
            // is reported with that cover's type even if its tile is also blocked.
            if (cover != null) {
                coverInfo.coverDisplay.add(new CoverInfo.CoverInfoEntry(neighbour.x, neighbour.y, direction, cover.coverType, CoverInfo.CoverInfoEntry.CoverInfoEntryType.Fixed));
            } else if (Queries.tiles.getTileType(neighbour.x, neighbour.y) == CollisionNode.BLOCKED) {
                coverInfo.coverDisplay.add(new CoverInfo.CoverInfoEntry(neighbour.x, neighbour.y, direction, CoverCircleStrip.CoverType.Walls, CoverInfo.CoverInfoEntry.CoverInfoEntryType.Fixed));
            }
        }
        return coverInfo;
    }

    public InteractiveGameObject getInteractiveGameObjectAt(int x, int y) {
        return tacticalSimulation.currentMap.getInteractiveGameObjectAt(x, y);
    }

    /**
     * This and the neighbouring lookups pass straight through to the current map and return
     * whatever the map returns.
     */
    public Array<InteractiveGameObject> getInteractiveGameObjectsWithClassAtTile(int tileX, int tileY, Class<? extends GameObjectAttribute> attribute) {
        return tacticalSimulation.currentMap.getInteractiveGameObjectWithAttributeAtTile(tileX, tileY, attribute);
    }

    public InteractiveGameObject getInteractiveGameObjectAtTile(int tileX, int tileY) {
        return tacticalSimulation.currentMap.getInteractiveGameObjectAtTile(tileX, tileY);
    }

    public Array<InteractiveGameObject> getInteractiveGameObjectsAt(int x, int y) {
        return tacticalSimulation.currentMap.getInteractiveGameObjectsAt(x, y);
    }

    public Array<InteractiveGameObject> getInteractiveGameObjectsAtTile(int tileX, int tileY) {
        return tacticalSimulation.currentMap.getInteractiveGameObjectsAtTile(tileX, tileY);
    }

    public Array<InteractiveGameObject> getInteractiveGameObjectById(String id) {
        return tacticalSimulation.currentMap.getInteractiveGameObject(id);
    }

    public InteractiveGameObject getTriggerAreaAtTile(int tileX, int tileY) {
        return tacticalSimulation.currentMap.getTriggerAreaObjectAtTile(tileX, tileY);
    }

    /**
     * Selects interactive objects within the given tile distance (inclusive) of the given tile.
     * Each object must be active, carry an active interact attribute, and sit on a fog-uncovered
     * tile. The result is the shared tmpInteractiveObjects buffer.
     */
    public Array<InteractiveGameObject> getUncoveredInteractableGameObjectsWithinRadius(int tileX, int tileY, int radius) {
        tmpInteractiveObjects.clear();
        Array<InteractiveGameObject> objects = tacticalSimulation.currentMap.getInteractiveObjects();
        for (int i=0; i<objects.size; i++) {
            InteractiveGameObject object = objects.get(i);
            if (object.isActive() && Queries.simulation.objectContainsActiveInteractable(object)) {
                IntVector2 objectPosition = object.getTileCoordinates();
                if (Queries.tiles.getTileDistance(objectPosition.x, objectPosition.y, tileX, tileY) <= radius) {
                    if (Queries.tiles.isFoWUncoveredAt(objectPosition.x, objectPosition.y)) {
                        // Open doors are not offered for interaction
                        if (object.getContainer().containsAttribute(DoorAttribute.class)) {
                            // The door check tests for the attribute being present at all, so it
                            // is not limited to active door attributes.
                            DoorAttribute doorAttribute = object.getContainer().getAttribute(DoorAttribute.class);
                            if (doorAttribute.status == DoorAttribute.DoorStatus.Open) {
                                continue;
                            }
                        }
                        tmpInteractiveObjects.add(object);
                    }
                }
            }
        }
        return tmpInteractiveObjects;
    }

    /**
     * Selects active objects with an active explosive attribute that are in line of sight of the
     * given tile and within the radius (inclusive). This refills the same tmpInteractiveObjects
     * buffer that the uncovered-interactable search uses.
     */
    public Array<InteractiveGameObject> getExplosiveObjectsWithinRadius(int tileX, int tileY, int radius) {
        tmpInteractiveObjects.clear();
        Array<InteractiveGameObject> objects = tacticalSimulation.currentMap.getInteractiveObjects();
        for (int i=0; i<objects.size; i++) {
            InteractiveGameObject object = objects.get(i);
            if (object.isActive() && object.getContainer().containsActiveAttribute(ExplosiveAttribute.class)) {
                // Line of sight is tested before distance, so every active explosive on the map
                // gets a sight check, however far away it is.
                if (Queries.tiles.canTileSeeTile(tileX, tileY, object.getTileCoordinates().x, object.getTileCoordinates().y)) {
                    IntVector2 objectPosition = object.getTileCoordinates();
                    if (Queries.tiles.getTileDistance(objectPosition.x, objectPosition.y, tileX, tileY) <= radius) {
                        tmpInteractiveObjects.add(object);
                    }
                }
            }
        }
        return tmpInteractiveObjects;
    }

    public boolean isExplosiveAtTile(int tileX, int tileY) {
        Array<InteractiveGameObject> explosives = getInteractiveGameObjectsWithClassAtTile(tileX, tileY, ExplosiveAttribute.class);
        // A null or empty result from the map both count as no explosive.
        if (explosives != null && explosives.size > 0) {
            return true;
        }
        return false;
    }

    /**
     * Keeps only the tiles of the path that hold half cover, in path order, in the shared
     * tmpHalfcover buffer. An empty path gives an empty result.
     */
    public Array<Cover> getHalfCoversAlongPath(Array<IntVector2> path) {
        tmpHalfcover.clear();
        for (IntVector2 tile : path) {
            Cover cover = getCoverAtTile(tile.x, tile.y);
            if (cover != null) {
                tmpHalfcover.add(cover);
            }
        }
        return tmpHalfcover;
    }

    /**
     * Returns the first half cover found in the order the tile query lists the eight neighbours,
     * or null. Walls are not considered.
     */
    public Cover getNeighbouringHalfCover(int tileX, int tileY) {
        Array<IntVector2> neighbours = Queries.tiles.getEightDirectionNeighbours(tileX, tileY);
        for (IntVector2 tile : neighbours) {
            Cover cover = getCoverAtTile(tile.x, tile.y);
            if (cover != null) {
                return cover;
            }
        }
        return null;
    }

    /**
     * With considerWalls set, each blocked neighbour without a cover object becomes a newly
     * created Walls cover at that tile. Callers can therefore treat walls and half cover
     * uniformly. The result is the shared tmpHalfcover buffer.
     */
    public Array<Cover> getNeighbouringHalfCovers(int tileX, int tileY, boolean cardinal, boolean considerWalls) {
        tmpHalfcover.clear();
        Array<IntVector2> neighbours = cardinal ? Queries.tiles.getFourDirectionNeighbours(tileX, tileY) : Queries.tiles.getEightDirectionNeighbours(tileX, tileY);
        for (IntVector2 tile : neighbours) {
            Cover cover = getCoverAtTile(tile.x, tile.y);
            if (cover != null) {
                tmpHalfcover.add(cover);
            } else {
                if (considerWalls && Queries.tiles.getTileType(tile.x, tile.y) == CollisionNode.BLOCKED) {
                    tmpHalfcover.add(new Cover(tile.x, tile.y, CoverCircleStrip.CoverType.Walls));
                }
            }
        }
        return tmpHalfcover;
    }

    /**
     * Same as getNeighbouringHalfCovers with cardinal true and considerWalls false.
     */
    public Array<Cover> getCardinalNeighbouringCovers(int tileX, int tileY) {
        tmpHalfcover.clear();
        Array<IntVector2> neighbours = Queries.tiles.getFourDirectionNeighbours(tileX, tileY);
        for (IntVector2 tile : neighbours) {
            Cover cover = getCoverAtTile(tile.x, tile.y);
            if (cover != null) {
                tmpHalfcover.add(cover);
            }
        }
        return tmpHalfcover;
    }

    /**
     * Lists the positions of the four neighbours that hold half cover or count as full cover, as
     * new vectors in the shared tmpIntVec2 buffer.
     */
    public Array<IntVector2> getCardinalNeighbouringObstaclePositions(int tileX, int tileY) {
        tmpIntVec2.clear();
        Array<IntVector2> neighbours = Queries.tiles.getFourDirectionNeighbours(tileX, tileY);
        for (IntVector2 tile : neighbours) {
            Cover cover = getCoverAtTile(tile.x, tile.y);
            if (cover != null) {
                tmpIntVec2.add(new IntVector2(tile.x, tile.y));
            }
            // This check is independent of the half cover check above, so a neighbour that is both
            // appears twice in the result.
            if (Queries.tiles.isFullCover(tile.x, tile.y)) {
                tmpIntVec2.add(new IntVector2(tile.x, tile.y));
            }
        }
        return tmpIntVec2;
    }

    /**
     * Looks the target up by identity in the current player's party sight list. With forceUpdate,
     * that list is rebuilt immediately first, so the answer reflects positions changed since the
     * last rebuild.
     */
    public boolean canCurrentPartySeeEntity(Entity target, boolean forceUpdate) {
        if (forceUpdate) {
            tacticalSimulation.sightManager.queuePartySightUpdate(getCurrentPlayer().party, SightManager.RebuildTiming.Now);
        }
        Array<Entity> visibleByParty = tacticalSimulation.sightManager.getPartySight(getCurrentPlayer().party);
        return visibleByParty.contains(target, true);
    }

    /**
     * Returns the sight manager's list for the party. With forceUpdate, that list is rebuilt
     * immediately before it is returned.
     */
    public Array<Entity> getPartySight(Party party, boolean forceUpdate) {
        if (forceUpdate) {
            tacticalSimulation.sightManager.queuePartySightUpdate(party, SightManager.RebuildTiming.Now);
        }
        return tacticalSimulation.sightManager.getPartySight(party);
    }

    /**
     * Returns the entity's own sight list, optionally rebuilt immediately before reading.
     */
    public Array<Entity> getEntitySight(Entity entity, boolean forceUpdate) {
        if (forceUpdate) {
            tacticalSimulation.sightManager.queueEntitySightUpdate(entity, SightManager.RebuildTiming.Now);
        }
        return tacticalSimulation.sightManager.getEntitySight(entity);
    }

    public Array<SightManager.Sighting> getLastTurnSightings(Party party) {
        return tacticalSimulation.sightManager.getLastTurnSightings(party);
    }

    /**
     * Points of interest are keyed by the party's player turn in the scene's manager.
     */
    public Array<PointOfInterest> getPointOfInterests(Party party) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        return scene.simulation.poiManager.getList(party.player.turn);
    }

    /**
     * Copies the manager's list before filtering, so the manager's own list is left untouched.
     * Each entry that the AI query rejects is removed.
     */
    public Array<PointOfInterest> getValidatedPointOfInterests(Party party) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Array<PointOfInterest> pois = new Array<>(scene.simulation.poiManager.getList(party.player.turn));
        for (int i=0; i<pois.size; i++){
            PointOfInterest poi = pois.get(i);
            if (!Queries.ai.validatePOI(party, poi)) {
                // Stepping the index back after removal keeps the element that shifted into slot i
                // from being skipped.
                pois.removeIndex(i);
                i--;
            }
        }
        return pois;
    }

    public boolean canPartySeeEntity(Party party, Entity target, boolean forceUpdate) {
        return canPartySeeEntity(party, target, forceUpdate, false);
    }

    /**
     * Asks each member directly whether it sees the target, and returns true at the first member
     * that does. With includeHistoric, the party's historic sight is also checked by identity when
     * no member sees the target. Note that forceUpdate rebuilds party sight even though the member
     * check goes through the per-entity query.
     */
    public boolean canPartySeeEntity(Party party, Entity target, boolean forceUpdate, boolean includeHistoric) {
        if (forceUpdate) {
            tacticalSimulation.sightManager.queuePartySightUpdate(party, SightManager.RebuildTiming.Now);
        }
        for (Entity member : party.getMembers()) {
            if (Queries.entities.canEntitySeeEntity(member, target)) {
                return true;
            }
        }
        if (includeHistoric) {
            Array<Entity> historicSight = tacticalSimulation.sightManager.getHistoricSight(party);
            if (historicSight.contains(target, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The opposing party is chosen from the target's type. Each of that party's members is asked
     * whether it can see the target. Historic sight is not consulted.
     */
    public boolean canOpposingPartySeeEntity(Entity target, boolean forceUpdate) {
        Party opposingParty = tacticalSimulation.getParty(getOpposingSide(target.type));
        if (forceUpdate) {
            tacticalSimulation.sightManager.queuePartySightUpdate(opposingParty, SightManager.RebuildTiming.Now);
        }
        for (Entity member : opposingParty.getMembers()) {
            if (Queries.entities.canEntitySeeEntity(member, target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the historic sight of the current player's party, not of any particular party.
     */
    public boolean canHistorySeeEntity(Entity target) {
        Array<Entity> visibleByHistory = tacticalSimulation.sightManager.getHistoricSight(getCurrentPlayer().party);
        return visibleByHistory.contains(target, true);
    }

    /**
     * Either argument may be null, and only the non-null ones are queued.
     */
    public void queuePartyAndEntitySightRebuild(Entity entity, Party party, SightManager.RebuildTiming timing) {
        if (entity != null) {
            tacticalSimulation.sightManager.queueEntitySightUpdate(entity, timing);
        }
        if (party != null) {
            tacticalSimulation.sightManager.queuePartySightUpdate(party, timing);
        }
    }

    public void queueEntitySightRebuild(Entity entity, SightManager.RebuildTiming timing) {
        if (entity != null) {
            tacticalSimulation.sightManager.queueEntitySightUpdate(entity, timing);
        }
    }

    /**
     * Queues a sight rebuild for every party at the given timing.
     */
    public void queueAllPartiesSightRebuild(SightManager.RebuildTiming timing) {
        tacticalSimulation.sightManager.queueAllPartySightUpdate(timing);
    }

    public void queuePartySightRebuild(Party party, SightManager.RebuildTiming timing) {
        tacticalSimulation.sightManager.queuePartySightUpdate(party, timing);
    }

    /**
     * Side 0 maps to 1 and every other value maps to 0.
     */
    public int getOpposingSide(int sourceSide) {
        return sourceSide == 0 ? 1 : 0;
    }

    /**
     * Returns the current turn owner's player id, which the code compares against entity types
     * elsewhere.
     */
    public int getCurrentType() {
        return getCurrentPlayer().playerId;
    }

    /**
     * Picks the party on the side opposite the entity's type.
     */
    public Party getOpposingParty(Entity entity) {
        return tacticalSimulation.getParty(getOpposingSide(entity.type));
    }

    public Entity getCurrentUnit() {
        return getCurrentPlayer().party.currentEntity;
    }

    public Player getCurrentPlayer() {
        return tacticalSimulation.getCurrentTurn().getOwner();
    }

    public Party getCurrentParty() {
        return tacticalSimulation.getCurrentTurn().getOwner().party;
    }

    public Turn getCurrentTurn() {
        return tacticalSimulation.getCurrentTurn();
    }

    public Array<Party> getParties() {
        return tacticalSimulation.getParties();
    }

    /**
     * Any party other than the one at index 0, including one not in the simulation, gets party 0
     * back.
     */
    public Party getOpposingParty(Party party) {
        if (tacticalSimulation.getParty(0) == party) {
            return tacticalSimulation.getParty(1);
        }
        return tacticalSimulation.getParty(0);
    }

    /**
     * Scans the four cardinal neighbours and returns the strongest cover found. A full cover
     * neighbour yields Full. Otherwise any half cover yields Half, and None is returned when
     * neither is present. Full is never downgraded to Half, so for example a half cover to the
     * north and a wall counting as full cover to the east give Full in either order.
     */
    public Entity.CoverState getCoverStateForEntity(Entity entity) {
        Entity.CoverState highest = Entity.CoverState.None;

        Array<IntVector2> neighbours = Queries.tiles.getFourDirectionNeighbours(entity.tileX, entity.tileY);
        for (IntVector2 tile : neighbours) {
            Cover cover = tacticalSimulation.currentMap.getHalfCoverAt(tile.x, tile.y);
            if (cover != null) {
                // This guard keeps an earlier Full from being overwritten by a later half cover.
                if (highest != Entity.CoverState.Full) {
                    highest = Entity.CoverState.Half;
                }
            }
            if (Queries.tiles.isFullCover(tile.x, tile.y)) {
                highest = Entity.CoverState.Full;
            }
        }

        return highest;
    }

    /**
     * Returns pinpoints on the target whose source can currently see it, with triggered pinpoints
     * kept only when includeTriggered is set. Pinpoints are matched by identity. The result is the
     * shared tmpPinpoints buffer.
     */
    public Array<Pinpoint> getPinpointsForTarget(Entity target, boolean includeTriggered) {
        Array<Pinpoint> pinpoints = tacticalSimulation.pinpointManager.getPinpoints();
        tmpPinpoints.clear();
        for (Pinpoint pinpoint : pinpoints) {
            if (pinpoint.target == target) {
                // A pinpoint whose source has lost sight of the target is left out, even when it
                // has not been triggered.
                if (Queries.entities.canEntitySeeEntity(pinpoint.source, target)) {
                    if (includeTriggered) {
                        tmpPinpoints.add(pinpoint);
                    } else {
                        if (!pinpoint.triggered) {
                            tmpPinpoints.add(pinpoint);
                        }
                    }
                }
            }
        }
        return tmpPinpoints;
    }

    /**
     * getAimTagsForTarget and getAimTagsForSource fill the same tmpAimTags buffer, so one call
     * clears the other's result.
     */
    public Array<AimTag> getAimTagsForTarget(Entity target) {
        Array<AimTag> aimTags = tacticalSimulation.aimTagManager.getAimTags();
        tmpAimTags.clear();
        for (AimTag aimTag : aimTags) {
            if (aimTag.target == target) {
                tmpAimTags.add(aimTag);
            }
        }
        return tmpAimTags;
    }

    public Array<AimTag> getAimTagsForSource(Entity source) {
        Array<AimTag> aimTags = tacticalSimulation.aimTagManager.getAimTags();
        tmpAimTags.clear();
        for (AimTag aimTag : aimTags) {
            if (aimTag.source == source) {
                tmpAimTags.add(aimTag);
            }
        }
        return tmpAimTags;
    }

    /**
     * Active here means the pinpoint is not triggered and its source still sees the target.
     */
    public boolean doesEntityHaveActivePinpoints(Entity target) {
        Array<Pinpoint> pinpoints = getPinpointsForTarget(target, false);
        return pinpoints.size > 0;
    }

    public boolean doesEntityHaveActiveAimTags(Entity target) {
        Array<AimTag> aimTags = getAimTagsForTarget(target);
        return aimTags.size > 0;
    }

    public boolean doesEntityHoldActiveAimTags(Entity source) {
        Array<AimTag> aimTags = getAimTagsForSource(source);
        return aimTags.size > 0;
    }

    /**
     * Collects every ambush whose area contains the tile into the shared tmpAmbushes buffer.
     */
    public Array<Ambush> getAmbushesForTile(int tileX, int tileY) {
        tmpAmbushes.clear();
        Array<Ambush> ambushes = tacticalSimulation.ambushManager.getAmbushes();
        for (Ambush ambush : ambushes) {
            if (ambush.contains(tileX, tileY)) {
                tmpAmbushes.add(ambush);
            }
        }
        return tmpAmbushes;
    }

    /**
     * Returns the effects covering the given tile that do not also cover excludePosition. For
     * example, if effects A and B cover the tile and B also covers excludePosition, only A is
     * returned.
     */
    public Array<AreaEffect> getAreaEffectsForTile(int tileX, int tileY, IntVector2 excludePosition) {
        // The effects at excludePosition are copied into a new array first, because the second
        // call clears and refills the same tmpAreaEffects buffer that the first call returned. The
        // null cast selects the filter overload rather than the position overload.
        Array<AreaEffect> alreadyIn = new Array<>(getAreaEffectsForTile(excludePosition.x, excludePosition.y, (Array<AreaEffect>)null));
        return getAreaEffectsForTile(tileX, tileY, alreadyIn);
    }

    /**
     * Effects are taken from the manager's combined list. A null filter keeps every effect on the
     * tile, and otherwise effects found in the filter by identity are skipped.
     */
    public Array<AreaEffect> getAreaEffectsForTile(int tileX, int tileY, Array<AreaEffect> filter) {
        tmpAreaEffects.clear();
        Array<AreaEffect> areaEffects = tacticalSimulation.areaEffectManager.getCombinedList();
        for (AreaEffect areaEffect : areaEffects) {
            if (areaEffect.isAffected(tileX, tileY)) {
                if (filter == null || !filter.contains(areaEffect, true)) {
                    tmpAreaEffects.add(areaEffect);
                }
            }
        }
        return tmpAreaEffects;
    }

    /**
     * Uses the Any type, so only the side check below removes ambushes.
     */
    public Array<Ambush> getAmbushesForEntity(Entity entity, int tileX, int tileY) {
        return getAmbushesForEntity(entity, tileX, tileY, Ambush.AmbushType.Any);
    }

    /**
     * Filters the shared tmpAmbushes buffer in place, removing the entity's own side's ambushes
     * and, unless type is Any, ambushes of another type. What remains are the opposing ambushes
     * that cover the tile.
     */
    public Array<Ambush> getAmbushesForEntity(Entity entity, int tileX, int tileY, Ambush.AmbushType type) {
        Array<Ambush> ambushes = getAmbushesForTile(tileX, tileY);
        for (int i=0; i<ambushes.size; i++) {
            Ambush ambush = ambushes.get(i);
            // Side is compared through the ambush source's type, so any ambush held by a unit of
            // the same type as the entity is dropped.
            if (ambush.source.type == entity.type || (type != Ambush.AmbushType.Any && ambush.getType() != type)) {
                ambushes.removeIndex(i);
                i--;
            }
        }
        return ambushes;
    }

    /**
     * Also refills tmpAmbushes, which replaces any tile or entity ambush result still being read.
     */
    public Array<Ambush> getAmbushesByParty(Party party) {
        tmpAmbushes.clear();
        Array<Ambush> ambushes = tacticalSimulation.ambushManager.getAmbushes();
        for (Ambush ambush : ambushes) {
            if (ambush.source.party == party) {
                tmpAmbushes.add(ambush);
            }
        }
        return tmpAmbushes;
    }

    /**
     * Returns true when the entity is the source of any pinpoint, triggered or not.
     */
    public boolean doesEntityHoldPinpoint(Entity entity) {
        Array<Pinpoint> pinpoints = tacticalSimulation.pinpointManager.getPinpoints();
        for (Pinpoint pinpoint : pinpoints) {
            if (pinpoint.source == entity) {
                return true;
            }
        }
        return false;
    }

    public boolean doesEntityHoldAmbush(Entity entity) {
        return doesEntityHoldAmbush(entity, Ambush.AmbushType.Any);
    }

    /**
     * With Any, every ambush the entity holds counts. Otherwise only an ambush of the matching
     * type counts.
     */
    public boolean doesEntityHoldAmbush(Entity entity, Ambush.AmbushType type) {
        Array<Ambush> ambushes = tacticalSimulation.ambushManager.getAmbushes();
        for (Ambush ambush : ambushes) {
            if (ambush.source == entity && (type == Ambush.AmbushType.Any || ambush.getType() == type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first ambush held by the entity in the manager's order, whatever its type, or
     * null if it holds none.
     */
    public Ambush getAmbushHeldBy(Entity entity) {
        Array<Ambush> ambushes = tacticalSimulation.ambushManager.getAmbushes();
        for (Ambush ambush : ambushes) {
            if (ambush.source == entity) {
                return ambush;
            }
        }
        return null;
    }

    /**
     * Returns party members of the given entity type that hold no ambush and have at least one
     * attackable target with their equipped weapon. The result is the shared tmpEntities buffer.
     */
    public Array<Entity> getEntitiesThatHaveAttackableTargets(Party party, Entity.EntityType entityType, Entity... excludeEntities) {
        tmpEntities.clear();
        for (int i=0; i<party.getMembers().size; i++) {
            Entity ally = party.getMembers().get(i);
            if (ally.entityType == entityType) {
                for (Entity exclude : excludeEntities) {

                }
                // Members already holding an ambush of any type are not counted, even if they have
                // targets.
                if (!Queries.simulation.doesEntityHoldAmbush(ally)) {
                    Array<Entity> targets = Queries.entities.getAttackableTargets(ally, ally.getWeapon());
                    if (targets.size > 0) {
                        tmpEntities.add(ally);
                    }
                }
            }
        }
        return tmpEntities;
    }

    /**
     * A random catalog weapon of the given type and level, or null if there is none.
     */
    public Weapon getRandomWeaponOfTypeAndLevel(Weapon.WeaponType type, int level) {
        // A new candidate list is built on each call. The pick uses the volatile random source, so
        // the choice does not come from a seeded game stream.
        Array<Weapon> candidates = new Array<>();
        for (Weapon weapon : PulpHero.weapons.getWeapons()) {
            if (weapon.weaponType == type && weapon.level == level) candidates.add(weapon);
        }
        return PulpHero.volatileRandom.nextInArray(candidates);
    }

    /**
     * Armor counterpart of the weapon lookup. It filters the armor catalog by type and level and
     * picks a candidate with the volatile random source.
     */
    public Armor getRandomArmorOfTypeAndLevel(Armor.ArmorType type, int level) {
        Array<Armor> candidates = new Array<>();
        for (Armor armor : PulpHero.armors.getArmors()) {
            if (armor.armorType == type && armor.level == level) candidates.add(armor);
        }
        return PulpHero.volatileRandom.nextInArray(candidates);
    }

    /**
     * Searches the weapon, armor and item catalogs in that order and returns a clone from the
     * first catalog containing the id. An id present in several catalogs is therefore always
     * resolved as a weapon first, then as an armor.
     */
    public Item getItemCloneById(String id) {
        if (PulpHero.weapons.containsItemById(id)) {
            return PulpHero.weapons.getWeaponCloned(id);
        } else if (PulpHero.armors.containsItemById(id)) {
            return PulpHero.armors.getArmorCloned(id);
        } else if (PulpHero.items.containsItemById(id)) {
            return PulpHero.items.getItemCloned(id);
        } else {
            // An unknown id is logged and yields null rather than an exception.
            PulpHero.log.info("No item with id {} found", id);
            return null;
        }
    }

    /**
     * The clone can be null when the id is unknown. The slot is still created with the stored
     * count.
     */
    public ItemSlot getItemSlotFromItemSlotData(ItemSlot.ItemSlotData data) {
        Item item = getItemCloneById(data.itemId);
        return new ItemSlot(item, data.number);
    }

    /**
     * Picks the nearest entity in the source's current sight list without forcing a rebuild.
     * Entity states are not filtered here, so whatever the sight list holds is eligible.
     */
    public Entity getClosestVisibleEnemy(Entity source) {
        Array<Entity> visibleEnemies = getEntitySight(source, false);
        int minDistance = -1;
        Entity closest = null;
        for( int i=0; i<visibleEnemies.size; i++ ) {
            Entity target = visibleEnemies.get(i);
            int distance = Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY);
            // The value -1 marks that no candidate has been seen yet. The strict comparison keeps
            // the first entity on ties, and an empty list returns null.
            if (minDistance == -1 || distance < minDistance ) {
                minDistance = distance;
                closest = target;
            }
        }
        return closest;
    }

    /**
     * The nearest other member of the source's own party, or null when the source is alone. Member
     * states are not checked.
     */
    public Entity getClosestAlly(Entity source) {
        int minDistance = -1;
        Entity closest = null;
        for( int i = 0; i<source.party.getMembers().size; i++ ) {
            Entity target = source.party.getMembers().get(i);
            if (target != source) {
                int distance = Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY);
                if (minDistance == -1 || distance < minDistance) {
                    minDistance = distance;
                    closest = target;
                }
            }
        }
        return closest;
    }

    /**
     * Unlike getClosestAlly, this one does not exclude from. If from is a member, it is found at
     * distance 0.
     */
    public Entity getClosestPartyMember(Party party, Entity from) {
        int minDistance = -1;
        Entity closest = null;
        for( int i = 0; i<party.getMembers().size; i++ ) {
            Entity target = party.getMembers().get(i);
            int distance = Queries.tiles.getTileDistance(from.tileX, from.tileY, target.tileX, target.tileY);
            if (minDistance == -1 || distance < minDistance ) {
                minDistance = distance;
                closest = target;
            }
        }
        return closest;
    }

    /**
     * Like getClosestVisibleEnemy, but skips entities the source cannot currently attack.
     */
    public Entity getClosestAttackableEnemy(Entity source) {
        Array<Entity> visibleEnemies = getEntitySight(source, false);
        int minDistance = -1;
        Entity closest = null;
        for( int i=0; i<visibleEnemies.size; i++ ) {
            Entity target = visibleEnemies.get(i);
            if (Queries.entities.canEntityAttackEntity(source, target)) {
                int distance = Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY);
                if (minDistance == -1 || distance < minDistance ) {
                    minDistance = distance;
                    closest = target;
                }
            }
        }
        return closest;
    }

    /**
     * Uses the whole party's sight list as it stands, without rebuilding it. Distances are
     * measured from the source's tile.
     */
    public Entity getClosestPartyVisibleEnemy(Entity source) {
        Array<Entity> visiblePartyEnemies = tacticalSimulation.sightManager.getPartySight(source.party);
        int minDistance = -1;
        Entity closest = null;
        for( int i=0; i<visiblePartyEnemies.size; i++ ) {
            Entity target = visiblePartyEnemies.get(i);
            int distance = Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY);
            if (minDistance == -1 || distance < minDistance ) {
                minDistance = distance;
                closest = target;
            }
        }
        return closest;
    }

    /**
     * Measures from an arbitrary tile and keeps only targets in the Alive state. For example, a
     * Dead entity two tiles away is skipped in favour of an Alive one five tiles away.
     */
    public Entity getClosestPartyVisibleEnemy(Party party, int tileX, int tileY) {
        Array<Entity> visiblePartyEnemies = tacticalSimulation.sightManager.getPartySight(party);
        int minDistance = -1;
        Entity closest = null;
        for( int i=0; i<visiblePartyEnemies.size; i++ ) {
            Entity target = visiblePartyEnemies.get(i);
            if (target.state == Entity.EntityState.Alive) {
                int distance = Queries.tiles.getTileDistance(tileX, tileY, target.tileX, target.tileY);
                if (minDistance == -1 || distance < minDistance) {
                    minDistance = distance;
                    closest = target;
                }
            }
        }
        return closest;
    }

    /**
     * Checks the tile itself and its eight neighbours for dead entities whose corpse has not been
     * consumed. The result is the shared tmpEntities buffer.
     */
    public Array<Entity> getNeighbouringCorpses(int tileX, int tileY) {
        tmpEntities.clear();
        Array<IntVector2> tiles = Queries.tiles.getEightDirectionNeighbours(tileX, tileY);
        // The centre tile is appended to the neighbour array the tile query returned, so it is
        // scanned together with the neighbours.
        tiles.add(new IntVector2(tileX, tileY));
        for (IntVector2 tile : tiles) {
            Entity entity = Queries.simulation.getEntityAtTile(tile.x, tile.y, false);
            if (entity != null) {
                if (entity.state == Entity.EntityState.Dead) {
                    if (!entity.corpseConsumed) {
                        tmpEntities.add(entity);
                    }
                }
            }
        }
        return tmpEntities;
    }

    public float getSimulationTime() {
        return tacticalSimulation.getSimulationTime();
    }

    /**
     * Returns the first party whose player is a hostile AI, or null if none is.
     */
    public Party getAIParty() {
        for (Party party: getParties()) {
            if (party.player.playerType == Player.PlayerType.HostileAI) {
                return party;
            }
        }
        return null;
    }

    public Party getHumanParty() {
        for (Party party: getParties()) {
            if (party.player.playerType == Player.PlayerType.Human) {
                return party;
            }
        }
        return null;
    }

    /**
     * Sneaking is tested first, so a unit both sneaking and sidestepping yields SneakSight. A unit
     * doing neither yields WalkSight.
     */
    public SightManager.Sighting.SightingType determineSightingType(Entity entity) {
        if (entity.sneaking) {
            return SightManager.Sighting.SightingType.SneakSight;
        } else if (entity.sidestepping) {
            return SightManager.Sighting.SightingType.SidestepSight;
        }
        return SightManager.Sighting.SightingType.WalkSight;
    }

    /**
     * Returns the runtime class of the current game event node, using an unchecked cast of
     * getClass.
     */
    public Class<? extends GameEventNode> getCurrentGameEventNode() {
        return (Class<? extends GameEventNode>) Queries.getTacticalSimulation().getGameEventNode().getClass();
    }

    /**
     * Counts members that are neither Dead nor KO. Any other state counts, so this can be higher
     * than getNumberOfAliveMembers when members are in states other than Alive.
     */
    public int getNumberOfNonDeadMembers(Party party) {
        int numbersAlive = 0;
        for (int i=0; i<party.getMembers().size; i++) {
            Entity entity = party.getMembers().get(i);
            if (entity.state != Entity.EntityState.Dead && entity.state != Entity.EntityState.KO) {
                numbersAlive++;
            }
        }
        return numbersAlive;
    }

    /**
     * Counts only members whose state is exactly Alive.
     */
    public int getNumberOfAliveMembers(Party party) {
        int numbersAlive = 0;
        for (int i=0; i<party.getMembers().size; i++) {
            if (party.getMembers().get(i).state == Entity.EntityState.Alive) {
                numbersAlive++;
            }
        }
        return numbersAlive;
    }

    /**
     * Returns true as soon as one member can still act, and false for a party with no members.
     */
    public boolean canPartyDoAnyActions(Party party) {
        for (int i=0; i<party.getMembers().size; i++) {
            Entity entity = party.getMembers().get(i);
            if (Queries.entities.canEntityDoAnyAction(entity)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Active script triggers, active conditional triggers and active doors all count as
     * interactable. The uncovered-object search relies on this before applying its door status
     * check.
     */
    public boolean objectContainsActiveInteractable(InteractiveGameObject<?> object) {
        if (object.getContainer().containsActiveAttribute(InteractScriptTriggerAttribute.class) ||
                object.getContainer().containsActiveAttribute(ConditionalInteractTriggerAttribute.class) ||
                object.getContainer().containsActiveAttribute(DoorAttribute.class)) {
            return true;
        }
        return false;
    }


    /**
     * Rolls one attack against the target. The hit chance is derived from the source's current
     * tile, and the target's evade may be raised when it is low profile. The roll also receives
     * whether the line between the two is free of cover.
     */
    public AttackRoll.AttackStatus determineAttackSuccess(Entity source, Entity target) {
        int hitchance = getHitchanceForTarget(source, target);
        int rawCoverCost = Queries.entities.getRawCoverCost(source.tileX, source.tileY, target.tileX, target.tileY, false);

        PulpHero.log.info("Hitchance {}", hitchance);

        // The low-profile bonus is the effect amount configured for the Medium armor skill. The
        // sum is clamped to 0–100, so for example an evade of 95 plus a bonus of 10 is rolled as
        // 100.
        int evade = target.getAttribute(Entity.EntityAttribute.Evade);
        if (Queries.entities.isEntityLowProfile(target)) {
            int evadeBonus = PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Medium);
            evade += evadeBonus;
            evade = MathUtils.clamp(evade, 0, 100);
        }

        // The last argument is true exactly when the raw cover cost is zero, which is the same
        // condition under which the hit chance is 100.
        return attackRoll.roll(source.party, hitchance, evade, rawCoverCost == 0);
    }

    /**
     * Rolls an evade only, with the target's Evade attribute scaled by the modifier.
     */
    public AttackRoll.AttackStatus determineEvadeSuccess(Entity target, float modifier) {
        // The float product is truncated toward zero. For example, an evade of 30 with modifier
        // 0.9 becomes 27, and with 0.5 becomes 15.
        int evade = (int) (target.getAttribute(Entity.EntityAttribute.Evade) * modifier);
        return attackRoll.evade(evade);
    }

    public int getHitchanceForTarget(Entity source, Entity target) {
        return getHitchanceForTargetFromTile(source, target, source.tileX, source.tileY);
    }

    public int getHitchanceForTargetFromTile(Entity source, Entity target, int tileX, int tileY) {
        return getHitchanceForTileFromTile(source, tileX, tileY, target.tileX, target.tileY);
    }

    /**
     * Computes the hit chance from any tile to any tile, using the source's Aim and its weapon's
     * AimModifier. Without cover, or at a tile distance of 1, the result is a flat 100.
     */
    public int getHitchanceForTileFromTile(Entity source, int sourceX, int sourceY, int targetX, int targetY) {
        int rawCoverCost = Queries.entities.getRawCoverCost(sourceX, sourceY, targetX, targetY, false);
        if (rawCoverCost == 0) {
            return 100;
        }
        // No reduce at adjacent range vs. any enemy
        if (Queries.tiles.getTileDistance(sourceX, sourceY, targetX, targetY) == 1) {
            return 100;
        }
        // Cover lowers the chance by an amount derived from the raw cover cost. Only the cost
        // reaches this point, not a cover object.
        int coverReduction = CoverCircleStrip.CoverType.getHitChanceReduce(rawCoverCost);
        int aimBonus = source.getAttribute(Entity.EntityAttribute.Aim);
        int weaponModifier = source.getWeaponAttribute(Weapon.WeaponAttribute.AimModifier);
        // For example, with a cover reduction of 40, an Aim of 10 and a weapon modifier of 5, the
        // result is 100 + 10 − 40 − 5 = 65. The result is then clamped so a shot is never below 1
        // or above 100.
        int hitChance = 100 + aimBonus - coverReduction - weaponModifier;
        hitChance = MathUtils.clamp(hitChance, 1, 100);
        return hitChance;
    }

    /**
     * Returns the current map's drop zone tiles.
     */
    public Array<IntVector2> getDropZone() {
        return tacticalSimulation.currentMap.getDropZone();
    }

    public boolean isDropZone(int tileX, int tileY) {
        return tacticalSimulation.currentMap.isDropZoneAt(tileX, tileY);
    }

    /**
     * Reads from the drop-zone game event node, not from the simulation.
     */
    public Entity getCurrentlyAssigningEntity() {
        return GameEventNodes.dropZone.getCurrentlyAssigningEntity();
    }

    /**
     * Picks a facing for a unit idling on the given tile. With a visible living enemy and at least
     * one cardinal obstacle, it uses the obstacle whose direction is closest to the enemy's. With
     * obstacles but no such enemy, it uses a random obstacle. It returns -1 when there are no
     * obstacles. In both obstacle cases the unit faces away from the chosen obstacle.
     */
    public int getMostRelevantIdleDirection(Entity entity, int tileX, int tileY) {
        Array<IntVector2> obstacles = Queries.simulation.getCardinalNeighbouringObstaclePositions(tileX, tileY);
        Entity closestEnemy = Queries.simulation.getClosestPartyVisibleEnemy(entity.party, tileX, tileY);
        // The obstacles array is the shared tmpIntVec2 buffer, and the enemy lookup does not touch
        // it. A position that is both half and full cover appears twice there, which doubles its
        // weight in the random pick.
        if (closestEnemy != null && obstacles.size != 0) {
            int enemyDirection = Queries.tiles.getTileDirection(tileX, tileY, closestEnemy.tileX, closestEnemy.tileY);
            IntVector2 bestObstacle = null;
            // The starting value 7 is replaced on the first iteration, so it never decides the
            // choice.
            int lowestDelta = 7;
            for (int i=0; i<obstacles.size; i++){
                IntVector2 otherCover = obstacles.get(i);
                int delta = Queries.tiles.getDirectionDelta(enemyDirection, Queries.tiles.getTileDirection(tileX, tileY, otherCover.x, otherCover.y));
                // The first obstacle is taken unconditionally, and later ones replace it only on a
                // strictly smaller delta, so ties keep the earlier one. For example, deltas 2, 0
                // and 0 select the second obstacle.
                if (i==0) {
                    lowestDelta = delta;
                    bestObstacle = otherCover;
                } else {
                    if (delta < lowestDelta) {
                        lowestDelta = delta;
                        bestObstacle = otherCover;
                    }
                }
            }
            // bestObstacle is never null here, because the obstacle list is non-empty in this
            // branch.
            int direction = Queries.tiles.getTileDirection(tileX, tileY, bestObstacle.x, bestObstacle.y);
            return Queries.tiles.getOppositeDirection(direction);
        }
        // Returning -1 signals that no direction was chosen.
        if (obstacles.size == 0) {
            return -1;
        } else {
            // The random choice uses the volatile random source.
            IntVector2 obstacle = PulpHero.volatileRandom.nextInArray(obstacles);
            int direction = Queries.tiles.getTileDirection(tileX, tileY, obstacle.x, obstacle.y);
            return Queries.tiles.getOppositeDirection(direction);
        }
    }

    /**
     * Returns false as soon as an Alive member is not a SporeBearer. Otherwise it returns true
     * only if the party has at least one SporeBearer, in any state.
     */
    public boolean onlySporeBearersLive(Party party) {
        boolean hasSporeBearer = false;
        for (int i=0; i<party.getMembers().size; i++) {
            Entity entity = party.getMembers().get(i);
            // Only Alive members can disqualify the party, so dead or KO members of other types
            // are ignored.
            if (entity.state == Entity.EntityState.Alive && entity.entityType != Entity.EntityType.SporeBearer) {
                return false;
            }
            if (entity.entityType == Entity.EntityType.SporeBearer) {
                hasSporeBearer = true;
            }
        }
        // An empty party, or one with no SporeBearer at all, yields false. For example, a dead
        // soldier together with a KO spore bearer yields true.
        return hasSporeBearer;
    }
}
