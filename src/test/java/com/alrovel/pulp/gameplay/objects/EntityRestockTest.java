/*
 * Loads the shipped game data, gives the "jackson" entity an event perk whose buff raises Health
 * by 20, and checks that rearmAndRestock takes the raise back and refills current health to the
 * maximum without it.
 */
package com.alrovel.pulp.gameplay.objects;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustStatsEffect;
import com.alrovel.pulp.gameplay.meta.GameDataFixture;
import org.junit.jupiter.api.Test;

import static com.alrovel.pulp.gameplay.objects.Entity.EntityAttribute.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Back from an adventure, a member is restocked and loses its event perks, with what they added.
 */
class EntityRestockTest {

    @Test
    void dispellingAnEventPerkTakesBackItsHealthAndRestocksToTheMaximumWithoutIt() throws Exception {
        GameDataFixture.load();
        Entity jackson = PulpHero.entities.getEntityOfType(0, "jackson");
        // Base health before the perk; with 100 here, addPerk makes it 120 and the restock brings
        // both values back to 100.
        int health = jackson.getAttribute(Health);
        Perk perk = new Perk("eventHealth");
        perk.isEventPerk = true;
        perk.addBuffEffect(new AdjustStatsEffect(EntityAdjustments.StatsAdjustmentType.Health, 20));
        jackson.addPerk(perk);
        assertEquals(health + 20, jackson.getAttribute(Health));

        jackson.rearmAndRestock(true, true);

        assertEquals(health, jackson.getAttribute(Health));
        // CurrentHealth equal to the base shows the refill uses the maximum after the perk is
        // gone, not the raised one.
        assertEquals(health, jackson.getAttribute(CurrentHealth));
    }
}
