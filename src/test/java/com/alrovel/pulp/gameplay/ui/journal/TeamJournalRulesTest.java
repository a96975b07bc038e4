/*
 * Loads the shipped data and a new profile, then resets the "jackson" entity to a pistol, one
 * medkit and no armour before each test. The drag helper calls dragStart, drag and dragStop on an
 * ItemSlotSource and an EquipmentItemSlotTarget directly, in the order DragAndDrop would, and
 * reports whether the target accepted the drop. The nested tests check which items the entity's
 * skills let into which equipment slot, when a drop onto a filled slot swaps, and that experience
 * leads to a level-up whose tree perk unlocks heavy armour.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.pulp.audio.SoundEffect;
import com.alrovel.pulp.audio.SoundEffectLibrary;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.Headless;
import com.alrovel.pulp.gameplay.logic.perks.PerkTree;
import com.alrovel.pulp.gameplay.meta.GameDataFixture;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.inventory.EquipmentItemSlotTarget;
import com.alrovel.pulp.gameplay.ui.inventory.ItemSlotActor;
import com.alrovel.pulp.gameplay.ui.inventory.ItemSlotSource;
import com.alrovel.pulp.graphics.resources.RenderTargets;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The journal's rules on the shipped data, through the game's own classes: a drag from the jeep
 * inventory or one equipment slot onto a character's equipment slot (the character sheet's
 * source and target), and experience → level-up → a perk of the character's tree taken.
 */
class TeamJournalRulesTest {

    /**
     * Reset by setUp before each test, so equipment changes do not leak between tests.
     */
    private Entity jackson;

    /** A slot actor with nothing to draw. */
    static class Slot extends ItemSlotActor {
        Slot(ItemSlot slot) { super(slot); }
        @Override public void setup() {}
        @Override public void refresh() {}
        @Override public void onDropOk() {}
        @Override public void onDropIllegal() {}
        @Override public void onDropExit() {}
    }

    @BeforeEach
    void setUp(@TempDir File dir) throws Exception {
        GameDataFixture.load();
        GameDataFixture.newProfile("adventureTutorial");
        // the scene contexts' graphics slots get no render targets (no window); in an encounter
        // the exploration UI is not refreshed on a level-up
        if (com.alrovel.pulp.graphics.Graphics.renderTargets == null) {
            // An empty render target list is written and loaded with 0 by 0 sizes; this happens
            // only when no render targets are set yet, so existing ones are kept.
            FileHandle none = new FileHandle(new File(dir, "renderTargets.json"));
            none.writeString("{ \"renderTargets\": [] }", false);
            com.alrovel.pulp.graphics.Graphics.renderTargets = new RenderTargets(none, 0, 0);
        }
        // An encounter context, so a level-up does not refresh the exploration UI.
        PulpHero.context = PulpHeroSceneType.Encounter.getContext();

        Headless.blankUISkin(dir).add("ring", new BaseDrawable(), Drawable.class);
        // Every sound id returns the same silent sound.
        SoundEffect silent = Headless.answerDefaults(SoundEffect.class);
        PulpHero.sounds = new SoundEffectLibrary() {
            @Override public SoundEffect getSound(String setId, String soundId) { return silent; }
        };

        // a pistol, one medkit and no armour, whatever the shipped loadout is
        jackson = PulpHero.entities.getEntityOfType(0, "jackson");
        jackson.slotOne.setItem(Queries.simulation.getItemCloneById("pistol"), 1);
        jackson.slotTwo.setItem(Queries.simulation.getItemCloneById("medkit"), 1);
        // Emptied so armour drops land on an empty slot.
        jackson.armor.setEmpty();
    }

    private static ItemSlot jeepSlot(String itemId) {
        // A jeep slot accepts any item type, is globally owned, and starts with one fresh clone of
        // the item.
        ItemSlot slot = new ItemSlot(ItemSlot.ItemSlotType.Any);
        slot.setOwnership(ItemSlot.ItemSlotOwnership.Global);
        slot.setItem(Queries.simulation.getItemCloneById(itemId), 1);
        return slot;
    }

    /** Drags the whole stack of one slot onto an equipment slot; true if the drop was taken. */
    private static boolean drag(ItemSlot from, ItemSlot onto) {
        // Each slot is wrapped in a slot actor so the game's own source and target classes can
        // work on it.
        ItemSlotSource source = new ItemSlotSource(new Slot(from));
        EquipmentItemSlotTarget target = new EquipmentItemSlotTarget(new Slot(onto));
        // No real event or pointer is needed; the payload carries the source's stack.
        DragAndDrop.Payload payload = source.dragStart(null, 0, 0, 0);
        // The target decides whether the payload may be dropped on its slot.
        boolean valid = target.drag(source, payload, 0, 0, 0);
        // dragStop gets the target only when the drop was accepted; with null the stack is
        // expected to stay in its source.
        source.dragStop(null, 0, 0, 0, payload, valid ? target : null);
        return valid;
    }

