package com.alrovel.pulp.game.generator.provider;

import com.badlogic.gdx.random.RandomNumbers;
import com.alrovel.pulp.game.generator.LevelStencilInstance;

/**
 * The purpose of the room stencil provider
 * is to take a level-shape of rooms, corridors, etc.
 * and assign a stencil. This can do whatever it wants
 * but is designed so you pass in a rule-design
 * and can populate with stencils based on weights,
 * rules, custom behavior
 */
public interface RoomStencilProvider {
    /**
     * Assigns a stencil to every room reachable from the provider's starting room. The set names
     * the stencil collection to draw from, and every random choice comes from random.
     */
    public void populateWithStencils( String set, LevelStencilInstance levelInstance, RandomNumbers random );
}
