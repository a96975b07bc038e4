/*
 * Converts gameplay config data between JSON asset files and CSV sheets, one data set at a time.
 * executeSync picks a handler from the entry's file group and the requested direction, and every
 * handler resolves one base path twice through getFileHandle, once with "csv" and once with
 * "json". Export reads the JSON model and writes one collection of it to CSV, leaving the JSON
 * untouched. Import loads the existing JSON model, lets the CSV rows overwrite one collection in
 * it, and writes the whole model back to the same JSON file.
 */
package com.alrovel.pulp.editor.csv;

import com.badlogic.gdx.files.FileHandle;
import com.alrovel.game.util.csv.CSVSerializer;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.data.Armors;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.data.Items;
import com.alrovel.pulp.gameplay.data.Perks;
import com.alrovel.pulp.gameplay.data.Weapons;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.objects.Ammo;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.gameplay.objects.Repairkit;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.utils.PathResolver;

public class CSVSyncTool {

    /**
     * Dispatch goes by the entry's fileGroup, not by the entry itself, so all entries in a group
     * share one handler. Any function other than Export, which here can only be Import, takes the
     * import branch. The finish message is logged only after the chosen handler returns, so an
     * exception while reading or writing skips it.
     */
    public static void executeSync(CSVSyncFunction function, CSVFilesToSync file) {
        if (file.fileGroup == CSVFileGroup.Armor) {
            if (function == CSVSyncFunction.Export) exportArmor(file);
            else importArmor(file);
        } else if (file.fileGroup == CSVFileGroup.Weapon) {
            if (function == CSVSyncFunction.Export) exportWeapon(file);
            else importWeapon(file);
        } else if (file.fileGroup == CSVFileGroup.Unit) {
            if (function == CSVSyncFunction.Export) exportUnits(file);
            else importUnits(file);
        } else if (file.fileGroup == CSVFileGroup.Item) {
            if (function == CSVSyncFunction.Export) exportItems(file);
            else importItems(file);
        } else if (file.fileGroup == CSVFileGroup.Perks) {
            if (function == CSVSyncFunction.Export) exportPerks(file);
            else importPerks(file);
        }
        PulpHero.log.info("Finished CSV {} of {}", function, file.filePath);
    }

    private static void importArmor(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "csv");
        // The JSON file is both the base model and the output, so it must already exist and parse
        // before an import can run.
        FileHandle targetFile = getFileHandle(file, "json");

        // Read target file
        Armors.ArmorsData data = Armors.readJson(targetFile);

        // Overwrite CSV data to public map
        CSVSerializer.read(sourceFile, data.armors, Armor.class);

