/*
 * Holds a unit formation read from JSON: the serialized list of entity ids and, after init(), one
 * slot per listed id. Slots are kept both in list order and grouped by the entityId of each id's
 * entity data. init must run after unitIds is filled and after PulpHero.entities can resolve every
 * id. Nothing is cleared first, so a second call appends every slot again.
 */
package com.alrovel.pulp.game.generator.units;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityData;

/**
 * Data structure that defines how units are placed.
 */
@JsonSerializable
public class UnitFormation {
    public static class UnitFormationSlot {
        public String unitId;
        public Entity.EntityType entityType;

        public UnitFormationSlot(String unitId, Entity.EntityType entityType) {
            this.unitId = unitId;
            this.entityType = entityType;
        }
    }

    @JsonSerialize(name = "unit-ids", array = @JsonArray(String.class))
    public Array<String> unitIds;

    public Array<UnitFormationSlot> units = new Array<>();
    public ObjectMap<String, Array<UnitFormationSlot>> unitsById = new ObjectMap<>();

    @JsonSerialize public String id;

    public UnitFormation() {
    }

    public void init() {
        for (String id : unitIds) {
            EntityData data = PulpHero.entities.getEntityData(id);
            UnitFormationSlot slot = new UnitFormationSlot(id, data.entityType);
            units.add(slot);
            // Grouping uses the entity data's own entityId, not the listed id; the bucket is
            // created on first use, so repeated ids share one array.
            if (unitsById.get(data.entityId) == null) {
                unitsById.put(data.entityId, new Array<>());
            }
            unitsById.get(data.entityId).add(slot);
        }
    }
}
