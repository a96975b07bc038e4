/*
 * Describes one room template: a JSON-serialized role added to the shared Stencil data, and a bit
 * mask of the directions its door connectors face. getCopy() builds a new stencil with the same
 * role, transform settings and path. It also gives the copy a pixel copy of the shape region and
 * copies of the slot groups and slots.
 */
package com.alrovel.pulp.game.generator.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotFunction;
import com.alrovel.pulp.game.generator.slot.SlotGroup;

public class RoomStencil extends Stencil {

  @JsonSerialize
  private RoomStencilType type = RoomStencilType.Unknown;

  public void setType(RoomStencilType type) { this.type = type; }
  public RoomStencilType getType() { return type; }

  // bit mask of the directions of the slots in the first door connector group
  public int getSupportedConnectionMask() {
    Array<SlotGroup> groups = slotGroupManager.getSlotGroupsBySlotFunction(SlotFunction.DoorConnector);
    // With no door connector group the mask is 0; only the first group is read, so slots in any
    // later group never reach the mask.
    if (groups.size == 0) return 0;
    int groupIndex = groups.first().groupIndex;
    Array<Slot> connectors = slots.getSlots(groupIndex);
    int mask = 0;

    for (Slot slot : connectors) {
      // The bit position is the direction's ordinal: if North were ordinal 0 and East 1, slots
      // facing North, East and East again give 0b011 = 3, since a repeated direction sets the same
      // bit.
      mask |= (1 << slot.direction.ordinal());
    }

    return mask;
  }

  public RoomStencil getCopy() {

    RoomStencil copy = new RoomStencil();

    copy.setType(type);
    copy.setRotate(getRotate());
    copy.setMirror(getMirror());
    copy.stencilType = stencilType;
    copy.path = path;

    Pixmap pixmap = new Pixmap(shapeRegion.getRegionWidth(), shapeRegion.getRegionHeight(), shapeRegion.getFormat());
    pixmap.drawPixmap(shapeRegion.getPixmap(), 0, 0,
            shapeRegion.getRegionX(), shapeRegion.getRegionY(),
            shapeRegion.getRegionWidth(), shapeRegion.getRegionHeight());
    copy.setShapePixmap(pixmap);
    slotGroupManager.copyTo(copy.slotGroupManager);
    slots.copyTo(copy.slots);

    return copy;
  }

  public enum RoomStencilType {
    Decoration,
    Main,
    Start,
    End,
    Standard,
    Generated,
    Unknown;

    /**
     * Cached once because values() builds a new array on every call.
     */
    public static final RoomStencilType [] values;
    static {
      values = values();
    }
  }
}
