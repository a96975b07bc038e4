/*
 * Interior node of a voxel bounding volume hierarchy, kept in one cache-memory line that holds the
 * node's box, its split axis and distance, and two child references. Each walk goes depth-first
 * from this node: the accessor is seeked into a child node, the same method recurses, and the
 * accessor is seeked back so the second slot is read from the parent again. Leaf children are
 * reached through one shared leaf view. Node children are read through a second node view, so
 * predicates can check their box and split before descending. Per-voxel work is always done by the
 * leaves.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.BiPredicate;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Predicate;
import com.badlogic.gdx.function.ToByteBiFunction;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.alrovel.game.graphics.voxel.VoxelIntersector;
import com.alrovel.game.graphics.voxel.VoxelOp;
import com.alrovel.game.graphics.voxel.VoxelVisitor;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

class VoxelBVHNodeView extends VoxelBVHVolumeView
{
    /**
     * Second view used only to read a child node's box and split before deciding whether to
     * descend; it is built without helper views of its own.
     */
    private VoxelBVHNodeView childViewNode;
    /**
     * Shared view seeked to each leaf in turn, so every consumer call gets this same object and
     * must not keep it after returning.
     */
    private VoxelBVHLeafView childViewLeaf;

    /**
     * Allocates one cache line for this node and builds the two helper views from it.
     */
    VoxelBVHNodeView(VoxelCacheMemory memory)
    {
        super(memory, 1, VoxelCacheFlags.VoxelNodeVolumeData);

        // Uses the private constructor, which builds no helper views; calling the public one here
        // would recurse without end.
        childViewNode = new VoxelBVHNodeView(this);
        childViewLeaf = new VoxelBVHLeafView(this, memory);
    }

    /**
     * Builds a view from another view's accessor without allocating memory or helper views.
     */
    private VoxelBVHNodeView(VoxelBVHVolumeView other)
    {
        super(other);
    }

    /**
     * The axis is stored by its ordinal and the distance as a short, so only distances from -32768
     * to 32767 read back unchanged.
     */
    void writeSplitAxisAndDistance(VoxelBVHAxis axis, int distance)
    {
        accessor.writeShortValue(2, 2, (short) axis.ordinal());
        accessor.writeShortValue(2, 3, (short) distance);
    }

    VoxelBVHAxis readSplitAxis()
    {
        short axis = accessor.readShortValue(2, 2);
        return VoxelBVHAxis.fromOrdinal(axis);
    }

    int readSplitAxisDistance()
    {
        return accessor.readShortValue(2, 3);
    }

    /**
     * Packs a child reference as the line offset shifted left by four, with the type id in the low
     * four bits: offset 5 with type 0 gives 80, and offset 5 with type 1 gives 81. Readers test
     * bit 0 to tell a node (0) from a leaf (1) and shift right by four to get the offset back. A
     * stored zero means the slot is empty.
     */
    void writeChildVolumeRegion(int index, long region, int typeId)
    {
        accessor.writeLongValue(3 + index, (region << 4) | typeId);
    }

    /**
     * Runs the consumer on every leaf below both slots, slot 0 first, with no pruning.
     */
    private <C> void accept(C context, BiConsumer<C, VoxelBVHVolumeView> consumer) {
        accept(0, context, consumer);
        accept(1, context, consumer);
    }

    private <C> void accept(int index, C context, BiConsumer<C, VoxelBVHVolumeView> consumer) {
        long region = accessor.readLongValue(3 + index);

        if (region != 0) {
            if ((region & 0x1) == 0) {
                // NODE
                long line = accessor.getLineOffset();
                // The same accessor is moved into the child node and this method recurses on the
                // child's slots; the saved line is restored afterwards so the caller's next slot
                // read comes from this node again.
                accessor.seek(region >> 4);
                accept(0, context, consumer);
                accept(1, context, consumer);
                accessor.seek(line);
            } else {
                // LEAF
                childViewLeaf.seek(region >> 4);
                consumer.accept(context, childViewLeaf);
            }
        }
    }

    /**
     * Both slots are always evaluated before the results are combined, so a true from slot 0 does
     * not skip slot 1; the result is true if any leaf consumer returned true.
     */
    private <C> boolean test(C context, Predicate<VoxelBVHNodeView> nodePredicate, BiPredicate<C, VoxelBVHVolumeView> consumer) {
        boolean upper = test(0, context, nodePredicate, consumer);
        boolean lower = test(1, context, nodePredicate, consumer);

        return upper || lower;
    }

    private <C> boolean test(int index, C context, Predicate<VoxelBVHNodeView> nodePredicate, BiPredicate<C, VoxelBVHVolumeView> consumer) {
        long region = accessor.readLongValue(3 + index);

        if (region == 0) {
            return false;
        } else if ((region & 0x1) == 0) {
            // NODE
            childViewNode.seek(region >> 4);
            // The child's box is read into childViewNode.aabb for the node predicate, and a false
            // answer prunes that whole subtree.
            childViewNode.readAabb(childViewNode.aabb);

            if (!nodePredicate.test(childViewNode))
                return false;

            long line = accessor.getLineOffset();
            accessor.seek(region >> 4);
            boolean result = test(context, nodePredicate, consumer);
            accessor.seek(line);

            return result;
        } else {
            // LEAF
            childViewLeaf.seek(region >> 4);
            // The leaf's box is not read here, so the consumer gets no box check from this walk.
            return consumer.test(context, childViewLeaf);
        }
    }

    /**
     * Slot 1 is tried only when slot 0 yields 0, so the answer is the first non-zero byte found
     * depth-first. If a point lies in leaves under both slots and slot 0's leaf returns 0, slot
     * 1's leaf decides.
     */
    private <C> byte applyWithAabb(C context, Predicate<VoxelBVHNodeView> nodePredicate, Consumer<C> nodeAppendix, Predicate<VoxelBVHLeafView> leafPredicate, ToByteBiFunction<C, VoxelBVHVolumeView> consumer) {
        byte result = applyWithAabb(0, context, nodePredicate, nodeAppendix, leafPredicate, consumer);
        return result != 0 ? result : applyWithAabb(1, context, nodePredicate, nodeAppendix, leafPredicate, consumer);
    }

    private <C> byte applyWithAabb(int index, C context, Predicate<VoxelBVHNodeView> nodePredicate, Consumer<C> nodeAppendix, Predicate<VoxelBVHLeafView> leafPredicate, ToByteBiFunction<C, VoxelBVHVolumeView> consumer) {
        long region = accessor.readLongValue(3 + index);

        if (region == 0) {
            return 0;
        } else if ((region & 0x1) == 0) {
            // NODE
            childViewNode.seek(region >> 4);
            childViewNode.readAabb(childViewNode.aabb);

            // A rejected node returns 0 without calling nodeAppendix.
            if (!nodePredicate.test(childViewNode))
                return 0;

            long line = accessor.getLineOffset();
            accessor.seek(region >> 4);
            byte result = applyWithAabb(context, nodePredicate, nodeAppendix, leafPredicate, consumer);
            accessor.seek(line);
            // nodeAppendix runs after the subtree is finished, and only for nodes whose predicate
            // passed, so it closes whatever the predicate opened.
            nodeAppendix.accept(context);

            return result;
        } else {
            // LEAF
            childViewLeaf.seek(region >> 4);
            // Unlike accept and test, this walk also reads each leaf's box and checks it before
            // calling the consumer.
            childViewLeaf.readAabb(childViewLeaf.aabb);

            if (!leafPredicate.test(childViewLeaf))
                return 0;

            return consumer.applyAsByte(context, childViewLeaf);
        }
    }

    /**
     * Zero marks a node inside child references, matching the bit-0 test used when they are read.
     */
    @Override
    int typeId()
    {
        return 0;
    }

    /**
     * Clears every leaf; the node lines themselves are not touched by this walk.
     */
    @Override
    void clear(VoxelCacheMemory memory)
    {
        accept(memory, (ctx, view) -> view.clear(ctx));
    }

    /**
     * The walk only enters boxes holding the point, and it stops at the first leaf whose set
     * returns non-zero; a zero return lets later matching leaves be tried too.
     */
    @Override
    byte set(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelCacheMemory memory)
    {
        return applyWithAabb(memory,
                node -> node.aabb.contains(x, y, z),
                ctx -> {},
                leaf -> leaf.aabb.contains(x, y, z),
                (ctx, leaf) -> leaf.set(x, y, z, value, op, param, ctx));
    }

    /**
     * Returns the first non-zero value among leaves whose boxes hold the point, or 0 if none holds
     * it or all of them return 0.
     */
    @Override
    byte get(int x, int y, int z)
    {
        return applyWithAabb(null,
                node -> node.aabb.contains(x, y, z),
                ctx -> {},
                leaf -> leaf.aabb.contains(x, y, z),
                (ctx, leaf) -> leaf.get(x, y, z));
    }

    /**
     * Same point-guided walk as set, using the leaf's bit variant.
     */
    @Override
    byte setBit(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelCacheMemory memory)
    {
        return applyWithAabb(memory,
                node -> node.aabb.contains(x, y, z),
                ctx -> {},
                leaf -> leaf.aabb.contains(x, y, z),
                (ctx, leaf) -> leaf.setBit(x, y, z, value, op, param, ctx));
    }

    @Override
    byte getBit(int x, int y, int z)
    {
        return applyWithAabb(null,
                node -> node.aabb.contains(x, y, z),
                ctx -> {},
                leaf -> leaf.aabb.contains(x, y, z),
                (ctx, leaf) -> leaf.getBit(x, y, z));
    }

    /**
     * Every leaf is checked because test never stops early; the tree counts as empty when no leaf
     * reports content, which includes both slots being zero.
     */
    @Override
    boolean isEmpty()
    {
        return !test(null,
                node -> true,
                (ctx, leaf) -> !leaf.isEmpty());
    }

    @Override
    void visit(VoxelVisitor visitor)
    {
        accept(visitor, (ctx, leaf) -> leaf.visit(ctx));
    }

    @Override
    void visitNodes(VoxelBVHLeafVisitor leafVisitor)
    {
        accept(leafVisitor, (ctx, leaf) -> leaf.visitNodes(ctx));
    }

    @Override
    void visitNodes(VoxelBVHNodeVisitor visitor)
    {
        // The node predicate also acts as the begin callback: each child node reports its box, its
        // split axis as a unit vector and its distance before its subtree, and onNodeEnd follows
        // after it, so the calls nest like the tree.
        applyWithAabb(visitor,
                node -> {
                    int distance = node.readSplitAxisDistance();
                    switch (node.readSplitAxis()) {
                        case X: visitor.onNodeBegin(node.aabb, IntVector3.X, distance); break;
                        case Y: visitor.onNodeBegin(node.aabb, IntVector3.Y, distance); break;
                        case Z: visitor.onNodeBegin(node.aabb, IntVector3.Z, distance); break;
                    }
                    return true;
                },
                VoxelBVHNodeVisitor::onNodeEnd,
                leaf -> true,
                (ctx, leaf) -> {
                    leaf.visitNodes(ctx);
                    // Returning 0 keeps applyWithAabb from stopping, so slot 1 is always visited.
                    return 0;
                });
    }

    @Override
    boolean sample(int x, int y, int z, VoxelVisitor visitor)
    {
        // Every leaf is sampled, and the result is true if any of them returned true.
        return test(visitor,
                node -> true,
                (ctx, leaf) -> leaf.sample(x, y, z, ctx));
    }

    @Override
    void sample(IntBoundingBox aabb, VoxelVisitor visitor)
    {
        // Nodes whose boxes miss the query box are pruned; leaves return false, so the combined
        // result carries nothing and is dropped.
        test(visitor,
                node -> node.aabb.intersects(aabb),
                (ctx, leaf) -> {
                    leaf.sample(aabb, ctx);
                    return false;
                });
    }

    @Override
    void sampleBit(IntBoundingBox aabb, VoxelVisitor visitor)
    {
        test(visitor,
                node -> node.aabb.intersects(aabb),
                (ctx, leaf) -> {
                    leaf.sampleBit(aabb, ctx);
                    return false;
                });
    }

    @Override
    boolean intersectRay(Ray ray, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector)
    {
        return testRay(ray, aabb, intersection, intersector);
    }

    /**
     * Tests this node's own box against the ray first, then both children.
     */
    private boolean testRay(Ray ray, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector)
    {
        // This reads into this.aabb, which recursive calls on the same view overwrite; the box is
        // needed only before the children are visited.
        readAabb(this.aabb);

        if (this.aabb.intersectRay(ray)) {
            VoxelBVHAxis split = readSplitAxis();
            int splitD = readSplitAxisDistance();

            float d = split.distance(ray.origin.x, ray.origin.y, ray.origin.z, splitD);
            // A negative signed distance from the ray origin to the split plane puts slot 0 first,
            // while zero or positive puts slot 1 first. Both slots are always tested, so the order
            // only changes which child the intersector sees first.
            int index = d < 0 ? 0 : 1;

            boolean hit1 = testRay(index, ray, aabb, intersection, intersector);
            boolean hit2 = testRay(1 - index, ray, aabb, intersection, intersector);

            return hit1 || hit2;
        } else {
            return false;
        }
    }

    /**
     * Node children are not pruned here; the recursive testRay checks the child's own box against
     * the ray.
     */
    private boolean testRay(int index, Ray ray, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector) {
        long region = accessor.readLongValue(3 + index);

        if (region == 0) {
            return false;
        } else {
            if ((region & 0x1) == 0) {
                // NODE
                childViewNode.seek(region >> 4);
                childViewNode.readAabb(childViewNode.aabb);

                long line = accessor.getLineOffset();
                accessor.seek(region >> 4);
                boolean result = testRay(ray, aabb, intersection, intersector);
                accessor.seek(line);

                return result;
            } else {
                // LEAF
                childViewLeaf.seek(region >> 4);
                return childViewLeaf.intersectRay(ray, aabb, intersection, intersector);
            }
        }
    }
}
