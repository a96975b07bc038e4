/*
 * Collects integer bonuses and penalties for an entity. They are grouped by stat, item kind, event
 * check, map feature, player attribute and entity type, and other code adds to them and reads them
 * back. Each group is an ObjectMap keyed by an enum. The constructor seeds most maps with 0 for
 * every key, so the adjust methods can add to get() without a missing-key check. Weapon and armor
 * types get nested maps with one counter per adjustment kind. Values only change by adding deltas,
 * because there is no setter or reset; undoing an effect means adjusting by its negative amount.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer.PlayerAttribute;
import com.alrovel.pulp.gameplay.objects.Armor.ArmorType;
import com.alrovel.pulp.gameplay.objects.Entity.EntityType;
import com.alrovel.pulp.gameplay.objects.Item.ItemType;
import com.alrovel.pulp.gameplay.objects.Weapon.WeaponType;

public class EntityAdjustments {

    public static enum StatsAdjustmentType {
        Health,
        Agility,
        Aim,
        Evade,
        Bravery,
        Intelligence,
        Endurance
    }

    /**
     * Each constant carries the Weapon attribute it modifies, and the names need not match:
     * CritStrength maps to MaxCritDamage.
     */
    public static enum WeaponAdjustmentType {
        Damage(null),
        Range(Weapon.WeaponAttribute.Range),
        CritChance(Weapon.WeaponAttribute.CritChance),
        CritStrength(Weapon.WeaponAttribute.MaxCritDamage),
        AimModifier(Weapon.WeaponAttribute.AimModifier),
        MagSize(Weapon.WeaponAttribute.MagSize);

        private final Weapon.WeaponAttribute weaponAttribute;

        WeaponAdjustmentType(Weapon.WeaponAttribute weaponAttribute) {
            this.weaponAttribute = weaponAttribute;
        }

        /**
         * The weapon attribute this adjustment changes; null for Damage, which moves both damage bounds.
         */
        public Weapon.WeaponAttribute getWeaponAttribute() {
            return weaponAttribute;
        }
    }

    /**
     * The single armor adjustment targets ArmorAmountUnmodified, not a derived armor value.
     */
    public static enum ArmorAdjustmentType {
        ArmorAmount(Armor.ArmorAttribute.ArmorAmountUnmodified);

        private final Armor.ArmorAttribute armorAttribute;

        ArmorAdjustmentType(Armor.ArmorAttribute armorAttribute) {
            this.armorAttribute = armorAttribute;
        }

        public Armor.ArmorAttribute getArmorAttribute() {
            return armorAttribute;
        }
    }

    public static enum HealthKitAdjustmentType {
        Strength,
        Range
    }

    public static enum RepairKitAdjustmentType {
        Strength,
        Range
    }

    public static enum GrenadeAdjustmentType {
        Damage,
        DamageRadius,
        ThrowDistance
    }

    public static enum EventAdjustmentType {
        Daredevil,
        RawStrength,
        Stealth,
        Medical,
        Technical,
        TrickNPC,
        Detection,
        Intimidate,
        Languages,
        Survival,
        Occult;

        /**
         * The array stays null until setupNames runs. It holds the constant names in declaration
         * order, so names[0] is "Daredevil" and names[10] is "Occult".
         */
        public static String[] names;
        /**
         * Each call builds a fresh array, replacing any earlier one.
         */
        public static void setupNames() {
            names = new String[EventAdjustmentType.values().length];
            for(int i =0; i < EventAdjustmentType.values().length; i++) {
                names[i] = EventAdjustmentType.values()[i].name();
            }
        }
    }

    public static enum MapAdjustmentType {
        BattleView,
        MerchantView,
        RecruiterView,
        RestingPlaceView,
        FuelIncrease,
        AmmoIncrease,
        MoneyIncrease
    }

    /**
     * Only these item types get a seeded item-skill counter in the constructor.
     */
    public static ItemType[] equippableItemTypes = {ItemType.Medkit,
               ItemType.Repairkit, ItemType.Grenade};

    private ObjectMap<StatsAdjustmentType, Integer> attributeAdjustments = new ObjectMap<>();
    private ObjectMap<WeaponType, ObjectMap<WeaponAdjustmentType, Integer>> weaponAdjustments = new ObjectMap<>();
    private ObjectMap<ArmorType, ObjectMap<ArmorAdjustmentType, Integer>> armorAdjustments = new ObjectMap<>();
    private ObjectMap<HealthKitAdjustmentType, Integer> healthKitAdjustments = new ObjectMap<>();
    private ObjectMap<RepairKitAdjustmentType, Integer> repairKitAdjustments = new ObjectMap<>();
    private ObjectMap<GrenadeAdjustmentType, Integer> grenadeAdjustments = new ObjectMap<>();
    private ObjectMap<EventAdjustmentType, Integer> eventAdjustments = new ObjectMap<>();
    private ObjectMap<ItemType, Integer> itemSkillAdjustments = new ObjectMap<>();
    private ObjectMap<WeaponType, Integer> weaponSkillAdjustments = new ObjectMap<>();
    private ObjectMap<ArmorType, Integer> armorSkillAdjustments = new ObjectMap<>();
    /**
     * This is the only map the constructor leaves empty; adjustMiscSkill creates each entry on
     * first use.
     */
    private ObjectMap<MiscSkillBalancing.SkillType, Integer> miscSkillAdjustments = new ObjectMap<>();
    private ObjectMap<MapAdjustmentType, Integer> mapAdjustments = new ObjectMap<>();
    private ObjectMap<PlayerAttribute, Integer> playerAttributeAdjustments = new ObjectMap<>();
    private ObjectMap<EntityType, Integer> entityTypeDamageAdjustments = new ObjectMap<>();

    private int damageAdjustments;
    /**
     * No assignment in the constructor, so it starts at Java's field default of 0.
     */
    private int damageReceivedAdjustments;

    public EntityAdjustments() {
        for(StatsAdjustmentType type : StatsAdjustmentType.values()) {
            attributeAdjustments.put(type, 0);
        }

        for(HealthKitAdjustmentType type : HealthKitAdjustmentType.values()) {
            healthKitAdjustments.put(type, 0);
        }

        for(RepairKitAdjustmentType type : RepairKitAdjustmentType.values()) {
            repairKitAdjustments.put(type, 0);
        }

        for(GrenadeAdjustmentType type: GrenadeAdjustmentType.values()) {
            grenadeAdjustments.put(type, 0);
        }

        for(EventAdjustmentType type: EventAdjustmentType.values()) {
            eventAdjustments.put(type, 0);
        }

        for(MapAdjustmentType type : MapAdjustmentType.values()) {
            mapAdjustments.put(type, 0);
        }

        for(PlayerAttribute type : PlayerAttribute.values()) {
            playerAttributeAdjustments.put(type, 0);
        }

        for(EntityType type : EntityType.values()) {
            entityTypeDamageAdjustments.put(type,0);
        }

        // Each weapon type gets its own inner map, so adjusting one weapon type never changes
        // another. The same pass also seeds its weapon-skill counter.
        for(WeaponType weaponType : WeaponType.values()) {
            ObjectMap<WeaponAdjustmentType, Integer> map = new ObjectMap<>();
            for(WeaponAdjustmentType type : WeaponAdjustmentType.values()) {
                map.put(type,0);
            }
            weaponAdjustments.put(weaponType, map);
            weaponSkillAdjustments.put(weaponType, 0);
        }

        for(ArmorType armorType : ArmorType.values()) {
            ObjectMap<ArmorAdjustmentType, Integer> map = new ObjectMap<>();
            for(ArmorAdjustmentType type : ArmorAdjustmentType.values()) {
                map.put(type,0);
            }
            armorAdjustments.put(armorType, map);
            armorSkillAdjustments.put(armorType, 0);
        }

        // adjustItemSkill needs one of these three types. For any other type, get returns null,
        // and unboxing it for the addition throws NullPointerException.
        for(ItemType type : equippableItemTypes) {
            itemSkillAdjustments.put(type, 0);
        }

        damageAdjustments = 0;
    }

    /**
     * All the adjust methods share one pattern: read the current value, add, and put it back. The
     * key must already be seeded. Example: Aim starts at 0; adjustStats(Aim, 5) and then
     * adjustStats(Aim, -2) leave 3.
     */
    public void adjustStats(StatsAdjustmentType type, int amount) {
        attributeAdjustments.put(type, attributeAdjustments.get(type)+amount);
    }

    public int getStatsAdjustment(StatsAdjustmentType type) {
        return attributeAdjustments.get(type);
    }

    public void adjustHealthKit(HealthKitAdjustmentType type, int amount) {
        healthKitAdjustments.put(type, healthKitAdjustments.get(type)+amount);
    }

    public int getHealthKitAdjustment(HealthKitAdjustmentType type) {
        return healthKitAdjustments.get(type);
    }

    public void adjustRepairKit(RepairKitAdjustmentType type, int amount) {
        repairKitAdjustments.put(type, repairKitAdjustments.get(type)+amount);
    }

    public int getRepairKitAdjustment(RepairKitAdjustmentType type) {
        return repairKitAdjustments.get(type);
    }

    public void adjustGrenade(GrenadeAdjustmentType type, int amount) {
        grenadeAdjustments.put(type, grenadeAdjustments.get(type)+amount);
    }

    public int getGrenadeAdjustment(GrenadeAdjustmentType type) {
        return grenadeAdjustments.get(type);
    }

    public void adjustEvent(EventAdjustmentType type, int amount) {
        eventAdjustments.put(type, eventAdjustments.get(type)+amount);
    }

    public int getEventAdjustment(EventAdjustmentType type) {
        return eventAdjustments.get(type);
    }

    public void adjustMap(MapAdjustmentType type, int amount) {
        mapAdjustments.put(type, mapAdjustments.get(type)+amount);
    }

    public int getMapAdjustment(MapAdjustmentType type) {
        return mapAdjustments.get(type);
    }

    public void adjustPlayerAttribute(PlayerAttribute type, int amount) {
        playerAttributeAdjustments.put(type, playerAttributeAdjustments.get(type)+amount);
    }

    public int getPlayerAttributeAdjustment(PlayerAttribute type) {
        return playerAttributeAdjustments.get(type);
    }

    /**
     * Adds to the damage counter for one target EntityType. The constructor seeds every EntityType
     * with 0.
     */
    public void adjustEntitTypeDamage(EntityType type, int amount) {
        entityTypeDamageAdjustments.put(type, entityTypeDamageAdjustments.get(type)+amount);
    }

    public int getEntityTypeDamageAdjustment(EntityType type) {
        return entityTypeDamageAdjustments.get(type);
    }

    /**
     * A flat counter applied regardless of type, kept apart from the per-entity-type counters.
     */
    public void adjustDamageAdjustment(int amount) {
        damageAdjustments += amount;
    }

    public int getDamageAdjustment() {
        return damageAdjustments;
    }

    /**
     * Counts adjustments to damage taken, separately from damage dealt.
     */
    public void adjustDamageReceivedAdjustment(int amount) {
        damageReceivedAdjustments += amount;
    }

    public int getDamageReceivedAdjustment() {
        return damageReceivedAdjustments;
    }

    public void adjustItemSkill(ItemType type, int amount) {
        itemSkillAdjustments.put(type, itemSkillAdjustments.get(type) + amount);
    }

    /**
     * Unlike the other getters, this falls back to 0 for types that were never seeded, so reading
     * never throws.
     */
    public int getItemSkillAdjustment(ItemType type) {
        return itemSkillAdjustments.get(type, 0);
    }

    public void adjustWeaponSkill(WeaponType type, int amount) {
        weaponSkillAdjustments.put(type, weaponSkillAdjustments.get(type) + amount);
    }

    public int getWeaponSkillAdjustment(WeaponType type) {
        return weaponSkillAdjustments.get(type);
    }

    public void adjustArmorSkill(ArmorType type, int amount) {
        armorSkillAdjustments.put(type, armorSkillAdjustments.get(type) + amount);
    }

    public int getArmorSkillAdjustment(ArmorType type) {
        return armorSkillAdjustments.get(type);
    }

    public void adjustMiscSkill(MiscSkillBalancing.SkillType type, int amount) {
        // get(type, 0) lets the first call create the entry. Adjusting a skill by 4 twice stores
        // 8.
        miscSkillAdjustments.put(type, miscSkillAdjustments.get(type, 0) + amount);
    }

    public void adjustWeapon(WeaponType weaponType, WeaponAdjustmentType type, int amount) {
        // The inner map is changed in place, so the outer map needs no put. weaponType must be
        // seeded, or weaponMap is null.
        ObjectMap<WeaponAdjustmentType, Integer> weaponMap = weaponAdjustments.get(weaponType);
        weaponMap.put(type, weaponMap.get(type)+amount);
    }

    /**
     * Looks up the outer map, then the inner one; both levels are seeded for every enum value.
     */
    public int getWeaponAdjustment(WeaponType weaponType, WeaponAdjustmentType type) {
        return weaponAdjustments.get(weaponType).get(type);
    }

    public int getArmorAdjustment(ArmorType armorType, ArmorAdjustmentType type) {
        return armorAdjustments.get(armorType).get(type);
    }

    /**
     * Same in-place update as adjustWeapon, keyed by armor type and then adjustment kind.
     */
    public void adjustArmor(ArmorType armorType, ArmorAdjustmentType type, int amount) {
        ObjectMap<ArmorAdjustmentType, Integer> armorMap = armorAdjustments.get(armorType);
        armorMap.put(type, armorMap.get(type) + amount);
    }


}