    @Nested
    class Equipping {

        @Test
        void whatTheSkillsAllowIsTakenTheRestGoesBack() {
            ItemSlot light = jeepSlot("vestLight"), heavy = jeepSlot("vestHeavy"), grenade = jeepSlot("grenade");

            // Refused for lack of the skill: the heavy vest stays in the jeep slot and the armour
            // slot stays empty.
            assertFalse(drag(heavy, jackson.armor), "no heavy armour skill");
            assertEquals("vestHeavy", heavy.getItem().itemId);
            assertTrue(jackson.armor.isEmpty());

            // Refused as well: the grenade stays and the medkit is still in slot two.
            assertFalse(drag(grenade, jackson.slotTwo), "no grenade skill");
            assertEquals("grenade", grenade.getItem().itemId);
            assertEquals("medkit", jackson.slotTwo.getItem().itemId);

            // Accepted: the source slot is emptied and the armour slot holds light armour.
            assertTrue(drag(light, jackson.armor));
            assertTrue(light.isEmpty());
            assertEquals(Armor.ArmorType.Light, jackson.armor.getItem(Armor.class).armorType);
        }

        @Test
        void onAFullSlotItemsSwapOnlyIfTheSourceTakesTheOtherBack() {
            ItemSlot repairkit = jeepSlot("repairkit");

            // Slot two holds the medkit, so the drop swaps; the jeep slot accepts any type and
            // takes the medkit back.
            assertTrue(drag(repairkit, jackson.slotTwo), "jeep slot takes the medkit back");
            assertEquals("repairkit", jackson.slotTwo.getItem().itemId);
            assertEquals("medkit", repairkit.getItem().itemId);

            // the fist is a close combat weapon: it fits the consumable slot, the pistol does not
            jackson.slotTwo.setItem(Queries.simulation.getItemCloneById("theFist"), 1);
            // The fist would fit slot one, but the pistol cannot go to slot two, so the swap is
            // refused and neither slot changes.
            assertFalse(drag(jackson.slotTwo, jackson.slotOne));
            assertEquals("pistol", jackson.slotOne.getItem().itemId);
            assertEquals("theFist", jackson.slotTwo.getItem().itemId);
            assertEquals(Item.ItemType.CloseCombat, jackson.slotTwo.getItem().itemType);
        }
    }

    @Nested
    class LevellingUp {

        @Test
        void experienceLevelsUpAndATreePerkAddsItsSkill() {
            assertEquals(1, jackson.level);
            // 60 experience does not level up; a second 60, 120 in all, does.
            assertFalse(Queries.exploration.processExperienceGain(jackson, 60));
            assertTrue(Queries.exploration.processExperienceGain(jackson, 60));
            assertEquals(2, jackson.level);
            // The new level 2 waits in levelsToUnlock until a perk is chosen for it.
            assertEquals(1, jackson.levelsToUnlock.size);
            // The amount still needed for the next level is expected to be 250 - 20, that is 230.
            assertEquals(250 - 20, jackson.experienceToLevelUp);

            PerkTree tree = PulpHero.perkTrees.getPerkTreeById(jackson.perkTree);
            // The tree offers heavyArmorTraining at level 2.
            assertTrue(tree.getUnlocksForLevel(2).perkIds.contains("heavyArmorTraining", false));
            ItemSlot heavy = jeepSlot("vestHeavy");
            // Before the perk is taken, the heavy vest is still refused.
            assertFalse(drag(heavy, jackson.armor));

            // what the level-up window's confirm does with the chosen skill
            jackson.addPerk(PulpHero.perks.getPerkById("heavyArmorTraining"));
            // Removes the value 2 by equality (identity false), leaving no level to unlock.
            jackson.levelsToUnlock.removeValue(2, false);
            assertEquals(0, jackson.levelsToUnlock.size);
            assertTrue(Queries.exploration.doesEntityPossessPerk(jackson, "heavyArmorTraining"));

            // With the perk taken, the same heavy vest is now accepted.
            assertTrue(drag(heavy, jackson.armor));
            assertEquals("vestHeavy", jackson.armor.getItem().itemId);
        }
    }
}
