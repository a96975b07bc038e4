/*
 * Resolves attack outcomes with percentile rolls and keeps a streak modifier for each party. The
 * modifier grows while the same outcome repeats and restarts when the outcome flips. roll() is the
 * main path. It adds the stored modifier and, for human parties, a team-size bonus to the base hit
 * chance. It lets hostile AI attacks be evaded first, then records the outcome and updates both
 * party maps. evade() is a separate check that reads and writes no party state. Each instance
 * seeds its own generator once, at construction.
 */
package com.alrovel.pulp.gameplay.random;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AttackRoll {

    public enum AttackStatus {
        Hit, Evade, Miss;
    }

    protected RandomNumbers random;

    private XoRoShiRo128Plus prng;

    // Per-party hitchance modifier, reset whenever the attack outcome changes between hit and miss.

    private ObjectMap<Party, Integer> hitchanceModifiers = new ObjectMap<>();
    /**
     * Last recorded outcome per party. A party with no entry counts as Miss, so its first miss
     * extends a streak instead of resetting it.
     */
    private ObjectMap<Party, AttackStatus> lastAttackStatus = new ObjectMap<>();

    /**
     * Hold the most recent rolls; every call to roll() or evade() overwrites them.
     */
    private int lastHitRoll;
    private int lastEvadeRoll;

    public AttackRoll() {
        prng = new XoRoShiRo128Plus(MathUtils.random.nextLong(), MathUtils.random.nextLong());
        random = new RandomNumbers(prng);
    }


    public AttackStatus roll(Party party, int hitchance, int evade, boolean isDirectHit) {
        int hitchanceModifier = hitchanceModifiers.get(party, 0);
        int teamHitchanceModifier = 0;

        // Add a small amount of help if the team is smaller than 4.
        if (party.player.playerType == Player.PlayerType.Human) {
            int alive = Queries.simulation.getNumberOfAliveMembers(party);
            // Fewer than four alive members raises the chance: with 2 alive the bonus is 2 times
            // teamSizeBonus, and more than four alive makes it negative.
            int aliveDif = 4 - alive;
            teamHitchanceModifier += PulpHero.hitchanceBalancing.teamSizeBonus * aliveDif;
        }

        lastHitRoll = random.nextInt(1,100);
        lastEvadeRoll = random.nextInt(1,100);

        PulpHero.log.info("HitRoll: {}, HitChance: {}+{}+{}, EvadeRoll: {}, Evade: {}", lastHitRoll, hitchance, hitchanceModifier, teamHitchanceModifier, lastEvadeRoll, evade);

        // Attacks by hostile AI parties can be evaded; this counts as a miss for the attacker.
        if (lastEvadeRoll <= evade && party.player.playerType == Player.PlayerType.HostileAI) {
            // An evade is stored as a Miss without changing the modifier, so a following miss
            // continues the miss streak.
            lastAttackStatus.put(party, AttackStatus.Miss);
            return AttackStatus.Evade;
        }

        int missAdjustment = PulpHero.hitchanceBalancing.getMissAdjustment(party.player.playerType);
        int hitAdjustment = PulpHero.hitchanceBalancing.getHitAdjustment(party.player.playerType);

        // Roll for hit; direct hits never miss.
        if (lastHitRoll > MathUtils.clamp(hitchance + hitchanceModifier + teamHitchanceModifier, 1, 100) && !isDirectHit) {
            // Starting a miss streak right after a hit drops the old hit bonus. Consecutive misses
            // stack, so with missAdjustment 5 three misses leave the modifier at 5, 10, then 15.
            if(getLastAttackStatus(party) != AttackStatus.Miss ) {
                hitchanceModifiers.put(party, 0);
                hitchanceModifier = 0;
            }
            hitchanceModifiers.put(party, hitchanceModifier + missAdjustment);
            lastAttackStatus.put(party, AttackStatus.Miss);

            return AttackStatus.Miss;
        } else {
            // Likewise, a hit after misses discards the accumulated miss modifier before adding
            // hitAdjustment.
            if (getLastAttackStatus(party) != AttackStatus.Hit) {
                hitchanceModifiers.put(party, 0);
                hitchanceModifier = 0;
            }
            hitchanceModifiers.put(party, hitchanceModifier + hitAdjustment);
            lastAttackStatus.put(party, AttackStatus.Hit);

            return AttackStatus.Hit;
        }
    }

    public AttackStatus evade(int evade) {
        lastEvadeRoll = random.nextInt(1,100);
        // Success needs a roll strictly below evade.
        if (lastEvadeRoll < evade) return AttackStatus.Evade;
        return AttackStatus.Miss;
    }

    private AttackStatus getLastAttackStatus(Party party) {
        return lastAttackStatus.get(party, AttackStatus.Miss);
    }

}
