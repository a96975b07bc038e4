/*
 * Declares the four steps StencilRenderContext.getOutput applies to a batch of rooms. It calls
 * them in the order randomizeSlotSpawn, renderLevelShape, renderLevelPreview, mergeLevelSlots,
 * which differs from the order declared here.
 */
package com.alrovel.pulp.game.generator.render;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.RoomStencilInstance;

public interface StencilRenderStrategy {

    public void renderLevelShape( Array<RoomStencilInstance> batch, LevelGeneratorOutput output );
    public void renderLevelPreview( Array<RoomStencilInstance> batch, LevelGeneratorOutput output );
    public void mergeLevelSlots( Array<RoomStencilInstance> batch, LevelGeneratorOutput output );
    public void randomizeSlotSpawn( Array<RoomStencilInstance> batch, RandomNumbers random );

}
