/*
 * Loads armor definitions from a folder of JSON files into one registry keyed by item id and links
 * child armors to their parents. loadAll reads each .json file with a shared reader configured by
 * setupJson, which maps perk-effect class tags. It adds every armor, scaling enemy armor by a
 * factor, and resolves the parent hierarchy once all files are in. getArmorCloned hands out clones
 * of registered armors.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustArmorSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustEventEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustGrenadeEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustHealthKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustItemSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustMapEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustRepairKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustStatsEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponSkillEffect;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Item;

import java.io.IOException;

public class Armors {
    @JsonSerializable
    public static class ArmorsData {
        @JsonSerialize(array = @JsonArray(Armor.class))
        public Array<Armor> armors = new Array<>();
    }

    /**
     * Item id to armor; an id that repeats across files keeps the armor added last.
     */
    ObjectMap<String, Armor> armors = new ObjectMap<>();

    /**
     * One static reader is built with the perk tags and reused for every file read.
     */
    private static Json reader = AnnotatedJson.newReader(ArmorsData.class, Armors::setupJson);

    public Armors() {
    }

    public void add(ArmorsData data, float enemyHealthFactor) {
        for (Armor armor : data.armors) {
            // Armors whose id contains "AI" have armorAmount multiplied by the factor, e.g. 40
            // with a factor of 1.5 becomes 60.
            if (armor.itemId.contains("AI")) {
                armor.armorAmount *= enemyHealthFactor;
            }

            armors.put(armor.itemId, armor);
            armor.reset();
        }
    }

    /**
     * Runs after all files are added, so a parent from any file can be found. Only one level of
     * parenting is linked: a child whose parent is missing, or whose parent has a non-null
     * parentId, is logged and left unlinked.
     */
    public void resolveHierarchy() {
        for (ObjectMap.Entry<String, Armor> entry : armors.entries()) {
            Item item = entry.value;

            if (item.parentId == null || item.parentId.isEmpty()) {
                continue;
            }

            Item parent = armors.get(item.parentId, null);

            if (parent == null || parent.parentId != null) {
                PulpHero.log.error("Item parent not found or parent has a parent id. Item id {}", item.itemId);
                continue;
            }

            item.setParentItem(parent);
        }
    }

    /**
     * Throws a NullPointerException for an unknown id; check with containsItemById first.
     */
    public Armor getArmorCloned(String name) {
        return armors.get(name).clone();
    }

    public boolean containsItemById(String id) {
        return armors.containsKey(id);
    }

    public ObjectMap.Values<Armor> getArmors() {
        return armors.values();
    }

    /**
     * A file that fails to read throws out of loadAll, so no partial registry is returned.
     */
    public static Armors loadAll(FileHandle path, float enemyHealthFactor) {
        Armors armors = new Armors();

        for (FileHandle file : path.list()) {
            if (file.extension().equals("json")) {
                ArmorsData data = readJson(file);
                armors.add(data, enemyHealthFactor);
            }
        }
        armors.resolveHierarchy();
        return armors;
    }

    /**
     * IOException is rethrown as GdxRuntimeExceptionWithLog naming the path; other exceptions pass
     * through unchanged.
     */
    public static ArmorsData readJson(FileHandle path) {
        try {
            return AnnotatedJson.read(path, ArmorsData.class, reader);
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading armors definitions from {}", path.path());
        }
    }

    public static void writeJson(ArmorsData data, FileHandle path) {
        try {
            AnnotatedJson.write(path, data, ArmorsData.class, Armors::setupJson);
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing armors definitions to {}", path.path());
        }
    }

    private static void setupJson(Json json) {
        // Registers the PerkEffect subclasses in ClassCache whose names contain "perks.effects".
        // It then adds short class tags, so JSON can name an effect with a tag such as "Stats"
        // instead of a full class name.
        AnnotatedJson.registerSubclasses(json, PerkEffect.class, ClassCache.get(), (filter -> filter.contains("perks.effects")));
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
    }
}
