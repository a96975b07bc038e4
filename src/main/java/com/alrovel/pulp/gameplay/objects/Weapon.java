/*
 * Defines a weapon item whose combat stats are loaded from JSON and CSV, can be stacked on a
 * parent weapon, and are read and written through the WeaponAttribute enum. setParentItem adds the
 * parent's numeric stats onto this weapon's and refills the magazine. getItemAttribute maps each
 * attribute to a field, or for the angle and spread ids to a value looked up in PulpHero's
 * balancing tables. When an Entity holds the weapon, attribute reads go through that entity, and
 * equipping or unequipping has the entity recompute currentMag. clone builds a copy field by
 * field.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.effects.WeaponEffectType;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;

@JsonSerializable
public class Weapon extends Item implements ItemAttributes<Weapon.WeaponAttribute>
{
	public enum WeaponType implements Item.ItemTypeInterface
	{
		Pistol,
		AssaultRifle,
		SniperRifle,
		Shotgun,
		Disintegrator,
		CloseCombat;

		/**
		 * Builds the localisation key from the constant name, e.g. Shotgun gives
		 * "WeaponType_Shotgun", so renaming a constant changes its keys.
		 */
		@Override public String getLocaId() {return "WeaponType_" + name();}

		@Override public String getSkillLocaId() {return "WeaponSkillAdjustment_"+name();}
		@Override public String getSkillDescriptionLocaId() {return "WeaponSkillDescription_"+name();}

		@Override
		public ItemType getItemCategory() {
			return ItemType.Weapon;
		}
	}

	/**
	 * Keys for getItemAttribute and setItemAttribute. CurrentMagAdjusted and CurrentMagNormalized
	 * have no case in getItemAttribute here; they are only requested from the holding Entity in
	 * onEquip and onUnequip.
	 */
	public enum WeaponAttribute
	{
		Range,
		MinDamage,
		MaxDamage,
		BleedPercentage,
		BleedDuration,
		AimModifier,
		CritChance,
		MinCritDamage,
		MaxCritDamage,
		CurrentMag,
		CurrentMagAdjusted,
		CurrentMagNormalized,
		MagSize,
		BlastAngle,
		AmbushAngle,
		TileSpread,
		Shredding
	}

	/**
	 * One entry of the effects list as read from JSON: an id plus the effect type.
	 */
	@JsonSerializable public static class WeaponEffectDesc
	{
		@JsonSerialize String id;
		@JsonSerialize WeaponEffectType type;
	}

	@JsonSerialize(name="weapon-type")
	@CSVSerialize(name="weapon-type", sortIndex = 5)
	public WeaponType weaponType = WeaponType.AssaultRifle;

	@JsonSerialize @CSVSerialize(sortIndex = 11)
	int range = 0;

	@JsonSerialize(name="min-damage")
	@CSVSerialize(name="min-damage", sortIndex = 6)
	int minDamage = 0;
	@JsonSerialize(name="max-damage")
	@CSVSerialize(name="max-damage", sortIndex = 7)
	int maxDamage = 0;

	@JsonSerialize(name="crit-chance")
	@CSVSerialize(name="crit-chance", sortIndex = 8)
	int critChance = 0;
	@JsonSerialize(name="min-crit-damage")
	@CSVSerialize(name="min-crit-damage", sortIndex = 9)
	int minCritDamage = 0;
	@JsonSerialize(name="max-crit-damage")
	@CSVSerialize(name="max-crit-damage", sortIndex = 10)
	int maxCritDamage = 0;

	@JsonSerialize(name="bleed-percentage")
	@CSVSerialize(name="bleed-percentage", sortIndex = 15)
	int bleedPercentage = 0;
	@JsonSerialize(name="bleed-duration")
	@CSVSerialize(name="bleed-duration", sortIndex = 16)
	int bleedDuration = 0;

	@JsonSerialize(name="mag-size") @CSVSerialize(name="mag-size", sortIndex = 12)
	int magSize = 0;

	/**
	 * Armor a hit takes away.
	 */
	@JsonSerialize
	int shredding = 0;

	/**
	 * These three hold ids rather than numbers, and getItemAttribute resolves them through
	 * PulpHero's balancing tables. Null means none is set, and setParentItem then takes the
	 * parent's id.
	 */
	@JsonSerialize(name="tile-spread") @CSVSerialize(name="tile-spread", sortIndex = 17)
	public String tileSpread = null;

	@JsonSerialize(name="blast-angle") @CSVSerialize(name="blast-angle", sortIndex = 18)
	public String blastAngle = null;

	@JsonSerialize(name="ambush-angle") @CSVSerialize(name="ambush-angle", sortIndex = 18)
	public String ambushAngle = null;

	@JsonSerialize(name="aim-modifier") @CSVSerialize(name="aim-modifier", sortIndex = 13)
	int aimModifier = 0;

	//These define the weapon's effects
	@JsonSerialize(array = @JsonArray(WeaponEffectDesc.class))
	public Array<WeaponEffectDesc> effects = new Array<WeaponEffectDesc>();

	@JsonSerialize(name="damage-type")
	@CSVSerialize(name="damage-type", sortIndex = 14)
	public DamageTypes damageType = DamageTypes.Standard;

	@JsonSerialize(name="hit-delay")
	@CSVSerialize(name="hit-delay", sortIndex = 15)
	public float hitDelay = 0f;

	/**
	 * Rounds left in the magazine. It is not serialized; reset sets it from magSize, and the
	 * holder recomputes it on equip and unequip.
	 */
	public int currentMag;

	public Weapon()
	{
		itemType = ItemType.Weapon;
	}

	public DamageTypes getCurrentDamageTypes() {return damageType;}

	/**
	 * Refills the magazine to full. setParentItem calls it after summing magSize so the count
	 * matches the combined size.
	 */
	public void reset() {currentMag = magSize;}

	@Override
	public void setParentItem(Item parent)
	{
		super.setParentItem(parent);

		// Only a Weapon parent contributes stats; any other parent type leaves this weapon's own
		// values and magazine untouched.
		if(parent instanceof Weapon)
		{
			Weapon p = (Weapon)parent;
			// Type and damage type always come from the parent, overriding this weapon's own
			// values.
			weaponType = p.weaponType;
			damageType = p.damageType;

			// Effects are inherited only when this weapon defines none, and then the parent's
			// array object itself is taken rather than copied.
			if(effects.size == 0) effects = p.effects;

			// Numeric stats stack: a child with minDamage 2 on a parent with minDamage 10 ends
			// with 12.
			range += p.range;
			magSize += p.magSize;

			minDamage += p.minDamage;
			maxDamage += p.maxDamage;

			critChance += p.critChance;
			minCritDamage += p.minCritDamage;
			maxCritDamage += p.maxCritDamage;

			aimModifier += p.aimModifier;
			bleedPercentage += p.bleedPercentage;
			bleedDuration += p.bleedDuration;
			shredding += p.shredding;

			// String ids are inherited only where this weapon leaves them null.
			if(tileSpread == null) tileSpread = p.tileSpread;
			if(blastAngle == null) blastAngle = p.blastAngle;
			if(ambushAngle == null) ambushAngle = p.ambushAngle;

			reset();
		}
	}

	public int getItemAttribute(WeaponAttribute type)
	{
		// Each case reads one field directly, except the angle and spread entries, which look up
		// their stored id.
		switch(type)
		{
			case Range: return range;

			case CurrentMag: return currentMag;
			case MagSize: return magSize;

			case MinDamage: return minDamage;
			case MaxDamage: return maxDamage;

			case AimModifier: return aimModifier;

			// The balancing lookups return a number that the cast truncates toward zero, e.g. 44.9
			// becomes 44.
			case BlastAngle: return (int) PulpHero.blastBalancing.getShotgunBlastAngle(blastAngle);
			case AmbushAngle: return (int) PulpHero.ambushBalancing.getAmbushAngle(ambushAngle);
			case TileSpread: return PulpHero.burstFireBalancing.getBurstTileSpread(tileSpread);

			case CritChance: return critChance;
			case MinCritDamage: return minCritDamage;
			case MaxCritDamage: return maxCritDamage;

			case BleedPercentage: return bleedPercentage;
			case BleedDuration: return bleedDuration;
			case Shredding: return shredding;

			// CurrentMagAdjusted and CurrentMagNormalized land here, so the error is logged and 0
			// is returned.
			default:
				PulpHero.log.error("getItemAttribute() unimplemented for {}", type.name());
				return 0;
		}
	}

	/**
	 * Only the damage, range, crit, aim and magazine values can be written. Any other attribute
	 * logs an error and is left unchanged.
	 */
	public void setItemAttribute(WeaponAttribute type, int value)
	{
		// Writes fields directly with no range check. currentMag is not refilled when MagSize
		// changes, so call reset afterwards if a full magazine is wanted.
		switch(type)
		{
			case Range: range = value; break;
			case MinDamage: minDamage = value; break;
			case MaxDamage: maxDamage = value; break;
			case CritChance: critChance = value; break;
			case MinCritDamage: minCritDamage = value; break;
			case MaxCritDamage: maxCritDamage = value; break;
			case AimModifier: aimModifier = value; break;
			case MagSize: magSize = value; break;

			default:
				PulpHero.log.error("setItemAttribute() unimplemented for {}", type.name());
				break;
		}
	}

	/**
	 * Read, add, write back: Range 5 adjusted by 2 becomes 7. For attributes setItemAttribute
	 * cannot write, the read may succeed, but the write logs an error and nothing changes.
	 */
	public void adjustItemAttribute(WeaponAttribute type, int amount)
	{
		setItemAttribute(type, getItemAttribute(type) + amount);
	}

	/**
	 * With a holder, the value comes from Entity.getWeaponAttribute for this weapon instead of
	 * from the raw field. A null holder falls back to the weapon's own stored value.
	 */
	@Override
	public int getItemAttribute(Entity holder, WeaponAttribute type)
	{
		if(holder != null)
		{
			return holder.getWeaponAttribute(type, this);
		}

		return getItemAttribute(type);
	}

	@Override
	public WeaponAttribute[] getItemAttributeValues() {return WeaponAttribute.values();}

	@Override
	public void onEquip(Entity e)
	{
		super.onEquip(e);

		// A null entity leaves currentMag as it was; otherwise the holder supplies the adjusted
		// count that replaces it.
		if(e != null)
		{
			this.currentMag = e.getWeaponAttribute(WeaponAttribute.CurrentMagAdjusted, this);
		}
	}

	@Override
	public void onUnequip(Entity e)
	{
		super.onUnequip(e);

		// Reverse of onEquip: the holder converts the count back with CurrentMagNormalized as the
		// weapon leaves it.
		if(e != null)
		{
			this.currentMag = e.getWeaponAttribute(WeaponAttribute.CurrentMagNormalized, this);
		}
	}

	@Override
	public Weapon clone()
	{
		// Copies each stat and item field into a fresh Weapon, including currentMag, so the ammo
		// state carries over.
		Weapon data = new Weapon();

		data.range = this.range;
		data.minDamage = this.minDamage;
		data.maxDamage = this.maxDamage;
		data.minCritDamage = this.minCritDamage;
		data.maxCritDamage = this.maxCritDamage;
		data.critChance = this.critChance;
		data.aimModifier = this.aimModifier;
		data.currentMag = this.currentMag;
		data.magSize = this.magSize;
		data.itemId = this.itemId;
		data.weaponType = this.weaponType;
		data.soundSetId = this.soundSetId;
		data.tileSpread = this.tileSpread;
		data.blastAngle = this.blastAngle;
		data.ambushAngle = this.ambushAngle;
		data.bleedPercentage = this.bleedPercentage;
		data.bleedDuration = this.bleedDuration;
		data.shredding = this.shredding;

		data.itemDescription = this.itemDescription;
		data.itemName = this.itemName;
		data.itemNameShort = this.itemNameShort;
		data.itemType = this.itemType;
		data.itemIcon = this.itemIcon;

		// The effects array is shared with the source. buffs and itemBuffs are instead added
		// element by element into the copy's own lists.
		data.effects = this.effects;

		data.inheritBuffs = this.inheritBuffs;
		data.buffs.addAll(this.buffs);
		data.itemBuffs.addAll(this.itemBuffs);

		data.sellPrice = this.sellPrice;
		data.buyPrice = this.buyPrice;
		data.fame = this.fame;
		data.rarity = this.rarity;

		data.damageType = this.damageType;
		data.hitDelay = this.hitDelay;
		data.level = this.level;

		return data;
	}
}
