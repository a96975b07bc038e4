/*
 * Holds one placement area on a grid: its bounds, facing Direction, allowed module groups, sector
 * flags, spawn chance and the index of its SlotGroup. connectTo and disconnectFrom keep links
 * two-way. For storage, serializeConnections turns the links into an int array through a
 * caller-supplied mapping, and deserializeConnections rebuilds them from it; neither the live list
 * nor the SlotGroup reference is serialized. The JSON hooks drop sector flags set to false, so
 * only true flags are stored.
 */
package com.alrovel.pulp.game.generator.slot;

import com.badlogic.gdx.function.IntFunction;
import com.badlogic.gdx.function.ToIntFunction;
import com.badlogic.gdx.graphics.g2d.PixmapTransform;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.gameplay.meta.adventure.SectorConfiguration;

@ObjectPropertyDialog(name = "Slot Group")
@JsonSerializable
public class Slot implements AnnotatedJsonObject {

    /**
     * The ordinal order North, East, South, West is what nextCC relies on.
     */
    public enum Direction {
        North, East, South, West, Unknown;
        private static final Direction[] values = values();

        public static Direction invert(Direction direction) {
            if(direction == East)
                return West;
            if(direction == West)
                return East;
            if(direction == South)
                return North;
            if(direction == North)
                return South;

            return Unknown;
        }
        /**
         * Steps to the next ordinal and wraps past West: West has ordinal 3, values[4] is Unknown,
         * so North is returned. Unknown maps to itself.
         */
        public static Direction nextCC(Direction direction) {
            if(direction == Unknown)
                return Unknown;
            Direction newDirection = values[direction.ordinal() + 1];
            if(newDirection == Unknown)
                newDirection = North;

            return newDirection;
        }

        /**
         * Applies nextCC once for _90, twice for _180 and three times for any other non-None
         * value. Example: South with _180 goes to West, then North.
         */
        public static Direction rotate(Direction direction, PixmapTransform.Rotate rotate) {
            if(direction == Unknown)
                return Unknown;
            if(rotate == PixmapTransform.Rotate.None)
                return direction;
            Direction newDirection = nextCC(direction);
            if(rotate == PixmapTransform.Rotate._90)
                return newDirection;
            newDirection = nextCC(newDirection);
            if(rotate == PixmapTransform.Rotate._180)
                return newDirection;
            newDirection = nextCC(newDirection);
            return newDirection;
        }

        /**
         * X swaps West and East, Y swaps North and South, and any other non-None mirror flips both
         * axes through invert; Unknown stays Unknown in every branch.
         */
        public static Direction mirror(Direction direction, PixmapTransform.Mirror mirror) {
            if(mirror == PixmapTransform.Mirror.None)
                return direction;
            if(mirror == PixmapTransform.Mirror.X) {
                if(direction == West)
                    return East;
                else if(direction == East)
                    return West;
                else
                    return direction;
            } else if(mirror == PixmapTransform.Mirror.Y) {
                if(direction == North)
                    return South;
                else if(direction == South)
                    return North;
                else
                    return direction;
            } else
                return invert(direction);
        }

    }

    @JsonSerialize
    public IntRectangle bounds;

    @ObjectProperty(label = "Direction")
    @JsonSerialize
    public Direction direction = Direction.Unknown;

    @JsonSerialize(array = @JsonArray(String.class), name = "module-groups")
    public Array<String> moduleGroups = new Array<>(0);

    @JsonSerialize(map = @JsonMap(map = ObjectMap.class, key = SectorConfiguration.SectorConfigurationType.class, value = Boolean.class))
    public ObjectMap<SectorConfiguration.SectorConfigurationType, Boolean> sectorFlags = new ObjectMap<>(0);

    @JsonSerialize(writeIfDefaultValue = false, defaultFloatValue = 1.0f)
    @ObjectProperty(label = "Spawn Chance")
    public float spawnChance = 1.0f;

