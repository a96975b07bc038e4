/*
 * Gathers item definitions from every JSON file in a directory into five maps keyed by itemId:
 * grenades, medkits, repair kits, ammo and miscellaneous items. loadAll reads each .json file into
 * an ItemsData holder and merges it through add. Only after all files are merged does
 * resolveHierarchy link children to parents, so a parent may come from any file. The *Cloned
 * getters return clone() of the stored definition, while getGrenadeItemDefinition returns the
 * stored object itself. One Json setup, which registers perk effect subclasses and short class
 * tags, is shared by reading and writing.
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
import com.alrovel.pulp.gameplay.objects.Ammo;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Repairkit;

import java.io.IOException;

public class Items {

    ObjectMap<String, Grenade> grenades = new ObjectMap<>();
    ObjectMap<String, Medkit> medkits = new ObjectMap<>();
    ObjectMap<String, Repairkit> repairkits = new ObjectMap<>();
    ObjectMap<String, Ammo> ammos = new ObjectMap<>();
    ObjectMap<String, Item> misc = new ObjectMap<>();

    /**
     * Built once when the class loads, with setupJson applied, so every readJson call reuses the
     * same configured reader.
     */
    private static Json reader = AnnotatedJson.newReader(ItemsData.class, Items::setupJson);

    /**
     * Merges each array into the map of the same category by itemId. An id already present in that
     * category is replaced, so for duplicates the definition merged later wins.
     */
    public void add(ItemsData definitions){
        for (Grenade item : definitions.grenades)
            grenades.put(item.itemId, item);
        for (Medkit item : definitions.medkits)
            medkits.put(item.itemId, item);
        for (Repairkit item : definitions.repairkits)
            repairkits.put(item.itemId, item);
        for (Ammo item : definitions.ammos)
            ammos.put(item.itemId, item);
        for (Item item : definitions.misc)
            misc.put(item.itemId, item);
    }

    public Grenade getGrenadeCloned(String id) {
        return grenades.get(id, null).clone();
    }

    /**
     * The grenades thrown by the bait and psychic control skills.
     */
    public Grenade getBaitGrenade() {
        return getGrenadeCloned("baitGrenade");
    }

    public Grenade getPsychicControlItem() {
        return getGrenadeCloned("psychicControl");
    }

    public Grenade getGrenadeItemDefinition(String id) {
        return grenades.get(id);
    }

    public int getGrenadeAttribute(String id, Grenade.GrenadeAttribute attribute) {
        Grenade item = grenades.get(id);
        // Unknown ids yield 0.
        return item != null ? item.getItemAttribute(attribute) : 0;
    }

    public Medkit getMedkitCloned(String id) {
        return medkits.get(id, null).clone();
    }

    public Repairkit getRepairkitCloned(String id) {
        return repairkits.get(id, null).clone();
    }

    public Ammo getAmmoCloned(String id) {
        return ammos.get(id, null).clone();
    }

    public Item getMiscCloned(String id) {
        return misc.get(id, null).clone();
    }

    /**
     * Categories are checked in the order grenades, medkits, ammo, repair kits, misc. An id
     * present in more than one category resolves to the first match, and an id found in none
     * yields null.
     */
    public Item getItemCloned(String itemId) {
        if (grenades.containsKey(itemId))
            return getGrenadeCloned(itemId);

        if (medkits.containsKey(itemId))
            return getMedkitCloned(itemId);

        if (ammos.containsKey(itemId))
            return getAmmoCloned(itemId);

        if (repairkits.containsKey(itemId))
            return getRepairkitCloned(itemId);

        if (misc.containsKey(itemId))
            return getMiscCloned(itemId);

        return null;
    }

    public boolean containsItemById(String itemId) {
        if (grenades.containsKey(itemId))
            return true;

        if (medkits.containsKey(itemId))
            return true;

        if (repairkits.containsKey(itemId))
            return true;

        if (ammos.containsKey(itemId))
            return true;

        if (misc.containsKey(itemId))
            return true;

        return false;
    }

    /**
     * Must run after all definitions are added, because a parent is found only if it is already in
     * the map. Each category is resolved only against itself.
     */
    public void resolveHierarchy() {
        resolveHierarchyFor(medkits);
        resolveHierarchyFor(repairkits);
        resolveHierarchyFor(ammos);
        resolveHierarchyFor(misc);
        resolveHierarchyFor(grenades);
    }

    private void resolveHierarchyFor(ObjectMap<String, ? extends Item> items) {
        for (ObjectMap.Entry<String, ? extends Item> entry : items.entries()) {
            Item item = entry.value;
            // A null or empty parentId marks a root item, which stays unlinked.
            if (item.parentId == null || item.parentId.isEmpty())
                continue;

            // parents are looked up in the item's own category and must not have a parent themselves
            Item parent = items.get(item.parentId, null);
            // Only one level of hierarchy is linked, because a parent whose own parentId is
            // non-null is rejected. For a chain c -> b -> a, b links to a, while c logs an error
            // and stays unlinked.
            if (parent == null || parent.parentId != null) {
                PulpHero.log.error("Item parent not found or parent has a parent id. Item id {}", item.itemId);
                continue;
            }

            item.setParentItem(parent);
        }
    }

    public static Items loadAll(FileHandle baseDir) {
        Items definitions = new Items();
        // Only files whose extension is exactly the lowercase string json are read.
        for (FileHandle file : baseDir.list()) {
            if (!file.extension().equals("json"))
                continue;

            ItemsData items = readJson(file);
            definitions.add(items);
        }

        definitions.resolveHierarchy();

        return definitions;
    }

    /**
     * Unlike the other loaders here, an IOException is rethrown as a runtime exception that logs
     * the path. loadAll therefore stops at the first file that cannot be read.
     */
    public static ItemsData readJson(FileHandle file) {
        try {
            return AnnotatedJson.read(file, ItemsData.class, reader);
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading items definitions from {}", file.path());
        }
    }

    public static void writeJson(ItemsData item, FileHandle file) {
        try {
            AnnotatedJson.write(file, item, ItemsData.class, Items::setupJson);
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing items definitions to {}", file.path());
        }
    }

    private static void setupJson(Json json) {
        // Registers every PerkEffect subclass in the class cache whose name contains
        // perks.effects. It then binds short tags such as Stats or Weapon, so the JSON can name an
        // effect type briefly.
        AnnotatedJson.registerSubclasses(json, PerkEffect.class, ClassCache.get(), s -> s.contains("perks.effects"));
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

    /**
     * Holds one file's content, with one array for each of the categories kept as maps in Items;
     * add copies the arrays in by itemId.
     */
    @JsonSerializable
    public static class ItemsData {
        @JsonSerialize(array = @JsonArray(Grenade.class))
        public Array<Grenade> grenades = new Array<>();
        @JsonSerialize(array = @JsonArray(Medkit.class))
        public Array<Medkit> medkits = new Array<>();
        @JsonSerialize(array = @JsonArray(Repairkit.class))
        public Array<Repairkit> repairkits = new Array<>();
        @JsonSerialize(array = @JsonArray(Ammo.class))
        public Array<Ammo> ammos = new Array<>();
        @JsonSerialize(array = @JsonArray(Item.class))
        public Array<Item> misc = new Array<>();
    }
}
