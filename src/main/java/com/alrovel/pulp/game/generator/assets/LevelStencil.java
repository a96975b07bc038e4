/*
 * Turns a level stencil's shape image and slots into a grid of room types. parse() needs
 * shapeRegion to be set first. It marks each Open pixel as a Standard room, flipping rows so that
 * image row 0 lands at the grid's top index. It then overwrites each slot origin with the room
 * type looked up from its slot group's color. getCopy() duplicates the transform settings, pixels
 * and slots but not the grid, so a copy stays without room types until it is parsed. DEFAULT is a
 * fixed 1x1 stencil holding one Main room and has no image behind it.
 */
package com.alrovel.pulp.game.generator.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.game.generator.RoomType;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.StencilColor;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotGroup;

public class LevelStencil extends Stencil {

  private RoomType[][] roomTypes;

  public void parse() {

    int width = shapeRegion.getRegionWidth();
    int height = shapeRegion.getRegionHeight();

    roomTypes = new RoomType[width][height];

    for (int x = 0; x < width; ++x) {
      for (int y = 0; y < height; ++y) {
        int pixel = shapeRegion.getPixel(x, y);
        StencilColor stencilColor = StencilColor.get(pixel, StencilColor.Unknown);
        if (stencilColor == StencilColor.Open) {
          // With height 4, pixel row y=0 is stored at index 3 and row 3 at index 0; cells for
          // pixels that are not Open stay null.
          roomTypes[x][height - y -1] = RoomType.Standard;
        }
      }
    }

    for (IntMap.Entry<Array<Slot>> entry : slots.getSlotMap()) {
      for (int i = 0; i < entry.value.size; ++i) {
        Slot slot = entry.value.get(i);
        SlotGroup sg = slotGroupManager.getSlotGroupByIndex(slot.groupIndex);
        // Slot cells are written after the pixel pass, so they replace Standard; a group color
        // with no matching RoomType gives Unknown.
        roomTypes[slot.bounds.orig.x][slot.bounds.orig.y] = RoomType.get(sg.groupColor, RoomType.Unknown);
      }
    }
  }

  public RoomType[][] getRoomTypes()
  {
    return roomTypes;
  }

  public LevelStencil getCopy() {

    LevelStencil copy = new LevelStencil();

    copy.setRotate(getRotate());
    copy.setMirror(getMirror());
    copy.stencilType = stencilType;
    copy.path = path;

    // The region can be a sub-rectangle of a larger pixmap, so only its own area is drawn into a
    // new pixmap of the region's size and format.
    Pixmap pixmap = new Pixmap(shapeRegion.getRegionWidth(), shapeRegion.getRegionHeight(), shapeRegion.getFormat());
    pixmap.drawPixmap(shapeRegion.getPixmap(), 0, 0,
            shapeRegion.getRegionX(), shapeRegion.getRegionY(),
            shapeRegion.getRegionWidth(), shapeRegion.getRegionHeight());
    copy.setShapePixmap(pixmap);
    slotGroupManager.copyTo(copy.slotGroupManager);
    slots.copyTo(copy.slots);

    return copy;
  }

  private static class DefaultLevelStencil extends LevelStencil
  {
    @Override public int getWidth() { return 1; }
    @Override public int getHeight() { return 1; }
  }

  final static LevelStencil DEFAULT = new DefaultLevelStencil();
  static {
    DEFAULT.path = "DEFAULT/levelStencil/levelStencil001";
    DEFAULT.roomTypes = new RoomType[1][1];
    DEFAULT.roomTypes[0][0] = RoomType.Main;
  }

}
