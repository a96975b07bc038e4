/*
 * Loads item buff definitions from JSON and indexes them by id. A single static Json reader is
 * configured through setupJson, so that polymorphic effect entries resolve to concrete perk and
 * on-create effect classes, either by registered subclass or by short class tag. readJson parses
 * with that reader and then calls init, which merges the on-create and on-equip lists into one id
 * map. getItemBuffById reads only that map.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.gameplay.logic.buffs.items.ItemBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.ItemOnCreateBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.ItemOnEquipBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.AdjustAmbushAngleBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.AdjustBurstFireSpreadBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.AdjustDamageTypeBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.AdjustShotgunBlastAngleBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.AdjustWeaponAttributeBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.RandomizeArmorAttributeBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.RandomizeWeaponAttributeBuff;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustArmorEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustArmorSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustDamageEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustDamageReceivedEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustEntityTypeDamageEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustEventEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustGrenadeEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustHealthKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustItemSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustMapEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustMiscSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustRepairKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustStatsEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponSkillEffect;

import java.io.IOException;

public class ItemBuffs {

    /**
     * Built once when the class is initialized and shared by every readJson call, so the tags
     * registered in setupJson apply to all loads.
     */
    private static Json reader = AnnotatedJson.newReader(Weapons.WeaponsData.class, ItemBuffs::setupJson);

    @JsonSerialize (array = @JsonArray(OnCreateBuffEffect.class))
    public Array<ItemOnCreateBuff> onCreateBuffs;

    @JsonSerialize (array = @JsonArray(Perk.class))
    public Array<ItemOnEquipBuff> onEquipBuffs;

    /**
     * Holds both buff kinds under their common ItemBuff type, so a single lookup covers on-create
     * and on-equip buffs.
     */
    private ObjectMap<String, ItemBuff> itemBuffsById = new ObjectMap<>();

    /**
     * Must run after deserialization, because this map is not read from JSON. On-equip buffs are
     * inserted after on-create buffs, so an id used in both lists resolves to the on-equip entry.
     * A null list makes its loop throw a NullPointerException.
     */
    private void init() {

        for (ItemOnCreateBuff buff : this.onCreateBuffs) {
            this.itemBuffsById.put(buff.id, buff);
        }

        for (ItemOnEquipBuff buff : this.onEquipBuffs) {
            this.itemBuffsById.put(buff.id, buff);
        }
    }

    public ItemBuff getItemBuffById(String id) {
        // Returns null when no buff has the id.
        return this.itemBuffsById.get(id, null);
    }

    /**
     * Registers the ClassCache subclasses of the two effect base types, narrowed by predicates
     * that accept only strings containing "perks.effects" or "effects.onCreate". It then maps
     * short tag names to concrete classes.
     */
    private static void setupJson(Json json) {

        AnnotatedJson.registerSubclasses(json,
            PerkEffect.class,
            ClassCache.get(),
            filter -> filter.contains("perks.effects"));

        AnnotatedJson.registerSubclasses(json,
            OnCreateBuffEffect.class,
            ClassCache.get(),
            filter -> filter.contains("effects.onCreate"));

        // addClassTag lets a JSON object's class field use one of these tags instead of a fully
        // qualified name. For example, "Damage" creates an AdjustDamageEffect. Renaming a tag
        // breaks any data that uses it.
        json.addClassTag("Stats", AdjustStatsEffect.class);
        json.addClassTag("Event", AdjustEventEffect.class);
        json.addClassTag("Map", AdjustMapEffect.class);
        json.addClassTag("Healthkit", AdjustHealthKitEffect.class);
        json.addClassTag("Repairkit", AdjustRepairKitEffect.class);
        json.addClassTag("Weapon", AdjustWeaponEffect.class);
        json.addClassTag("Grenade", AdjustGrenadeEffect.class);
        json.addClassTag("ItemSkill", AdjustItemSkillEffect.class);
        json.addClassTag("WeaponSkill", AdjustWeaponSkillEffect.class);
        json.addClassTag("ArmorSkill", AdjustArmorSkillEffect.class);
        json.addClassTag("MiscSkill", AdjustMiscSkillEffect.class);
        json.addClassTag("Armor", AdjustArmorEffect.class);
        json.addClassTag("EntityDamage", AdjustEntityTypeDamageEffect.class);
        json.addClassTag("Damage", AdjustDamageEffect.class);
        json.addClassTag("DamageReceived", AdjustDamageReceivedEffect.class);
        // The tags from here down point to on-create buff effects rather than perk effects.
        json.addClassTag("DamageType", AdjustDamageTypeBuff.class);
        json.addClassTag("WeaponAttribute", AdjustWeaponAttributeBuff.class);
        json.addClassTag("RndWeaponAttribute", RandomizeWeaponAttributeBuff.class);
        json.addClassTag("RndArmorAttribute", RandomizeArmorAttributeBuff.class);
        json.addClassTag("BlastAngle", AdjustShotgunBlastAngleBuff.class);
        json.addClassTag("AmbushAngle", AdjustAmbushAngleBuff.class);
        json.addClassTag("BurstSpread", AdjustBurstFireSpreadBuff.class);
    }

    public static ItemBuffs readJson(FileHandle path) {
        try {
            // Uses the preconfigured static reader rather than a per-call setup callback, so the
            // class tags above are in effect.
            ItemBuffs buffs = AnnotatedJson.read(path, ItemBuffs.class, reader);
            buffs.init();
            return buffs;
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading weapons definitions from {}", path.path());
        }
    }
}
