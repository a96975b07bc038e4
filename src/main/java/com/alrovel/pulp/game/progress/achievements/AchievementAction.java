/*
 * Abstract reward step; concrete subclasses are chosen by class tags when achievements are read.
 */
package com.alrovel.pulp.game.progress.achievements;

import com.badlogic.gdx.json.annotations.JsonSerializable;

@JsonSerializable(dynamic = true)
public abstract class AchievementAction {
    public abstract void run();
    public abstract boolean canReward();
}
