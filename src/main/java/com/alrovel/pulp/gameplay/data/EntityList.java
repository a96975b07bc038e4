/*
 * Reads a list of entity definitions from JSON and scales each entity's health by a player or
 * enemy factor. It also records the minimum, maximum and spread of a fixed set of attributes
 * across the list. readJson parses the file, calls findMinMaxValues, then applies the health
 * factors, while writeJson serialises the list as it stands in memory. Read or write failures
 * become runtime exceptions naming the file path.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityData;

import java.io.IOException;

@JsonSerializable
public class EntityList {
    /**
     * Each list type carries the asset path of its file, the same paths Entities reads.
     */
    public enum EntityListType {
        PlayerCharacters("config/units/characters.json"),
        Enemies("config/units/enemies.json"),
        NPC("config/units/npc.json");

        private String filePath;
        EntityListType(String filepath) {
            this.filePath = filepath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    /**
     * Attributes whose range is tracked; one list shared by every EntityList.
     */
    private static Array<Entity.EntityAttribute> normalizedAttributes = new Array<Entity.EntityAttribute>();
    static {
        normalizedAttributes.addAll(new Entity.EntityAttribute[]{
                Entity.EntityAttribute.Agility,
                Entity.EntityAttribute.Aim,
                Entity.EntityAttribute.Bravery,
                Entity.EntityAttribute.Endurance,
                Entity.EntityAttribute.Evade,
                Entity.EntityAttribute.Intelligence,
                Entity.EntityAttribute.Health
        });
    }

    @JsonSerialize(array = @JsonArray(EntityData.class))
    public Array<EntityData> entities;

    /**
     * These three maps are filled only by findMinMaxValues.
     */
    private ObjectMap<Entity.EntityAttribute, Integer> minAttributeValue;
    private ObjectMap<Entity.EntityAttribute, Integer> maxAttributeValue;
    private ObjectMap<Entity.EntityAttribute, Integer> attributeDeltaValue;

    public static EntityList readJson(FileHandle path, float playerHealthFactor, float enemyHealthFactor) {
        try {
            EntityList entityList = AnnotatedJson.read(path, EntityList.class, (json) -> {});

            // Ranges are taken before health scaling, so the Health range reflects the unscaled
            // values from the file.
            entityList.findMinMaxValues();

            for (EntityData entityData : entityList.entities) {

                // Explorer and Dog entities use the player factor and every other type uses the
                // enemy factor. The cast truncates, so health 25 with factor 1.5 gives 37.
                if (entityData.entityType == Entity.EntityType.Explorer || entityData.entityType == Entity.EntityType.Dog) {
                    entityData.health = (int)(entityData.health * playerHealthFactor);
                }
                else {
                    entityData.health = (int)(entityData.health * enemyHealthFactor);
                }
            }

            return entityList;
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading character definitions from {}", path.path());
        }
    }

    private void findMinMaxValues() {
        minAttributeValue = new ObjectMap<>();
        maxAttributeValue = new ObjectMap<>();
        attributeDeltaValue = new ObjectMap<>();

        // -9999 marks an attribute for which no value has been seen yet
        for (Entity.EntityAttribute attribute : normalizedAttributes) {
            minAttributeValue.put(attribute, -9999);
            maxAttributeValue.put(attribute, -9999);
        }

        for (int i = 0; i < entities.size; ++i) {
            EntityData entityData = entities.get(i);

            for (Entity.EntityAttribute attribute : normalizedAttributes) {
                int attributeValue = entityData.getAttribute(attribute);

                // -9999 is read as unset, so the first entity always sets both min and max. For
                // Agility values 3, 7 and 5 the result is min 3 and max 7.
                if (attributeValue < minAttributeValue.get(attribute) || minAttributeValue.get(attribute) == -9999) {
                    minAttributeValue.put(attribute, attributeValue);
                }

                if (attributeValue > maxAttributeValue.get(attribute) || maxAttributeValue.get(attribute) == -9999) {
                    maxAttributeValue.put(attribute, attributeValue);
                }
            }
        }

        for (Entity.EntityAttribute attribute : normalizedAttributes) {
            // Spread is max minus min, 7 - 3 = 4 in the Agility example. With no entities both
            // stay -9999 and the spread is 0.
            attributeDeltaValue.put(attribute, maxAttributeValue.get(attribute) - minAttributeValue.get(attribute));
        }
    }

    public static void writeJson(EntityList characterList, FileHandle path) {
        try {
            AnnotatedJson.write(path, characterList, EntityList.class, (json) -> {});
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing character definitions to {}", path.path());
        }
    }
}
