/*
 * Builds the weapon catalogue from a folder of JSON files and scales damage as weapons are added.
 * loadAll reads each json file through readJson and passes it to add with the player and enemy
 * damage factors. Only after every file is in does it resolve parent links, so a parent may come
 * from any file, and then it caches a copy of theFist. getWeaponCloned and the skill helpers hand
 * out clones, while getWeapons exposes the stored instances.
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
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustArmorSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustEventEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustGrenadeEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustHealthKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustItemSkillEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustMapEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustRepairKitEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustStatsEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustWeaponSkillEffect;
import com.alrovel.pulp.gameplay.objects.Weapon;

import java.io.IOException;

import static com.alrovel.pulp.gameplay.objects.Weapon.WeaponAttribute.MaxCritDamage;
import static com.alrovel.pulp.gameplay.objects.Weapon.WeaponAttribute.MaxDamage;
import static com.alrovel.pulp.gameplay.objects.Weapon.WeaponAttribute.MinCritDamage;
import static com.alrovel.pulp.gameplay.objects.Weapon.WeaponAttribute.MinDamage;

public class Weapons
{
	@JsonSerializable
	public static class WeaponsData
	{
		@JsonSerialize(array=@JsonArray(Weapon.class))
		public Array<Weapon> weapons = new Array<>();
	}


	/**
	 * Keyed by itemId; a weapon added later under the same id replaces the earlier one.
	 */
	private final ObjectMap<String, Weapon> weapons = new ObjectMap<>();

	/**
	 * Shared reader built once; writeJson instead passes setupJson as a lambda on each write.
	 */
	private static Json reader = AnnotatedJson.newReader(WeaponsData.class, Weapons::setupJson);

	/**
	 * Set only by loadAll, so it stays null on an instance built directly.
	 */
	private Weapon theFist;


	/**
	 * The parsed weapons are changed in place before being stored, so adding the same data twice
	 * scales it twice.
	 */
	public void add(WeaponsData data, float playerDamageFactor, float enemyDamageFactor)
	{
		for (Weapon weapon : data.weapons)
		{
			// scale damage
			if (weapon.itemId.contains("AI"))
			{
				// Ids containing "AI" take the enemy factor, and the int cast truncates: MinDamage
				// 7 with factor 1.5 gives 10.5, stored as 10.
				weapon.setItemAttribute(MinDamage, (int)(weapon.getItemAttribute(MinDamage) * enemyDamageFactor));
				weapon.setItemAttribute(MaxDamage, (int)(weapon.getItemAttribute(MaxDamage) * enemyDamageFactor));
				weapon.setItemAttribute(MinCritDamage, (int)(weapon.getItemAttribute(MinCritDamage) * enemyDamageFactor));
				weapon.setItemAttribute(MaxCritDamage, (int)(weapon.getItemAttribute(MaxCritDamage) * enemyDamageFactor));
			}
			else
			{
				// All other weapons take the player factor; with 0.5, MaxDamage 9 becomes 4.
				weapon.setItemAttribute(MinDamage, (int)(weapon.getItemAttribute(MinDamage) * playerDamageFactor));
				weapon.setItemAttribute(MaxDamage, (int)(weapon.getItemAttribute(MaxDamage) * playerDamageFactor));
				weapon.setItemAttribute(MinCritDamage, (int)(weapon.getItemAttribute(MinCritDamage) * playerDamageFactor));
				weapon.setItemAttribute(MaxCritDamage, (int)(weapon.getItemAttribute(MaxCritDamage) * playerDamageFactor));
			}
			weapon.reset();
			weapons.put(weapon.itemId, weapon);
		}
	}

	public Weapon getWeaponCloned(String name)
	{
		// An unknown id is logged before the lookup; the method returns a clone of the stored
		// weapon, not the stored instance.
		if (!weapons.containsKey(name))
		{
			PulpHero.log.error("Weapon with id {} not found.", name);
		}

		return weapons.get(name).clone();
	}

	public void resolveHierarchy()
	{
		// Links only one level: a weapon gets its parent only when that parent has a null
		// parentId. With rifle2 -> rifle -> base, rifle is linked to base, while rifle2 is logged
		// as an error.
		for (ObjectMap.Entry<String, Weapon> weaponEntry : weapons.entries())
		{
			Weapon weapon = weaponEntry.value;
			// A null or empty parentId means the weapon has no parent.
			if (weapon.parentId != null && !weapon.parentId.isEmpty())
			{
				Weapon weaponParent = weapons.get(weapon.parentId, null);
				if (weaponParent != null && weaponParent.parentId == null)
				{
					weapon.setParentItem(weaponParent);
				}
				else
				{
					PulpHero.log.error("Item parent not found or parent has a parent id. Item id {}", weapon.itemId);
				}
			}
		}
	}

	public boolean containsItemById(String id)
	{
		return weapons.containsKey(id);
	}

	/**
	 * Returns the same cached copy on every call, unlike the helpers, which clone each time.
	 */
	public Weapon getTheFist()
	{
		return theFist;
	}

	public ObjectMap.Values<Weapon> getWeapons()
	{
		// A view of the stored weapons, not copies.
		return weapons.values();
	}

	/**
	 * The weapons the healing shot and quantum leech skills fire with, a new copy on each call.
	 */
	public Weapon getHealingShotPistol()
	{
		return getWeaponCloned("healingShotPistol");
	}

	public Weapon getHealingShotRifle()
	{
		return getWeaponCloned("healingShotRifle");
	}

	public Weapon getQuantumLeechRifle()
	{
		return getWeaponCloned("quantumLeechRifle");
	}

	public static Weapons loadAll(FileHandle path, float playerDamageFactor, float enemyDamageFactor)
	{
		Weapons weapons = new Weapons();

		// list() returns every entry in the folder, and the extension check below filters it.
		for (FileHandle file : path.list())
		{
			if (file.extension().equals("json"))
			{
				WeaponsData data = readJson(file);
				weapons.add(data, playerDamageFactor, enemyDamageFactor);
			}
		}

		// Must come after all add calls so that parents from later files are found.
		weapons.resolveHierarchy();

		// Taken after resolveHierarchy, so the stored theFist has its parent set before it is
		// copied.
		weapons.theFist = weapons.getWeaponCloned("theFist");

		return weapons;
	}

	public static WeaponsData readJson(FileHandle path)
	{
		try
		{
			return AnnotatedJson.read(path, WeaponsData.class, reader);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// An unchecked exception carrying the path; one bad file stops loadAll.
			throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading weapons definitions from {}", path.path());
		}
	}

	public static void writeJson(WeaponsData data, FileHandle path)
	{
		try
		{
			// Uses the same setupJson as the reader, through a new configuration on each write.
			AnnotatedJson.write(path, data, WeaponsData.class, (json) -> setupJson(json));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing weapons definitions to {}", path.path());
		}
	}

	/**
	 * Registers JSON serialization for Perk types to allow the data to be saved & loaded.
	 */
	private static void setupJson(Json json)
	{
		// Same subclass registration as the perk reader, filtered on perks.effects, followed by
		// ten short tags.
		AnnotatedJson.registerSubclasses(json, PerkEffect.class, ClassCache.get(), (String pkg) -> pkg.contains("perks.effects"));

		json.addClassTag("Stats", AdjustStatsEffect.class);
		json.addClassTag("Event", AdjustEventEffect.class);
		json.addClassTag("Map", AdjustMapEffect.class);
		json.addClassTag("Healthkit", AdjustHealthKitEffect.class);
		json.addClassTag("Repairkit", AdjustRepairKitEffect.class);
		json.addClassTag("Weapon", AdjustWeaponEffect.class);
		json.addClassTag("Grenade", AdjustGrenadeEffect.class);
		json.addClassTag("ItemSkill", AdjustItemSkillEffect.class);
		json.addClassTag("WeaponSkill", AdjustWeaponSkillEffect.class);
		json.addClassTag("ArmorSkill", AdjustArmorSkillEffect.class);
	}
}
