/*
 * Loads event effect definitions from JSON and indexes them by id, with each effect's concrete
 * class chosen by a class tag. readJson configures the JSON reader with the effect subclasses and
 * tag names. The constructor then fills the id map and an id array in file order, and registers
 * that array as the source for the event effects drop-down. A failed read becomes a runtime
 * exception naming the file path.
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
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.AddItemEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.AddPerkEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.ChangeResourceEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.ChangeStatEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.EventAttributeChange;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.EventEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.RemoveItemEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.RemovePerkEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.RestoreStatEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.ReviveKOUnitsEffect;

import java.io.IOException;

public class EventEffects  {

    private ObjectMap<String, EventEffect> eventEffectsById = new ObjectMap<>();
    /**
     * Ids in file order; the drop-down supplier returns this same array instance.
     */
    private String[] eventEffectIds;

    public EventEffects(EventEffectsData eventEffectsData) {
        this.eventEffectIds = new String[eventEffectsData.eventEffects.size];
        for (int i = 0; i < eventEffectsData.eventEffects.size; ++i) {
            EventEffect eventEffect = eventEffectsData.eventEffects.get(i);

            // A repeated id keeps the last effect in the map while the id array lists it twice.
            eventEffectsById.put(eventEffect.id, eventEffect);
            eventEffectIds[i] = eventEffect.id;
        }

        DropDownListPropertyFactory.DropDownSuppliers.addSupplier(DropDownListPropertyFactory.DropDownSuppliers.ListType.EventEffects, () -> {
            return eventEffectIds;
        });
    }

    /**
     * Returns null for an unknown id.
     */
    public EventEffect getEventEffectById(String id) {
        return eventEffectsById.get(id, null);
    }

    /**
     * Shape of the file: one list of effects of mixed concrete types.
     */
    @JsonSerializable
    public static class EventEffectsData {
        @JsonSerialize(array = @JsonArray(EventEffect.class))
        public Array<EventEffect> eventEffects = new Array<>();
    }

    public static EventEffects readJson(FileHandle path) {
        EventEffectsData eventEffectsData;
        try {
            eventEffectsData = AnnotatedJson.read(path, EventEffectsData.class, json -> {
                // Registers subclasses of EventAttributeChange from the class cache, keeping only
                // those whose filter string contains tree.effect.
                AnnotatedJson.registerSubclasses(json, EventAttributeChange.class, ClassCache.get(), (filter) -> {
                    return filter.contains("tree.effect");
                });

                // Each tag maps a short type name in the JSON to the effect class it creates, for
                // example Stats to ChangeStatEffect.
                json.addClassTag("Stats", ChangeStatEffect.class);
                json.addClassTag("RestoreStats", RestoreStatEffect.class);
                json.addClassTag("AddPerk", AddPerkEffect.class);
                json.addClassTag("RemovePerk", RemovePerkEffect.class);
                json.addClassTag("Resources", ChangeResourceEffect.class);
                json.addClassTag("AddItem", AddItemEffect.class);
                json.addClassTag("RemoveItem", RemoveItemEffect.class);
                json.addClassTag("Revive", ReviveKOUnitsEffect.class);
            });

            return new EventEffects(eventEffectsData);

        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading EventEffects definitions from {}", path.path());
        }
    }
}
