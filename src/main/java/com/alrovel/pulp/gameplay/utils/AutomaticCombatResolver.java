/*
 * Simulates a whole combat without the tactical scene. It builds an enemy party from a named
 * formation, then alternates a player half-round and an enemy half-round until doMoves reports
 * that the opposing side has no Alive member left. In each half-round, every member that is not KO
 * or Dead draws a weighted move from a table picked by side, round, ambush mode and carried items,
 * and doMove applies the heal, repair or attack straight to entity attributes. resolveCombat sets
 * the per-combat state in instance fields (parties, turn count, target assignments, player data),
 * so the private helpers only work once it has started; the move tables are static and shared by
 * every instance.
 */
package com.alrovel.pulp.gameplay.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameSceneBuilder;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.data.EnemyFormations;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.AttackRoll;
import com.alrovel.pulp.gameplay.random.LootTable;

public class AutomaticCombatResolver {

    /**
     * Move also stands for doing nothing; Heal and Repair fall back to a fresh draw from
     * normalPlayerMove when they cannot be applied.
     */
    public enum CombatMove {
        CoveredAttack, Attack, Move, Heal, Repair
    }

    /**
     * resolveCombat refills this for each combat through GameSceneBuilder.fillDifficultyDropsFor,
     * and each evaluate yields the difficulty suffix for one enemy unit.
     */
    LootTable<Integer> difficultyDrops = new LootTable<Integer>(true);

    /**
     * Keeps each attacker on the same target until that target is Dead or KO; resolveCombat clears
     * it at the start of every combat.
     */
    ObjectMap<Entity, Entity> targetAssignments = new ObjectMap<Entity, Entity>();
    /**
     * Scratch list reused by getRandomAliveMember so that picking a target does not allocate a new
     * array.
     */
    private Array<Entity> tmpEntities = new Array<Entity>();

    /**
     * Counts completed rounds, each being a player half-round followed by an enemy half-round; 0
     * means the first round.
     */
    int turnCount = 0;
    TacticalSimulation.CombatMode combatMode;
    Array<Entity> playerParty, enemyParty;
    ExplorationPlayerSerializeData playerData;

    AttackRoll attackRoll = new AttackRoll();

    /**
     * Static weighted move tables shared by all instances. Among the player tables, only Heal and
     * Repair depend on a medkit or repairkit, and ambushedPlayerMove is used only in the first
     * round of a PlayerAmbushed combat.
     */
    private static LootTable<CombatMove> normalPlayerMove = new LootTable<CombatMove>(false);
    private static LootTable<CombatMove> ambushedPlayerMove = new LootTable<CombatMove>(false);
    private static LootTable<CombatMove> knifePlayerMove = new LootTable<CombatMove>(false);
    private static LootTable<CombatMove> medkitPlayerMove = new LootTable<CombatMove>(false);
    private static LootTable<CombatMove> repairkitPlayerMove = new LootTable<CombatMove>(false);

    /**
     * There is no AI repairkit table, because figureOutMove checks for a repairkit only on player
     * entities.
     */
    private static LootTable<CombatMove> normalAIMove = new LootTable<CombatMove>(false);
    private static LootTable<CombatMove> knifeAIMove = new LootTable<CombatMove>(false);
    private static LootTable<CombatMove> medkitAIMove = new LootTable<CombatMove>(false);

