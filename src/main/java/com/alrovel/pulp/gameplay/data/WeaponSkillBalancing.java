/*
 * Reads, for each weapon type, the bravery cost of its skill from JSON and serves it by type.
 * readJson parses the list and then calls init, which builds the type lookup that
 * getBraveryCostForSkill reads.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Weapon;

@JsonSerializable
public class WeaponSkillBalancing
{
	@JsonSerialize(array=@JsonArray(WeaponSkillSet.class))
	private Array<WeaponSkillSet> weaponSkillBalancing;

	@JsonSerializable
	public static class WeaponSkillSet
	{
		@JsonSerialize
		Weapon.WeaponType weaponType;

		@JsonSerialize(name="bravery-cost")
		int braveryCost;
	}

	/**
	 * Filled only by init; when a weapon type repeats, its last entry wins.
	 */
	private ObjectMap<Weapon.WeaponType, WeaponSkillSet> balancingByType = new ObjectMap<>();

	private void init()
	{
		for (WeaponSkillSet set : weaponSkillBalancing)
		{
			balancingByType.put(set.weaponType, set);
		}
	}

	public int getBraveryCostForSkill(Weapon.WeaponType weaponType)
	{
		// Reads the cost from the entry for that type; the map holds only the types listed in the
		// file.
		return balancingByType.get(weaponType).braveryCost;
	}

	public static WeaponSkillBalancing readJson(FileHandle file)
	{
		WeaponSkillBalancing balancing = null;
		try
		{
			balancing = AnnotatedJson.read(file, WeaponSkillBalancing.class, (Json json) -> { });
			// Runs inside the try, so a failure here is logged like a read error and the method
			// returns null.
			balancing.init();
		}
		catch (Exception e)
		{
			PulpHero.log.error("Error loading WeaponSkill balancing from file {}", file.name());
			e.printStackTrace();
		}

		return balancing;
	}
}
