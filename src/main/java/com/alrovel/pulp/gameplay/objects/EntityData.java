/*
 * Holds an entity's base definition as public fields: stats, perks, equipment slots, visuals,
 * sound and movement flags. The annotations set the external key names and give each CSV column a
 * sortIndex. Fields without CSVSerialize, such as perks, inventory, vitality, positionOffset and
 * hitEffectVariation, go through JSON only. getAttribute maps the EntityAttribute enum onto the
 * base stat fields.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.pulp.gameplay.objects.Entity.EntityAttribute;
import com.alrovel.pulp.gameplay.objects.Entity.EntityType;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot.ItemSlotData;

@JsonSerializable
public class EntityData {
    /**
     * Marked as the CSV id field, with sortIndex -1, the lowest in this class.
     */
    @JsonSerialize(name = "entity-id")
    @CSVSerialize(name = "entity-id", sortIndex = -1, isIdField = true)
    public String entityId;

    @JsonSerialize
    @CSVSerialize(sortIndex = 0)
    public String name;

    @JsonSerialize
    @CSVSerialize(sortIndex = 1)
    public EntityGender gender  = EntityGender.Male;

    /**
     * Shares sortIndex 1 with gender, actionPoints and job; nothing here decides the order among
     * equal indexes.
     */
    @JsonSerialize(name = "entity-type")
    @CSVSerialize(sortIndex = 1)
    public EntityType entityType = EntityType.Explorer;

    @JsonSerialize
    @CSVSerialize(sortIndex = 1)
    public int actionPoints = 1;

    @JsonSerialize
    @CSVSerialize(sortIndex = 2)
    public int movePoints = 1;

    @JsonSerialize
    @CSVSerialize(sortIndex = 3)
    public int health;

    @JsonSerialize
    @CSVSerialize(sortIndex = 4)
    public int bravery;

    @JsonSerialize
    @CSVSerialize(sortIndex = 5)
    public int agility;

    @JsonSerialize
    @CSVSerialize(sortIndex = 6)
    public int aim;

    /**
     * Uses sortIndex 6, the same as aim; no field uses 7.
     */
    @JsonSerialize
    @CSVSerialize(sortIndex = 6)
    public int evade;

    /**
     * Intelligence starts at 5 and endurance at 3 in a newly built instance; most other stats
     * start at 0.
     */
    @JsonSerialize
    @CSVSerialize(sortIndex = 8)
    public int intelligence = 5;

    @JsonSerialize
    @CSVSerialize(sortIndex = 9)
    public int endurance = 3;

    /**
     * Health gained on each level-up.
     */
    @JsonSerialize
    public int vitality = 0;

    @JsonSerialize
    @CSVSerialize
    public int initiative = 0;

    @JsonSerialize(name = "perk-tree")
    @CSVSerialize(sortIndex = 10)
    public String perkTree = "testPerkTree";

    /**
     * Perk ids as strings, serialized to JSON only; the field is null unless something assigns it.
     */
    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> perks;

    @JsonSerialize
    @CSVSerialize(sortIndex = 11)
    public String bio;

    @JsonSerialize
    @CSVSerialize(sortIndex = 1)
    public String job;

    /**
     * The key strings given here are the ones readers and writers match, so editing one changes
     * the stored format.
     */
    @JsonSerialize(name = "recruitement-cost")
    @CSVSerialize(name = "recruitement-cost", sortIndex = 12)
    public int recruitementCost = 20;

    /**
     * The two equipment slots are kept as ItemSlotData values, serialized under "slot-one" and
     * "slot-two".
     */
    @JsonSerialize(name = "slot-one")
    @CSVSerialize(name = "slot-one", sortIndex = 13)
    public ItemSlotData slotOne;

    @JsonSerialize(name = "slot-two")
    @CSVSerialize(name = "slot-two", sortIndex = 14)
    public ItemSlotData slotTwo;

    @JsonSerialize(name = "armor-id")
    @CSVSerialize(name = "armor-id", sortIndex = 15)
    public String armorId;

    @JsonSerialize(array = @JsonArray(ItemSlotData.class))
    public Array<ItemSlotData> inventory;

    @JsonSerialize(name = "asset-id")
    @CSVSerialize(name = "asset-id", sortIndex = 16)
    public String assetId;

    @JsonSerialize(name = "map-sprite-id")
    @CSVSerialize(name = "map-sprite-id", sortIndex = 17)
    public String mapSpriteId;

    @JsonSerialize(name = "portrait")
    @CSVSerialize(name = "portrait", sortIndex = 18)
    public String portrait = "blank_portrait";

    @JsonSerialize(name = "animation-template")
    @CSVSerialize(name = "animation-template", sortIndex = 19)
    public String animationTemplate;

    @JsonSerialize(name = "sound-set-id")
    @CSVSerialize(name = "sound-set-id", sortIndex = 20)
    public String soundSetId;

    @JsonSerialize
    @CSVSerialize(sortIndex = 21)
    public float walkSpeed = 1.0f;

    @JsonSerialize
    @CSVSerialize(sortIndex = 22)
    public float sneakSpeed = 1.0f;

    @JsonSerialize
    @CSVSerialize(sortIndex = 23)
    public String faceLight;

    @JsonSerialize(name = "dialog-color")
    @CSVSerialize(name = "dialog-color", sortIndex = 24)
    public String dialogColor;

    @JsonSerialize(name = "use-cover-snapping")
    @CSVSerialize(name = "use-cover-snapping", sortIndex = 25)
    public boolean useCoverSnapping = true;

    /**
     * Each instance builds its own zero vector, so changing one entity's offset does not affect
     * another.
     */
    @JsonSerialize(name = "position-offset")
    public IntVector3 positionOffset = new IntVector3(0,0,0);

    @JsonSerialize(name = "can-counter-attack")
    @CSVSerialize(name = "can-counter-attack", sortIndex = 26)
    public boolean canCounterAttack = false;

    @JsonSerialize(name = "can-cover-jump")
    @CSVSerialize(name = "can-cover-jump", sortIndex = 26)
    public boolean canCoverJump = false;

    @JsonSerialize(name = "is-flying")
    @CSVSerialize(name = "is-flying", sortIndex = 26)
    public boolean isFlying = false;

    /**
     * The JSON key "hit-effect-variant" differs from the field name.
     */
    @JsonSerialize(name = "hit-effect-variant")
    public String hitEffectVariation;

    @JsonSerialize(name = "fixed-directions")
    @CSVSerialize(name = "fixed-directions", sortIndex = 27)
    public boolean fixedDirections = false;

    @JsonSerialize(name = "unlock-achievement-id")
    @CSVSerialize(name = "unlock-achievement-id", sortIndex = 28)
    public String unlockAchievementId;

    /**
     * Returns base stat values only. Any attribute without a case returns 0; for example,
     * CurrentHealth returns 0 here, not the health value.
     */
    public int getAttribute(EntityAttribute attribute) {
        switch (attribute) {
            case Health:
                return health;

            case Aim:
                return aim;

            case Evade:
                return evade;

            case Agility:
                return agility;

            case Bravery:
                return bravery;

            case Endurance:
                return endurance;

            case Intelligence:
                return intelligence;

            default:
                return 0;
        }
    }
}
