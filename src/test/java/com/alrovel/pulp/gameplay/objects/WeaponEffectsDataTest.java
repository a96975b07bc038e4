/*
 * Loads the shipped data and the weapon-effects table, then for each weapon looks up every effect
 * it names and checks the table entry has the part for that effect's stage. Each weapon also has
 * to name a muzzle effect among them unless it is a close combat weapon.
 */
package com.alrovel.pulp.gameplay.objects;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.effects.WeaponEffectData;
import com.alrovel.pulp.gameplay.effects.WeaponEffectType;
import com.alrovel.pulp.gameplay.effects.WeaponEffects;
import com.alrovel.pulp.gameplay.meta.GameDataFixture;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shipped weapons name their effects in weapon-effects.json: each named effect has the stage
 * it is named for, and every gun has a muzzle, without which a shot spawns nothing at all.
 */
class WeaponEffectsDataTest {

    @Test
    void everyWeaponsEffectsResolveAndGunsHaveAMuzzle() throws Exception {
        GameDataFixture.load();
        WeaponEffects effects = WeaponEffects.readJson();
        for (Weapon weapon : PulpHero.weapons.getWeapons()) {
            boolean muzzle = false;
            for (Weapon.WeaponEffectDesc desc : weapon.effects) {
                WeaponEffectData data = effects.getEffectById(desc.id);
                assertNotNull(data, weapon.itemId + " names " + desc.id);
                // Picks the part matching the stage; any type other than Muzzle, Shell, Projectile
                // or Hit falls through to the miss part.
                WeaponEffectData.Part part = desc.type == WeaponEffectType.Muzzle ? data.muzzle
                        : desc.type == WeaponEffectType.Shell ? data.shell
                        : desc.type == WeaponEffectType.Projectile ? data.projectile
                        : desc.type == WeaponEffectType.Hit ? data.hit : data.miss;
                assertNotNull(part, weapon.itemId + ": " + desc.id + " has no " + desc.type);
                // Accumulated over all of the weapon's effects, so one muzzle entry anywhere is
                // enough.
                muzzle |= desc.type == WeaponEffectType.Muzzle;
            }
            // Close combat weapons are exempt, so a fist weapon passes with no muzzle.
            assertTrue(muzzle || weapon.weaponType == Weapon.WeaponType.CloseCombat, weapon.itemId + " has no muzzle effect");
        }
    }
}
