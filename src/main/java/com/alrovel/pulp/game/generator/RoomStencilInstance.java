/*
 * A placed copy of a room stencil: its bounds, its own slots moved to the room's position,
 * connectors, corridors and up to four neighbour links indexed by Direction ordinal. An instance
 * is built either from a stencil or from a type alone. In the second case, bounds stays null and
 * the slots are not filled until setStencil. getType reports the stored type only while no stencil
 * is set. setPosition and translate move the bounds origin and the slots together so the two stay
 * aligned.
 */
package com.alrovel.pulp.game.generator;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.assets.RoomStencil;
import com.alrovel.pulp.game.generator.assets.RoomStencil.RoomStencilType;
import com.alrovel.pulp.game.generator.slot.Connector;
import com.alrovel.pulp.game.generator.slot.Corridor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.Slot.Direction;
import com.alrovel.pulp.game.generator.slot.SlotFunction;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.game.generator.slot.SlotManager;

public class RoomStencilInstance {
    // room bounds
    public IntRectangle bounds;
    private RoomStencil stencil;
    private RoomStencilType type = RoomStencilType.Unknown;
    /**
     * Slot i holds the neighbour in the Direction whose ordinal is i.
     */
    private RoomStencilInstance[] neighbours = new RoomStencilInstance[4];
    private Array<Connector> connectors = new Array<>();
    private Array<Corridor> corridors = new Array<>();
    /**
     * Reused by every getSlotArrays call, so a returned array is overwritten by the next call.
     */
    private Array<Array<Slot>> tmpSlotArrays = new Array<>();
    SlotManager slots = new SlotManager();

    public RoomStencilInstance(RoomStencil stencil) {
        this.stencil = stencil;
        bounds = new IntRectangle(0, 0, stencil.getWidth(), stencil.getHeight());
        resetSlots();
    }

    public RoomStencilInstance(RoomStencilType type) {
        this.type = type;
    }

    public void addConnector(Connector connector) {
        connectors.add(connector);
    }
    public Array<Connector> getConnectors() {
        return connectors;
    }
    public void addCorridor(Corridor corridor) {
        corridors.add(corridor);
    }
    public Array<Corridor> getCorridors() {
        return corridors;
    }


    /**
     * Bounds restart at origin (0,0), so any earlier position is dropped and the slots are
     * re-copied unshifted. The type is taken from the new stencil.
     */
    public void setStencil(RoomStencil stencil) {
        this.stencil = stencil;
        bounds = new IntRectangle(0,0,stencil.getWidth(), stencil.getHeight());
        type = stencil.getType();
        resetSlots();
    }

    /**
     * Copies the stencil's slots into this instance's manager, then shifts them by the bounds
     * origin. Both stencil and bounds must be set.
     */
    private void resetSlots() {
        stencil.getSlots().copyTo(slots);
        slots.translate(bounds.orig);
    }

    public RoomStencil getStencil() {
        return stencil;
    }

    /**
     * The slots move by the difference between the new and old origin, so moving from (2,3) to
     * (10,5) shifts them by (8,2). The caller's vector is copied, not modified.
     */
    public void setPosition(IntVector2 position) {
        IntVector2 delta = new IntVector2(position);
        delta.sub(bounds.orig);
        bounds.orig.set(position);
        slots.translate(delta);
    }

    public void translate(IntVector2 translateBy) {
        bounds.orig.add(translateBy);
        slots.translate(translateBy);
    }

    public void connect(Direction neighbourDirection, RoomStencilInstance room) {
        neighbours[neighbourDirection.ordinal()] = room;
    }

    /**
     * For each slot group of the stencil with this function, fetches this instance's positioned
     * slots for that group index. A stencil must be set.
     */
    public Array<Array<Slot>> getSlotArrays(SlotFunction function) {
        Array<SlotGroup> groups = stencil.slotGroupManager.getSlotGroupsBySlotFunction(function);
        tmpSlotArrays.clear();
        for(int i = 0; i < groups.size; i++) {
            tmpSlotArrays.add(slots.getSlots(groups.get(i).groupIndex));
        }
        return tmpSlotArrays;
    }

    public SlotManager getSlots() {
        return slots;
    }
    public RoomStencilInstance[] getNeighbours() {
        return neighbours;
    }

    public RoomStencilInstance getNeighbour(Direction neighbourDirection) {
        return neighbours[neighbourDirection.ordinal()];
    }

    /**
     * Null links are skipped, and each array index is turned back into its Direction by ordinal.
     */
    public void forEachNeighbour(BiConsumer<RoomStencilInstance, Direction> consumer) {
        for(int i = 0; i < 4; i++) {
            RoomStencilInstance room = neighbours[i];
            if(room != null) {
                consumer.accept(room, Direction.values()[i]);
            }
        }
    }

    public RoomStencilType getType() {
        if(stencil == null)
            return type;
        return stencil.getType();
    }

    /**
     * Bit i is set when the neighbour at Direction ordinal i exists. For example, neighbours at
     * ordinals 0 and 2 give 0b101 = 5.
     */
    public int getRequestedConnectionMask() {
        int mask = 0;
        for(int i = 0; i < neighbours.length; i++) {
            if(neighbours[i] != null)
                mask |= (1 << i);
        }
        return mask;
    }
}
