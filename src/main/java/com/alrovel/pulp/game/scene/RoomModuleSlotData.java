/*
 * Holds one module slot of a room: its rectangle, slot type, group names, event, sector and flags,
 * written through the annotated JSON fields, plus links that exist only at runtime. Links between
 * slots are kept symmetric, since connectTo and disconnectFrom always update both ends through
 * connectTo0 and disconnectFrom0. Object links cannot be stored as JSON. So serializeConnections
 * turns connectedSlots into integer indices in eventConnections before writing, and
 * deserializeConnections rebuilds the links from those indices after reading. Both need a
 * caller-supplied mapping between slots and indices that agrees on both sides.
 */
package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.IntFunction;
import com.badlogic.gdx.function.ToIntFunction;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.generator.slot.Slot;

@JsonSerializable
public class RoomModuleSlotData implements AnnotatedJsonObject {

    @JsonSerialize
    public IntRectangle bounds;
    @JsonSerialize @ObjectProperty(sortIndex = 1, label = "Type")
    public RoomModuleSlotType type = RoomModuleSlotType.None;
    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> groups = new Array<>();
    @JsonSerialize @ObjectProperty(sortIndex = 2, label = "Event", asDropDownList =
            @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.Events))
    public String eventName;
    @JsonSerialize @ObjectProperty(asIntSpinner = @ObjectProperty.IntSpinner, sortIndex = 3)
    public int sector = -1;
    @JsonSerialize @ObjectProperty(sortIndex = 4)
    public boolean required = false;
    @JsonSerialize
    public int[] eventConnections;
    @JsonSerialize
    public boolean[] connectableDirections = new boolean[4];

    public FileHandle presetModulePath;
    /**
     * Created on the first link; entries are unique by identity, not by equals.
     */
    public Array<RoomModuleSlotData> connectedSlots;
    public Slot parentSlot;
    public int originRoom = 0;

    public RoomModuleSlotData() {
        /* for reflection */
    }

    public RoomModuleSlotData(IntRectangle bounds) {
        // Builds a new rectangle so the slot does not share the caller's instance.
        this.bounds = new IntRectangle(bounds);
    }

    public boolean isInGroup(RoomModuleSlotType groupType) {
        // True when this type's group name equals, case-sensitively, any of this slot's group
        // names.
        return groupType.isAnyOfGroupName(groups);
    }

    public void forEachConnection(Consumer<RoomModuleSlotData> consumer) {
        // connectedSlots stays null until the first connectTo or deserializeConnections; before
        // then there is nothing to visit.
        if (connectedSlots == null) {
            return;
        }
        for (RoomModuleSlotData slot : connectedSlots) {
            consumer.accept(slot);
        }
    }

    public void connectTo(RoomModuleSlotData... slots) {
        for (RoomModuleSlotData slot : slots) {
            // Links both directions; connectTo0 skips a slot already present, so repeating a call
            // adds no duplicates.
            connectTo0(slot);
            slot.connectTo0(this);
        }
    }

    private void connectTo0(RoomModuleSlotData slot) {
        if (connectedSlots == null) {
            connectedSlots = new Array<>();
        }
        if (!connectedSlots.contains(slot, true)) {
            connectedSlots.add(slot);
        }
    }

    public void disconnectFrom(RoomModuleSlotData... slots) {
        for (RoomModuleSlotData slot : slots) {
            // Unlinks both ends; a slot that was never linked is simply not found on either side.
            disconnectFrom0(slot);
            slot.disconnectFrom0(this);
        }
    }

    public void disconnectLast() {
        if (connectedSlots == null || connectedSlots.size == 0) {
            return;
        }
        // Drops the most recently added link, on both slots.
        disconnectFrom(connectedSlots.get(connectedSlots.size - 1));
    }

    public void disconnectAll() {
        if (connectedSlots == null || connectedSlots.size == 0) {
            return;
        }
        // Walks backwards because each disconnectFrom removes the current entry from
        // connectedSlots; the lower indices still to be visited stay valid.
        for (int i = connectedSlots.size - 1; i >= 0; i--) {
            disconnectFrom(connectedSlots.get(i));
        }
    }

    private void disconnectFrom0(RoomModuleSlotData slot) {
        if (connectedSlots == null) {
            return;
        }
        connectedSlots.removeValue(slot, true);
    }

    @Override
    public void onJsonWrite() {
    }

    @Override
    public void onJsonRead() {
    }

    public void serializeConnections(ToIntFunction<RoomModuleSlotData> slotToIndex) {
        if (connectedSlots == null) {
            // A slot never linked writes null rather than an empty array; deserializeConnections
            // treats both as no links.
            eventConnections = null;
            return;
        }
        eventConnections = new int[connectedSlots.size];
        for (int i = 0; i < connectedSlots.size; i++) {
            RoomModuleSlotData other = connectedSlots.get(i);
            // Example: links to the slots the mapping numbers 2 and 5 give eventConnections {2,
            // 5}, in link order.
            int index = slotToIndex.applyAsInt(other);
            eventConnections[i] = index;
        }
    }

    public void deserializeConnections(IntFunction<RoomModuleSlotData> slotFromIndex) {
        if (connectedSlots != null) {
            // Only this slot's list is cleared; links held by the other slots remain, and
            // connectTo below re-adds the pair without duplicating it.
            connectedSlots.clear();
        }
        int size = eventConnections != null ? eventConnections.length : 0;
        if (connectedSlots == null) {
            connectedSlots = new Array<>(size);
        }
        for (int i = 0; i < size; i++) {
            int index = eventConnections[i];
            RoomModuleSlotData other = slotFromIndex.apply(index);
            // connectTo also links back from other, so when every slot is deserialized each pair
            // is reached from both ends but stored once.
            connectTo(other);
        }
    }

}
