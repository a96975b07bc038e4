/*
 * Loads the shipped data and the en-US table, installs a GameUITextProcessor for the GameUI group,
 * then sets a pistol and then a medkit as the current item and compares each localized amount row
 * with that item's own attributes.
 */
package com.alrovel.pulp.gameplay.ui;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.GameDataFixture;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.i18n.I18N;
import com.alrovel.pulp.i18n.I18NGroup;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The item tooltips' amount rows of the shipped en-US table show the shipped item data. */
class GameUITextProcessorTest {

    @Test
    void tooltipAmountsShowTheItemData() throws Exception {
        GameDataFixture.load();
        PulpHero.i18n = new I18N("en-US");
        // Installed before any localize call, so the amount rows are produced by this processor
        // from the item handed to setItem.
        I18NGroup.GameUI.changeProcessor(new GameUITextProcessor());

        Weapon pistol = (Weapon) Queries.simulation.getItemCloneById("pistol");
        // setItem is called on the class, so it sets what the following localize calls read; with
        // MinDamage 2 and MaxDamage 4 the damage row must read "2-4".
        GameUITextProcessor.setItem(null, pistol, 1);
        assertEquals(pistol.getItemAttribute(Weapon.WeaponAttribute.MinDamage) + "-" + pistol.getItemAttribute(Weapon.WeaponAttribute.MaxDamage),
                I18NGroup.GameUI.localize("Tooltip_Weapon_DamageAmount"));
        assertEquals(pistol.getItemAttribute(Weapon.WeaponAttribute.MinCritDamage) + "-" + pistol.getItemAttribute(Weapon.WeaponAttribute.MaxCritDamage),
                I18NGroup.GameUI.localize("Tooltip_Weapon_CritDamageAmount"));

        Medkit medkit = (Medkit) Queries.simulation.getItemCloneById("medkit");
        // Replaces the pistol before the medkit row is read.
        GameUITextProcessor.setItem(null, medkit, 1);
        assertEquals(String.valueOf(medkit.getItemAttribute(Medkit.MedkitAttribute.HealthAmount)),
                I18NGroup.GameUI.localize("Tooltip_Medkit_HealValue"));
    }
}
