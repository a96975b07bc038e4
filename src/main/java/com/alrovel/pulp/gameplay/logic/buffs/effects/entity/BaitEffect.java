/*
 * Neutral interval buff under the Bait id, always created with a duration of 1, that records a
 * tile position for code reading the buff.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.buffs.IntervalBuff;
import com.alrovel.pulp.gameplay.objects.Entity;

public class BaitEffect extends IntervalBuff<Entity> {
    /**
     * Public and mutable; holds the tile passed to the constructor.
     */
    public int baitTileX;
    public int baitTileY;

    public BaitEffect(Entity actor, Turn assignedTurn, int baitTileX, int baitTileY) {
        super(actor, assignedTurn, GameplayBuffs.Bait.getId(), BuffClassification.Neutral, 1);
        this.baitTileX = baitTileX;
        this.baitTileY = baitTileY;
    }
}