    /**
     * Should match the owning group's groupIndex; SlotManager uses it to file the slot and to find
     * its SlotGroup again after loading.
     */
    @JsonSerialize
    public int groupIndex = 0;

    /**
     * Not serialized; restored from groupIndex by SlotManager.prepare.
     */
    public SlotGroup slotGroup;

    /**
     * Indices written by serializeConnections; they only make sense with a reverse mapping that
     * matches the one used to write them.
     */
    @JsonSerialize
    public int[] serializedConnections;

    /**
     * marked, removeMe and originRoom are runtime state: neither serialized nor copied by the copy
     * constructor.
     */
    public boolean marked = false;
    public boolean removeMe = false;
    public int originRoom;

    /**
     * Not serialized; the connection methods treat null as an empty list.
     */
    public Array<Slot> connectedSlots = new Array<>(0);

    public Slot() {}

    /**
     * The group must be non-null; its groupIndex is copied and the sector flags start with only
     * Default set to true.
     */
    public Slot(IntRectangle bounds, SlotGroup group) {
        super();
        this.bounds = bounds;
        this.slotGroup = group;
        this.groupIndex = group.groupIndex;

        setDefaultSectorFlags();
    }

    /**
     * Copies bounds into a new rectangle and the connection indices element by element, but shares
     * the SlotGroup reference and starts with no live links, so deserializeConnections is needed
     * to link the copy. A source with no sector flags gets the default flag.
     */
    public Slot(Slot other) {
        bounds = new IntRectangle(other.bounds);
        direction = other.direction;
        groupIndex = other.groupIndex;
        slotGroup = other.getSlotGroup();
        moduleGroups.addAll(other.moduleGroups);
        spawnChance = other.spawnChance;
        if(other.serializedConnections != null && other.serializedConnections.length > 0) {
            serializedConnections = new int[other.serializedConnections.length];
            for(int i = 0; i < other.serializedConnections.length; i++)
                serializedConnections[i] = other.serializedConnections[i];
        }
        if(other.sectorFlags.size == 0)
            setDefaultSectorFlags();
        else {
            for(ObjectMap.Entry<SectorConfiguration.SectorConfigurationType, Boolean> entry : other.sectorFlags)
                sectorFlags.put(entry.key, entry.value);
        }
    }

    private void setDefaultSectorFlags() {
        sectorFlags.clear();
        sectorFlags.put(SectorConfiguration.SectorConfigurationType.Default, true);
    }

    /**
     * Loops over the enum's values rather than the map, so entries can be removed without
     * disturbing the iteration.
     */
    private void removeUnsetSectorFlags() {
        for(SectorConfiguration.SectorConfigurationType type : SectorConfiguration.SectorConfigurationType.values) {
            if(sectorFlags.containsKey(type) && !sectorFlags.get(type))
                sectorFlags.remove(type);
        }
    }

    public void setSlotGroup(SlotGroup slotGroup) {
        this.slotGroup = slotGroup;
    }

    public SlotGroup getSlotGroup() {
        return slotGroup;
    }

    public void setPosition(IntVector2 position) {
        bounds.orig.set(position);
    }

    public void translatePosition(IntVector2 translate) {
        bounds.orig.add(translate);
    }

    public void setAsMarked() { this.marked = true; }
    public boolean isMarked() { return marked; }

    public void setAsRemoveMe() { this.removeMe = true; }
    public boolean isRemoveMe() { return removeMe; }

    public boolean isModuleGroupSet(String moduleGroup) {
        if(moduleGroups.contains(moduleGroup, false))
            return true;
        return false;
    }

    /**
     * Adds only when absent and removes only when present, so this method never creates a
     * duplicate.
     */
    public void setModuleGroup(String moduleGroup, boolean checked) {
        if(!isModuleGroupSet(moduleGroup) && checked)
            moduleGroups.add(moduleGroup);
        else if(isModuleGroupSet(moduleGroup) && !checked)
            moduleGroups.removeValue(moduleGroup, false);
    }

