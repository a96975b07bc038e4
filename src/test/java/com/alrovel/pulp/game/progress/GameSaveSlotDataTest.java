/*
 * Round-trips GameSaveSlotData through its binary save file and drives a whole profile through
 * GameSaveSlot and GameSaveSlotIndex. The first two tests write into a JUnit temp folder and read
 * back at once, checking the revision upgrade and the merchant stock. The third points user.home
 * at a temp folder, so the profile is created, saved, listed, loaded and deleted there. The tests
 * share PulpHero statics, so each test sets up the entities it reads.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.tutorial.TutorialType;
import com.alrovel.pulp.gameplay.data.Entities;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.meta.ExplorationEventSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.objects.inventory.WeaponSlotSerializeData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class GameSaveSlotDataTest {

    @BeforeAll
    static void setupClassCache() {
        // as the asset build does: the class list the polymorphic readers resolve names from
        ClassCache.setup(PulpHero.class);
    }

    /** A new save, with the empty player-character list that createNew reads. */
    private static GameSaveSlotData newSaveData() {
        // createNew reads the player-character list from PulpHero.entities, so an empty list is
        // registered first. It replaces whatever an earlier test left there.
        EntityList characters = new EntityList();
        characters.entities = new Array<>();
        PulpHero.entities = new Entities();
        PulpHero.entities.addEntityList(EntityList.EntityListType.PlayerCharacters, characters);
        GameSaveSlotData data = GameSaveSlotData.createNew("Tester");
        // This gives the round trip a non-empty unlocked list to compare.
        data.achievements.unlockedCharacters.add("jackson");
        return data;
    }

    /**
     * Writing and reading the same handle means each test checks exactly what the binary format
     * keeps.
     */
    private static GameSaveSlotData writeAndRead(File folder, GameSaveSlotData data) throws IOException {
        FileHandle file = new FileHandle(new File(folder, "save0.bin"));
        GameSaveSlotData.write(file, data);
        return GameSaveSlotData.read(file);
    }

    @Test
    void writesAndReadsBackAnOlderRevisionUpgraded(@TempDir File folder) throws IOException {
        GameSaveSlotData data = newSaveData();
        data.achievements.unlockedAdventures.add("adventureTutorial");
        // The first add reports true and a repeat reports false. This pins the flag before the
        // layout is shortened.
        assertTrue(data.tutorial.add(TutorialType.TravelGoal), "a tip shows the first time");
        assertFalse(data.tutorial.add(TutorialType.TravelGoal), "and not again");
        // Only the first word survives here. After reading, the array has four words, so the
        // reader widens the layout.
        data.tutorial.bits = new long[] { data.tutorial.bits[0] };  // the older, shorter tutorial layout
        // An old revision forces the reader's upgrade path. The read data must come back at the
        // current VERSION_REVISION.
        data.version.revision = 27;

        GameSaveSlotData read = writeAndRead(folder, data);

        assertEquals(GameSaveSlotData.VERSION_REVISION, read.version.revision);
        assertTrue(read.isVersionValid());
        assertTrue(read.hasMajorProfileUpgrade, "the step from revision 27 flags the profile upgrade");
        assertEquals("Tester", read.header.name);
        assertArrayEquals(data.seed, read.seed);
        assertEquals(data.sessionId, read.sessionId);
        assertTrue(read.achievements.unlockedCharacters.contains("jackson", false));
        assertEquals(4, read.tutorial.bits.length);
        assertFalse(read.tutorial.isSet(TutorialType.TravelGoal), "counter 2 is past the show-once condition");
        assertFalse(read.tutorial.isSet(TutorialType.InventoryOpen));
        // InventoryOpen was never added, so its first add after the upgrade still reports true.
        assertTrue(read.tutorial.add(TutorialType.InventoryOpen));
    }

    @Test
    void aMerchantNeverOpenedIsReadBackUnrolledAndAnOpenedOneKeepsItsStock(@TempDir File folder) throws IOException {
        GameSaveSlotData data = newSaveData();
        // One event holds two merchant nodes. The closed one has only a lootbox id and null items;
        // the opened one already has its stock.
        ExplorationEventSerializeData event = new ExplorationEventSerializeData();
        event.eventId = "tutorialMerchant01";
        ExplorationEventSerializeData.MerchantNodeData closed = new ExplorationEventSerializeData.MerchantNodeData();
        closed.lootboxId = "tutorialMerchant";
        ExplorationEventSerializeData.MerchantNodeData opened = new ExplorationEventSerializeData.MerchantNodeData();
        opened.items = new Array<>();
        opened.items.add(new ItemSlotSerializeData("medkit", 0, 2));
        WeaponSlotSerializeData pistol = new WeaponSlotSerializeData();
        // A weapon slot among plain item slots checks that the list keeps each element's subclass
        // and its extra fields through the write.
        pistol.itemId = "pistol"; pistol.slotIndex = 2; pistol.amount = 1; pistol.currentMag = 6;
        opened.items.add(pistol);
        event.merchantNodes.add(closed, opened);
        data.exploration.dynamicEventList = new Array<>();
        data.exploration.dynamicEventList.add(event);

        Array<ExplorationEventSerializeData.MerchantNodeData> read = writeAndRead(folder, data).exploration.dynamicEventList.first().merchantNodes;

        assertNull(read.get(0).items, "a merchant never opened rolls its stock on its first visit");
        assertEquals(2, read.get(1).items.size, "an opened merchant keeps what is left");
        assertEquals(2, read.get(1).items.get(0).amount);
        // The cast fails if the weapon slot came back as a plain item slot.
        WeaponSlotSerializeData readPistol = (WeaponSlotSerializeData) read.get(1).items.get(1);
        assertEquals("pistol", readPistol.itemId);
        assertEquals(2, readPistol.slotIndex);
        assertEquals(6, readPistol.currentMag);
    }

    @Test
    void aProfileIsWrittenToTheUserFolderAndReadBack(@TempDir File home) throws IOException {
        // The profile folder is derived from user.home, so redirecting it keeps real profiles
        // untouched. The finally block restores it even when an assertion fails.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            // The shipped data is needed here: the loaded profile must hold a roster entry for
            // each default unlocked character.
            GameData.load();
            // readAll rescans the folder. With an empty home no slot exists, and slot 0 is the
            // next free one.
            GameSaveSlotIndex.readAll();
            assertEquals(0, GameSaveSlotIndex.getNumExists());
            assertSame(GameSaveSlotIndex.SLOT_0, GameSaveSlotIndex.getNextFree());

            GameSaveSlot slot = GameSaveSlot.createNew(GameSaveSlotIndex.SLOT_0, "Tester", "adventureDesert");
            // The starting cash is read first, so the check after loading compares against cash +
            // 50 whatever the start amount is.
            int cash = slot.getResource(ResourceType.Cash);
            slot.changeResource(ResourceType.Cash, 50);
            slot.enableCodexTopicNotification(CodexType.Characters);
            // These values come back as -1 from getEnemyDifficultyNormalized after loading.
            slot.setEnemyDifficulty(new int[] { 10, -20 });
            assertTrue(slot.save(true));

            // save0.bin matches the file name slot 0 uses in the round-trip tests above.
            File file = new File(home, ".local/share/SampleStudio/Pathway/save0.bin");
            assertTrue(file.isFile(), "the profile lies in the user folder");

            // The index is rescanned so it sees the file just written. The next free slot then
            // moves from SLOT_0 to SLOT_1.
            GameSaveSlotIndex.readAll();
            assertEquals(1, GameSaveSlotIndex.getNumExists());
            assertTrue(GameSaveSlotIndex.SLOT_0.isValid());
            assertEquals("Tester", GameSaveSlotIndex.SLOT_0.getDisplayName());
            assertEquals("adventureDesert", GameSaveSlotIndex.SLOT_0.getDisplayAdventureId());
            assertFalse(GameSaveSlotIndex.SLOT_0.hasActiveAdventure());
            assertSame(GameSaveSlotIndex.SLOT_1, GameSaveSlotIndex.getNextFree());

            GameSaveSlot read = GameSaveSlot.load(GameSaveSlotIndex.SLOT_0);
            assertEquals(3, read.getJsonData().header.generation, "generation 1, written at creation and once more");
            assertEquals(cash + 50, read.getResource(ResourceType.Cash));
            assertEquals("adventureDesert", read.getExplorationAdventureId());
            assertEquals(-1f, read.getEnemyDifficultyNormalized());
            for (String id : GameSaveSlot.defaultUnlockedCharacters) {
                assertTrue(read.isCharacterUnlocked(id), id);
                assertNotNull(read.getCopyOfGlobalRosterCharacter(id), id);
            }
            assertTrue(read.isAdventureUnlocked("adventureTutorial"));
            assertFalse(read.isAdventureUnlocked("adventureDesert"));
            assertTrue(read.isCodexTopicUnread(CodexType.Characters));

            // Deleting must remove both the file and the index's record of it.
            GameSaveSlot.delete(GameSaveSlotIndex.SLOT_0);
            assertFalse(file.exists());
            assertFalse(GameSaveSlotIndex.SLOT_0.exists());
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}