    static {
        // The knife tables below hold only Move and Attack, so close-combat wielders never take
        // CoveredAttack. normalAIMove and medkitAIMove have no plain Attack at all.
        normalPlayerMove.addDrop(CombatMove.Move, 10);
        normalPlayerMove.addDrop(CombatMove.CoveredAttack, 50);
        normalPlayerMove.addDrop(CombatMove.Attack, 30);

        knifePlayerMove.addDrop(CombatMove.Move, 50);
        knifePlayerMove.addDrop(CombatMove.Attack, 50);

        medkitPlayerMove.addDrop(CombatMove.Move, 20);
        medkitPlayerMove.addDrop(CombatMove.CoveredAttack, 50);
        medkitPlayerMove.addDrop(CombatMove.Attack, 30);
        medkitPlayerMove.addDrop(CombatMove.Heal, 10);

        repairkitPlayerMove.addDrop(CombatMove.Move, 20);
        repairkitPlayerMove.addDrop(CombatMove.CoveredAttack, 50);
        repairkitPlayerMove.addDrop(CombatMove.Attack, 30);
        repairkitPlayerMove.addDrop(CombatMove.Repair, 10);

        ambushedPlayerMove.addDrop(CombatMove.Move, 40);
        ambushedPlayerMove.addDrop(CombatMove.CoveredAttack, 30);
        ambushedPlayerMove.addDrop(CombatMove.Attack, 10);

        normalAIMove.addDrop(CombatMove.Move, 30);
        normalAIMove.addDrop(CombatMove.CoveredAttack, 50);

        knifeAIMove.addDrop(CombatMove.Move, 50);
        knifeAIMove.addDrop(CombatMove.Attack, 50);

        medkitAIMove.addDrop(CombatMove.Move, 30);
        medkitAIMove.addDrop(CombatMove.CoveredAttack, 50);
        medkitAIMove.addDrop(CombatMove.Heal, 10);
    }

    // ================================================================ //
    // Actions
    // ================================================================ //

    public void resolveCombat(Array<Entity> playerParty, String enemyFormation,
                              TacticalSimulation.CombatMode combatMode, float difficulty) {

        // Sets this combat's state, builds the enemies, revives the player party and runs the turn
        // loop until a side is wiped out; results land only in entity attributes, entity states
        // and player data.
        this.combatMode = combatMode;
        targetAssignments.clear();
        // turnCount is reset per combat, because the ambush rules in figureOutMove depend on it
        // being 0 in the first round.
        turnCount = 0;
        this.playerParty = playerParty;
        playerData = Queries.exploration.getPlayerData();

        // Init random generators
        difficultyDrops.setRandom(PulpHero.volatileRandom);
        // The static tables get the generator reassigned on every call, so whichever instance
        // calls resolveCombat last sets the randomness for all of them.
        normalPlayerMove.setRandom(PulpHero.volatileRandom);
        knifePlayerMove.setRandom(PulpHero.volatileRandom);
        medkitPlayerMove.setRandom(PulpHero.volatileRandom);
        repairkitPlayerMove.setRandom(PulpHero.volatileRandom);
        ambushedPlayerMove.setRandom(PulpHero.volatileRandom);
        normalAIMove.setRandom(PulpHero.volatileRandom);
        knifeAIMove.setRandom(PulpHero.volatileRandom);
        medkitAIMove.setRandom(PulpHero.volatileRandom);

        // Build enemies
        EnemyFormations.EnemyFormation formation = PulpHero.enemyFormations.getFormation(enemyFormation);
        // The drop table is filled for the formation's unit count before any enemy is built, so
        // each evaluate in the loop below picks the difficulty for one unit.
        GameSceneBuilder.fillDifficultyDropsFor(difficultyDrops, difficulty, formation.getNumberOfUnits());
        enemyParty = new Array<Entity>();
        int indexCounter = 0;
        for (ObjectMap.Entry<String,Integer> enemySet : formation.units) {
            for (int i=0; i<enemySet.value; i++) {
                int thisDifficulty = difficultyDrops.evaluate();
                // The entity key joins the unit key and the drawn difficulty, e.g. unit "Grunt"
                // drawn at difficulty 2 looks up "Grunt_2"; type 1 is the enemy side, as type 0 is
                // the player side throughout.
                Entity e = PulpHero.entities.getEntityOfType(1, enemySet.key + "_" + thisDifficulty);
                // Only Unassigned entities are promoted to Alive; an entity already in another
                // state keeps it.
                if (e.state == Entity.EntityState.Unassigned) {
                    e.state = Entity.EntityState.Alive;
                }
                // Turns e.g. "Enemy_Grunt_name" into "Grunt". indexCounter runs across all unit
                // sets, so the third enemy built becomes "Grunt(2)" and suffixes are unique within
                // the formation.
                e.name = e.name.replace("Enemy_", "").replace("_name", "");
                e.name = e.name + "(" + indexCounter++ + ")";
                enemyParty.add(e);
            }
        }

        // Make everyone alive
        for (int i=0; i<playerParty.size; i++) {
            Entity player = playerParty.get(i);
            // Every player member is forced Alive, including any that were KO or Dead before, so
            // the whole party fights.
            player.state = Entity.EntityState.Alive;
        }

        // Start the loop
        boolean playerLost = false;
        boolean aiLost = false;
        // The player side always acts first in a round, the enemy side acts only if the player
        // half-round did not end the fight, and turnCount grows only after both halves.
        while (!playerLost && !aiLost) {
            PulpHero.log.info("AUTO COMBAT: Player turn starts. ----------------------------------------------------");
            if (!playerLost) aiLost = doMoves(playerParty);
            PulpHero.log.info("AUTO COMBAT: AI turn starts. --------------------------------------------------------");
            if (!aiLost) playerLost = doMoves(enemyParty);
            turnCount++;
        }
    }

