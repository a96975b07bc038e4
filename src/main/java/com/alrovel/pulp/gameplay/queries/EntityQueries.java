/*
 * Answers gameplay questions about entities on the tactical map: how far they can walk and what it
 * costs, what they can see, whom they can attack, suppress, pinpoint or hit from a sidestep tile,
 * and which flank of a target an attack comes from. It also covers cover between tiles, the tiles
 * hit by area attacks, ambush arcs and area effects along a path, and which actions an entity
 * still has this turn. Most checks combine tile queries from Queries.tiles with live state from
 * Queries.simulation, and many call each other again through Queries.entities. Many list-returning
 * methods clear and refill the shared tmp or tmpIntArray buffers and return them, so the next such
 * call overwrites that result; callers must copy a result they keep. Angles are in degrees
 * measured counter-clockwise from the +x axis, and AngleRange stores a sector as a start angle
 * plus a width.
 */
package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.data.FlankingModifier;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.area.AreaEffect;
import com.alrovel.pulp.gameplay.logic.area.SporeBearerAreaEffect;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.map.Map;
import com.alrovel.pulp.gameplay.map.layer.CollisionLayer;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.GameObject;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.objects.Weapon;

/**
 * tacticalSimulation is not declared in this class and is used as the inherited simulation handle
 * from BaseQueries, for buff lookups and the current map.
 */
public class EntityQueries extends BaseQueries {

    /**
     * Sector widths in degrees around an entity's facing: front 160, each flank 60, back 80, which
     * add up to 360. Because every sector is built next to the one before it, this keeps any
     * attack angle inside some sector. These are mutable statics shared by every instance, so
     * changing one without the others opens gaps or overlaps between sectors.
     */
    public static float frontAngle = 160;
    public static float flankAngle = 60;
    public static float backAngle = 80;

    /**
     * Shared result buffer for most Entity-list queries. Each query clears it and returns it, so
     * any earlier result held by a caller is wiped. Nested use inside one query also clears it,
     * which is why some queries build their own array instead.
     */
    private Array<Entity> tmp = new Array<>();
    /**
     * Shared tile buffer returned by the burst-fire, energy-lance and path area-effect queries and
     * used as scratch by getWalkableTilesForUI. Any of these calls invalidates the list returned
     * by the others.
     */
    private Array<IntVector2> tmpIntArray = new Array<>();
    /**
     * Collects the area effects already met while walking a path. Each per-tile lookup is handed
     * this list, so later tiles see what earlier tiles produced.
     */
    private Array<AreaEffect> tmpAreaEffects = new Array<>();
    /**
     * Holds the entity's real tile while canEntityAttackEntityFromTile moves the entity onto a
     * hypothetical tile, so the position can be put back afterwards.
     */
    private IntVector2 tmpPoint = new IntVector2();
    /**
     * Two reusable direction vectors for the ambush computation: index 0 points at the candidate
     * initial target and index 1 at each other target being compared.
     */
    private final Vector2[] tmpVec2 = {new Vector2(), new Vector2()};

    /**
     * Read once when the class loads, so ambush logging cannot be switched on or off while the
     * game runs.
     */
    private static final boolean ENABLE_AMBUSH_LOG = PulpHero.isInDevelopmentMode();

    /**
     * A sector of the circle starting at begin and running counter-clockwise for degrees. It is an
     * inner class, so creating one needs an EntityQueries instance. A sector that runs past 360
     * wraps around to 0; for example begin 310 with width 60 covers 310..360 and 0..10.
     */
    public class AngleRange {
        public float begin;
        public float degrees;
        public boolean overlapsZero = false;

        public AngleRange(float begin, float degrees) {
            set(begin, degrees);
        }

        /**
         * Width is capped at 360. Begin is corrected by at most one turn in either direction, so
         * it lands in 0..360 only for inputs between -360 and 720. For example set(-50, 60) gives
         * begin 310, and since 310 + 60 > 360 the range is marked as overlapping zero.
         */
        public void set(float begin, float degrees) {
            this.begin = begin;
            this.degrees = Math.min(degrees, 360);
            if (this.begin > 360) this.begin -= 360;
            if (this.begin < 0) this.begin = 360 + this.begin;
            if (this.begin + this.degrees > 360) overlapsZero = true;
        }

        /**
         * A negative angle is shifted up by one turn first. Both ends are inclusive, so an angle
         * on the border of two adjacent sectors matches both. For a wrapping range the part past
         * 360 is tested as 0..(begin + degrees - 360). For example, range 310..370 contains 5
         * because 5 lies in 0..10.
         */
        public boolean contains(float angle) {
            if (angle < 0) angle = 360 + angle;
            if (angle >= begin && angle <= begin + degrees) return true;
            if (begin + degrees > 360) {
                float tempAngle = begin + degrees - 360;
                if (angle >= 0 && angle <= tempAngle) return true;
            }
            return false;
        }

        /**
         * True only when the other range lies strictly inside this one, comparing raw begin and
         * end values with no wrap handling. For example, 10..50 is inside 0..60, but 0..50 is not
         * because its start touches this range's start.
         */
        public boolean contains(AngleRange other) {
            if (other.begin > begin && other.begin + other.degrees < begin + degrees) {
                return true;
            }
            return false;
        }

        /**
         * Not normalised, so a wrapping range can give a value above 360. For example, begin 340
         * with width 40 gives 360.
         */
        public float midAngle() {
            return begin + degrees / 2;
        }
    }

    /**
     * Walking tiles bought with AP, scaled by Agility. With Agility 5: one AP gives 5 tiles, two
     * AP give 2*5+2 = 12 (a bonus of two tiles), and three AP give 15. Any other count, including
     * 0, is a plain multiple of Agility, so 0 AP gives 0 tiles.
     */
    public int getWalkableDistanceForAP(Entity entity, int actionPoints) {
        if (actionPoints == 1) {
            return entity.getAttribute(Entity.EntityAttribute.Agility);
        } else if (actionPoints == 2) {
            return entity.getAttribute(Entity.EntityAttribute.Agility) * 2 + 2;
        }
        return entity.getAttribute(Entity.EntityAttribute.Agility) * actionPoints;
    }

    /**
     * Only the source must be alive. The target's state is not checked, and sight is tested in one
     * direction only, from source to target.
     */
    public boolean canEntitySeeEntity(Entity source, Entity target) {
        if (source.state != Entity.EntityState.Alive)
            return false;
        return Queries.tiles.canTileSeeTile(source.tileX, source.tileY, target.tileX, target.tileY);
    }

    /**
     * Unlike canEntitySeeEntity, sight counts in either direction, and the source's state is not
     * checked.
     */
    public boolean canEntitySeeGameObject(Entity source, GameObject target) {
        if (!Queries.tiles.canTileSeeTile(source.tileX, source.tileY, target.tileX, target.tileY) &&
                !Queries.tiles.canTileSeeTile(target.tileX, target.tileY, source.tileX, source.tileY))
            return false;
        return true;
    }

    public FlankingModifier getFlankingModifier(Entity source, Entity target) {
        return getFlankingModifier(source.tileX, source.tileY, target.tileX, target.tileY, target.direction);
    }

    /**
     * Classifies the angle from getAngleBetweenTiles against the four sectors built around the
     * target's orientation. Sector borders are inclusive, so the test order decides ties: an angle
     * on the front/flank border counts as Front, and one on the flank/back border counts as Side.
     */
    public FlankingModifier getFlankingModifier(int sourceX, int sourceY, int targetX, int targetY, int targetOrientation) {
        float attackAngle = Queries.tiles.getAngleBetweenTiles(sourceX, sourceY, targetX, targetY);
        AngleRange front = Queries.entities.getFrontArc(targetOrientation);
        AngleRange leftFlank = Queries.entities.getLeftFlankAngle(targetOrientation);
        AngleRange rightFlank = Queries.entities.getRightFlankAngle(targetOrientation);
        AngleRange back = Queries.entities.getBackAngle(targetOrientation);
        if (front.contains(attackAngle)) {
            return FlankingModifier.Front;
        } else if (leftFlank.contains(attackAngle) || rightFlank.contains(attackAngle)) {
            return FlankingModifier.Side;
        } else if (back.contains(attackAngle)) {
            return FlankingModifier.Back;
        }
        // Reached only if no sector matched. The result then falls back to Front after logging an
        // error.
        PulpHero.log.error("FlankingModifier calculation outside of any angle range. Investigate!");
        return FlankingModifier.Front;
    }

    public boolean canSidestepAttackEntity(Entity source, Entity target) {
        return canSidestepAttackEntity(source, target, source.getWeapon());
    }

    /**
     * Tries each tile from getSidestepTiles in order and stops at the first one from which the
     * full five-argument check passes.
     */
    public boolean canSidestepAttackEntity(Entity source, Entity target, Weapon weapon) {
        Array<IntVector2> sidesteps = Queries.tiles.getSidestepTiles(source);
        for (int i = 0; i < sidesteps.size; i++) {
            IntVector2 tile = sidesteps.get(i);
            if (Queries.entities.canSidestepAttackEntity(source, target, tile.x, tile.y, weapon)) {
                return true;
            }
        }
        return false;
    }

