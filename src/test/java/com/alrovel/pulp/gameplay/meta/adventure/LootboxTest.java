/*
 * Builds a tiny weapon and item data set in a temporary folder, loads it into the global weapon,
 * armour and item tables, then reads a lootbox definition and rolls it with seeded generators. The
 * roll helper flattens each filled slot of a rolled container into an "id x amount" string, so
 * whole rolls can be compared as plain arrays. The class cache is set up once before any loading,
 * and the item tables are assigned before the lootbox is read and rolled, since its entries name
 * items by id.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.data.Armors;
import com.alrovel.pulp.gameplay.data.Items;
import com.alrovel.pulp.gameplay.data.Lootboxes;
import com.alrovel.pulp.gameplay.data.Weapons;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class LootboxTest {

    @BeforeAll
    static void setupClassCache() {
        // as the asset build does: the class list the polymorphic readers resolve names from
        ClassCache.setup(PulpHero.class);
    }

    /**
     * Overwrites any earlier content (append flag false) and returns the handle the loaders read
     * from.
     */
    private static FileHandle write(File folder, String name, String json) {
        FileHandle file = new FileHandle(new File(folder, name));
        file.writeString(json, false);
        return file;
    }

    /**
     * The generator gets the seed and its bitwise complement, so even seed 0 gives the state pair
     * 0 and -1 rather than two zeros.
     */
    private static Array<String> roll(Lootbox lootbox, long seed) {
        ItemContainer container = lootbox.createRandomContainer(new RandomNumbers(new XoRoShiRo128Plus(seed, ~seed)), 0);
        Array<String> loot = new Array<>();
        for (ItemSlot slot : container.getSlots()) {
            // Empty slots are skipped; a slot holding three coins becomes "coinx3".
            if (!slot.isEmpty()) loot.add(slot.getItem().itemId + "x" + slot.getAmount());
        }
        return loot;
    }

    @Test
    void rollsLootFromLootboxDefinition(@TempDir File folder) {
        // Only the weapon and item folders get files; the armour folder is created and loaded
        // empty.
        File weapons = new File(folder, "weapon"), armors = new File(folder, "armor"), items = new File(folder, "item");
        weapons.mkdirs(); armors.mkdirs(); items.mkdirs();
        write(weapons, "fists.json", "{ \"weapons\": [ { \"item-id\": \"theFist\", \"weapon-type\": \"CloseCombat\" } ] }");
        write(items, "misc.json", "{ \"misc\": ["
                + " { \"item-id\": \"coin\", \"stackable\": true, \"stack-capacity\": 99 },"
                + " { \"item-id\": \"gem\" } ] }");
        PulpHero.weapons = Weapons.loadAll(new FileHandle(weapons), 1f, 1f);
        PulpHero.armors = Armors.loadAll(new FileHandle(armors), 1f);
        PulpHero.items = Items.loadAll(new FileHandle(items));

        // One loot slot filled by 4 draws: coin with weight 3 and 2 to 5 per draw, gem with weight
        // 1 and no amount range.
        Lootboxes lootboxes = Lootboxes.readJson(write(folder, "lootboxes.json", "{ \"lootboxes\": [ { \"id\": \"crate\","
                + " \"lootSlots\": [ { \"slotFill\": 4, \"items\": ["
                + " { \"id\": \"coin\", \"dropWeight\": 3, \"min\": 2, \"max\": 5 },"
                + " { \"id\": \"gem\", \"dropWeight\": 1 } ] } ] } ] }"));
        Lootbox crate = lootboxes.getLootboxById("crate");
        // The lootbox's slotNumber is expected to equal the slotFill of 4.
        assertEquals(4, crate.slotNumber);

        Array<String> loot = roll(crate, 42);
        // A second generator from the same seed must reproduce the array exactly, order included.
        assertEquals(loot, roll(crate, 42), "the same seed rolls the same loot");
        assertFalse(loot.isEmpty());
        int coins = 0, gems = 0;
        for (String entry : loot) {
            // "coinx3" splits into "coin" and "3"; this works only because neither id contains an
            // x.
            String[] idAndAmount = entry.split("x");
            int amount = Integer.parseInt(idAndAmount[1]);
            if (idAndAmount[0].equals("coin")) coins += amount;
            else if (idAndAmount[0].equals("gem")) { assertEquals(1, amount); gems++; }
            else fail("unexpected loot " + entry);
        }
        // four draws: each coin draw gives 2..5 coins (stacked in one slot), each gem draw one gem
        int coinDraws = 4 - gems;
        // With one gem drawn, three coin draws remain, so coins must lie between 6 and 15. The
        // total is checked rather than slot counts, because several coin draws may stack into one
        // slot.
        assertTrue(coins >= 2 * coinDraws && coins <= 5 * coinDraws, "coins " + coins + " for " + coinDraws + " draws");

        boolean differs = false;
        // Tries seeds 1 to 19 and stops at the first whose loot differs from seed 42's; it fails
        // only if all nineteen match.
        for (long seed = 1; seed < 20 && !differs; seed++) differs = !roll(crate, seed).equals(loot);
        assertTrue(differs, "other seeds roll other loot");
    }
}
