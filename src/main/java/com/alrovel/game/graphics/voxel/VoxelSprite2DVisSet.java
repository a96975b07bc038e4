/*
 * Holds the visible sprites for one vis pass, keeping only dynamic or only static instances as set
 * at construction. vis and visShadows run only while the set is in the Update state. Each keeps
 * active instances that pass the caller's filters, sorts them to group related sprites, and moves
 * the set to Render. The shadow variant also skips baked sprites and frustum-tests each one in
 * shadow world coordinates. It may stay out of Render when an already-updated dynamic set is empty
 * before and after the pass.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.concurrent.ThreadLocalInstance;
import com.badlogic.gdx.function.BiPredicate;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;

public class VoxelSprite2DVisSet extends VisSet {

    /**
     * Only instances whose isDynamic() equals this flag are collected.
     */
    private final boolean isDynamic;
    final Array<VoxelSprite2DInstance> sprites;
    /**
     * Counts visShadows passes since the last invalidate; the empty-skip applies only after the
     * first pass.
     */
    private int spritesUpdateCount = 0;

    private final IntVector3 tmpIVec3 = new IntVector3();
    private final IntBoundingBox tmpAabb = new IntBoundingBox();
    /**
     * Sort helper held per thread so concurrent vis passes do not share one instance.
     */
    private final ThreadLocal<Sort> sort = new ThreadLocalInstance<>(Sort::new);




    public VoxelSprite2DVisSet(boolean isDynamic, int initialSize) {
        this.isDynamic = isDynamic;
        sprites = new Array<>(initialSize);
    }

    public boolean isEmpty() { return sprites.size == 0; }

    /**
     * Resetting the counter makes the next visShadows pass reach Render even when empty.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        spritesUpdateCount = 0;
    }




    public <T extends VoxelSprite2DInstance, C> void vis(
        Iterable<T> sprites, C context, BiPredicate<C, T> predicate
    ) {
        // Returns early outside Update, leaving the list and state as they are.
        if (getVisState() != VisState.Update) { return; }

        // When debugSkipVisUpdates is set, the previous list is kept and still marked for
        // rendering.
        if (!debugSkipVisUpdates) {
            this.sprites.clear();
            for (T instance : sprites) {
                if (!instance.isActive()) { continue; }
                if (!predicate.test(context, instance)) { continue; }
                if (instance.isDynamic() != this.isDynamic) { continue; }
                this.sprites.add(instance);
            }
            // Grouped by atlas page so sprites on the same page end up adjacent.
            sort.get().sort(this.sprites, VoxelSprite2DVisSet::compareAtlasPageIndex);
        }

        setVisState(VisState.Render);
    }


    public <T extends VoxelSprite2DInstance<?>> void visShadows(
        Iterable<T> sprites, boolean dynamic,
        Predicate<T> predicate,
        BiPredicate<IntBoundingBox, IntVector3> testFrustum
    ) {
        if (getVisState() != VisState.Update) { return; }

        // Previous count, taken before clearing, for the empty-to-empty check below.
        final int lastVisSpriteCount = this.sprites.size;

        if (!debugSkipVisUpdates) {
            this.sprites.clear();
            for (T instance : sprites) {
                if (!instance.isActive()) { continue; }
                if (instance.isBaked()) { continue; }
                if (!predicate.test(instance)) { continue; }
                VoxelSprite2D sprite = instance.getSprite();
                sprite.getAabb(tmpAabb, instance.getAnimationFrame());
                instance.getPosition(tmpIVec3);
                // Position is moved into shadow world space so it matches the space the frustum
                // test expects.
                Isometric.convertToShadowWorldPosition(tmpIVec3, tmpIVec3); // frustum test in shadow world coords
                if (!testFrustum.test(tmpAabb, tmpIVec3)) { continue; }
                if (instance.isDynamic() != this.isDynamic) { continue; }
                this.sprites.add(instance);
            }
            // Sprites with the same resource name hash end up adjacent.
            sort.get().sort(this.sprites, VoxelSprite2DVisSet::compareResourceNameHash);
        }


        // skip render when switching from empty to empty vis sets
        boolean canSkipRender = dynamic && spritesUpdateCount > 0;
        // Skip only when dynamic, after at least one earlier pass, and when both the old and new
        // lists are empty.
        canSkipRender &= lastVisSpriteCount == 0 && this.sprites.size == 0;


        if (!canSkipRender) { setVisState(VisState.Render); }
        spritesUpdateCount++;
    }




    public void accept(Consumer<VoxelSprite2DInstance> consumer) { for (VoxelSprite2DInstance instance : sprites) { consumer.accept(instance); } }
    /**
     * True for an empty set; stops at the first instance that fails.
     */
    public boolean test(Predicate<VoxelSprite2DInstance> predicate) { for (VoxelSprite2DInstance instance : sprites) { if (!predicate.test(instance)) { return false; } } return true; }




    private static int compareAtlasPageIndex (VoxelSprite2DInstance a, VoxelSprite2DInstance b) {
        int i0 = a.getSprite().getAtlasPageIndex(), i1 = b.getSprite().getAtlasPageIndex();
        return Integer.compare(i0, i1);
    }

    private static int compareResourceNameHash (VoxelSprite2DInstance a, VoxelSprite2DInstance b) {
        int i0 = a.getSprite().getResourceName().hashCode(), i1 = b.getSprite().getResourceName().hashCode();
        return Integer.compare(i0, i1);
    }


}
