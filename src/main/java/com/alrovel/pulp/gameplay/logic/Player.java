/*
 * Represents one participant in a match, owning a fresh empty party linked back to it and, for any
 * non-human type, an AI brain built for that party and game scene.
 */
package com.alrovel.pulp.gameplay.logic;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.ai.AITacticalBrain;

public class Player {

	public static enum PlayerType {
		Human,
		HostileAI,
		FriendlyAI
	}
	
	public PlayerType playerType;
	public int playerId;
	public Party party;
	public Turn turn;
	public AITacticalBrain brain; 
	public String name;

	public Player(GameScene gameScene, PlayerType playerType, int playerId, String name) {
		this.playerType = playerType;
		this.playerId = playerId;
		this.party = Party.createEmpty();
		party.player = this;
		this.name = name;
				
		if(playerType != PlayerType.Human) {
			brain = new AITacticalBrain(gameScene, party);
		}
	}
	
}