    public void setModuleOrientation(ModuleOrientation orientation, boolean checked) {
        setModuleGroup(orientation.getModuleGroupName(), checked);
    }

    public void toggleModuleOrientation(ModuleOrientation orientation) {
        setModuleGroup(orientation.getModuleGroupName(), !isModuleOrientationSet(orientation));
    }

    public boolean isModuleOrientationSet(ModuleOrientation orientation) {
        return isModuleGroupSet(orientation.getModuleGroupName());
    }

    /**
     * Each link is added on both slots; connectTo0 skips a slot already listed, so repeated calls
     * or a slot linked to itself leave one entry.
     */
    public void connectTo(Slot ... slots) {
        for(Slot slot : slots) {
            connectTo0(slot);
            slot.connectTo0(this);
        }
    }
    private void connectTo0(Slot slot) {
        if(connectedSlots == null)
            connectedSlots = new Array<>();
        if(!connectedSlots.contains(slot, true))
            connectedSlots.add(slot);
    }

    public void disconnectFrom(Slot ... slots) {
        for(Slot slot : slots) {
            disconnectFrom0(slot);
            slot.disconnectFrom0(this);
        }
    }

    public void disconnectLast() {
        if(connectedSlots == null || connectedSlots.size == 0)
            return;
        disconnectFrom(connectedSlots.get(connectedSlots.size - 1));
    }

    /**
     * Walks from the end because each disconnectFrom removes the entry from this list; with three
     * links it removes index 2, then 1, then 0.
     */
    public void disconnectAll() {
        if(connectedSlots == null || connectedSlots.size == 0)
            return;
        for(int i = connectedSlots.size - 1; i >= 0; i--)
            disconnectFrom(connectedSlots.get(i));
    }

    private void disconnectFrom0(Slot slot) {
        if(connectedSlots == null)
            return;
        connectedSlots.removeValue(slot, true);
    }

    /**
     * First drops any linked slot the mapping reports as -1, from this slot's list only, stepping
     * i back so the element shifted into its place is checked; then writes the rest in list order.
     * Example: links A, B, C with B unmapped give the indices of A and C.
     */
    public void serializeConnections(ToIntFunction<Slot> slotToIndex) {
        if(connectedSlots == null) {
            serializedConnections = null;
            return;
        }
        for(int i = 0; i < connectedSlots.size; i++) {
            if(slotToIndex.applyAsInt(connectedSlots.get(i)) == -1) {
                connectedSlots.removeIndex(i);
                i--;
            }
        }

        serializedConnections = new int[connectedSlots.size];
        for(int i = 0; i < connectedSlots.size; i++) {
            Slot other = connectedSlots.get(i);
            int index = slotToIndex.applyAsInt(other);
            serializedConnections[i] = index;
        }
    }

    /**
     * Clears this slot's list, then relinks through connectTo, which also adds this slot to each
     * other slot; the duplicate check keeps a pair from being listed twice when both sides hold
     * the index. slotFromIndex must return a non-null slot for every stored index.
     */
    public void deserializeConnections(IntFunction<Slot> slotFromIndex) {
        if(connectedSlots != null)
            connectedSlots.clear();
        int size = serializedConnections != null ? serializedConnections.length : 0;
        if(connectedSlots == null)
            connectedSlots = new Array<>(size);

        for(int i = 0; i < size; i++) {
            int index = serializedConnections[i];
            Slot other = slotFromIndex.apply(index);
            connectTo(other);
        }
    }

    /**
     * Strips false flags before writing; reading applies the same step.
     */
    @Override
    public void onJsonWrite() {
        removeUnsetSectorFlags();

    }
    @Override
    public void onJsonRead() {
        removeUnsetSectorFlags();
    }
}
