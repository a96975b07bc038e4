package com.alrovel.pulp.gameplay.meta;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.perks.PerkTree;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.inventory.ArmorSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlotSerializeData;
import com.alrovel.pulp.gameplay.objects.inventory.WeaponSlotSerializeData;

/**
 * A Data structure holding all information of a party member in exploration
 * view.
 */
@JsonSerializable
public class ExplorationMemberSerializeData
{
	@JsonSerialize public String entityId;
	@JsonSerialize(name = "hp") public int health;
	@JsonSerialize public int bravery;
	@JsonSerialize public int koTurnCount;
	@JsonSerialize public int hospitalizedCount;
	@JsonSerialize(name = "xp") public int experience;
	@JsonSerialize public int level;
	@JsonSerialize(array = @JsonArray(Integer.class)) public Array<Integer> levelsToUnlock = new Array<Integer>();
	@JsonSerialize public int experienceToLevelUp;
	@JsonSerialize public int constantExperienceToLevelUp;
	@JsonSerialize public Entity.EntityState state;
	@JsonSerialize public ItemSlotSerializeData slotOne = new ItemSlotSerializeData();
	@JsonSerialize public ItemSlotSerializeData slotTwo = new ItemSlotSerializeData();
	@JsonSerialize public ArmorSlotSerializeData armor = new ArmorSlotSerializeData();
	@JsonSerialize(array = @JsonArray(String.class)) public Array<String> perks = new Array<String>();

	/**
	 * Creates an empty member with default values.
	 */
	public ExplorationMemberSerializeData() {}

	/**
	 * Constructs an ExplorationMemberSerializeData that is a clone of another ExplorationMemberSerializeData.
	 * @param other The member to clone.
	 */
	public ExplorationMemberSerializeData(ExplorationMemberSerializeData other) {
		// This delegates to other.copyTo(this), so the field initializers run first. copyTo then
		// replaces the slots and armor with fresh objects and refills this object's own
		// levelsToUnlock and perks arrays.
		other.copyTo(this);
	}

	/**
	 * Copies the relevant properties of this member to another member.
	 * @param other The object to write to.
	 * @return The other object after the changes.
	 */
	public ExplorationMemberSerializeData copyTo(ExplorationMemberSerializeData other) {
		other.entityId = this.entityId;
		other.health = this.health;
		other.bravery = this.bravery;
		other.koTurnCount = this.koTurnCount;
		other.hospitalizedCount = this.hospitalizedCount;

		other.state = this.state;
		other.experience = this.experience;
		other.level = this.level;
		// The target keeps its own Array instances. Clearing first stops a reused target from
		// keeping its old entries.
		other.levelsToUnlock.clear();
		other.levelsToUnlock.addAll(this.levelsToUnlock);

		other.experienceToLevelUp = this.experienceToLevelUp;
		other.constantExperienceToLevelUp = this.constantExperienceToLevelUp;
		// Each slot gets a new object of the same class as the source slot, so a weapon slot stays
		// a weapon slot and the two members never share a slot object.
		if(this.slotOne instanceof WeaponSlotSerializeData) {
			other.slotOne = new WeaponSlotSerializeData();
		}
		else {
			other.slotOne = new ItemSlotSerializeData();
		}
		if(this.slotTwo instanceof WeaponSlotSerializeData) {
			other.slotTwo = new WeaponSlotSerializeData();
		}
		else {
			other.slotTwo = new ItemSlotSerializeData();
		}
		this.slotOne.copyTo(other.slotOne);
		this.slotTwo.copyTo(other.slotTwo);
		// Armor is always replaced with a new object before copying, for the same reason: no
		// shared armor instance.
		other.armor = new ArmorSlotSerializeData();
		this.armor.copyTo(other.armor);
		other.perks.clear();
		other.perks.addAll(this.perks);

		return other;
	}

	/**
	 * Brings current health and armor up to the maxima of the current balancing.
	 */
	public void updateHealthAndArmorRev20() {
		Entity entity = PulpHero.entities.getEntityOfType(0, entityId);
		entity.setToEntityData(this, false);
		entity.setAttribute(Entity.EntityAttribute.CurrentHealth, entity.getAttribute(Entity.EntityAttribute.Health));
		entity.setAttribute(Entity.EntityAttribute.CurrentArmor, entity.getAttribute(Entity.EntityAttribute.Armor));
		entity.writeToEntityData(this, false);
	}

	/**
	 * Drops the perks picked on the skill tree and makes every level from 2 up to the current one
	 * unlockable again.
	 */
	public void resetAllPerkUnlocks() {
		PerkTree perkTree = PulpHero.perkTrees.getPerkTreeById(PulpHero.entities.getEntityData(entityId).perkTree);
		if (perkTree != null) {
			for (int l = 2; perkTree.getUnlocksForLevel(l) != null; l++) {
				for (String perkId : perkTree.getUnlocksForLevel(l).perkIds) {
					perks.removeValue(perkId, false);
				}
			}
		}
		levelsToUnlock.clear();
		for (int l = 2; l <= level; l++) {
			levelsToUnlock.add(l);
		}
	}

	/**
	 * Each skill tree level up to the current one must hold exactly one picked perk or still be
	 * waiting in levelsToUnlock; higher levels must hold none. Invalid unlocks are reset.
	 * @return false if the unlocks were invalid
	 */
	public boolean checkForValidPerkUnlocks() {
		PerkTree perkTree = PulpHero.perkTrees.getPerkTreeById(PulpHero.entities.getEntityData(entityId).perkTree);
		if (perkTree == null) {
			return true;
		}
		boolean valid = true;
		for (int l = 2; perkTree.getUnlocksForLevel(l) != null; l++) {
			int picked = 0;
			for (String perkId : perkTree.getUnlocksForLevel(l).perkIds) {
				if (perks.contains(perkId, false)) picked++;
			}
			boolean waiting = levelsToUnlock.contains(l, false);
			if (l > level ? (picked > 0 || waiting) : (picked + (waiting ? 1 : 0) != 1)) {
				valid = false;
			}
		}
		if (!valid) {
			resetAllPerkUnlocks();
		}
		return valid;
	}

}
