/*
 * Contract for adding corridors to a placed level stencil, drawing every random choice from the
 * supplied generator.
 */
package com.alrovel.pulp.game.generator.corridor;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.generator.LevelStencilInstance;

public interface CorridorDecorator {
  void createCorridors(LevelStencilInstance levelStencilInstance, RandomNumbers rnd);
}
