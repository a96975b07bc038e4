/*
 * Holds the active ambushes, marking matches invalitated and letting checkAmbushes drop every
 * triggered or invalitated one. Each change to the list, including restore, add and remove, ends
 * with a rebuild of the UI's ambush tiles so the display follows the list.
 */
package com.alrovel.pulp.gameplay.logic;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AmbushManager {
	
	private Array<Ambush> ambushes;
	/**
	 * Shared buffer for returned invalidated ambushes; it is cleared at the start of each
	 * invalidate call, so callers must use the result before the next one.
	 */
	private Array<Ambush> tmpAmbushes;
	
	public AmbushManager() {
		ambushes = new Array<Ambush>();
		tmpAmbushes = new Array<Ambush>();
	}

	public void checkAmbushes() {
		for(int i=0;i<ambushes.size;i++) {
			Ambush ambush = ambushes.get(i);
			if(ambush.triggered || ambush.invalitated) {
				ambushes.removeIndex(i);
				--i;
			}
		}
		GameData.gameUI.rebuildAmbushTiles();
	}
	
	/**
	 * Invalidates every ambush whose source type equals playerIndex, regardless of age, and
	 * returns them.
	 */
	public Array<Ambush> invalidateAmbushesFor(int playerIndex) {
		tmpAmbushes.clear();
		for(int i=0;i<ambushes.size;i++) {
			Ambush ambush = ambushes.get(i);
			if(ambush.source.type == playerIndex) {
				ambush.invalitated = true;
				tmpAmbushes.add(ambush);
			}
		}
		checkAmbushes();
		return tmpAmbushes;
	}
	
	//This methods will return he list of invalidated ambushes in order to give the possibility of restoring them if needed
	public Array<Ambush> invalidateAmbushesOwnedBy(Entity entity) {
		tmpAmbushes.clear();
		for(int i=0;i<ambushes.size;i++) {
			Ambush ambush = ambushes.get(i);
			if(ambush.source == entity) {
				ambush.invalitated = true;
				tmpAmbushes.add(ambush);
			}
		}
		checkAmbushes();
		return tmpAmbushes;
	}
	
	public void restoreAmbushes(Array<Ambush> ambushes) {
		for(int i=0;i<ambushes.size;i++) {
			Ambush ambush = ambushes.get(i);
			ambush.invalitated = false;
			this.ambushes.add(ambush);
		}
		GameData.gameUI.rebuildAmbushTiles();
	}

	public void addAmbush(Ambush ambush) {
		this.ambushes.add(ambush);
		GameData.gameUI.rebuildAmbushTiles();
	}

	public void removeAmbush(Ambush ambush) {
		this.ambushes.removeValue(ambush, true);
		GameData.gameUI.rebuildAmbushTiles();
	}
	
	public Array<Ambush> getAmbushes() {
		return ambushes;
	}

}
