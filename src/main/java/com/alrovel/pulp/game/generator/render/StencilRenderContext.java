/*
 * Collects room instances into a batch and, on getOutput, renders them into one
 * LevelGeneratorOutput sized to the union of their bounds. The strategy steps run in a fixed
 * order. Slot spawn flags come first so that the preview and the merge both see them. Shape
 * rendering comes before the preview, which copies the shape, and slot merging comes last. The
 * batch is emptied after each output, so every call consumes the rooms added since the previous
 * one.
 */
package com.alrovel.pulp.game.generator.render;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.RoomStencilInstance;
import com.alrovel.pulp.game.generator.slot.SlotGroupManager;
import com.alrovel.pulp.game.generator.slot.SlotManager;

public class StencilRenderContext implements Disposable {

    private Array<RoomStencilInstance> batch = new Array<>();
    private Pixmap pixmap;

    private IntRectangle batchBounds = new IntRectangle();
    private StencilRenderStrategy renderStrategy;

    public StencilRenderContext( StencilRenderStrategy renderStrategy ) {
        this.renderStrategy = renderStrategy;
    }

    public void addAll( Array<RoomStencilInstance> stencils ) {
        for ( int i = 0; i < stencils.size; i++ ) {
            add( stencils.get(i) );
        }
    }

    /**
     * Instances are kept by reference, and duplicates are not filtered out.
     */
    public void add( RoomStencilInstance stencil ) {
        batch.add(stencil);
    }

    private void calculateBatchBounds() {
        // The first room's bounds seed the union and each later room extends it; getOutput calls
        // this only for a non-empty batch, so newBounds is always set by the end.
        IntRectangle newBounds = null;
        for ( int i = 0; i < batch.size; i++ ) {
            RoomStencilInstance instance = batch.get(i);
            if ( newBounds == null ) {
                newBounds = new IntRectangle();
                newBounds.set(instance.bounds);
            } else {
                newBounds.extend( instance.bounds );
            }
        }
        batchBounds.set(newBounds);
    }

    public LevelGeneratorOutput getOutput( RandomNumbers random ) {
        // An empty batch yields null and leaves batchBounds unchanged.
        if ( batch.size == 0 ) {
            return null;
        }

        calculateBatchBounds();

        LevelGeneratorOutput output = new LevelGeneratorOutput();
        // Both pixmaps match the bounds size, so level coordinates map to pixels by subtracting
        // bounds.orig.
        output.bounds = new IntRectangle( batchBounds );
        output.pixmapShape = new Pixmap(batchBounds.dims.x, batchBounds.dims.y, Pixmap.Format.RGBA8888);
        output.pixmapPreview = new Pixmap(batchBounds.dims.x, batchBounds.dims.y, Pixmap.Format.RGBA8888);
        output.slotGroupManager = new SlotGroupManager();
        output.slots = new SlotManager();

        renderStrategy.randomizeSlotSpawn( batch, random );
        renderStrategy.renderLevelShape( batch, output );
        renderStrategy.renderLevelPreview( batch, output );
        renderStrategy.mergeLevelSlots( batch, output );

        batch.clear();
        return output;
    }

    @Override
    public void dispose() {
        // todo: this doesn't actually do anything yet.
        if ( pixmap != null ) {
            pixmap.dispose();
        }
    }
}
