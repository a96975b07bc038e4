/*
 * Holds every entity definition loaded from the player character, enemy and NPC lists, indexed by
 * entity id and by list type. It also feeds the sorted id list to the character id drop-down
 * supplier. reloadAll reads the three files, resets all indexes, adds each list, then republishes
 * the ids. Lookups by id throw when the id is unknown.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.utils.PathResolver;

public class Entities {
    private ObjectMap<String, EntityData> entityDataById = new ObjectMap<>();
    private ObjectMap<EntityList.EntityListType, EntityList> entitiesByList = new ObjectMap<>();
    private Array<EntityData> entities = new Array<>();

    public void updateLists() {
        Array<String> idList = new Array<>();
        for (ObjectMap.Entry<String, EntityData> entry : entityDataById) {
            idList.add(entry.key);
        }
        // Sorting gives the drop-down alphabetical ids. The supplier captures this list and
        // converts it to a new array on every call.
        idList.sort();
        DropDownListPropertyFactory.DropDownSuppliers.addSupplier(DropDownListPropertyFactory.DropDownSuppliers.ListType.CharacterIds, () -> {
            return idList.toArray(String.class);
        });
    }

    public void reloadAll(float playerHealthFactor, float enemyHealthFactor) {
        // All three files are read before anything is cleared, so a read that throws leaves the
        // previous data in place.
        EntityList characters = EntityList.readJson(PathResolver.resolveAssetFile("config/units/characters.json"), playerHealthFactor, enemyHealthFactor);
        EntityList enemies = EntityList.readJson(PathResolver.resolveAssetFile("config/units/enemies.json"), playerHealthFactor, enemyHealthFactor);
        EntityList npcs = EntityList.readJson(PathResolver.resolveAssetFile("config/units/npc.json"), playerHealthFactor, enemyHealthFactor);

        entities.clear();
        entitiesByList.clear();
        entityDataById.clear();

        this.addEntityList(EntityList.EntityListType.PlayerCharacters, characters);
        this.addEntityList(EntityList.EntityListType.Enemies, enemies);
        this.addEntityList(EntityList.EntityListType.NPC, npcs);

        this.updateLists();
    }

    public void addEntityList(EntityList.EntityListType entityListType, EntityList list) {
        entitiesByList.put(entityListType, list);
        // A repeated entity id replaces the earlier one in the id map, but both stay in the flat
        // entities array. This method does not clear, so it appends to what is already loaded.
        for (EntityData data : list.entities) {
            entityDataById.put(data.entityId, data);
            entities.add(data);
        }
    }

    public Array<EntityData> getEntities() {
        return entities;
    }

    public EntityList getEntitiesOfList(EntityList.EntityListType type) {
        return entitiesByList.get(type, null);
    }

    public Entity getEntityOfType(int type, String entityId) {
        EntityData entityData = entityDataById.get(entityId);
        if (entityData == null) {
            throw new GdxRuntimeException("Entity type not found: " + entityId);
        }
        // Each call builds a new Entity filled from the shared definition.
        Entity entity = new Entity();
        entity.type = type;
        entity.setToEntityData(entityData);
        return entity;
    }

    public EntityData getEntityData(String entityId) {
        EntityData entityData = entityDataById.get(entityId);
        if (entityData == null) {
            throw new GdxRuntimeException("Entity type not found: " + entityId);
        }
        return entityData;
    }
}
