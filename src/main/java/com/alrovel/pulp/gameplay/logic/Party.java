/*
 * Groups entities under a player and is built only through the static factories, since the
 * constructor is private. Membership keeps each entity's party back-reference in step: adding sets
 * it, removing clears it and may disable the member's animation. The factories fetch entities with
 * type 0 from the global entity registry, either from saved member data or from a unit formation.
 */
package com.alrovel.pulp.gameplay.logic;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.units.UnitFormation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;

public class Party {

	public Player player;
	public Entity currentEntity;
	public boolean ownedByClient;
	
	private Array<Entity> members;
	
	private Party() {
		ownedByClient = true;
		members = new Array<Entity>();
	}
	
	public void addMember(Entity member) {
		// The identity check makes repeated adds of the same entity a no-op.
		if(!members.contains(member, true)) {
			members.add(member);
			member.party = this;
		}
	}
	
	public void enableAnimations() {
		for(Entity e: members) {
			e.setupUnitAnimation(UnitAnimationName.StandIdle);
			e.setUnitAnimationEnabled(true);
		}
	}
	
	//Knocked out members become UnassignedKO, all others become Unassigned
	public void resetPartyState() {
		for(Entity e: members) {
			if(e.state == Entity.EntityState.KO || e.state == Entity.EntityState.UnassignedKO) {
				e.state = Entity.EntityState.UnassignedKO;
			} else {
				e.state = Entity.EntityState.Unassigned;
			}
		}
	}
	
	public void removeMember(Entity member, boolean keepAssetAlive) {
		if(members.contains(member, true)) {
			members.removeValue(member, true);
			member.party = null;
			if(member.getUnitAnimation() != null) {
				// Members without a unit animation are skipped; with keepAssetAlive true the
				// animation stays enabled.
				if(!keepAssetAlive) {
					member.setUnitAnimationEnabled(false);
				}
			}
			// Clears the current selection if it was the removed member.
			if(currentEntity == member) currentEntity = null;
		}
	}
	
	public Array<Entity> getMembers() {
		return members;
	}
	
	public static Party create(Array<ExplorationMemberSerializeData> datas) {
		Party party = new Party();
		for(ExplorationMemberSerializeData data: datas) {
			Entity entity = PulpHero.entities.getEntityOfType(0, data.entityId);
			// Applies the saved data to the fetched entity before it joins the party.
			entity.setToEntityData(data, false);
			party.addMember(entity);
		}
		return party;
	}
	
	public static Party createEmpty() {
		return new Party();
	}
	
	public static Party createFromFormation(UnitFormation formation) {
		Party party = new Party();
		for(UnitFormation.UnitFormationSlot slot: formation.units) {
			Entity entity = PulpHero.entities.getEntityOfType(0, slot.unitId);
			party.addMember(entity);
		}
		return party;
	}
	
	public static Party createRandom(RandomNumbers random) {
		Array<UnitFormation> formations = PulpHero.playerFormations.getFormations();
		// Picks one of the player formations with the given random source and builds the party
		// from that formation's unit ids.
		UnitFormation formation = formations.get(random.nextInt(formations.size-1));
		return Party.createFromFormation(formation);
	}
	
}