    public boolean canSidestepAttackEntity(Entity source, Entity target, int sidestepX, int sidestepY) {
        return canSidestepAttackEntity(source, target, sidestepX, sidestepY, source.getWeapon());
    }

    /**
     * Checks run cheapest-first and each can reject: target alive, an attack from the sidestep
     * tile that is in range and not blocked by walls, target visible in the simulation history, a
     * legal direction given where the source steps from, and a different type from the source.
     */
    public boolean canSidestepAttackEntity(Entity source, Entity target, int sidestepX, int sidestepY, Weapon weapon) {
        if (target.state != Entity.EntityState.Alive) return false;
        if (!canTileAttackEntity(sidestepX, sidestepY, target, source.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon)))
            return false;
        if (!Queries.simulation.canHistorySeeEntity(target)) {
            return false; // Target must be historically visible
        }
        if (!isSidestepAttackDirectionLegal(source, target, sidestepX, sidestepY)) return false;
        if (source.type == target.type) return false;
        return true;
    }

    /**
     * A looser variant for a hypothetical attacker. It has no alive, history or same-type checks,
     * and it uses the four-argument direction rule, which ignores where the attacker steps from.
     */
    public boolean canSidestepAttackEntity(int sidestepX, int sidestepY, Entity target, int weaponRange) {
        if (!canTileAttackEntity(sidestepX, sidestepY, target, weaponRange)) return false;
        if (!isSidestepAttackDirectionLegal(target.tileX, target.tileY, sidestepX, sidestepY))
            return false;
        return true;
    }

    public boolean canSidestepAttackTile(int sidestepX, int sidestepY, int targetX, int targetY, int weaponRange) {
        if (!canTileAttackTile(sidestepX, sidestepY, targetX, targetY, weaponRange))
            return false;
        if (!isSidestepAttackDirectionLegal(targetX, targetY, sidestepX, sidestepY))
            return false;
        return true;
    }

    public boolean isSidestepAttackDirectionLegal(Entity source, Entity target, int sidestepX, int sidestepY) {
        return isSidestepAttackDirectionLegal(source.tileX, source.tileY, target.tileX, target.tileY, sidestepX, sidestepY);
    }

    /**
     * direction is the heading from the sidestep tile to the target, and sidestepDirection is the
     * heading of the step itself; both are numbered 0..7. Each odd-numbered neighbour of the
     * sidestep tile that is BLOCKED opens a window of three consecutive direction numbers, chosen
     * by sidestepDirection. For example, a step in direction 0 with a blocked neighbour in
     * direction 3 allows 1, 2 and 3. Only sidestepDirection 0, 2, 4 or 6 can open anything, so an
     * odd step direction always gives false.
     */
    public boolean isSidestepAttackDirectionLegal(int sourceX, int sourceY, int targetX, int targetY, int sidestepX, int sidestepY) {
        // Allocated per call because the set depends on this sidestep tile's neighbours.
        IntArray legalDirections = new IntArray();
        int direction = Queries.tiles.getTileDirection(sidestepX, sidestepY, targetX, targetY);
        int sidestepDirection = Queries.tiles.getTileDirection(sourceX, sourceY, sidestepX, sidestepY);

        // Allow diagonal movements when running around corners
        for (int i = 1; i < 8; i += 2) {
            IntVector2 tile = Queries.tiles.getTileInDirection(sidestepX, sidestepY, i);
            if (Queries.tiles.getTileType(tile.x, tile.y) == CollisionNode.BLOCKED) { //Full cover
                if (sidestepDirection == 0 && i == 3 || sidestepDirection == 4 && i == 7) {
                    addNextXDirections(legalDirections, i - 2, 3);
                } else if (sidestepDirection == 4 && i == 1 || sidestepDirection == 0 && i == 5) {
                    addNextXDirections(legalDirections, i, 3);
                }
                if (sidestepDirection == 2 && i == 7 || sidestepDirection == 6 && i == 3) {
                    addNextXDirections(legalDirections, i, 3);
                } else if (sidestepDirection == 2 && i == 5 || sidestepDirection == 6 && i == 1) {
                    addNextXDirections(legalDirections, i - 2, 3);
                }
            }
        }
        return legalDirections.contains(direction);
    }

    /**
     * Adds x consecutive direction numbers starting at from, wrapping them into 0..7. For example,
     * from = 7 and x = 3 adds 7, 0 and 1, and from = -1 adds 7, 0 and 1. Only wrapped values are
     * checked for duplicates; a repeated in-range value is harmless because the result is only
     * used with contains.
     */
    private void addNextXDirections(IntArray directions, int from, int x) {
        for (int i = from; i < from + x; i++) {
            if (i >= 8) {
                int j = i - 8;
                if (!directions.contains(j)) directions.add(j);
            } else if (i < 0) {
                int j = 8 + i;
                if (!directions.contains(j)) directions.add(j);
            } else {
                directions.add(i);
            }
        }
    }

    /**
     * Each BLOCKED odd-numbered neighbour i of the sidestep tile allows i-1, i and i+1, with 8
     * wrapped to 0. For example, a blocked neighbour in direction 7 allows 6, 7 and 0. The target
     * must lie in one of the allowed directions from the sidestep tile.
     */
    public boolean isSidestepAttackDirectionLegal(int targetX, int targetY, int sidestepX, int sidestepY) {
        IntArray legalDirections = new IntArray();
        int direction = Queries.tiles.getTileDirection(sidestepX, sidestepY, targetX, targetY);
        for (int i = 1; i < 8; i += 2) {
            IntVector2 tile = Queries.tiles.getTileInDirection(sidestepX, sidestepY, i);
            if (Queries.tiles.getTileType(tile.x, tile.y) == CollisionNode.BLOCKED) { //Full cover
                legalDirections.add(i - 1);
                legalDirections.add(i);
                if (i + 1 == 8) legalDirections.add(0);
                else legalDirections.add(i + 1);
            }
        }
        return legalDirections.contains(direction);
    }

    /**
     * Only sight, range and the wall test apply here. No direction rule is checked for cover
     * targets.
     */
    public boolean canSidestepAttackCover(Entity source, Cover target, int sidestepX, int sidestepY) {
        if (!canTileAttackTile(sidestepX, sidestepY, target.tileX, target.tileY, source.getWeaponAttribute(Weapon.WeaponAttribute.Range)))
            return false;
        return true;
    }

    /**
     * Rejects the attack if the line of sight fails, the tile distance exceeds range, or the
     * strongest cover protecting the target tile from the attacker, walls included, has the same
     * AP amount as Walls.
     */
    public boolean canTileAttackTile(int oneTileX, int oneTileY, int twoTileX, int twoTileY, int range) {
        if (!Queries.tiles.canTileSeeTile(oneTileX, oneTileY, twoTileX, twoTileY)) return false;
        if (Queries.tiles.getTileDistance(oneTileX, oneTileY, twoTileX, twoTileY) > range) return false;
        if (Queries.entities.getRawCoverCost(oneTileX, oneTileY, twoTileX, twoTileY, true) == CoverCircleStrip.CoverType.Walls.getApAmount())
            return false;
        return true;
    }

    public boolean canTileAttackEntity(int oneTileX, int oneTileY, Entity target, int range) {
        return canTileAttackTile(oneTileX, oneTileY, target.tileX, target.tileY, range);
    }

    /**
     * Suppression needs the target tile to have some protecting cover (cost above 0). Unlike an
     * attack, a target behind walls-level cover still passes, as long as it is seen and within
     * range.
     */
    public boolean canTileSuppressTile(int oneTileX, int oneTileY, int twoTileX, int twoTileY, int range) {
        if (!Queries.tiles.canTileSeeTile(oneTileX, oneTileY, twoTileX, twoTileY)) return false;
        int coverCost = getRawCoverCost(oneTileX, oneTileY, twoTileX, twoTileY, true);
        if (coverCost == 0) return false;
        if (Queries.tiles.getTileDistance(oneTileX, oneTileY, twoTileX, twoTileY) > range) return false;
        return true;
    }

    /**
     * Does not check whether the source itself is alive; the range comes from the given weapon,
     * not necessarily the equipped one.
     */
    public boolean canEntityAttackEntity(Entity source, Entity target, Weapon weapon) {
        if (!canTileAttackEntity(source.tileX, source.tileY, target, source.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon)))
            return false;
        if (source.type == target.type) return false;
        if (target.state != Entity.EntityState.Alive) return false;
        return true;
    }

    public boolean canEntityAttackEntity(Entity source, Entity target) {
        return canEntityAttackEntity(source, target, source.getWeapon());
    }

    /**
     * Only sight, range and walls apply. There is no type or state check, because the target is an
     * object, not an entity.
     */
    public boolean canEntityAttackInteractiveGameObject(Entity source, InteractiveGameObject object) {
        IntVector2 tilePosition = object.getTileCoordinates();
        if (!canTileAttackTile(source.tileX, source.tileY, tilePosition.x, tilePosition.y, source.getWeaponAttribute(Weapon.WeaponAttribute.Range)))
            return false;
        return true;
    }

    /**
     * Ignores cover and walls and the target's state. Only sight, weapon range and differing types
     * matter.
     */
    public boolean canEntityConeAttackEntity(Entity source, Entity target) {
        if (!Queries.tiles.canTileSeeTile(source.tileX, source.tileY, target.tileX, target.tileY)) return false;
        if (Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) > source.getWeaponAttribute(Weapon.WeaponAttribute.Range))
            return false;
        if (source.type == target.type) return false;
        return true;
    }

    /**
     * Moves the entity onto targetTile for the duration of the check, because getWalkableTiles and
     * the path checks it triggers read entity.tileX and entity.tileY. It then asks whether any
     * tile reachable with one AP from there can attack the target, and restores the saved
     * position. If any call in between throws, the entity is left on targetTile.
     */
    public boolean canEntityAttackEntityFromTile(Entity entity, Entity target, IntVector2 targetTile) {
        if (target.state != Entity.EntityState.Alive) return false;
        tmpPoint.set(entity.tileX, entity.tileY);
        entity.tileX = targetTile.x;
        entity.tileY = targetTile.y;
        Array<IntVector2> tiles = Queries.entities.getWalkableTiles(entity, 0, null);
        boolean conditionMet = false;
        for (int i = 0; i < tiles.size; i++) {
            IntVector2 tile = tiles.get(i);
            if (Queries.entities.canTileAttackTile(tile.x, tile.y, target.tileX, target.tileY, entity.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
                conditionMet = true;
                break;
            }
        }
        entity.tileX = tmpPoint.x;
        entity.tileY = tmpPoint.y;
        return conditionMet;
    }

    public boolean canEntityThrowGrenadeToFromTile(Entity entity, int fromX, int fromY, int tileX, int tileY) {
        return canEntityThrowGrenadeToFromTile(entity, fromX, fromY, tileX, tileY, entity.getGrenadeAttribute(Grenade.GrenadeAttribute.ThrowDistance));
    }

    /**
     * The landing tile must be inside the throw circle around the thrower's tile, be visible from
     * it, and not be half cover, blocked or void. For example, a half-cover tile in plain sight is
     * still rejected.
     */
    public boolean canEntityThrowGrenadeToFromTile(Entity entity, int fromX, int fromY, int tileX, int tileY, int throwDistance) {
        if (!Queries.tiles.isPointInsideCircle(fromX, fromY, tileX, tileY, throwDistance))
            return false;
        if (!Queries.tiles.canTileSeeTile(fromX, fromY, tileX, tileY))
            return false;
        int type = Queries.tiles.getTileType(tileX, tileY);
        if (type == CollisionNode.HALF_COVER || type == CollisionNode.BLOCKED || type == CollisionNode.VOID)
            return false;
        return true;
    }

    public boolean canEntityThrowGrenadeTo(Entity entity, int tileX, int tileY) {
        return canEntityThrowGrenadeToFromTile(entity, entity.tileX, entity.tileY, tileX, tileY);
    }

    public boolean canEntityThrowGrenadeTo(Entity entity, int tileX, int tileY, int throwDistance) {
        return canEntityThrowGrenadeToFromTile(entity, entity.tileX, entity.tileY, tileX, tileY, throwDistance);
    }

    /**
     * Needs a living source that sees the target, the target within weapon range, and a different
     * type. Cover and the target's state are not considered.
     */
    public boolean canEntityPinpointEntity(Entity source, Entity target) {
        if (!Queries.entities.canEntitySeeEntity(source, target)) return false;
        if (Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) > source.getWeaponAttribute(Weapon.WeaponAttribute.Range))
            return false;
        if (source.type == target.type) return false;
        return true;
    }

    /**
     * A target that already carries the Suppress buff is rejected, so suppression cannot be
     * stacked.
     */
    public boolean canEntitySuppressEntity(Entity source, Entity target) {
        if (!canTileSuppressTile(source.tileX, source.tileY, target.tileX, target.tileY, source.getWeaponAttribute(Weapon.WeaponAttribute.Range)))
            return false;
        if (isEntitySuppressed(target)) return false;
        if (source.type == target.type) return false;
        return true;
    }

    /**
     * Each buff test below looks up a buff by its id through doesEntityHaveBuff, so they all share
     * the same lookup rules.
     */
    public boolean isEntityHunkeredDown(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.HunkerDown.getId());
    }

    public boolean isEntityLowProfile(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.LowProfile.getId());
    }

    public boolean isEntitySuppressed(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.Suppress.getId());
    }

    public boolean isEntityBleeding(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.Bleed.getId());
    }

    public boolean isEntityDecaying(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.DecayCorpse.getId());
    }

    public boolean isEntityBaited(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.Bait.getId());
    }

    public boolean doesEntityHoldVanish(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.Vanish.getId());
    }

    public boolean doesEntityHoldParry(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.Parry.getId());
    }

    public boolean doesEntityHoldReactionShot(Entity entity) {
        return doesEntityHaveBuff(entity, Buff.GameplayBuffs.ReactionShot.getId());
    }

    /**
     * Uses >= so a current value above the maximum also counts as full; the same holds for bravery
     * and armor below.
     */
    public boolean hasMaxHealth(Entity entity) {
        return entity.getAttribute(Entity.EntityAttribute.CurrentHealth) >= entity.getAttribute(Entity.EntityAttribute.Health);
    }

    public boolean hasMaxBravery(Entity entity) {
        return entity.getAttribute(Entity.EntityAttribute.CurrentBravery) >= entity.getAttribute(Entity.EntityAttribute.Bravery);
    }

    public boolean hasMaxArmor(Entity entity) {
        return entity.getAttribute(Entity.EntityAttribute.CurrentArmor) >= entity.getAttribute(Entity.EntityAttribute.Armor);
    }

    /**
     * True when buffManager finds at least one buff of that name on the entity; several stacked
     * copies give the same answer.
     */
    public boolean doesEntityHaveBuff(Entity entity, String buffName) {
        if (tacticalSimulation.buffManager.findBuffsForObject(entity, buffName).size > 0) {
            return true;
        }
        return false;
    }

    public Array<Buff<Entity>> getBuffsForEntity(Entity entity, String buffName) {
        return tacticalSimulation.buffManager.findBuffsForObject(entity, buffName);
    }

    /**
     * Returns a new array holding the entity's buffs of the given classification.
     */
    public Array<Buff<Entity>> getBuffsForEntity(Entity entity, Buff.BuffClassification classification) {
        Array<Buff<Entity>> buffs = new Array<>();
        for (Buff<Entity> buff : tacticalSimulation.buffManager.findBuffsForObject(entity)) {
            if (buff.getClassification() == classification) buffs.add(buff);
        }
        return buffs;
    }

    /**
     * Sight counts in either direction through canEntitySeeGameObject, and no wall check is made.
     */
    public boolean canEntityAttackHalfCover(Entity source, Cover target) {
        if (!canEntitySeeGameObject(source, target)) return false;
        if (Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) > source.getWeaponAttribute(Weapon.WeaponAttribute.Range))
            return false;
        return true;
    }

    /**
     * Returns the shared tmp buffer, filled with opposing-party members that canEntityAttackEntity
     * accepts for the given weapon.
     */
    public Array<Entity> getAttackableTargets(Entity entity, Weapon weapon) {
        tmp.clear();
        Party enemies = Queries.simulation.getOpposingParty(entity);
        for (Entity enemy : enemies.getMembers()) {
            if (canEntityAttackEntity(entity, enemy, weapon)) {
                tmp.add(enemy);
            }
        }
        return tmp;
    }

    /**
     * Only Dead enemies are skipped, so KO enemies stay in. There is no same-type check, and the
     * range comes from the entity's currently equipped weapon even though the attack origin is the
     * given tile.
     */
    public Array<Entity> getAttackableTargetsFrom(Entity entity, int tileX, int tileY) {
        tmp.clear();
        Party enemies = Queries.simulation.getOpposingParty(entity);
        for (Entity enemy : enemies.getMembers()) {
            if (enemy.state == Entity.EntityState.Dead) continue;
            if (!canTileAttackEntity(tileX, tileY, enemy, entity.getWeaponAttribute(Weapon.WeaponAttribute.Range)))
                continue;
            tmp.add(enemy);
        }
        return tmp;
    }

    /**
     * Distance exactly 1 leaves out the entity itself (distance 0) but keeps dead and KO allies.
     */
    public Array<Entity> getNeighbouringAllies(Entity entity) {
        tmp.clear();
        Party allies = entity.party;
        for (Entity ally : allies.getMembers()) {
            if (Queries.tiles.getTileDistance(entity.tileX, entity.tileY, ally.tileX, ally.tileY) == 1) {
                tmp.add(ally);
            }
        }
        return tmp;
    }

    /**
     * Keeps only living allies other than the entity itself that are exactly one tile away.
     */
    public Array<Entity> getAliveNeighbouringAllies(Entity entity) {
        tmp.clear();
        Party allies = entity.party;
        for (Entity ally : allies.getMembers()) {
            if (ally.state == Entity.EntityState.Alive && ally != entity)
                if (Queries.tiles.getTileDistance(entity.tileX, entity.tileY, ally.tileX, ally.tileY) == 1) {
                    tmp.add(ally);
                }
        }
        return tmp;
    }

    /**
     * Only Dead occupants are skipped, so KO allies count. Nothing excludes the entity itself if
     * the circle includes its own tile.
     */
    public Array<Entity> getAlliesInCircle(Entity entity, int radius) {
        Array<IntVector2> circle = Queries.tiles.getTilesInCircle(entity.tileX, entity.tileY, radius);
        tmp.clear();
        for (IntVector2 tile : circle) {
            Entity occupant = Queries.simulation.getEntityAtTile(tile.x, tile.y);
            if (occupant != null && occupant.party == entity.party && occupant.state != Entity.EntityState.Dead)
                tmp.add(occupant);
        }
        return tmp;
    }

    /**
     * Living allies of the entity, itself excluded, that it could attack from its tile with the
     * radius as range.
     */
    public Array<Entity> getAttackableAlliesInCircle(Entity entity, int radius) {
        // The radius serves as both the search circle and the attack range passed to
        // canTileAttackTile.
        Array<IntVector2> circle = Queries.tiles.getTilesInCircle(entity.tileX, entity.tileY, radius);
        tmp.clear();
        for (IntVector2 tile : circle) {
            Entity occupant = Queries.simulation.getEntityAtTile(tile.x, tile.y);
            if (occupant != null && occupant != entity && occupant.party == entity.party && occupant.state == Entity.EntityState.Alive
                    && canTileAttackTile(entity.tileX, entity.tileY, tile.x, tile.y, radius))
                tmp.add(occupant);
        }
        return tmp;
    }

    /**
     * Visible living enemies within the skill's range that have an ally they could be made to
     * attack. Returns a new array.
     */
    public Array<Entity> getPsychicControllableTargets(Entity entity) {
        // The skill's first effect amount is used as the maximum tile distance to the enemy.
        int range = PulpHero.miscSkillBalancing.getEffectAmountOneForSkill(MiscSkillBalancing.SkillType.PsychicControl);
        // A fresh array is needed because getAttackableAlliesInCircle clears and refills tmp on
        // every loop pass.
        Array<Entity> targets = new Array<>();
        for (Entity enemy : Queries.simulation.getOpposingParty(entity).getMembers()) {
            if (enemy.state == Entity.EntityState.Alive && canEntitySeeEntity(entity, enemy)
                    && Queries.tiles.getTileDistance(entity.tileX, entity.tileY, enemy.tileX, enemy.tileY) <= range
                    && getAttackableAlliesInCircle(enemy, enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1).size > 0)
                targets.add(enemy);
        }
        return targets;
    }

    /**
     * Attackable targets that are already damaged.
     */
    public Array<Entity> getHeadshotableTargets(Entity entity, Weapon weapon) {
        // This is tmp from getAttackableTargets, trimmed in place. Walking backwards keeps the
        // indices of unvisited entries valid after removeIndex.
        Array<Entity> targets = getAttackableTargets(entity, weapon);
        for (int i = targets.size - 1; i >= 0; i--) {
            if (hasMaxHealth(targets.get(i))) targets.removeIndex(i);
        }
        return targets;
    }

    /**
     * The circle is centred on the entity's own tile. Occupants are filtered by dead state,
     * unconsumed corpse and entityType only; no party check is made.
     */
    public Array<Entity> getAllyCorpsesInCircle(Entity entity, int tileX, int tileY, int radius, Entity.EntityType entityType) {
        Array<IntVector2> circle = Queries.tiles.getTilesInCircle(entity.tileX, entity.tileY, radius);
        tmp.clear();
        for (IntVector2 tile : circle) {
            Entity occupant = Queries.simulation.getEntityAtTile(tile.x, tile.y, false);
            if (occupant != null && occupant.state == Entity.EntityState.Dead && !occupant.corpseConsumed &&
                    occupant.entityType == entityType)
                tmp.add(occupant);
        }
        return tmp;
    }

    /**
     * An enemy counts as a threat if its own tile could attack the given tile with its weapon
     * range. Its state is not checked.
     */
    public Array<Entity> getAttackThreatsFrom(Entity entity, int tileX, int tileY) {
        tmp.clear();
        Party enemies = Queries.simulation.getOpposingParty(entity);
        for (Entity enemy : enemies.getMembers()) {
            if (Queries.entities.canTileAttackTile(enemy.tileX, enemy.tileY, tileX, tileY, enemy.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
                tmp.add(enemy);
            }
        }
        return tmp;
    }

    public Array<Entity> getSuppressableTargets(Entity entity) {
        tmp.clear();
        Party enemies = Queries.simulation.getOpposingParty(entity);
        for (Entity enemy : enemies.getMembers()) {
            if (canEntitySuppressEntity(entity, enemy)) tmp.add(enemy);
        }
        return tmp;
    }

    /**
     * Works on a copy of the sidestep tiles so the loop has its own list. An enemy is added once
     * for every sidestep tile that reaches it, so duplicates are possible. Enemies the entity can
     * already attack from where it stands are left out.
     */
    public Array<Entity> getSidestepableTargets(Entity entity) {
        tmp.clear();
        Array<IntVector2> sidesteps = new Array<IntVector2>(Queries.tiles.getSidestepTiles(entity));
        Party enemies = Queries.simulation.getOpposingParty(entity);
        for (int i = 0; i < sidesteps.size; i++) {
            IntVector2 tile = sidesteps.get(i);
            for (Entity enemy : enemies.getMembers()) {
                if (canSidestepAttackEntity(entity, enemy, tile.x, tile.y)) {
                    if (!canEntityAttackEntity(entity, enemy))
                        tmp.add(enemy);
                }
            }
        }
        return tmp;
    }

    /**
     * Same idea as getSidestepableTargets but for a hypothetical position, using the loose
     * sidestep check. There are no alive, history or type checks, and duplicates are possible.
     */
    public Array<Entity> getSidestepableTargetsAt(Entity entity, int tileX, int tileY) {
        tmp.clear();
        Array<IntVector2> sidesteps = new Array<>(Queries.tiles.getSidestepTiles(tileX, tileY));
        Party enemies = Queries.simulation.getOpposingParty(entity);
        for (int i = 0; i < sidesteps.size; i++) {
            IntVector2 tile = sidesteps.get(i);
            for (Entity enemy : enemies.getMembers()) {
                if (canSidestepAttackEntity(tile.x, tile.y, enemy, entity.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
                    if (!canTileAttackEntity(tileX, tileY, enemy, entity.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
                        tmp.add(enemy);
                    }
                }
            }
        }
        return tmp;
    }

    /**
     * Returns the first sidestep tile, in getSidestepTiles order, from which the full check
     * passes, or null if there is none.
     */
    public IntVector2 getSidestepForTarget(Entity entity, Entity target) {
        Array<IntVector2> sidesteps = Queries.tiles.getSidestepTiles(entity);
        for (int i = 0; i < sidesteps.size; i++) {
            IntVector2 tile = sidesteps.get(i);
            if (canSidestepAttackEntity(entity, target, tile.x, tile.y))
                return tile;
        }
        return null;
    }

    public IntVector2 getSidestepForHalfCover(Entity entity, Cover target) {
        Array<IntVector2> sidesteps = Queries.tiles.getSidestepTiles(entity);
        for (IntVector2 tile : sidesteps) {
            if (canSidestepAttackCover(entity, target, tile.x, tile.y))
                return tile;
        }
        return null;
    }

    /**
     * Indexes the party's member list directly and fills the shared tmp buffer.
     */
    public Array<Entity> getPinpointableTargets(Entity entity) {
        tmp.clear();
        Party enemies = Queries.simulation.getOpposingParty(entity);
        for (int i = 0; i < enemies.getMembers().size; i++) {
            Entity enemy = enemies.getMembers().get(i);
            if (canEntityPinpointEntity(entity, enemy))
                tmp.add(enemy);
        }
        return tmp;
    }

    public boolean canEntityWalkTo(Entity entity, int tileX, int tileY) {
        return canEntityWalkTo(entity, tileX, tileY, 0);
    }

    /**
     * The tile must be unoccupied, FREE in the collision layer, and reachable by a path of at most
     * Agility + tileBonus steps, counted as path.size - 1. For example, with Agility 5, bonus 0
     * and a 7-node path, 6 steps exceed 5, so the result is false.
     */
    public boolean canEntityWalkTo(Entity entity, int tileX, int tileY, int tileBonus) {
        CollisionLayer collision = tacticalSimulation.currentMap.getCollisionLayer();
        if (Queries.simulation.getEntityAtTile(tileX, tileY) != null) return false;
        if (collision.getCollision(tileX, tileY) != CollisionNode.FREE) return false;
        Array<IntVector2> path = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, tileX, tileY, entity.canCoverJump);
        if (path == null || path.size == 0) return false;
        int distance = Queries.entities.getWalkableDistanceForAP(entity, 1) + tileBonus;
        if (path.size - 1 > distance) return false;
        return true;
    }

    /**
     * Skips the occupancy and FREE checks of canEntityWalkTo, so an occupied or half-cover tile
     * passes whenever a short enough path exists.
     */
    public boolean canEntityWalkToForUI(Entity entity, int tileX, int tileY, int tileBonus) {
        Array<IntVector2> path = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, tileX, tileY, entity.canCoverJump);
        if (path == null || path.size == 0) return false;
        int distance = Queries.entities.getWalkableDistanceForAP(entity, 1) + tileBonus;
        if (path.size - 1 > distance) return false;
        return true;
    }

    public int getWalkToCostInTiles(Entity entity, int tileX, int tileY) {
        return getWalkToCostInTiles(entity.tileX, entity.tileY, tileX, tileY, entity.type, entity.canCoverJump);
    }

    /**
     * Returns -1 when there is no path, otherwise the number of steps; for example, a 4-node path
     * costs 3.
     */
    public int getWalkToCostInTiles(int fromX, int fromY, int toX, int toY, int type, boolean canCoverJump) {
        Array<IntVector2> path = Queries.tiles.getPath(type, fromX, fromY, toX, toY, canCoverJump);
        if (path == null || path.size == 0) return -1;
        return path.size - 1;
    }

    /**
     * An adjacent tile always counts. Otherwise the closest free tile is looked up, and the target
     * is reachable if any path to that tile exists, with no AP limit applied.
     */
    public boolean isTargetReachable(Entity source, int tileX, int tileY) {
        if (Queries.tiles.getTileDistance(source.tileX, source.tileY, tileX, tileY) == 1) return true;
        IntVector2 closestFreeTile = Queries.tiles.getClosestFreeTileImproved(source.tileX, source.tileY,
                tileX, tileY, source.type, source.canCoverJump);
        if (closestFreeTile != null) {
            int walkDistance = Queries.entities.getWalkToCostInTiles(source, closestFreeTile.x, closestFreeTile.y);
            if (walkDistance == -1) return false;
            return true;
        }
        return false;
    }

    public int getWalkToMPCost(Entity entity, int tileX, int tileY) {
        int cost = getWalkToCostInTiles(entity, tileX, tileY);
        if (cost == -1) return -1;
        return getWalkToMPCost(entity, cost);
    }

    /**
     * Maps a step count to 1 or 2 AP, or to -1 if even two AP are not enough. With Agility 5: 0..5
     * steps cost 1, 6..12 cost 2, and 13 or more give -1.
     */
    public int getWalkToMPCost(Entity entity, int tileCost) {
        int oneAP = Queries.entities.getWalkableDistanceForAP(entity, 1);
        int twoAP = Queries.entities.getWalkableDistanceForAP(entity, 2);
        if (tileCost <= oneAP) return 1;
        if (tileCost <= twoAP) return 2;
        return -1;
    }

    /**
     * Trims the path returned by getPath in place to the first distance + 1 nodes, where distance
     * is what the current move points buy. removeRange's end index is inclusive, so a 10-node path
     * with distance 5 keeps 6 nodes. Returns null when there is no path.
     */
    public Array<IntVector2> getMaxWalkablePathTowards(Entity entity, int endX, int endY, boolean ignoreAP) {
        Array<IntVector2> path = Queries.tiles.getPath(entity.type, entity.tileX, entity.tileY, endX, endY, entity.canCoverJump);
        if (!ignoreAP && path != null) {
            int distance = Queries.entities.getWalkableDistanceForAP(entity, entity.getAttribute(Entity.EntityAttribute.CurrentMovePoints));
            if (path.size - 1 > distance) path.removeRange(distance + 1, path.size - 1);
        }
        return path;
    }

    /**
     * Centred on the facing. For direction 0 (90°) the arc starts at 90 - 80 = 10 and covers
     * 10..170.
     */
    public AngleRange getFrontArc(int direction) {
        float entityAngle = getOrientationAngle(direction);
        float halfFrontAngle = frontAngle / 2;
        float frontBeginAngle = entityAngle - halfFrontAngle;
        return new AngleRange(frontBeginAngle, frontAngle);
    }

    /**
     * Same construction as getFrontArc but with a caller-chosen width.
     */
    public AngleRange getFacingArc(int direction, float angle) {
        float entityAngle = getOrientationAngle(direction);
        float halfFrontAngle = angle / 2;
        float frontBeginAngle = entityAngle - halfFrontAngle;
        return new AngleRange(frontBeginAngle, angle);
    }

    /**
     * Starts where the front ends, on the counter-clockwise side. For direction 0 it covers
     * 170..230.
     */
    public AngleRange getLeftFlankAngle(int direction) {
        AngleRange frontArc = getFrontArc(direction);
        float flankBeginAngle = frontArc.begin + frontArc.degrees;
        return new AngleRange(flankBeginAngle, flankAngle);
    }

    /**
     * Ends where the front begins. For direction 0 the start is 10 - 60 = -50, normalised to 310,
     * so the flank covers 310..10 across zero.
     */
    public AngleRange getRightFlankAngle(int direction) {
        AngleRange frontArc = getFrontArc(direction);
        float flankBeginAngle = frontArc.begin - flankAngle;
        return new AngleRange(flankBeginAngle, flankAngle);
    }

    /**
     * Ends where the right flank begins. For direction 0 it covers 310 - 80 = 230 up to 310, which
     * closes the circle with the left flank's end at 230.
     */
    public AngleRange getBackAngle(int direction) {
        AngleRange rightFlankArc = getRightFlankAngle(direction);
        float backBeginAngle = rightFlankArc.begin - backAngle;
        if (backBeginAngle > 360) backBeginAngle -= 360;
        return new AngleRange(backBeginAngle, backAngle);
    }

    /**
     * Returns the highest AP amount among the covers next to the target tile that protect it from
     * the source, or 0 when none do.
     */
    public int getRawCoverCost(int sourceX, int sourceY, int targetX, int targetY, boolean considerWalls) {
        Array<Cover> covers = Queries.simulation.getNeighbouringHalfCovers(targetX, targetY, true, considerWalls);
        int coverCost = 0;
        for (Cover cover : covers) {
            if (doesCoverProtectFrom(cover, targetX, targetY, sourceX, sourceY)) {
                coverCost = Math.max(coverCost, cover.coverType.getApAmount());
            }
        }
        return coverCost;
    }

    /**
     * A cover protects a unit from an enemy when, seen along the unit-to-cover direction 0, 2, 4
     * or 6, the enemy is level with or beyond the cover on that axis. For example, with direction
     * 0 and the cover at y = 6, an enemy at y = 9 is blocked. An enemy one tile away is never
     * blocked, and covers in odd directions never protect.
     */
    public boolean doesCoverProtectFrom(Cover cover, int unitTileX, int unitTileY, int enemyTileX, int enemyTileY) {
        int direction = Queries.tiles.getTileDirection(unitTileX, unitTileY, cover.tileX, cover.tileY);
        if (Queries.tiles.getTileDistance(unitTileX, unitTileY, enemyTileX, enemyTileY) == 1) return false;
        if (direction == 0 && enemyTileY >= cover.tileY) return true;
        if (direction == 2 && enemyTileX >= cover.tileX) return true;
        if (direction == 4 && enemyTileY <= cover.tileY) return true;
        if (direction == 6 && enemyTileX <= cover.tileX) return true;
        return false;
    }

    public AngleRange getAmbushArcForTargetTile(Entity entity, int tileX, int tileY) {
        return getArcForTargetTile(entity, entity.getWeaponAttribute(Weapon.WeaponAttribute.AmbushAngle), tileX, tileY);
    }

    /**
     * Centres a sector of the given width on the direction to the tile, using Vector2.angle, which
     * gives 0..360. For example, looking from (0,0) at (3,3) gives 45°, so a 90° arc covers 0..90.
     * If the tile is the entity's own, the zero vector gives angle 0.
     */
    public AngleRange getArcForTargetTile(Entity entity, float angle, int tileX, int tileY) {
        Vector2 dir = new Vector2(tileX - entity.tileX, tileY - entity.tileY);
        float lookAngle = dir.angle();
        float halfAngle = angle / 2;
        float beginAngle = lookAngle - halfAngle;
        if (beginAngle < 0) beginAngle = 360 + beginAngle;
        return new AngleRange(beginAngle, angle);
    }

    /**
     * Close-combat weapons get a full circle of visible tiles instead of an arc, so they react in
     * every direction.
     */
    public Array<IntVector2> getAmbushTilesForEntityLookingAt(Entity entity, int tileX, int tileY) {
        if (entity.getWeapon().weaponType == Weapon.WeaponType.CloseCombat) {
            return Queries.tiles.getVisibleTilesInCircle(entity.tileX, entity.tileY,
                    entity.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1);
        }
        AngleRange angle = getAmbushArcForTargetTile(entity, tileX, tileY);
        return Queries.tiles.getAttackableTilesInArc(entity.tileX, entity.tileY,
                entity.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1, angle);
    }

    /**
     * The arc width is the WarningShot skill's first effect amount, not a weapon attribute.
     */
    public Array<IntVector2> getWarningShotTilesForEntityLookingAt(Entity entity, int tileX, int tileY) {
        AngleRange angle = getArcForTargetTile(entity,
                PulpHero.miscSkillBalancing.getEffectAmountOneForSkill(MiscSkillBalancing.SkillType.WarningShot), tileX, tileY);
        return Queries.tiles.getAttackableTilesInArc(entity.tileX, entity.tileY,
                entity.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1, angle);
    }

    public Array<IntVector2> getShotgunBlastTilesForEntityLookingAt(Entity entity, int tileX, int tileY) {
        AngleRange angle = getArcForTargetTile(entity,
                entity.getWeaponAttribute(Weapon.WeaponAttribute.BlastAngle), tileX, tileY);
        return Queries.tiles.getAttackableTilesInArc(entity.tileX, entity.tileY,
                entity.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1, angle);
    }

    /**
     * Skips the shooter's own tile and collects every occupant in the blast tiles, whatever its
     * party, into tmp.
     */
    public Array<Entity> getShotgunBlastEntitiesForEntityAt(Entity entity, int tileX, int tileY) {
        Array<IntVector2> tiles = getShotgunBlastTilesForEntityLookingAt(entity, tileX, tileY);
        tmp.clear();
        for (int i = 0; i < tiles.size; i++) {
            IntVector2 tile = tiles.get(i);
            if (tile.equals(entity.tileX, entity.tileY)) continue;
            Entity target = Queries.simulation.getEntityAtTile(tile.x, tile.y);
            if (target != null) {
                tmp.add(target);
            }
        }
        return tmp;
    }

    /**
     * Builds a line of 2*spread + 1 tiles centred on the target: orientation 0 steps along x, 2
     * along y, and 1 and 3 along the two diagonals. Any other orientation leaves the step at
     * (0,0), so the centre tile repeats. For example, spread 1 with orientation 0 at (4,4) gives
     * (3,4), (4,4) and (5,4). The result is sorted along the line, then tiles the source cannot
     * see are removed.
     */
    public Array<IntVector2> getBurstFireTilesAt(Entity source, int tileX, int tileY, int spread, int orientation) {
        tmpIntArray.clear();
        tmpIntArray.add(new IntVector2(tileX, tileY));
        IntVector2 stepping = new IntVector2();
        if (orientation == 0) {
            stepping.set(1, 0);
        } else if (orientation == 1) {
            stepping.set(-1, 1);
        } else if (orientation == 2) {
            stepping.set(0, 1);
        } else if (orientation == 3) {
            stepping.set(1, 1);
        }

        for (int i = 1; i <= spread; i++) {
            IntVector2 up = new IntVector2(tileX, tileY);
            up.add(stepping.x * i, stepping.y * i);
            IntVector2 down = new IntVector2(tileX, tileY);
            down.add(stepping.x * -i, stepping.y * -i);
            tmpIntArray.add(up);
            tmpIntArray.add(down);
        }

        if (orientation == 0 || orientation == 1 || orientation == 3) {
            tmpIntArray.sort((IntVector2 e1, IntVector2 e2) -> {
                if (e1.x > e2.x) return 1;
                if (e1.x < e2.x) return -1;
                return 0;
            });
        } else {
            tmpIntArray.sort((IntVector2 e1, IntVector2 e2) -> {
                if (e1.y > e2.y) return 1;
                if (e1.y < e2.y) return -1;
                return 0;
            });
        }

        for (int i = 0; i < tmpIntArray.size; i++) {
            IntVector2 tile = tmpIntArray.get(i);
            if (!Queries.tiles.canTileSeeTile(source.tileX, source.tileY, tile.x, tile.y)) {
                // The index is stepped back after removal so the element that shifted into this
                // slot is still checked.
                tmpIntArray.removeIndex(i);
                i--;
            }
        }
        return tmpIntArray;
    }

    /**
     * Walks from the entity's tile, which is not included, in the cardinal direction towards the
     * target. It stops before the first tile that is outside the map or full cover; entities do
     * not stop it. The loop ends only through that break.
     */
    public Array<IntVector2> getEnergyLanceTilesForEntityLookingAt(Entity current, int tileX, int tileY) {
        tmpIntArray.clear();
        int cardinal = Queries.tiles.getCardinalTileDirection(current.tileX, current.tileY,
                tileX, tileY);
        boolean validTile = true;
        IntVector2 nextTile = new IntVector2(current.tileX, current.tileY);
        while (validTile) {
            nextTile.set(Queries.tiles.getTileInDirection(nextTile.x, nextTile.y, cardinal));
            if (!Queries.tiles.isTileInMapBoundaries(nextTile.x, nextTile.y) ||
                    Queries.tiles.isFullCover(nextTile.x, nextTile.y))
                break;
            tmpIntArray.add(new IntVector2(nextTile));
        }

        return tmpIntArray;
    }

    public boolean isTargetTileInAmbush(Entity entity, int tileX, int tileY) {
        return isTargetTileInAmbush(entity, tileX, tileY, Ambush.AmbushType.Any);
    }

    /**
     * An ambush is ignored if it belongs to the currently acting type or to the entity's own type,
     * and, unless Any is requested, if its kind differs.
     */
    public boolean isTargetTileInAmbush(Entity entity, int tileX, int tileY, Ambush.AmbushType type) {
        Array<Ambush> affectedAmbushes = Queries.simulation.getAmbushesForTile(tileX, tileY);
        for (Ambush ambush : affectedAmbushes) {
            if (type != Ambush.AmbushType.Any && ambush.getType() != type) continue;
            if (ambush.source.type == Queries.simulation.getCurrentType() || ambush.source.type == entity.type) continue;
            return true;
        }
        return false;
    }

    public boolean isTargetTileInAreaEffect(IntVector2 fromTile, int tileX, int tileY) {
        Array<AreaEffect> affectedAreaEffects = Queries.simulation.getAreaEffectsForTile(tileX, tileY, fromTile);
        if (affectedAreaEffects.size > 0) {
            return true;
        }
        return false;
    }

    public IntVector2 checkPathForAmbush(Entity entity, Array<IntVector2> path, boolean checkForCover) {
        return checkPathForAmbush(entity, path, checkForCover, Ambush.AmbushType.Any);
    }

    /**
     * Returns a new copy of the first path node, in path order, that lies in a hostile ambush.
     * When checkForCover is set, half-cover nodes are skipped. A null path gives null.
     */
    public IntVector2 checkPathForAmbush(Entity entity, Array<IntVector2> path, boolean checkForCover, Ambush.AmbushType type) {
        if (path == null) return null;
        for (int i = 0; i < path.size; i++) {
            IntVector2 node = path.get(i);
            if (checkForCover && Queries.tiles.getTileType(node.x, node.y) == CollisionNode.HALF_COVER)
                continue;
            if (isTargetTileInAmbush(entity, node.x, node.y, type)) {
                return new IntVector2(node.x, node.y);
            }
        }
        return null;
    }

    /**
     * Returns tmpIntArray listing each path tile whose lookup finds effects. Each lookup receives
     * the effects found on earlier tiles.
     */
    public Array<IntVector2> checkPathForAreaEffects(Array<IntVector2> path) {
        tmpAreaEffects.clear();
        tmpIntArray.clear();
        for (int i = 0; i < path.size; i++) {
            IntVector2 node = path.get(i);
            Array<AreaEffect> effects = Queries.simulation.getAreaEffectsForTile(node.x, node.y, tmpAreaEffects);
            if (effects.size > 0) {
                tmpAreaEffects.addAll(effects);
                tmpIntArray.add(new IntVector2(node.x, node.y));
            }
        }
        return tmpIntArray;
    }

    /**
     * One step of a simulated walk: the tile, the command its area effect produced, and whether
     * the accumulated damage kills the walker there.
     */
    public static class AreaEffectReactionPair {
        public IntVector2 tile;
        public Command command;
        public boolean killsUnit = false;

        public AreaEffectReactionPair(IntVector2 tile, Command command, boolean killsUnit) {
            this.tile = tile;
            this.command = command;
            this.killsUnit = killsUnit;
        }
    }

    /**
     * Simulates walking the path, skipping half-cover tiles, and applies each area effect found.
     * Only spore-bearer responses add damage to the running total. The walk stops at the first
     * response after which the total reaches the entity's current health. For example, with 5
     * health and two spore hits of 3, the first pair is non-lethal; the second brings the total to
     * 6, is marked lethal, and ends the walk.
     */
    public Array<AreaEffectReactionPair> getAreaEffectsCommandsAlongPath(Array<IntVector2> path, Entity entity) {
        tmpAreaEffects.clear();
        Array<AreaEffectReactionPair> pairs = new Array<>();
        int healthDamage = 0;
        boolean killsUnit = false;
        for (int i = 0; i < path.size; i++) {
            if (killsUnit) break;
            IntVector2 node = path.get(i);
            if (Queries.tiles.isHalfCover(node.x, node.y))
                continue;
            Array<AreaEffect> effects = Queries.simulation.getAreaEffectsForTile(node.x, node.y, tmpAreaEffects);
            if (effects.size > 0) {
                tmpAreaEffects.addAll(effects);
                for (AreaEffect effect : effects) {
                    IntVector2 targetTile = new IntVector2(node.x, node.y);
                    AreaEffect.AreaEffectResponse response = effect.apply(entity, targetTile);
                    if (response != null) {
                        if (effect instanceof SporeBearerAreaEffect) {
                            SporeBearerAreaEffect.SporeBearerEffectResponse sporeBearerEffectResponse =
                                    (SporeBearerAreaEffect.SporeBearerEffectResponse) response;
                            healthDamage += sporeBearerEffectResponse.healthDamage;
                        }
                        // Tested for every non-null response, not only spore ones, so an entity
                        // whose current health is already 0 or less is marked killed at its first
                        // response.
                        if (healthDamage >= entity.getAttribute(Entity.EntityAttribute.CurrentHealth)) {
                            pairs.add(new AreaEffectReactionPair(targetTile, response.command, true));
                            killsUnit = true;
                            break;
                        } else {
                            pairs.add(new AreaEffectReactionPair(targetTile, response.command, false));
                        }
                    }
                }
            }
        }

        return pairs;
    }

    /**
     * Builds candidate ambush sectors from the living entities the source sees within weapon
     * range. Each candidate in turn serves as the initial direction and gathers every entity
     * within ambushAngle of it on its counter-clockwise side; the initial one always qualifies
     * itself with dot 1. The gathered group's spread then becomes a sector widened to ambushAngle.
     * A group already produced by an earlier candidate is skipped. The result is a new array, but
     * tmp is overwritten.
     */
    public Array<Ambush> getAmbushOptionsForEntity(Entity source) {
        Array<Ambush> ambushes = new Array<>();
        Array<Entity> entitySight = Queries.simulation.getEntitySight(source, false);
        float ambushAngle = source.getWeaponAttribute(Weapon.WeaponAttribute.AmbushAngle);
        int ambushWeaponRange = source.getWeaponAttribute(Weapon.WeaponAttribute.Range);
        // Backwards so removeIndex does not skip entries. This filters the list returned by
        // getEntitySight in place.
        for (int i = entitySight.size - 1; i >= 0; i--) {
            Entity entity = entitySight.get(i);
            boolean valid = entity.state == Entity.EntityState.Alive;
            if (valid) {
                int distance = Queries.tiles.getTileDistance(source.tileX, source.tileY, entity.tileX, entity.tileY);
                valid = distance <= ambushWeaponRange;
            }
            if (!valid) entitySight.removeIndex(i);
        }

        if (ENABLE_AMBUSH_LOG)
            PulpHero.log.info("- check ambush for {} with up to {} targets", source.getEntityId(), entitySight.size);

        // An entity passes the angle test when its dot product with the initial direction is at
        // least cos(ambushAngle). For example, with 90° the bound is 0, so anything up to 90° away
        // passes. Since all kept entities lie on one side, the whole group spans at most
        // ambushAngle.
        float ambushDotMin = MathUtils.cos(ambushAngle * MathUtils.degreesToRadians);
        for (int i = 0; i < entitySight.size; i++) {
            Entity entity = entitySight.get(i);
            if (ENABLE_AMBUSH_LOG) PulpHero.log.info("  - check for {}", entity.getEntityId());

            tmpVec2[0].set(entity.tileX - source.tileX, entity.tileY - source.tileY);
            tmpVec2[0].nor();
            tmp.clear();
            // Starts at 1 (0° spread) and falls to the dot of the widest accepted entity.
            float dotMin = 1;

            for (int j = 0; j < entitySight.size; j++) {
                Entity otherEntity = entitySight.get(j);
                tmpVec2[1].set(otherEntity.tileX - source.tileX, otherEntity.tileY - source.tileY);
                tmpVec2[1].nor();
                float dot = tmpVec2[0].dot(tmpVec2[1]); // -1 to 1, -1 facing away, 1 facing towards

                if (ENABLE_AMBUSH_LOG)
                    PulpHero.log.info("    - angle to {}: {}", otherEntity.getEntityId(), dot);

                if (dot < ambushDotMin) {
                    // if the angle to the target exceeds the maximum ambush angle, we don't add it
                    if (ENABLE_AMBUSH_LOG) PulpHero.log.info("      - angle too large");
                    continue;
                }
                // If the dot with the vector perpendicular to the initial direction (-y/x) is less than zero,
                // the target is on the wrong side.
                float crossProduct = tmpVec2[1].dot(-tmpVec2[0].y, tmpVec2[0].x);
                if (crossProduct < 0) {
                    if (ENABLE_AMBUSH_LOG) PulpHero.log.info("      - angle on wrong side");
                    continue;
                }
                tmp.add(otherEntity);
                if (ENABLE_AMBUSH_LOG) PulpHero.log.info("      - ok!");
                dotMin = Math.min(dot, dotMin);
            }
            if (tmp.size != 0) {
                boolean foundDuplicate = false;
                int index = 0;
                // A duplicate is an existing ambush with the same number of entities that
                // containsEntities accepts for this group.
                while (!foundDuplicate && index < ambushes.size) {
                    Ambush ambush = ambushes.get(index);
                    foundDuplicate = ambush.containedEntities.size == tmp.size && ambush.containsEntities(tmp);
                    index++;
                }

                if (foundDuplicate) {
                    if (ENABLE_AMBUSH_LOG) PulpHero.log.info("    - duplicate result");
                    continue;
                }
                // the begin will be the angle to the initial target while we extend both range directions to ambushAngle
                float angle = tmpVec2[0].angle();
                // Spread in degrees; for example, a dotMin of 0.866 gives about 30°.
                float range = (float) Math.acos(dotMin) * MathUtils.radiansToDegrees;

                if (ENABLE_AMBUSH_LOG)
                    PulpHero.log.info("    - result: {}° + {}° with {} targets", angle, range, tmp.size);
                // Example: ambushAngle 90, initial direction 0° and spread 30°. extendAngleRangeTo
                // moves the start back by 30 to 330 and sets the width to 90, giving 330..60 with
                // a 30° margin on each side of the group.
                AngleRange angleRange = new AngleRange(angle, range);
                extendAngleRangeTo(angleRange, ambushAngle);
                if (ENABLE_AMBUSH_LOG)
                    PulpHero.log.info("    - result extended: {}° + {}°", angleRange.begin, angleRange.degrees);
                Ambush newAmbush = new Ambush(angleRange, source);
                // The group is copied out of tmp, which is cleared again for the next candidate.
                newAmbush.containedEntities.addAll(tmp);
                ambushes.add(newAmbush);
            }
        }
        return ambushes;
    }

    /**
     * Keeps the sector's midpoint and changes its width to newAngle by moving the start back by
     * half the difference; set then normalises the start.
     */
    private void extendAngleRangeTo(AngleRange angleRange, float newAngle) {
        float difference = (newAngle - angleRange.degrees);
        float halfDifference = difference / 2;
        angleRange.set(angleRange.begin - halfDifference, newAngle);
    }

    /**
     * Checks every member of every party, alive or not, by whether its tile lies inside the
     * ambush, and fills tmp.
     */
    public Array<Entity> getContainedEntitiesInAmbush(Ambush ambush) {
        tmp.clear();
        for (int i = 0; i < Queries.simulation.getParties().size; i++) {
            Party party = Queries.simulation.getParties().get(i);
            for (int j = 0; j < party.getMembers().size; j++) {
                Entity member = party.getMembers().get(j);
                if (ambush.contains(member.tileX, member.tileY)) tmp.add(member);
            }
        }
        return tmp;
    }

    /**
     * Orientation 0 maps to 90°, 2 to 0°, 4 to -90° and 6 to -180°. The result is not normalised;
     * AngleRange.set corrects negative starts later. For example, direction 4 gives a front arc
     * starting at -170, which becomes 190..350.
     */
    public float getOrientationAngle(int orientation) {
        return -orientation * 45 + 90;
    }

    /**
     * Scans a square one tile wider than the one-AP reach plus bonus. Each tile not in filter must
     * pass canEntityWalkTo, which runs pathfinding per tile. The result is a new list copied from
     * getTilesInSquare.
     */
    public Array<IntVector2> getWalkableTiles(Entity entity, int tileBonus, Array<IntVector2> filter) {
        int maxDistance = Queries.entities.getWalkableDistanceForAP(entity, 1) + 1 + tileBonus;
        Array<IntVector2> tiles = null;
        tiles = new Array<>(Queries.tiles.getTilesInSquare(entity.tileX, entity.tileY, maxDistance));
        for (int i = 0; i < tiles.size; i++) {
            IntVector2 tile = tiles.get(i);
            if (filter != null && filter.contains(tile, false)) {
                // The index is stepped back after each removal so the shifted element is still
                // examined.
                tiles.removeIndex(i);
                i--;
            } else if (!Queries.entities.canEntityWalkTo(entity, tile.x, tile.y, tileBonus)) {
                tiles.removeIndex(i);
                i--;
            }
        }
        return tiles;
    }

    public Array<IntVector2> getWalkableTiles(Entity entity, int tileBonus, boolean coverOnly) {
        Array<IntVector2> tiles = getWalkableTiles(entity, tileBonus, null);
        if (coverOnly)
            tiles = Queries.tiles.filterNonCoverTiles(tiles, true);
        return tiles;
    }

    /**
     * Walkable tiles with the Dash skill's extra tiles.
     */
    public Array<IntVector2> getDashableTiles(Entity entity) {
        return getWalkableTiles(entity, PulpHero.miscSkillBalancing.getEffectAmountOneForSkill(MiscSkillBalancing.SkillType.Dash), null);
    }

    /**
     * Keeps tiles that pass the looser UI walk check and notes every half-cover tile seen in
     * tmpIntArray. Afterwards, a half-cover tile is added again when all four of its neighbours
     * are in the result, compared with equals. A half-cover tile that already passed the walk
     * check therefore appears twice.
     */
    public Array<IntVector2> getWalkableTilesForUI(Entity entity, int tileBonus) {
        int maxDistance = Queries.entities.getWalkableDistanceForAP(entity, 1) + 1 + tileBonus;
        Array<IntVector2> tiles = null;
        tmpIntArray.clear();
        tiles = new Array<>(Queries.tiles.getTilesInSquare(entity.tileX, entity.tileY, maxDistance));
        for (int i = 0; i < tiles.size; i++) {
            IntVector2 tile = tiles.get(i);
            if (Queries.tiles.getTileType(tile.x, tile.y) == CollisionNode.HALF_COVER) tmpIntArray.add(tile);
            if (!Queries.entities.canEntityWalkToForUI(entity, tile.x, tile.y, tileBonus)) {
                tiles.removeIndex(i);
                i--;
            }
        }
        for (int i = 0; i < tmpIntArray.size; i++) {
            IntVector2 tile = tmpIntArray.get(i);
            Array<IntVector2> neighbours = Queries.tiles.getFourDirectionNeighbours(tile.x, tile.y);
            boolean available = true;
            for (IntVector2 neighbour : neighbours) {
                if (!tiles.contains(neighbour, false)) {
                    available = false;
                    break;
                }
            }
            if (available) tiles.add(tile);
        }
        return tiles;
    }

    /**
     * Three quarters of the weapon range, truncated; for example, range 7 gives 5. With no weapon,
     * the active grenade's throw distance is used, and with neither the result is 0.
     */
    public int getEntityIdealRange(Entity entity) {
        int weaponMinRange = 0;
        if (entity.getWeapon() != null) {
            weaponMinRange = (int) (entity.getWeaponAttribute(Weapon.WeaponAttribute.Range) * .75f);
        } else if (entity.getActiveGrenade() != null) {
            weaponMinRange = entity.getGrenadeAttribute(Grenade.GrenadeAttribute.ThrowDistance);
        }
        return weaponMinRange;
    }

    /**
     * Any half or full cover among the four direct neighbours counts, whichever side the enemy is
     * on.
     */
    public boolean isEntityInCoverAt(Map map, int tileX, int tileY) {
        Array<IntVector2> neighbours = Queries.tiles.getFourDirectionNeighbours(map, tileX, tileY);
        for (int i = 0; i < neighbours.size; i++) {
            IntVector2 tile = neighbours.get(i);
            if (Queries.tiles.isHalfCover(map, tile.x, tile.y) || Queries.tiles.isFullCover(map, tile.x, tile.y))
                return true;
        }
        return false;
    }

    public boolean isEntityInCoverAt(int tileX, int tileY) {
        return isEntityInCoverAt(tacticalSimulation.currentMap, tileX, tileY);
    }

    /**
     * Sneaking takes 0.8/sneakSpeed seconds per tile and walking 0.4/walkSpeed. A diagonal step is
     * longer by a factor of √2: with walkSpeed 1, 0.4 becomes about 0.566. A speed of 0 gives an
     * infinite duration.
     */
    public static float getMoveByTileDuration(Entity entity, IntVector2 delta) {
        float duration = entity.sneaking ? 0.8f * (1f / entity.sneakSpeed) : 0.4f * (1f / entity.walkSpeed);
        if (delta.x != 0 && delta.y != 0) duration = (float) Math.sqrt(2 * duration * duration);
        return duration;
    }

    /**
     * True when any action slot holds Neutral.
     */
    public boolean hasEntityDoneOneNeutralAction(Entity entity) {
        for (int i = 0; i < entity.getCurrentActions().length; i++) {
            if (entity.getCurrentActions()[i] == Entity.ActionType.Neutral)
                return true;
        }
        return false;
    }

    /**
     * True only when every slot holds Neutral; an empty or null slot makes it false, and an empty
     * array makes it true.
     */
    public boolean hasEntityDoneTwoNeutralActions(Entity entity) {
        for (int i = 0; i < entity.getCurrentActions().length; i++) {
            if (entity.getCurrentActions()[i] != Entity.ActionType.Neutral)
                return false;
        }
        return true;
    }

    /**
     * A null slot means an action is still free; dead and KO entities are rejected first.
     */
    public boolean canEntityDoAnyAction(Entity entity) {
        if (entity.state != Entity.EntityState.Alive) return false;
        for (int i = 0; i < entity.getCurrentActions().length; i++) {
            if (entity.getCurrentActions()[i] == null)
                return true;
        }
        return false;
    }

    /**
     * Only checks that no slot already holds Move. It does not check that a slot is free.
     */
    public boolean canEntityDoMove(Entity entity) {
        if (entity.state != Entity.EntityState.Alive) return false;
        for (int i = 0; i < entity.getCurrentActions().length; i++) {
            if (entity.getCurrentActions()[i] == Entity.ActionType.Move)
                return false;
        }
        return true;
    }

    public boolean canEntityDoAttack(Entity entity) {
        if (entity.state != Entity.EntityState.Alive) return false;
        for (int i = 0; i < entity.getCurrentActions().length; i++) {
            if (entity.getCurrentActions()[i] == Entity.ActionType.Attack)
                return false;
        }
        return true;
    }

    /**
     * Counts filled slots and assumes two actions per turn, so the match must be exact. For
     * example, after one action only number 1 gives true, not 0 or 2.
     */
    public boolean canEntityDoNumberOfActions(Entity entity, int number) {
        if (entity.state != Entity.EntityState.Alive) return false;
        int numberDone = 0;
        for (int i = 0; i < entity.getCurrentActions().length; i++) {
            if (entity.getCurrentActions()[i] != null)
                numberDone++;
        }
        if (2 - numberDone == number) return true;
        return false;
    }

    /**
     * Range only; the target's state and party are not checked.
     */
    public boolean canEntityUseMedkitOn(Entity source, Entity target) {
        if (Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) <=
                source.getMedkitAttribute(Medkit.MedkitAttribute.Range))
            return true;
        return false;
    }

    /**
     * Covers the source's own tile (distance 0) and adjacent tiles, for any target that is not
     * dead.
     */
    public boolean canEntityUseFirstAidOn(Entity source, Entity target) {
        return target.state != Entity.EntityState.Dead && Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) <= 1;
    }

    /**
     * Only KO targets at distance 1 or less can be revived.
     */
    public boolean canEntityUseReviveOn(Entity source, Entity target) {
        return target.state == Entity.EntityState.KO && Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) <= 1;
    }

    /**
     * Like the medkit check, range only, using the repair kit's own range.
     */
    public boolean canEntityUseRepairkitOn(Entity source, Entity target) {
        if (Queries.tiles.getTileDistance(source.tileX, source.tileY, target.tileX, target.tileY) <=
                source.getRepairkitAttribute(Repairkit.RepairkitAttribute.Range))
            return true;
        return false;
    }

}
