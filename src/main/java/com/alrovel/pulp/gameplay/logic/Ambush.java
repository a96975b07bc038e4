/*
 * Describes an ambush an entity sets over a sector or, for close-combat weapons, a circle around
 * its tile, and tests whether tiles fall inside it. The type defaults to Ambush with the
 * two-argument constructor, and the triggered and invalitated flags mark it for removal by its
 * manager.
 */
package com.alrovel.pulp.gameplay.logic;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.EntityQueries;
import com.alrovel.pulp.gameplay.queries.Queries;

public class Ambush {

	/**
	 * What an ambush does when triggered; Any matches every kind in lookups.
	 */
	public enum AmbushType {
		Any,
		Ambush,
		WarningShot
	}

	public Entity source;
	public EntityQueries.AngleRange angleRange;
	public Array<Entity> containedEntities;
	public boolean triggered;
	public boolean invalitated;
	
	public boolean visible = false;

	private AmbushType type = AmbushType.Ambush;
	
	public Ambush(EntityQueries.AngleRange angleRange, Entity source) {
		containedEntities = new Array<Entity>();
		this.angleRange = angleRange;
		this.source = source;
	}

	public Ambush(EntityQueries.AngleRange angleRange, Entity source, AmbushType type) {
		this(angleRange, source);
		this.type = type;
	}

	public AmbushType getType() {
		return type;
	}
	
	public boolean contains(int tileX, int tileY) {
		// Radius is weapon range plus one, so range 3 covers points within 4 of the source tile;
		// close combat ignores angleRange and line of sight.
		boolean inside = false;
		if(source.getWeapon().weaponType == Weapon.WeaponType.CloseCombat) {
			inside = Queries.tiles.isPointInsideCircle(tileX, tileY, source.tileX, source.tileY, source.getWeaponAttribute(Weapon.WeaponAttribute.Range)+1); 
		} else {
			// The sector runs from angleRange.begin to begin plus degrees, and the tile must also
			// be visible from the source tile.
			boolean isInSector = Queries.tiles.isPointInsideSector(tileX, tileY, source.tileX, source.tileY, source.getWeaponAttribute(Weapon.WeaponAttribute.Range)+1, angleRange.begin, angleRange.begin+angleRange.degrees);
			boolean isLineSeen = Queries.tiles.canTileSeeTile(source.tileX, source.tileY, tileX, tileY);
			inside = isInSector && isLineSeen;
		}
		return inside;
	}
	
	/**
	 * True only if every given entity is in containedEntities by identity; an empty array gives
	 * true.
	 */
	public boolean containsEntities(Array<Entity> entities) {
		for(Entity e: entities) {
			if(!containedEntities.contains(e, true)) return false;
		}
		return true;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
}
