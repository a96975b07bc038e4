/*
 * Round-trips two config tables through the CSV sync tool without a real game folder. Setup swaps
 * Gdx.files for a proxy whose local() resolves names under a temporary working directory, then
 * resolves the config folder once. Each test writes a JSON table under that folder, runs Export,
 * reads or edits the CSV beside it, runs Import and parses the JSON again with the table's own
 * reader. Both tests share the static config handle and the swapped Gdx.files, which restore puts
 * back after the last test.
 */
package com.alrovel.pulp.editor.csv;

import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.data.Armors;
import com.alrovel.pulp.gameplay.data.Items;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Medkit;
import com.alrovel.pulp.utils.PathResolver;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Windows > CSV import/export on two of its tables: a table exported to CSV, a cell changed in the
 * CSV, the CSV imported back into the JSON table. The tool resolves "config/..." as an asset path
 * from the game's working directory, here under a temporary folder.
 */
class CSVSyncToolTest {

    /**
     * Static, so one folder serves setup and both tests; the two tests write to different files
     * under it.
     */
    @TempDir
    static File tmp;

    /**
     * The real Gdx.files, kept so restore can put it back once every test has run.
     */
    private static Files files;
    private static FileHandle config;

    @BeforeAll
    static void setup() {
        ClassCache.setup(PulpHero.class);
        // the game runs in <root>/gdx/core/assets and finds the source assets in <root>/assets
        File workingDir = new File(tmp, "gdx/core/assets");
        // The working directory is created before the proxy hands out any handle inside it.
        workingDir.mkdirs();
        files = Gdx.files;
        // Only local() is answered, resolving its name against the working directory, so
        // local("config") becomes <tmp>/gdx/core/assets/config; every other Files method returns
        // null.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
                (proxy, method, args) -> method.getName().equals("local") ? new FileHandle(new File(workingDir, (String) args[0])) : null);
        // <root>/assets/config in development mode, <working dir>/config in release mode
        config = PathResolver.resolveAssetFile("config");
    }

    @AfterAll
    static void restore() {
        Gdx.files = files;
    }

    @Test
    void armorTableExportAndImport() {
        config.child("items/armor/light.json").writeString("{ \"armors\": [\n"
                + "  { \"item-id\": \"vestLight\", \"item-name\": \"Item_VestLight\", \"armorType\": \"Light\", \"armorAmount\": 2 },\n"
                + "  { \"item-id\": \"vestPadded\", \"item-name\": \"Item_VestPadded\", \"armorType\": \"Light\", \"armorAmount\": 3, \"buy-price\": 40 }\n"
                + "] }", false, "UTF-8");

        CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Export, CSVSyncTool.CSVFilesToSync.ArmorLight);
        FileHandle csv = config.child("items/armor/light.csv");
        assertTrue(csv.exists());
        String text = csv.readString("UTF-8");
        assertTrue(text.contains("vestLight"), text);
        assertTrue(text.contains("vestPadded"), text);

        // a designer raises one armor value in the sheet
        String[] lines = text.split("\n", -1);
        // The header is trimmed to drop a possible trailing carriage return, and the -1 limit
        // keeps empty trailing cells so header and row indices line up.
        String[] header = lines[0].trim().split(",", -1);
        int amountColumn = java.util.Arrays.asList(header).indexOf("armorAmount");
        assertTrue(amountColumn >= 0, lines[0]);
        boolean edited = false;
        for (int i = 1; i < lines.length; i++) {
            // Exported string cells come out quoted, so the id is matched together with its
            // quotes.
            if (lines[i].startsWith("\"vestPadded\"")) {
                // A plain comma split; it lines up with the header only while no cell of this row
                // holds a comma.
                String[] cells = lines[i].split(",", -1);
                assertEquals("3", cells[amountColumn].trim());
                cells[amountColumn] = "5";
                lines[i] = String.join(",", cells);
                edited = true;
            }
        }
        assertTrue(edited, text);
        // Joining with the same separator rebuilds the file with only the one cell changed.
        csv.writeString(String.join("\n", lines), false, "UTF-8");

        CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Import, CSVSyncTool.CSVFilesToSync.ArmorLight);
        Armors.ArmorsData data = Armors.readJson(config.child("items/armor/light.json"));
        assertEquals(2, data.armors.size);
        // Import keeps row order: the second row is still vestPadded, and the untouched first row
        // keeps its armorAmount of 2.
        Armor padded = data.armors.get(1);
        assertEquals("vestPadded", padded.itemId);
        assertEquals(5, padded.armorAmount);
        assertEquals(Armor.ArmorType.Light, padded.armorType);
        assertEquals(2, data.armors.get(0).armorAmount);

        // exporting again gives the sheet as edited
        CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Export, CSVSyncTool.CSVFilesToSync.ArmorLight);
        // Both sides are trimmed because a trailing line break may differ between the edited text
        // and a fresh export.
        assertEquals(String.join("\n", lines).trim(), csv.readString("UTF-8").trim());
    }

    @Test
    void itemTableFillsOnlyItsOwnList() {
        // The JSON holds only the medkits list, so any other list can only be filled by the import
        // itself.
        config.child("items/item/medkits.json").writeString("{ \"medkits\": [\n"
                + "  { \"item-id\": \"medkit\", \"item-name\": \"Item_Medkit\", \"stackable\": true, \"stack-capacity\": 3, \"health-amount\": 5 }\n"
                + "] }", false, "UTF-8");

        CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Export, CSVSyncTool.CSVFilesToSync.Medkits);
        FileHandle csv = config.child("items/item/medkits.csv");
        String text = csv.readString("UTF-8");
        assertTrue(text.contains("medkit"), text);

        CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Import, CSVSyncTool.CSVFilesToSync.Medkits);
        Items.ItemsData data = Items.readJson(config.child("items/item/medkits.json"));
        assertEquals(1, data.medkits.size);
        Medkit medkit = data.medkits.first();
        assertEquals("medkit", medkit.itemId);
        assertEquals(3, medkit.stackCapacity);
        // The grenades list stays empty, so import wrote rows only into the list this table names.
        assertEquals(0, data.grenades.size);
    }
}
