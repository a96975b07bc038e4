/*
 * Loads perk definitions from a folder of JSON files into one catalogue indexed by perk id.
 * readAll parses each file through readJson and flags the perks of files whose names start with
 * "event" as event perks. It then hands all parsed batches to the constructor, which flattens them
 * into a list and an id map and publishes the ids to the editor drop-down suppliers. setupJson
 * configures both the shared reader and the shared writer, so effect entries are read and written
 * with the same short class tags.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustArmorEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustArmorSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustDamageEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustDamageReceivedEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustEntityTypeDamageEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustEventEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustGrenadeEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustHealthKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustItemSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustMapEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustPlayerAttributeEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustRepairKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustStatsEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponSkillEffect;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;

import java.io.IOException;

public class Perks
{
	/**
	 * One file's worth of perks as it appears in JSON; the array annotation makes the reader build
	 * each element as a Perk.
	 */
	@JsonSerializable
	public static class PerksData
	{
		@JsonSerialize(array=@JsonArray(Perk.class))
		public Array<Perk> perks = new Array<>();
	}

	/**
	 * Perks in the order the batches were given; an id repeated across files appears here once per
	 * occurrence.
	 */
	private Array<Perk> perks = new Array<>();
	/**
	 * Lookup by perkId; when an id repeats, the perk added later replaces the earlier one.
	 */
	private ObjectMap<String, Perk> perksById = new ObjectMap<>();

	/**
	 * Both are built once and both run setupJson, so reading and writing agree on tag names.
	 */
	private static Json reader = AnnotatedJson.newReader(PerksData.class, Perks::setupJson);
	private static Json writer = AnnotatedJson.newWriter(PerksData.class, Perks::setupJson);

	public Perks(Array<PerksData> perksArray)
	{
		for (PerksData data : perksArray)
		{
			for (int i = 0; i < data.perks.size; ++i)
			{
				Perk perk = data.perks.get(i);
				perksById.put(perk.perkId, perk);
				perks.add(perk);
			}
		}

		// Built from the flattened list, so a repeated id appears twice; batches of 3 and 2 perks
		// give 5 ids, in batch order and then list order.
		perkIds = new String[perks.size];

		for (int i = 0; i < perks.size; ++i)
		{
			perkIds[i] = perks.get(i).perkId;
		}

		// The supplier reads this instance's perkIds field each time it is asked for the list.
		DropDownListPropertyFactory.DropDownSuppliers.addSupplier(DropDownListPropertyFactory.DropDownSuppliers.ListType.Perks,  () -> perkIds);

		// setupNames fills the static names array that the next supplier returns on each call.
		EntityAdjustments.EventAdjustmentType.setupNames();

		DropDownListPropertyFactory.DropDownSuppliers.addSupplier(DropDownListPropertyFactory.DropDownSuppliers.ListType.PerkEventEffects,  () -> EntityAdjustments.EventAdjustmentType.names);
	}

	private String[] perkIds;


	/**
	 * Returns null for an unknown id instead of throwing.
	 */
	public Perk getPerkById(String id)
	{
		return perksById.get(id, null);
	}

	/**
	 * Only files ending in .json are read, and one unreadable file aborts the whole load through
	 * the exception from readJson.
	 */
	public static Perks readAll(FileHandle folder)
	{
		Array<PerksData> perksDataArray = new Array<>();

		for (FileHandle perkFile : folder.list(".json"))
		{
			PerksData perksData = readJson(perkFile);
			perksDataArray.add(perksData);

			// The file name is the only marker, and the flag is set before the constructor indexes
			// the perks; eventPerks.json flags all of its perks, while perks_event.json flags
			// none.
			if (perkFile.name().startsWith("event"))
			{
				for (Perk perk : perksData.perks)
				{
					perk.isEventPerk = true;
				}
			}
		}

		return new Perks(perksDataArray);
	}

	public static PerksData readJson(FileHandle path)
	{
		try
		{
			return AnnotatedJson.read(path, PerksData.class, reader);
		}
		catch (IOException e)
		{
			// Turns the checked IOException into an unchecked one that logs the path, so callers
			// need no try block.
			throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading perks definitions from {}", path.path());
		}
	}

	public static void writeJson(PerksData data, FileHandle path)
	{
		try
		{
			AnnotatedJson.write(path, data, writer);
		}
		catch (IOException e)
		{
			throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing perks definitions to {}", path.path());
		}
	}

	/**
	 * Registers JSON serialization for Perk types to allow the data to be saved & loaded.
	 */
	private static void setupJson(Json json)
	{
		// Registers the PerkEffect subclasses known to the class cache that pass the perks.effects
		// filter; the tags below give their short JSON names, for example "Starter" for
		// AdjustPlayerAttributeEffect.
		AnnotatedJson.registerSubclasses(json, PerkEffect.class, ClassCache.get(), filter -> filter.contains("perks.effects"));

		json.addClassTag("Stats", AdjustStatsEffect.class);
		json.addClassTag("Event", AdjustEventEffect.class);
		json.addClassTag("Map", AdjustMapEffect.class);
		json.addClassTag("Starter", AdjustPlayerAttributeEffect.class);
		json.addClassTag("Healthkit", AdjustHealthKitEffect.class);
		json.addClassTag("Repairkit", AdjustRepairKitEffect.class);
		json.addClassTag("Weapon", AdjustWeaponEffect.class);
		json.addClassTag("Grenade", AdjustGrenadeEffect.class);
		json.addClassTag("ItemSkill", AdjustItemSkillEffect.class);
		json.addClassTag("WeaponSkill", AdjustWeaponSkillEffect.class);
		json.addClassTag("ArmorSkill", AdjustArmorSkillEffect.class);
		json.addClassTag("Armor", AdjustArmorEffect.class);
		json.addClassTag("EntityDamage", AdjustEntityTypeDamageEffect.class);
		json.addClassTag("Damage", AdjustDamageEffect.class);
		json.addClassTag("DamageReceived", AdjustDamageReceivedEffect.class);
	}
}