        // Write all the armors to target file
        Armors.writeJson(data, targetFile);
    }

    /**
     * Only data.armors is written, and Armor.class is passed as the row type for the CSV columns.
     */
    private static void exportArmor(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "json");
        FileHandle targetFile = getFileHandle(file, "csv");

        // Read source file
        Armors.ArmorsData data = Armors.readJson(sourceFile);

        // Write data to CSV file
        CSVSerializer.write(targetFile, data.armors, Armor.class);
    }

    // Weapons
    private static void importWeapon(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "csv");
        // This is the same load, overwrite and rewrite cycle as armor, applied to data.weapons;
        // every Weapon-group entry from Knives to Teslas comes through here and differs only in
        // filePath.
        FileHandle targetFile = getFileHandle(file, "json");

        // Read target file
        Weapons.WeaponsData data = Weapons.readJson(targetFile);

        // Overwrite CSV data to public map
        CSVSerializer.read(sourceFile, data.weapons, Weapon.class);

        // Write all the weapons to target file
        Weapons.writeJson(data, targetFile);
    }

    /**
     * Export of the weapon collection works like armor export; the JSON file is only read.
     */
    private static void exportWeapon(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "json");
        FileHandle targetFile = getFileHandle(file, "csv");

        // Read source file
        Weapons.WeaponsData data = Weapons.readJson(sourceFile);

        // Write data to CSV file
        CSVSerializer.write(targetFile, data.weapons, Weapon.class);
    }

    // Units
    private static void importUnits(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "csv");
        // Unit JSON is read with the player and enemy health factors taken from
        // PulpHero.globalDifficulty at call time, so the global difficulty must be set before a
        // unit sync runs; import and export pass the same two factors.
        FileHandle targetFile = getFileHandle(file, "json");

        // Read target file
        EntityList data = EntityList.readJson(targetFile,
                PulpHero.globalDifficulty.playerHealthFactor,
                PulpHero.globalDifficulty.enemyHealthFactor);

        // Overwrite CSV data to public map
        CSVSerializer.read(sourceFile, data.entities, EntityData.class);

        // Write all the units to target file
        EntityList.writeJson(data, targetFile);
    }

    /**
     * Export reads the JSON with the same difficulty factors as import and writes only
     * data.entities with EntityData as the row type.
     */
    private static void exportUnits(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "json");
        FileHandle targetFile = getFileHandle(file, "csv");

        // Read source file
        EntityList data = EntityList.readJson(sourceFile,
                PulpHero.globalDifficulty.playerHealthFactor,
                PulpHero.globalDifficulty.enemyHealthFactor);

        // Write data to CSV file
        CSVSerializer.write(targetFile, data.entities, EntityData.class);
    }

    private static void importPerks(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "csv");
        // Importing a perk file loads PerksData from its JSON, merges the CSV rows into data.perks
        // and rewrites the JSON.
        FileHandle targetFile = getFileHandle(file, "json");

        // Read target file
        Perks.PerksData data = Perks.readJson(targetFile);

        // Overwrite CSV data to public map
        CSVSerializer.read(sourceFile, data.perks, Perk.class);

        // Write all the perks to target file
        Perks.writeJson(data, targetFile);
    }

    /**
     * Export writes only data.perks, with Perk as the row type.
     */
    private static void exportPerks(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "json");
        FileHandle targetFile = getFileHandle(file, "csv");

        // Read source file
        Perks.PerksData data = Perks.readJson(sourceFile);

        // Write data to CSV file
        CSVSerializer.write(targetFile, data.perks, Perk.class);
    }

    // Items
    private static void importItems(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "csv");
        // Each Item-group entry has its own path, so Grenades, for example, loads and rewrites
        // config/items/item/grenades.json. Only the collection matching the entry is handed to the
        // CSV reader, and the other collections in ItemsData are written back as they were read.
        FileHandle targetFile = getFileHandle(file, "json");

        // Read target file
        Items.ItemsData data = Items.readJson(targetFile);

        // Overwrite CSV data to public map
        if (file == CSVFilesToSync.Medkits) {
            // All five Item-group entries have a branch here, and the row class must match the
            // collection, for example Ammo rows go into data.ammos.
            CSVSerializer.read(sourceFile, data.medkits, Medkit.class);
        } else if (file == CSVFilesToSync.Repairkits) {
            CSVSerializer.read(sourceFile, data.repairkits, Repairkit.class);
        } else if (file == CSVFilesToSync.Grenades) {
            CSVSerializer.read(sourceFile, data.grenades, Grenade.class);
        } else if (file == CSVFilesToSync.Ammo) {
            CSVSerializer.read(sourceFile, data.ammos, Ammo.class);
        } else if (file == CSVFilesToSync.Misc) {
            CSVSerializer.read(sourceFile, data.misc, Item.class);
        }

        // Write all the items to target file
        Items.writeJson(data, targetFile);
    }

    /**
     * The same per-entry choice as import picks which single collection of ItemsData goes to the
     * CSV.
     */
    private static void exportItems(CSVFilesToSync file) {
        // Resolve files
        FileHandle sourceFile = getFileHandle(file, "json");
        FileHandle targetFile = getFileHandle(file, "csv");

        // Read source file
        Items.ItemsData data = Items.readJson(sourceFile);

        // Write data to CSV file
        if (file == CSVFilesToSync.Medkits) {
            CSVSerializer.write(targetFile, data.medkits, Medkit.class);
        } else if (file == CSVFilesToSync.Repairkits) {
            CSVSerializer.write(targetFile, data.repairkits, Repairkit.class);
        } else if (file == CSVFilesToSync.Grenades) {
            CSVSerializer.write(targetFile, data.grenades, Grenade.class);
        } else if (file == CSVFilesToSync.Ammo) {
            CSVSerializer.write(targetFile, data.ammos, Ammo.class);
        } else if (file == CSVFilesToSync.Misc) {
            CSVSerializer.write(targetFile, data.misc, Item.class);
        }
    }

    private static FileHandle getFileHandle(CSVFilesToSync file, String extension) {
        // Pistols with "csv" gives "config/items/weapon/pistols.csv", so each CSV sits beside its
        // JSON under the same base path before PathResolver maps it to an asset file.
        return PathResolver.resolveAssetFile(file.filePath + "." + extension);
    }


    /**
     * Import fills JSON from CSV and Export fills CSV from JSON.
     */
    public enum CSVSyncFunction {
        Import, Export
    }

    /**
     * These groups pick the handler in executeSync.
     */
    public enum CSVFileGroup {
        Armor, Weapon, Item, Unit, Perks
    }

    /**
     * Each entry pairs a base asset path, without extension, with the group whose handler
     * processes it.
     */
    public enum CSVFilesToSync {
        ArmorLight("config/items/armor/light", CSVFileGroup.Armor),
        ArmorMedium("config/items/armor/medium", CSVFileGroup.Armor),
        ArmorHeavy("config/items/armor/heavy", CSVFileGroup.Armor),
        Knives("config/items/weapon/knives", CSVFileGroup.Weapon),
        Pistols("config/items/weapon/pistols", CSVFileGroup.Weapon),
        Rifles("config/items/weapon/rifles", CSVFileGroup.Weapon),
        Snipers("config/items/weapon/snipers", CSVFileGroup.Weapon),
        Shotguns("config/items/weapon/shotguns", CSVFileGroup.Weapon),
        Teslas("config/items/weapon/disintegrator", CSVFileGroup.Weapon),
        Medkits("config/items/item/medkits", CSVFileGroup.Item),
        Repairkits("config/items/item/repairkits", CSVFileGroup.Item),
        Grenades("config/items/item/grenades", CSVFileGroup.Item),
        Ammo("config/items/item/ammos", CSVFileGroup.Item),
        Misc("config/items/item/misc", CSVFileGroup.Item),
        Characters("config/units/characters", CSVFileGroup.Unit),
        Enemies("config/units/enemies", CSVFileGroup.Unit),
        NPC("config/units/npc", CSVFileGroup.Unit),
        EventPerks("config/perks/eventPerks", CSVFileGroup.Perks),
        ProgressPerks("config/perks/progressPerks", CSVFileGroup.Perks),
        StarterPerks("config/perks/starterPerks", CSVFileGroup.Perks);

        public String filePath;
        public CSVFileGroup fileGroup;

        /**
         * The path is stored without an extension, because getFileHandle appends "csv" or "json"
         * per direction.
         */
        CSVFilesToSync(String target,  CSVFileGroup group) {
            filePath = target;
            fileGroup = group;
        }
    }


}
