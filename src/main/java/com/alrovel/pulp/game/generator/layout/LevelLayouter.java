package com.alrovel.pulp.game.generator.layout;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.generator.LevelStencilInstance;

/**
 * Draws from the caller's random, so it shares the seed sequence with the other generation stages.
 */
public interface LevelLayouter {
    /**
     * Layouts the rooms of given level in respect to each other so that they are connected
     */
    void layout(LevelStencilInstance levelStencilInstance, RandomNumbers random);
}
