/*
 * Models one unit on the map: its base stats and current pools, its three equipment slots, its
 * perks, state and its link to the unit animation. The unit is filled from an EntityData template
 * by setToEntityData, and progress and equipment are then restored from, or written to,
 * ExplorationMemberSerializeData. Stat reads and changes go through getAttribute, setAttribute and
 * adjustAttribute, which add entity adjustments, clamp current pools and fire
 * attributeChangeEvent. Weapon, armor and kit values combine item fields with the same
 * adjustments. A static queue shared by every Entity pairs each muzzle, projectile or slash effect
 * with the hit or miss effect that follows it. setupUnitAnimation must run before any move or
 * animation call, because those methods use the animation it creates.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Queue;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.animation.UnitAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.UnitAnimationQueries;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.btree.nodes.standard.Behaviour;
import com.alrovel.pulp.gameplay.effects.WeaponEffectInstance;
import com.alrovel.pulp.gameplay.effects.WeaponEffectType;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.WeaponSlotSerializeData;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.renderer.MapRenderer;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.utils.CameraTrackable;

public class Entity extends GameObject implements UnitAnimationQueries, CameraTrackable {

    public enum EntityType {
        Explorer,
        Dog,
        Nazi,
        Machine,
        Animal,
        Undead,
        Cultist,
        SporeBearer,
        Testing,
    }

    /**
     * Carried in and out of save data as data.state by setToEntityData and writeToEntityData.
     */
    public enum EntityState {
        Unassigned,
        UnassignedKO,
        Assigning,
        AssigningKO,
        Alive,
        Dead,
        KO,
        Hospitalized,
        Deceased,
    }

    public enum CoverState {
        None,
        Half,
        Full
    }

    public enum SightMode {
        Full,
        Arc
    }

    public enum ActionType {
        Attack,
        Move,
        Neutral
    }

    /**
     * Each constant carries a short abbreviation. toString returns it and fromAbbreviation matches
     * it, so text can name an attribute either way.
     */
    public enum EntityAttribute {

        ActionPoints("AP"),
        CurrentActionPoints("CAP"),

        MovePoints("MP"),
        CurrentMovePoints("CMP"),

        CurrentHealth("CHEA"),
        CurrentBravery("CBRA"),

        Health("HEA"),
        Bravery("BRA"),

        Agility("AGI"),

        Aim("AIM"),
        Evade("EVA"),

        Intelligence("INT"),
        Endurance("END"),
        Vitality("VIT"),

        CurrentArmor("CARM"),

        Experience("EXP"),
        KOCount("KO"),
        Armor("ARM"),
        HospitalizedCount("HSC");

        private String abbreviation;

        /**
         * Cached because values() builds a new array on every call, and fromAbbreviation walks
         * this array on each lookup.
         */
        private static final EntityAttribute[] values = values();

        EntityAttribute(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        @Override
        public String toString() {
            return abbreviation;
        }

        /**
         * The match ignores case, so "cbra" and "CBRA" both give CurrentBravery. An abbreviation
         * that matches nothing gives null, which callers must handle.
         */
        public static EntityAttribute fromAbbreviation(String abbreviation) {
            for (EntityAttribute value : values) {
                if (value.abbreviation.equalsIgnoreCase(abbreviation)) {
                    return value;
                }
            }

            return null;
        }
    }

    public static final int HOSPITALIZED_COUNT = 1;
    public static final int MAX_LEVEL = 6;

    private String entityId;

    public int direction = 0;

    /**
     * Each current pool pairs with a maximum. setAttribute and adjustAttribute keep current action
     * and move points within 0 and the raw maximum.
     */
    private int currentActionPoints = 1;
    private int actionPoints = 1;

    private int currentMovePoints = 1;
    private int movePoints = 1;

    /**
     * Holds at most two actions per turn. addAction fills index 0 first, and an empty slot is
     * null.
     */
    private ActionType[] currentActions = new ActionType[2];

    /**
     * currentHealth is clamped against the adjusted Health from getAttribute, not against the raw
     * field below.
     */
    private int currentHealth = 10;
    private int health = 10;

    private int currentBravery = 0;
    private int bravery = 5;

    public int koTurnCount = 0;
    public int hospitalizedCount = 0;

    public int initiative = 0;
    private int agility = 5;

    private int evade = 5;
    private int aim = 25;

    private int intelligence = 5;
    private int endurance = 3;
    private int vitality = 0;

    public int experience = 0;
    public int experienceToLevelUp = 25;
    public int constantExperienceToLevelUp = 25; //needed exp to level up the current level

    public int level = 1;
    /**
     * Filled as the list 2..level by setCharacterProgressFromEntityData. Other loaders copy it as
     * stored.
     */
    public Array<Integer> levelsToUnlock = new Array<Integer>();

    public int type = 0;
    /**
     * Set from a hash of the asset id's checksum and passed to UnitAnimation. It stays 0 when the
     * template has no assetId.
     */
    public int unitNameId = 0;
    public String soundSetId;

    public float walkSpeed = 1;
    public float sneakSpeed = 1;

    public boolean canCoverJump = false;
    public boolean inCover = false;
    public boolean sneaking = false;
    public boolean dashing = false;
    public boolean sidestepping = false;
    public boolean useCoverSnapping = true;

    public boolean fixedDirections = false;

    /**
     * The first slot is read as the weapon. The second holds a consumable: a grenade, medkit,
     * repairkit or second close-combat item. Armor counts toward the CurrentArmor and Armor
     * attributes.
     */
    public ItemSlot slotOne = new ItemSlot(ItemSlot.ItemSlotType.Weapon, this);
    public ItemSlot slotTwo = new ItemSlot(ItemSlot.ItemSlotType.Consumables, this);
    public ItemSlot armor = new ItemSlot(ItemSlot.ItemSlotType.Armor, this);

    public String name = "Dr. Pepper";
    public EntityGender gender = EntityGender.Male;
    public String bio = null;
    public String perkTree;
    public String portrait = "blank_portrait";
    public String mapSpriteId;

    public int recruitementCost;

    private boolean hasBeenUncovered = false;
    public boolean canCounterAttack = false;
    public boolean corpseConsumed = false;

    public boolean isFlying = false;
    /**
     * Perk-driven offsets added on top of base stats in getAttribute and in the weapon, armor,
     * medkit, repairkit and grenade attribute getters.
     */
    public EntityAdjustments adjustments = new EntityAdjustments();

    /**
     * Kept free of duplicates by identity. Go through addPerk and removePerk so that each perk is
     * applied and cancelled exactly once.
     */
    private Array<Perk> perks = new Array<Perk>();

    public EntityState state = EntityState.Unassigned;
    public CoverState coverState = CoverState.None;
    public Party party;
    public Behaviour behaviour;
    public AIJob job;

    public EntityType entityType = EntityType.Explorer;
    public String initJobName; //job when created

    public Memory memory = new Memory();

    /**
     * Null until setupUnitAnimation runs. The move and animation methods dereference it without
     * checking.
     */
    private UnitAnimation animation;
    private IntVector3 positionOffset = new IntVector3(0, 0, 0);
    private String faceLight;
    private String hitEffectVariation;
    private String dialogColor;
    public String unlockAchievementId; /* in case this entity is an achievement reward */

    /**
     * Notified after every adjustAttribute call, but not after setAttribute.
     */
    public EntityAttributeDeposit attributeDeposit = new EntityAttributeDeposit(this);

    public Signal<Entity> positionChangeEvent = new Signal<Entity>();
    public Signal<Entity> attributeChangeEvent = new Signal<Entity>();

    /**
     * Shared by all entities. Muzzle, projectile and knife-slash lookups append the weapon's
     * effect descriptions, and later hit or miss lookups remove them from the front. That way the
     * impact effect comes from the same weapon that fired.
     */
    private static Queue<Array<Weapon.WeaponEffectDesc>> lastWeaponEffectDescs = new Queue<Array<Weapon.WeaponEffectDesc>>();
    /**
     * A single reused one-element list that wraps a grenade's muzzle effect. Its id is overwritten
     * on each lookup, so every queued reference to it sees the latest grenade.
     */
    private static Array<Weapon.WeaponEffectDesc> grenadeMuzzleEffectDescs = new Array<Weapon.WeaponEffectDesc>(1);

    public Entity() {
    }

    /**
     * Perks whose id is unknown are skipped. Every current pool starts equal to its maximum.
     * Experience thresholds come from the level field already set, which is 1 on a new Entity,
     * because the template carries no level.
     */
    public void setToEntityData(EntityData data) {

        for (String perk : data.perks) {
            Perk p = PulpHero.perks.getPerkById(perk);
            if (p != null) {
                addPerk(p);
            }
        }

        entityId = data.entityId;

        actionPoints = currentActionPoints = data.actionPoints;
        movePoints = currentMovePoints = data.movePoints;

        agility = data.agility;

        bravery = currentBravery = data.bravery;
        health = currentHealth = data.health;

        aim = data.aim;
        evade = data.evade;
        intelligence = data.intelligence;
        endurance = data.endurance;
        vitality = data.vitality;
        initiative = data.initiative;

        // Both thresholds hold the requirement for the same level, so a fresh unit starts with all
        // of it still to earn.
        experienceToLevelUp = PulpHero.experienceProgression.getExperienceRequiredForLevel(level);
        constantExperienceToLevelUp = PulpHero.experienceProgression.getExperienceRequiredForLevel(level);

        canCounterAttack = data.canCounterAttack;
        isFlying = data.isFlying;

        canCoverJump = data.canCoverJump;

        recruitementCost = data.recruitementCost;

        name = data.name;
        gender = data.gender;
        perkTree = data.perkTree;

        walkSpeed = data.walkSpeed;
        sneakSpeed = data.sneakSpeed;
        bio = data.bio;

        entityType = data.entityType;
        useCoverSnapping = data.useCoverSnapping;
        fixedDirections = data.fixedDirections;

        //create new item
        if (data.slotOne.itemId != null) {
            this.slotOne.setItem(Queries.simulation.getItemCloneById(data.slotOne.itemId), data.slotOne.number);
        }

        if (data.slotTwo.itemId != null) {
            this.slotTwo.setItem(Queries.simulation.getItemCloneById(data.slotTwo.itemId), data.slotTwo.number);
        }

        if (data.armorId != null) {
            this.armor.setItem(PulpHero.armors.getArmorCloned(data.armorId), 1);
        }

        initJobName = data.job;

        if (data.assetId != null) {
            unitNameId = CRC32.calculateString(data.assetId).hashCode();
        }
        soundSetId = data.soundSetId;

        portrait = data.portrait;
        mapSpriteId = data.mapSpriteId;
        positionOffset.set(data.positionOffset);
        faceLight = data.faceLight;

        // An empty variation string is treated like a missing one, so getHitEffectVariation
        // returns null in both cases.
        if (data.hitEffectVariation != null && !data.hitEffectVariation.isEmpty()) {
            hitEffectVariation = data.hitEffectVariation;
        } else {
            hitEffectVariation = null;
        }

        dialogColor = data.dialogColor;

        unlockAchievementId = data.unlockAchievementId;
    }

    /**
     * Restores a saved unit onto one already built from its template. entityId must already be
     * set, and it must equal the saved id or the method throws.
     */
    public void setToEntityData(ExplorationMemberSerializeData data, boolean progressUpdate) {

        if (!entityId.equals(data.entityId)) {
            throw new GdxRuntimeException("entity ID mismatch!");
        }

        // Removing through removePerk cancels each perk's effect before the saved perks are
        // re-added, so no effect is applied twice. The loop always takes first() because each
        // removal shrinks the array.
        while (perks.size > 0) {
            Perk perk = perks.first();
            removePerk(perk);
        }

        for (String perk : data.perks) {
            Perk p = PulpHero.perks.getPerkById(perk);
            if (p != null) {
                addPerk(p);
            }
        }

        experience = data.experience;
        level = data.level;

        levelsToUnlock.clear();
        levelsToUnlock.addAll(data.levelsToUnlock);

        experienceToLevelUp = data.experienceToLevelUp;
        constantExperienceToLevelUp = data.constantExperienceToLevelUp;

        // A stored id replaces the slot with a fresh clone and a missing id empties it. The
        // magazine count is restored only when the stored data is weapon slot data, and the item
        // is then assumed to be a Weapon.
        if (data.slotOne.itemId != null) {
            slotOne.setItem(Queries.simulation.getItemCloneById(data.slotOne.itemId), data.slotOne.amount);
            if (data.slotOne instanceof WeaponSlotSerializeData) {
                Weapon weapon = slotOne.getItem(Weapon.class);
                weapon.currentMag = ((WeaponSlotSerializeData) data.slotOne).currentMag;
            }
        } else {
            slotOne.setEmpty();
        }

        if (data.slotTwo.itemId != null) {
            slotTwo.setItem(Queries.simulation.getItemCloneById(data.slotTwo.itemId), data.slotTwo.amount);
            if (data.slotTwo instanceof WeaponSlotSerializeData) {
                Weapon weapon = slotTwo.getItem(Weapon.class);
                weapon.currentMag = ((WeaponSlotSerializeData) data.slotTwo).currentMag;
            }
        } else {
            slotTwo.setEmpty();
        }

        if (data.armor.itemId != null) {
            armor.setItem(PulpHero.armors.getArmorCloned(data.armor.itemId), data.armor.amount);
            Armor armor = this.armor.getItem(Armor.class);
            armor.currentArmorAmount = data.armor.currentArmor;
        } else {
            armor.setEmpty();
        }

        // These run after the perks are re-added, so the saved values are clamped against the
        // adjusted maxima. For example, a saved 12 health against an adjusted Health of 10 becomes
        // 10.
        setAttribute(EntityAttribute.CurrentHealth, data.health);
        setAttribute(EntityAttribute.CurrentBravery, data.bravery);

        hospitalizedCount = data.hospitalizedCount;

        // During a progress update the current KO turn count is kept rather than overwritten.
        if (!progressUpdate) {
            koTurnCount = data.koTurnCount;
        }

        state = data.state;
    }

    //sets only character progression related information
    public void setCharacterProgressFromEntityData(ExplorationMemberSerializeData data, boolean forceEquipmentWipe) {
        experience = data.experience;
        level = data.level;

        levelsToUnlock.clear();
        for (int i = 2; i <= level; ++i) {
            levelsToUnlock.addAll(Integer.valueOf(i));
        }

        experienceToLevelUp = data.experienceToLevelUp;
        constantExperienceToLevelUp = data.constantExperienceToLevelUp;

        // When forceEquipmentWipe is true, all three slots are left as they are. Otherwise a
        // stored item replaces the current one only when the slot is empty or the stored item's
        // rarity isBetterThan the current one. A slot with no stored id is emptied.
        if (!forceEquipmentWipe) {
            if (data.slotOne.itemId != null) {
                Item item = Queries.simulation.getItemCloneById(data.slotOne.itemId);
                if (slotOne.getItem() == null || item.rarity.isBetterThan(slotOne.getItem().rarity)) {
                    slotOne.setItem(item, data.slotOne.amount);
                    if (data.slotOne instanceof WeaponSlotSerializeData) {
                        WeaponSlotSerializeData weaponSlotSerializeData = (WeaponSlotSerializeData) data.slotOne;
                        slotOne.getItem(Weapon.class).currentMag = weaponSlotSerializeData.currentMag;
                    }
                }
            } else {
                slotOne.setEmpty();
            }

            if (data.slotTwo.itemId != null) {
                Item item = Queries.simulation.getItemCloneById(data.slotTwo.itemId);
                if (slotTwo.getItem() == null || item.rarity.isBetterThan(slotTwo.getItem().rarity)) {
                    slotTwo.setItem(Queries.simulation.getItemCloneById(data.slotTwo.itemId), data.slotTwo.amount);
                    if (data.slotTwo instanceof WeaponSlotSerializeData) {
                        WeaponSlotSerializeData weaponSlotSerializeData = (WeaponSlotSerializeData) data.slotTwo;
                        slotTwo.getItem(Weapon.class).currentMag = weaponSlotSerializeData.currentMag;
                    }
                }
            } else {
                slotTwo.setEmpty();
            }

            if (data.armor.itemId != null) {
                Item newItem = PulpHero.armors.getArmorCloned(data.armor.itemId);
                if (armor.getItem() == null || newItem.rarity.isBetterThan(armor.getItem().rarity)) {
                    armor.setItem(PulpHero.armors.getArmorCloned(data.armor.itemId), data.armor.amount);
                    Armor armor = this.armor.getItem(Armor.class);
                    armor.currentArmorAmount = data.armor.currentArmor;
                }
            } else {
                armor.setEmpty();
            }
        }

    }

    //writes only progression related information
    public void writeCharacterProgressToEntityData(ExplorationMemberSerializeData data) {
        data.experience = experience;
        data.level = level;

        data.levelsToUnlock.clear();
        data.levelsToUnlock.addAll(levelsToUnlock);

        data.experienceToLevelUp = experienceToLevelUp;
        data.constantExperienceToLevelUp = constantExperienceToLevelUp;

        data.perks.clear();
        for (Perk perk : perks) {
            data.perks.add(perk.perkId);
        }
    }

    /**
     * The slot data objects are rebuilt by item type. A Weapon gets weapon slot data so currentMag
     * can be saved, and anything else gets plain slot data. An empty slot keeps its existing data
     * object with a null id and zero amount. The same data object is returned.
     */
    public ExplorationMemberSerializeData writeToEntityData(ExplorationMemberSerializeData data, boolean progressUpdate) {
        data.entityId = entityId;

        writeCharacterProgressToEntityData(data);

        data.health = currentHealth;
        data.bravery = currentBravery;

        // Mirrors setToEntityData: a progress update leaves the stored KO turn count unchanged.
        if (!progressUpdate) {
            data.koTurnCount = koTurnCount;
        }
        data.hospitalizedCount = hospitalizedCount;

        Item weapon = slotOne.getItem();
        if (weapon != null) {
            if(weapon.itemType == Item.ItemType.Weapon) {
                // The cast relies on an item of type Weapon being a Weapon instance.
                data.slotOne = new WeaponSlotSerializeData();
                ((WeaponSlotSerializeData)data.slotOne).currentMag = ((Weapon)weapon).currentMag;
            } else {
                data.slotOne = new ItemSlotSerializeData();
            }

            data.slotOne.itemId = weapon.itemId;
            data.slotOne.amount = slotOne.getAmount();
        } else {
            data.slotOne.itemId = null;
            data.slotOne.amount = 0;
        }

        weapon = slotTwo.getItem();
        if (weapon != null) {
            if(weapon.itemType == Item.ItemType.Weapon) {
                data.slotTwo = new WeaponSlotSerializeData();
                ((WeaponSlotSerializeData) data.slotTwo).currentMag = ((Weapon)weapon).currentMag;
            } else {
                data.slotTwo = new ItemSlotSerializeData();
            }

            data.slotTwo.itemId = weapon.itemId;
            data.slotTwo.amount = slotTwo.getAmount();
        } else {
            data.slotTwo.itemId = null;
            data.slotTwo.amount = 0;
        }

        // currentArmor is written only when armor is worn. Otherwise the stored value is left as
        // it was.
        if (armor.getItem() != null) {
            data.armor.itemId = armor.getItem().itemId;
            data.armor.amount = armor.getAmount();
            data.armor.currentArmor = armor.getItem(Armor.class).currentArmorAmount;
        } else {
            data.armor.itemId = null;
            data.armor.amount = 0;
        }

        data.state = state;

        return data;
    }

    /**
     * The loop walks backwards so that removeIndex does not shift perks it has yet to visit. Event
     * perks are cancelled before the pools are refilled, so the refill uses maxima without their
     * adjustments. Action and move points are not reset here.
     */
    public void rearmAndRestock(boolean refillWeapon, boolean dispellEventPerks) {
        if (dispellEventPerks) {
            for (int i = perks.size - 1; i >= 0; --i) {
                Perk perk = perks.get(i);
                if (perk.isEventPerk) {
                    perks.removeIndex(i);
                    perk.cancel(this);
                }
            }
        }

        setAttribute(EntityAttribute.CurrentHealth, getAttribute(EntityAttribute.Health));
        setAttribute(EntityAttribute.CurrentArmor, getAttribute(EntityAttribute.Armor));
        setAttribute(EntityAttribute.CurrentBravery, getAttribute(EntityAttribute.Bravery));

        if (refillWeapon) {
            Weapon weapon = getWeapon();
            if (weapon != null) {
                // The magazine is refilled to the adjusted MagSize, so a perk that adds capacity
                // also fills it.
                weapon.currentMag = getWeaponAttribute(Weapon.WeaponAttribute.MagSize);
            }
        }
    }

    /**
     * The facing comes from direction used as an ordinal. The animation is built with the given
     * name, then switched at once to StandIdlePassive with its time reset.
     */
    public void setupUnitAnimation(UnitAnimationName animationName) {
        UnitAnimationView orientation = UnitAnimationView.byOrdinal(direction);
        animation = new UnitAnimation(unitNameId, this, animationName, orientation, positionOffset, faceLight);
        animation.changeAnimation(UnitAnimationName.StandIdlePassive, orientation, true);
    }

    /**
     * For a KnifeSlash, one queue entry is pushed for the slashing weapon, so the hit or miss
     * lookup that follows can pop it. The weapon is the first-slot item if present, or else a
     * close-combat item in the second slot. With neither, nothing is queued.
     */
    public void changeUnitAnimation(UnitAnimationName animationName, UnitAnimationView bodyDirection, boolean resetAnimationTime) {
        animation.changeAnimation(animationName, bodyDirection, resetAnimationTime);

        //associate weapon effects to the animation (leave enough in stock!)
        if (animationName == UnitAnimationName.KnifeSlash) {
            Weapon weapon = getWeapon();
            if (weapon == null && slotTwo.getItem() != null && slotTwo.getItem().itemType == Item.ItemType.CloseCombat) {
                weapon = slotTwo.getItem(Weapon.class);
            }

            if (weapon == null) {
                return;
            }

            pushWeaponEffectDescs(weapon.effects, 1);
        }
    }

    /**
     * Reports the current animation name and body orientation through the two callbacks rather
     * than returning them.
     */
    public void enumerateUnitAnimation(Consumer<UnitAnimationName> animation, Consumer<UnitAnimationView> directions) {
        animation.accept(this.animation.getCurrentAnimationName());
        directions.accept(this.animation.getCurrentBodyOrientation());
    }

    /**
     * Counts as done once the current animation has looped at least once.
     */
    public boolean isUnitAnimationDone() {
        return animation.hasCurrentAnimationLooped();
    }

    /**
     * Fires attributeChangeEvent so listeners can react to the unit being shown or hidden.
     */
    public void setUnitAnimationEnabled(boolean enabled) {
        animation.setVisible(enabled);
        attributeChangeEvent.dispatch(this);
    }

    public boolean isUnitAnimationEnabled() {
        return animation.isVisible();
    }

    public UnitAnimation getUnitAnimation() {
        return animation;
    }

    /**
     * Adds a delta, then clamps current pools to 0 and their maximum. Health and bravery pools
     * clamp to adjusted maxima, while action and move points clamp to raw ones. Raising Health or
     * Bravery moves the current pool by the same amount: health 10 and current 7 plus 5 gives 15
     * and 12. Vitality and Armor change nothing, though both notifications still fire.
     */
    public void adjustAttribute(EntityAttribute attribute, int amount) {
        switch (attribute) {
            case CurrentHealth:
                currentHealth += amount;
                currentHealth = MathUtils.clamp(currentHealth, 0, getAttribute(EntityAttribute.Health));
                break;
            case CurrentActionPoints:
                currentActionPoints += amount;
                currentActionPoints = MathUtils.clamp(currentActionPoints, 0, actionPoints);
                break;
            case CurrentBravery:
                currentBravery += amount;
                currentBravery = MathUtils.clamp(currentBravery, 0, getAttribute(EntityAttribute.Bravery));
                break;
            case CurrentMovePoints:
                currentMovePoints += amount;
                currentMovePoints = MathUtils.clamp(currentMovePoints, 0, movePoints);
                break;
            case MovePoints:
                movePoints += amount;
                break;
            case Agility:
                agility += amount;
                break;
            case Endurance:
                endurance += amount;
                break;
            case Bravery:
                bravery += amount;
                currentBravery = MathUtils.clamp(currentBravery + amount, 0, bravery);
                break;
            case Health:
                health += amount;
                // Here current health is clamped against the raw health field, while setAttribute
                // clamps against the adjusted Health.
                currentHealth = MathUtils.clamp(currentHealth + amount, 0, health);
                break;
            case Aim:
                aim += amount;
                break;
            case Evade:
                evade += amount;
                break;
            case Intelligence:
                intelligence += amount;
                break;
            case ActionPoints:
                actionPoints += amount;
                break;
            // The delta is applied to the worn armor's remaining amount. For example, 3 remaining
            // minus 5 clamps to 0. With no armor, nothing changes.
            case CurrentArmor: {
                Armor currentArmor = armor.getItem(Armor.class);
                if (currentArmor != null) {
                    amount += currentArmor.currentArmorAmount;
                    int maxAmount = getArmorAttribute(Armor.ArmorAttribute.ArmorAmount, currentArmor);
                    currentArmor.currentArmorAmount = MathUtils.clamp(amount, 0, maxAmount);
                }
                break;
            }
            case Experience:
                experience += amount;
                break;
            case KOCount:
                koTurnCount += amount;
                break;
            case HospitalizedCount:
                hospitalizedCount += amount;
                break;
        }

        attributeDeposit.adjustAttribute(attribute);
        attributeChangeEvent.dispatch(this);
    }

    /**
     * Sets absolute values, with the same clamping as adjustAttribute. Setting Bravery or Health
     * shifts the current pool by the difference: bravery 5 and current 2 set to 8 gives a change
     * of 3 and a current of 5. Vitality and Armor are ignored. attributeDeposit is not notified.
     */
    public void setAttribute(EntityAttribute attribute, int amount) {
        switch (attribute) {
            case CurrentHealth:
                currentHealth = MathUtils.clamp(amount, 0, getAttribute(EntityAttribute.Health));
                break;
            case CurrentActionPoints:
                currentActionPoints = MathUtils.clamp(amount, 0, actionPoints);
                break;
            case CurrentBravery:
                // Bounded by the adjusted Bravery, including stat adjustments.
                currentBravery = MathUtils.clamp(amount, 0, getAttribute(EntityAttribute.Bravery));
                break;
            case CurrentMovePoints:
                currentMovePoints = MathUtils.clamp(amount, 0, movePoints);
                break;
            case MovePoints:
                movePoints = amount;
                break;
            case Agility:
                agility = amount;
                break;
            case Endurance:
                endurance = amount;
                break;
            case Bravery: {
                int change = amount - bravery;
                bravery = amount;
                currentBravery = MathUtils.clamp(currentBravery + change, 0, bravery);
                break;
            }
            case Health: {
                int change = amount - health;
                health = amount;
                currentHealth = MathUtils.clamp(currentHealth + change, 0, getAttribute(EntityAttribute.Health));
                break;
            }
            case Aim:
                aim = amount;
                break;
            case Evade:
                evade = amount;
                break;
            case Intelligence:
                intelligence = amount;
                break;
            case ActionPoints:
                actionPoints = amount;
                break;
            case CurrentArmor: {
                Armor currentArmor = armor.getItem(Armor.class);
                if (currentArmor != null) {
                    int maxAmount = getArmorAttribute(Armor.ArmorAttribute.ArmorAmount, currentArmor);
                    currentArmor.currentArmorAmount = MathUtils.clamp(amount, 0, maxAmount);
                }
                break;
            }
            case Experience:
                experience = amount;
                break;
            case KOCount:
                koTurnCount = amount;
                break;
            case HospitalizedCount:
                hospitalizedCount = amount;
                break;
        }

        attributeChangeEvent.dispatch(this);
    }

    /**
     * Agility, Endurance, Bravery, Health, Aim, Evade and Intelligence include stat adjustments.
     * Every other attribute returns its raw field. Armor values read the worn armor, with Armor
     * using its adjusted maximum, and both give 0 when none is worn.
     */
    public int getAttribute(EntityAttribute attribute) {
        switch (attribute) {
            case CurrentHealth:
                return currentHealth;
            case CurrentActionPoints:
                return currentActionPoints;
            case CurrentBravery:
                return currentBravery;
            case CurrentMovePoints:
                return currentMovePoints;
            case MovePoints:
                return movePoints;
            case Agility:
                return agility + adjustments.getStatsAdjustment(EntityAdjustments.StatsAdjustmentType.Agility);
            case Endurance:
                return endurance + adjustments.getStatsAdjustment(EntityAdjustments.StatsAdjustmentType.Endurance);
            case Bravery:
                return bravery + adjustments.getStatsAdjustment(EntityAdjustments.StatsAdjustmentType.Bravery);
            case Health:
                return health + adjustments.getStatsAdjustment(EntityAdjustments.StatsAdjustmentType.Health);
            case Aim:
                return aim + adjustments.getStatsAdjustment(EntityAdjustments.StatsAdjustmentType.Aim);
            case Evade:
                return evade + adjustments.getStatsAdjustment(EntityAdjustments.StatsAdjustmentType.Evade);
            case Intelligence:
                return intelligence + adjustments.getStatsAdjustment(EntityAdjustments.StatsAdjustmentType.Intelligence);
            case Vitality:
                return vitality;
            case ActionPoints:
                return actionPoints;
            case CurrentArmor:
                if (armor.isEmpty()) {
                    return 0;
                }
                return armor.getItem(Armor.class).currentArmorAmount;
            case Experience:
                return experience;
            case KOCount:
                return koTurnCount;
            case HospitalizedCount:
                return hospitalizedCount;
            case Armor:
                if (armor.isEmpty()) {
                    return 0;
                }
                return getArmorAttribute(Armor.ArmorAttribute.ArmorAmount, armor.getItem(Armor.class));
            default:
                return 0;
        }
    }

    /**
     * Maps adjusted stats onto a smaller scale. Health 30 gives 30/10-2 = 1, and Aim 25 gives
     * 25/5-2 = 3. Evade 5 gives (5-1)/2+1 = 3. Evade 0 gives 1, because integer division truncates
     * -1/2 to 0. Agility 5 gives 0.
     */
    public int getNormalizedAttribute(EntityAttribute attribute) {
        int rawValue = getAttribute(attribute);
        switch (attribute) {
            case Agility:
                return rawValue - 5;
            case Endurance:
                return rawValue - 1;
            case Bravery:
                return rawValue;
            case Health:
                return rawValue / 10 - 2;
            case Aim:
                return rawValue / 5 - 2;
            case Evade:
                return (rawValue - 1) / 2 + 1;
            case Intelligence:
                return rawValue - 2;
            default:
                return rawValue;
        }
    }

    public int getWeaponAttribute(Weapon.WeaponAttribute attribute) {
        return getWeaponAttribute(attribute, getWeapon());
    }

    /**
     * A null weapon gives 0 for every attribute. Most values add the entity's adjustment for the
     * weapon's type and are floored at 0. AimModifier may go negative. Blast angle, tile spread
     * and ambush angle go through the balancing tables without adjustments. Bleed and shredding
     * are raw.
     */
    public int getWeaponAttribute(Weapon.WeaponAttribute attribute, Weapon weapon) {
        if (weapon == null) {
            return 0;
        }

        switch (attribute) {
            case Range:
                return Math.max(0, weapon.range + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.Range));
            case CurrentMag:
                return weapon.currentMag;
            case MagSize:
                return Math.max(0, weapon.magSize + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.MagSize));
            case MinDamage:
                return Math.max(0, weapon.minDamage + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.Damage));
            case MaxDamage:
                return Math.max(0, weapon.maxDamage + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.Damage));
            case BlastAngle:
                return (int)PulpHero.blastBalancing.getShotgunBlastAngle(weapon.blastAngle);
            case TileSpread:
                return PulpHero.burstFireBalancing.getBurstTileSpread(weapon.tileSpread);
            case AmbushAngle:
                return (int)PulpHero.ambushBalancing.getAmbushAngle(weapon.ambushAngle);
            case CritChance:
                return Math.max(0, weapon.critChance + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.CritChance));
            case MinCritDamage:
                return Math.max(0, weapon.minCritDamage + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.CritStrength));
            case MaxCritDamage:
                return Math.max(0, weapon.maxCritDamage + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.CritStrength));
            case AimModifier:
                return weapon.aimModifier + adjustments.getWeaponAdjustment(
                        weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.AimModifier);
            case BleedPercentage:
                return weapon.bleedPercentage;
            case BleedDuration:
                return weapon.bleedDuration;
            case Shredding:
                return weapon.shredding;
            // Converts the magazine count between the base and the adjusted magazine size, as a
            // per-mille ratio that is then rounded. With currentMag 3, magSize 6 and adjustment
            // +2, Adjusted gives p = 500, max 8, result 4. Normalized gives p = 375, max 6, result
            // round(2.25) = 2. Close-combat weapons and any other attribute give 0.
            default: {
                int amount = 0;
                int max = 0;
                int adjustment = adjustments.getWeaponAdjustment(weapon.weaponType, EntityAdjustments.WeaponAdjustmentType.MagSize);
                if (weapon.weaponType != Weapon.WeaponType.CloseCombat) {
                    switch (attribute) {
                        case CurrentMagAdjusted: {
                            float p = weapon.currentMag * 1000.0f / weapon.magSize;
                            max = weapon.magSize + adjustment;
                            amount = MathUtils.round((p * max) / 1000);
                            break;
                        }
                        case CurrentMagNormalized: {
                            float p = weapon.currentMag * 1000.0f / (weapon.magSize + adjustment);
                            max = weapon.magSize;
                            amount = MathUtils.round((p * max) / 1000);
                            break;
                        }
                    }
                }
                return MathUtils.clamp(amount, 0, max);
            }
        }
    }

    /**
     * Reads the medkit in the second slot. HealthAmount and Range dereference it, so one must be
     * equipped. Other attributes return 0 without touching it.
     */
    public int getMedkitAttribute(Medkit.MedkitAttribute attribute) {
        return getMedkitAttribute(attribute, getActiveMedkit());
    }

    public int getMedkitAttribute(Medkit.MedkitAttribute attribute, Medkit medkit) {
        switch (attribute) {
            case HealthAmount:
                // The heal amount is not floored, while Range is floored at 0.
                return medkit.healthAmount + adjustments.getHealthKitAdjustment(EntityAdjustments.HealthKitAdjustmentType.Strength);
            case Range:
                return Math.max(0, medkit.range + adjustments.getHealthKitAdjustment(EntityAdjustments.HealthKitAdjustmentType.Range));
        }

        return 0;
    }

    /**
     * Same pattern as the medkit: strength adds its adjustment unfloored, and Range is floored at
     * 0.
     */
    public int getRepairkitAttribute(Repairkit.RepairkitAttribute attribute, Repairkit repairkit) {
        switch (attribute) {
            case RepairAmount:
                return repairkit.repairAmount + adjustments.getRepairKitAdjustment(EntityAdjustments.RepairKitAdjustmentType.Strength);
            case Range:
                return Math.max(0, repairkit.range + adjustments.getRepairKitAdjustment(EntityAdjustments.RepairKitAdjustmentType.Range));
        }

        return 0;
    }

    public int getRepairkitAttribute(Repairkit.RepairkitAttribute attribute) {
        return getRepairkitAttribute(attribute, getActiveRepairkit());
    }

    /**
     * Damage, radius and throw distance add grenade adjustments without a floor. Shredding is raw.
     * This overload needs a non-null grenade for the handled attributes.
     */
    public int getGrenadeAttribute(Grenade.GrenadeAttribute attribute, Grenade grenade) {
        switch (attribute) {
            case MinDamage:
                return grenade.minDamage + adjustments.getGrenadeAdjustment(EntityAdjustments.GrenadeAdjustmentType.Damage);
            case MaxDamage:
                return grenade.maxDamage + adjustments.getGrenadeAdjustment(EntityAdjustments.GrenadeAdjustmentType.Damage);
            case DamageRadius:
                return grenade.damageRadius + adjustments.getGrenadeAdjustment(EntityAdjustments.GrenadeAdjustmentType.DamageRadius);
            case ThrowDistance:
                return grenade.throwDistance + adjustments.getGrenadeAdjustment(EntityAdjustments.GrenadeAdjustmentType.ThrowDistance);
            case Shredding:
                return grenade.shredding;
        }

        return 0;
    }

    public int getGrenadeAttribute(Grenade.GrenadeAttribute attribute) {
        return getGrenadeAttribute(attribute, getActiveGrenade());
    }

    /**
     * ArmorAmount is base plus the adjustment for the armor type, with a negative sum clamped to
     * 0. The other two cases rescale the remaining amount between the base and the adjusted
     * maximum. Base 10, adjustment +2 and 5 remaining give Adjusted 6 (p = 500 of 12) and
     * Normalized 4 (p ≈ 416.7 of 10).
     */
    public int getArmorAttribute(Armor.ArmorAttribute attribute, Armor armor) {
        int amount = 0;
        int max = 0;
        int adjustment = adjustments.getArmorAdjustment(armor.armorType, EntityAdjustments.ArmorAdjustmentType.ArmorAmount);
        switch (attribute) {
            case ArmorAmount:
                amount = armor.armorAmount + adjustment;
                max = amount;
                break;
            case CurrentArmorAmountAdjusted: {
                float p = armor.currentArmorAmount * 1000.0f / armor.armorAmount;
                max = armor.armorAmount + adjustment;
                amount = MathUtils.round((p * max) / 1000);
                break;
            }
            case CurrentArmorAmountNormalized: {
                float p = armor.currentArmorAmount * 1000.0f / (armor.armorAmount + adjustment);
                max = armor.armorAmount;
                amount = MathUtils.round((p * max) / 1000);
                break;
            }
        }
        return MathUtils.clamp(amount, 0, max);
    }

    /**
     * A third action is logged and dropped. Because removeAction can empty slot 0 alone, the next
     * add then goes back into slot 0.
     */
    public void addAction(ActionType type) {
        /*
        0     1
        |     |
        v     v
        Move, Move
        Move, Attack
        Attack, Move
         */

        if (currentActions[0] == null) {
            currentActions[0] = type;
        } else if (currentActions[1] == null) {
            currentActions[1] = type;
        } else {
            PulpHero.log.error("Can't set action, already 2 action limit reached");
        }
    }

    /**
     * Clears every slot holding that type, so a Move, Move turn loses both moves at once.
     */
    public void removeAction(ActionType type) {
        for (int i = 0; i < currentActions.length; ++i) {
            if (currentActions[i] == type) {
                currentActions[i] = null;
            }
        }
    }

    public void clearActions() {
        for (int i = 0; i < currentActions.length; i++) {
            currentActions[i] = null;
        }
    }

    /**
     * Returns the internal array itself, so changes made by callers alter this unit's actions.
     */
    public ActionType[] getCurrentActions() {
        return currentActions;
    }

    public void setHasBeenUncovered(boolean hasBeenUncovered) {
        this.hasBeenUncovered = hasBeenUncovered;
        attributeChangeEvent.dispatch(this);
    }

    public boolean hasBeenUncovered() {
        return hasBeenUncovered;
    }

    /**
     * Membership is checked by identity, so the same Perk object is never applied twice.
     */
    public void addPerk(Perk perk) {
        if (perks.contains(perk, true)) {
            return;
        }

        perks.add(perk);
        perk.apply(this);
    }

    public void removePerk(Perk perk) {
        if (!perks.contains(perk, true)) {
            return;
        }

        perks.removeValue(perk, true);
        perk.cancel(this);
    }

    /**
     * Returns the live array. Editing it directly skips apply and cancel.
     */
    public Array<Perk> getPerks() {
        return perks;
    }

    private void onItemEquip(ItemSlot slot) {
        if (slot.getItem() != null) {
        }
    }

    /**
     * After the parent moves the logical position, the new x and y are pushed to the animation and
     * listeners are told.
     */
    @Override
    public void moveBy(float velX, float velY, float deltaTime) {
        super.moveBy(velX, velY, deltaTime);
        animation.moveTo(x, y);
        positionChangeEvent.dispatch(this);
    }

    /**
     * Sets the pixel position directly. Unlike setTilePosition, it leaves tileX and tileY alone
     * and does not mark collision or cover dirty.
     */
    public void moveTo(float targetX, float targetY) {
        x = targetX;
        y = targetY;
        animation.moveTo(x, y);
        positionChangeEvent.dispatch(this);
    }

    /**
     * Moves only the drawn height from the animation's current z. The logical position is
     * untouched and no signal fires.
     */
    public void moveHeightBy(float velZ, float deltaTime) {
        animation.moveToHeight(animation.getGraphicsWorldPosition().z + velZ * deltaTime);
    }

    /**
     * Pixel position is tile times tile size: tile (3, 2) sits at (3 * TILE_WIDTH, 2 *
     * TILE_HEIGHT). Collision and cover are marked dirty because the occupied tile changed.
     */
    public void setTilePosition(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.x = tileX * MapRenderer.TILE_WIDTH;
        this.y = tileY * MapRenderer.TILE_HEIGHT;

        GameData.simulation.setCollisionDirty();
        GameData.simulation.setCoverDirty();

        animation.moveToTile(tileX, tileY);
        positionChangeEvent.dispatch(this);
    }

    public Weapon getWeapon() {
        if (slotOne.isEmpty()) return null;
        return (slotOne.getItem(Weapon.class));
    }

    /**
     * The weapon in the first slot if it is a close-combat one, else a close-combat item in the
     * second slot; null if there is neither.
     */
    public Weapon getCloseCombatWeapon() {
        Weapon weapon = getWeapon();
        if (weapon != null && weapon.weaponType == Weapon.WeaponType.CloseCombat) return weapon;
        if (!slotTwo.isEmpty() && slotTwo.getItem().itemType == Item.ItemType.CloseCombat) return slotTwo.getItem(Weapon.class);
        return null;
    }

    /**
     * True only when the first slot holds a close-combat weapon and the second holds a
     * close-combat item.
     */
    public boolean hasTwoCloseCombatEquipped() {
        Weapon weapon = getWeapon();
        return weapon != null && weapon.weaponType == Weapon.WeaponType.CloseCombat
                && !slotTwo.isEmpty() && slotTwo.getItem().itemType == Item.ItemType.CloseCombat;
    }

    /**
     * Of the two close-combat weapons, the one with the higher maximum damage; the first slot's on
     * a tie.
     */
    public Weapon getBetterOfTwoCloseCombatWeapons() {
        // Compares the adjusted MaxDamage from getWeaponAttribute, where a null weapon counts as
        // 0.
        Weapon one = getWeapon();
        Weapon two = slotTwo.getItem(Weapon.class);
        return getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, two) > getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, one) ? two : one;
    }

    public Armor getActiveArmor() {
        return armor.getItem(Armor.class);
    }

    @Override
    public WeaponEffectInstance getActiveWeaponEffect(WeaponEffectType effectType) {
        return getWeaponEffect(effectType, false);
    }

    @Override
    public WeaponEffectInstance getGrenadeWeaponEffect(WeaponEffectType effectType) {
        return getWeaponEffect(effectType, true);
    }

    /**
     * Muzzle and Projectile pick their descriptions from the primary weapon, or else from the
     * active grenade, and push one queue entry. Hit pops the front entry and discards up to two
     * more, while Miss pops one. The result is the instance for the first description of the
     * requested type, or null if there is none. Shell always gives null.
     */
    private WeaponEffectInstance getWeaponEffect(WeaponEffectType effectType, boolean ignorePrimaryWeapon) {
        Array<Weapon.WeaponEffectDesc> descs;
        switch (effectType) {
            case Muzzle:
            case Projectile:
                //projectile and muzzle get associated to the same weapon
                descs = null;
                // Grenade lookups pass true, so the thrown grenade's muzzle effect is used even
                // while a weapon is held.
                Weapon weapon = ignorePrimaryWeapon ? null : getWeapon();
                if (weapon != null) {
                    descs = weapon.effects;
                } else {
                    Grenade grenade = getActiveGrenade();
                    if (grenade != null) {
                        //hack: wrap the grenade muzzle effect type into 'Descs' format
                        if (grenadeMuzzleEffectDescs.size == 0) {
                            Weapon.WeaponEffectDesc desc = new Weapon.WeaponEffectDesc();
                            desc.type = WeaponEffectType.Muzzle;

                            grenadeMuzzleEffectDescs.add(desc);
                        }

                        // Refreshed on every lookup because the wrapper list is shared by all
                        // entities and grenades.
                        grenadeMuzzleEffectDescs.get(0).id = grenade.muzzleEffectId;
                        descs = grenadeMuzzleEffectDescs;
                    }
                }

                //queue the descs for the following hit/miss effects
                pushWeaponEffectDescs(descs, 1);
                break;
            case Hit:
                // Hit consumes up to three entries. A queue [A, A, B, C] returns A and leaves [C].
                descs = popWeaponEffectDescs(3);
                break;
            case Miss:
                descs = popWeaponEffectDescs(1);
                break;
            case Shell:
                //disabled
                descs = null;
                break;
            default:
                throw new GdxRuntimeException("type not handled");
        }

        if (descs == null) return null;
        for (Weapon.WeaponEffectDesc effect : descs) {
            if (effect.type == effectType) {
                return PulpHero.weaponEffects.getInstanceOfType(effect.id);
            }
        }

        return null;
    }

    @Override
    public void cloneHitOrMissEffectDescs(int count) {
        if (lastWeaponEffectDescs.isEmpty()) {
            return;
        }

        Array<Weapon.WeaponEffectDesc> desc = lastWeaponEffectDescs.first();
        int exist = 1;

        for (int i = 1; i < lastWeaponEffectDescs.size; ++i) {
            if (desc != lastWeaponEffectDescs.get(i)) {
                break;
            }

            exist++;
        }

        if (exist > count) {
            popWeaponEffectDescs(exist - count);
            exist = count;
        }

        pushWeaponEffectDescs(desc, count - exist);
    }

    /**
     * Appends the same reference count times. Null descriptions or a zero count add nothing. The
     * warning is logged on each append while the queue holds 16 or more, but the append still
     * happens.
     */
    private void pushWeaponEffectDescs(Array<Weapon.WeaponEffectDesc> descs, int count) {
        if (descs == null || count == 0) {
            return;
        }

        for (int i = 0; i < count; ++i) {
            lastWeaponEffectDescs.addLast(descs);
            if (lastWeaponEffectDescs.size >= 16) {
                PulpHero.log.warn("it seems we are leaking weapon effect descriptions!");
            }
        }
    }

    /**
     * Returns the front entry and discards up to count - 1 more, limited to what remains. An empty
     * queue or a zero count returns null and removes nothing.
     */
    private Array<Weapon.WeaponEffectDesc> popWeaponEffectDescs(int count) {
        if (lastWeaponEffectDescs.isEmpty() || count == 0) {
            return null;
        }

        Array<Weapon.WeaponEffectDesc> descs = lastWeaponEffectDescs.removeFirst();
        count = Math.min(count - 1, lastWeaponEffectDescs.size);
        for (int i = 0; i < count; ++i) {
            lastWeaponEffectDescs.removeFirst();
        }

        return descs;
    }

    @Override
    public String getHitEffectVariation() {
        return hitEffectVariation;
    }

    /**
     * All three consumable getters read the same second slot.
     */
    public Grenade getActiveGrenade() {
        return slotTwo.getItem(Grenade.class);
    }

    public Medkit getActiveMedkit() {
        return slotTwo.getItem(Medkit.class);
    }

    public Repairkit getActiveRepairkit() {
        return slotTwo.getItem(Repairkit.class);
    }

    public String getDialogColor() {
        return dialogColor;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    /**
     * Null until setToEntityData(EntityData) runs, and the save-data loader compares against it.
     */
    public String getEntityId() {
        return entityId;
    }
}
