/*
 * Contract for a step that adds decorations to a level instance using a named stencil set.
 */
package com.alrovel.pulp.game.generator.decorator;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.generator.LevelStencilInstance;

public interface LevelDecorator {

    void decorateLevel(LevelStencilInstance levelInstance, String setName, RandomNumbers random);

}