    /**
     * Runs one side's half-round in party order. After each member, even one skipped for being KO
     * or Dead, it counts the opposing side's Alive members and returns true as soon as none are
     * left, so the rest of the side does not act. It returns false when every member has had its
     * turn and opponents remain.
     */
    private boolean doMoves(Array<Entity> entities) {

        for (int i=0; i<entities.size; i++) {
            Entity entity = entities.get(i);
            if (entity.state != Entity.EntityState.KO && entity.state != Entity.EntityState.Dead) {
                CombatMove move = figureOutMove(entity);
                doMove(entity, move);
            }

            // The opposing side is chosen from the current member's type, 0 being the player side.
            if (entity.type == 0) {
                if (getNumberAliveMembers(1) == 0) {
                    return true;
                }
            } else {
                if (getNumberAliveMembers(0) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Precedence: enemies in an EnemyAmbushed combat skip their first round, a SporeBearer always
     * moves, and players in a PlayerAmbushed combat draw from the ambush table in the first round.
     * Otherwise items decide the table: a close-combat item in slot one beats a medkit in slot
     * two, and a repairkit counts only for players.
     */
    private CombatMove figureOutMove(Entity entity) {

        if (turnCount == 0
                && entity.type == 1
                && combatMode == TacticalSimulation.CombatMode.EnemyAmbushed) {
            return CombatMove.Move;
        }
        if (entity.entityType == Entity.EntityType.SporeBearer) {
            return CombatMove.Move;
        }
        // Ambushed players draw their first-round move from the ambush table, whatever they carry.
        if (turnCount == 0
                && entity.type == 0
                && combatMode == TacticalSimulation.CombatMode.PlayerAmbushed) {
            return ambushedPlayerMove.evaluate();
        }

        LootTable<CombatMove> moves;
        if (entity.slotOne.getItem().itemType == Item.ItemType.CloseCombat) {
            moves = entity.type == 0 ? knifePlayerMove : knifeAIMove;
        } else if (entity.slotTwo.getItem().itemType == Item.ItemType.Medkit) {
            moves = entity.type == 0 ? medkitPlayerMove : medkitAIMove;
        } else if (entity.type == 0
                && entity.slotTwo.getItem().itemType == Item.ItemType.Repairkit) {
            // An enemy carrying a repairkit in slot two falls through to normalAIMove.
            moves = repairkitPlayerMove;
        } else {
            moves = entity.type == 0 ? normalPlayerMove : normalAIMove;
        }
        return moves.evaluate();
    }

    /**
     * Applies one move. Fallback draws for Heal and Repair come from normalPlayerMove for both
     * sides; that table has no Heal or Repair, so the recursion is at most one level deep.
     */
    private void doMove(Entity entity, CombatMove move) {

        if (move == CombatMove.Move) {
            PulpHero.log.info("AUTO COMBAT: " + entity.name +" moves or does nothing.");
            return;

        } else if (move == CombatMove.Heal) {
            // A player heal costs one Supplies, so with none left the move is redrawn. Enemies
            // never need supplies.
            if (entity.type == 0 && !hasSupplies()) {
                doMove(entity, normalPlayerMove.evaluate());
                return;
            }
            // Returns null when no hurt ally turned up among the random picks; the move is then
            // redrawn and nothing is spent.
            Entity other = getRandomHurtAlly(entity.type);
            if (other == null) {
                doMove(entity, normalPlayerMove.evaluate());
                return;
            }
            if (entity.type == 0) {
                // Supplies are charged only after a target is found, so a heal that falls back
                // costs nothing.
                playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Supplies, -1);
            }
            Medkit medkit = entity.getActiveMedkit();
            other.adjustAttribute(Entity.EntityAttribute.CurrentHealth,
                    medkit.getItemAttribute(Medkit.MedkitAttribute.HealthAmount));
            PulpHero.log.info("AUTO COMBAT: " + entity.name +" does heal to " + other.name
                    + " for " + medkit.getItemAttribute(Medkit.MedkitAttribute.HealthAmount));

        } else if (move == CombatMove.Repair) {
            if (entity.type == 0 && !hasSupplies()) {
                doMove(entity, normalPlayerMove.evaluate());
                return;
            }
            Entity other = getRandomArmorHurtAlly(entity.type);
            if (other == null) {
                doMove(entity, normalPlayerMove.evaluate());
                return;
            }
            if (entity.type == 0) {
                playerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Supplies, -1);
            }
            Repairkit repairkit = entity.getActiveRepairkit();
            other.adjustAttribute(Entity.EntityAttribute.CurrentArmor,
                    repairkit.getItemAttribute(Repairkit.RepairkitAttribute.RepairAmount));
            PulpHero.log.info("AUTO COMBAT: " + entity.name +" does repair to " + other.name
                    + " for " + repairkit.getItemAttribute(Repairkit.RepairkitAttribute.RepairAmount));

        } else if (move == CombatMove.Attack || move == CombatMove.CoveredAttack) {
            // A plain Attack keeps 100. A CoveredAttack becomes 100 + aim + weapon aim modifier -
            // reduction for cover level 1, e.g. aim 10, modifier 5 and reduction 25 give 90.
            int hitChance = 100;
            Entity target = getTarget(entity);
            if (target == null) return;
            // Only player targets can evade; enemy targets always pass 0.
            int evade = target.type == 0
                    ? target.getAttribute(Entity.EntityAttribute.Evade)
                    : 0;
            if (move == CombatMove.CoveredAttack) {
                int coverReduction = CoverCircleStrip.CoverType.getHitChanceReduce(1);
                int aimBonus = entity.getAttribute(Entity.EntityAttribute.Aim);
                int weaponModifier = entity.getWeaponAttribute(Weapon.WeaponAttribute.AimModifier);
                hitChance = 100 + aimBonus + weaponModifier - coverReduction;
            }
            // The flag is true for every plain Attack, and also for a CoveredAttack whose aim and
            // modifier exactly cancel the cover reduction.
            AttackRoll.AttackStatus status =
                    attackRoll.roll(entity.type, hitChance, evade, hitChance == 100, getNumberAliveMembers(entity.type));

            if (status == AttackRoll.AttackStatus.Hit) {
                Weapon weapon = entity.getWeapon();
                // calculateDamage fills the figures that getHealthDamage and getArmorDamage
                // return, so it must run before the two adjustments below; 1.0f leaves the damage
                // unscaled.
                DamageType damageType = weapon.getCurrentDamageTypes().get();
                damageType.calculateDamage(
                        entity.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage, weapon),
                        entity.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, weapon),
                        entity.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage, weapon),
                        Math.round(entity.getWeaponAttribute(Weapon.WeaponAttribute.Shredding, weapon)),
                        entity.getWeaponAttribute(Weapon.WeaponAttribute.CritChance, weapon),
                        target,
                        entity,
                        1.0f);
                target.adjustAttribute(Entity.EntityAttribute.CurrentHealth, -damageType.getHealthDamage());
                target.adjustAttribute(Entity.EntityAttribute.CurrentArmor, -damageType.getArmorDamage());

                // At 0 health or below, a player target runs its exploration KO command sequence,
                // with a UI refresh added at the end, while an enemy is marked Dead here directly.
                // This code does not set a player target's state.
                if (target.getAttribute(Entity.EntityAttribute.CurrentHealth) <= 0) {
                    if (target.type == 0) {
                        if (target.getAttribute(Entity.EntityAttribute.CurrentHealth) <= 0) {
                            SequenceCommand sequenceCommand = Queries.command.getExplorationKOCommandsForEntity(target);
                            sequenceCommand.addCommand(new RunnableCommand(() -> {
                                PulpHero.context.explorationScene.explorationUI.refreshKOCounter();
                                PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
                                PulpHero.context.explorationScene.explorationUI.refreshLevelUpIndicator();
                            }));
                            sequenceCommand.finish();
                        }
                    } else {
                        target.state = Entity.EntityState.Dead;
                    }
                    PulpHero.log.info("AUTO COMBAT: " + entity.name +" attacks " + target.name
                            + " and deals " + damageType.getHealthDamage() + "/" + damageType.getArmorDamage() + " HP/AR damage killing the target.");
                } else {
                    PulpHero.log.info("AUTO COMBAT: " + entity.name +" attacks " + target.name
                            + " and deals " + damageType.getHealthDamage() + "/" + damageType.getArmorDamage() + " HP/AR damage");
                }

            } else if (status == AttackRoll.AttackStatus.Miss) {
                PulpHero.log.info("AUTO COMBAT: " + entity.name +" attacked " + target.name
                        + " but misses.");
            } else if (status == AttackRoll.AttackStatus.Evade) {
                PulpHero.log.info("AUTO COMBAT: " + entity.name +" attacked " + target.name
                        + " but " + target.name + " evaded attack.");
            }
        }
    }

    /**
     * Reads the player data afresh instead of using the playerData field; any supply count other
     * than exactly 0 counts as having supplies.
     */
    private boolean hasSupplies() {
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
        if (playerData.getResources().getResource(ResourceType.Supplies) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Draws random members of the given side, including KO or Dead ones, until one has current
     * health different from max health. It returns null if none of the first 100 draws qualifies,
     * e.g. when the whole party is at full health.
     */
    private Entity getRandomHurtAlly(int type) {
        Array<Entity> party = type == 0 ? playerParty : enemyParty;
        boolean foundEntity = false;
        int loopLimiter = 0;
        Entity other = null;
        while (!foundEntity) {
            other = party.random();
            if (other.getAttribute(Entity.EntityAttribute.CurrentHealth)
                    != other.getAttribute(Entity.EntityAttribute.Health)) {
                foundEntity = true;
            }
            if (++loopLimiter > 100) {
                other = null;
                foundEntity = true;
            }
        }
        return other;
    }

    /**
     * Same search as getRandomHurtAlly, but it compares current armor with max armor.
     */
    private Entity getRandomArmorHurtAlly(int type) {
        Array<Entity> party = type == 0 ? playerParty : enemyParty;
        boolean foundEntity = false;
        int loopLimiter = 0;
        Entity other = null;
        while (!foundEntity) {
            other = party.random();
            if (other.getAttribute(Entity.EntityAttribute.CurrentArmor)
                    != other.getAttribute(Entity.EntityAttribute.Armor)) {
                foundEntity = true;
            }
            if (++loopLimiter > 100) {
                other = null;
                foundEntity = true;
            }
        }
        return other;
    }

    /**
     * Keeps the stored target while it is neither Dead nor KO; otherwise it picks a new Alive
     * opponent and stores it. When no opponent is Alive, null is stored and returned, and doMove
     * then skips the attack.
     */
    private Entity getTarget(Entity entity) {
        Entity target = targetAssignments.get(entity, null);
        if (target == null
                || target.state == Entity.EntityState.Dead
                || target.state == Entity.EntityState.KO) {
            target = getRandomAliveMember(entity.type == 0 ? enemyParty : playerParty);
            targetAssignments.put(entity, target);
        }
        return target;
    }

    /**
     * Counts only the Alive state, so members in any other state count as out of the fight.
     */
    private int getNumberAliveMembers(int type) {
        Array<Entity> party = type == 0 ? playerParty : enemyParty;
        int numbersAlive = 0;
        for (int i=0; i<party.size; i++) {
            if (party.get(i).state == Entity.EntityState.Alive) {
                numbersAlive++;
            }
        }
        return numbersAlive;
    }

    /**
     * Gathers the Alive members into tmpEntities and picks one at random, or returns null when
     * there are none.
     */
    private Entity getRandomAliveMember(Array<Entity> entities) {
        Entity found = null;
        int loopLimiter = 100;
        tmpEntities.clear();
        for (Entity entity : entities) {
            if (entity.state == Entity.EntityState.Alive) {
                tmpEntities.add(entity);
            }
        }
        if (tmpEntities.size == 0) return null;
        return tmpEntities.random();
    }
}
